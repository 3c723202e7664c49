/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.framework.util;

import android.content.Context;

/**
 * The shell's preferences: the encrypted hash of the downloaded SDK file.
 */
public class SharePerfUtil {
    private static final String PREFS = "commplatform";

    private static final String SDK_FILE_HASH = "sdkFileHash";

    public static void setSdkFileHash(Context context, String hash) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(SDK_FILE_HASH, hash).commit();
    }

    public static String getSdkFileHash(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SDK_FILE_HASH, "");
    }
}
