/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.framework.util;

import android.content.Context;

import java.io.File;

/**
 * Where the shell keeps the SDK: the loaded package (the build's, named by the system property
 * sdk.load.path), and the app's private folders for its native libraries and downloads.
 */
public class SdkUtils {
    public static String getSdkLoadPath() {
        return System.getProperty("sdk.load.path");
    }

    public static File getSdkSoDir(Context context) {
        return context.getDir("sdkso", Context.MODE_PRIVATE);
    }

    public static File getDownloadSdkDir(Context context) {
        return context.getDir("sdkdownload", Context.MODE_PRIVATE);
    }

    public static File getDownloadSdkFile(Context context) {
        return new File(getDownloadSdkDir(context), "tvsdk.apk");
    }

    public static File getDownloadSdkTempFile(Context context, String name) {
        return new File(getDownloadSdkDir(context), name);
    }
}
