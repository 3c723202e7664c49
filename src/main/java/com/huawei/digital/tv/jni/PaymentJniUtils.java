/*
 * Loads two native libraries when the class is first initialized, and exposes a native hash check
 * and a callback that only logs what it is given. For each library, loadJniSo extracts it from the
 * APK into a temporary file in the SDK's so directory, copies it into the app's private lib folder
 * over any older copy, deletes the temporary file and loads the copy by absolute path. loadJniSo
 * reads its Context from PaymentImpl's instance, so that context must be set before this class is
 * first touched.
 */
package com.huawei.digital.tv.jni;

import android.content.Context;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.config.FileUtil;
import com.huawei.digital.tv.config.PaymentTools;
import com.huawei.digital.tv.impl.PaymentImpl;
import com.sdk.commplatform.framework.util.SdkUtils;

import java.io.File;

/**
 * JNI UTILITY
 * 
 */
public class PaymentJniUtils {
    private static final String TAG = "PaymentJniUtils";

    static {
        Logger.d(TAG, "load libtvsdk.so");
        String sdkDirPath = SdkUtils.getSdkLoadPath();
        // Both loads run once, during class initialization; System.load reports failure with
        // UnsatisfiedLinkError, an Error that leaves the static initializer unwrapped and makes
        // the class unusable afterwards.
        loadJniSo(sdkDirPath, "libnability.so");
        loadJniSo(sdkDirPath, "libtvsdk.so");
    }

    /**
     * Only logs its arguments; an empty invoker adds one more log line and changes nothing else.
     */
    public void JniCallback(String invoker, int respCode, String resultCode, String result, String httpRespHead) {
        Logger.d(TAG, "JniCallback invoker = " + invoker);
        Logger.d(TAG, "JniCallback respCode = " + respCode);
        Logger.d(TAG, "JniCallback resultCode = " + resultCode);
        Logger.d(TAG, "JniCallback result = " + result);
        Logger.d(TAG, "JniCallback httpRespHead = " + httpRespHead);
        if (PaymentTools.isEmptyStr(invoker)) {
            Logger.d(TAG, "JniCallback invoker = null");
        }
    }

    /**
     * Calling this first initializes the class, so the static block has already loaded the
     * libraries before the native method is bound.
     */
    public native static boolean isSameHash(String filePath, String hashCode);

    /**
     * dynamic loading library, put library in private directory
     * 
     */
    private static void loadJniSo(String sdkDirPath, String soName) {
    	
        // If the context is null, the getSdkSoDir line throws NullPointerException.
        Context context = PaymentImpl.getInstance().getmContext();
        Logger.i(TAG, "System.load(loadJniSo)");
        String tempjniSoPath = SdkUtils.getSdkSoDir(context).getAbsolutePath() + "/" + soName;
        
        // Obtain a file directly from APK to a specified directory
        FileUtil.zipSoFileFromApk(soName,tempjniSoPath,sdkDirPath);
        
        // getDir prefixes the name with app_, so the result is <app data dir>/app_lib/lib, for
        // example .../app_lib/lib/libtvsdk.so.
        String jniSoDir = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "lib";
        File jniSoFile = new File(jniSoDir, soName);
        String jniSoPath = jniSoFile.getAbsolutePath();
        Logger.d(TAG, "jniSoPath = " + jniSoPath);

        File tempJniSoFile = new File(tempjniSoPath);
        // The old copy is removed first, so the library loaded below is the one just extracted.
        if (jniSoFile.exists() == true) {
            jniSoFile.delete();
            Logger.d(TAG, "soFile.exists()");
        }
        FileUtil.copyFile(tempJniSoFile, jniSoFile);

        if (tempJniSoFile.exists() == true) {
            tempJniSoFile.delete();
            Logger.d(TAG, "soTempFile delete");
        }
        // System.load needs an absolute path, which is why jniSoPath comes from getAbsolutePath.
        System.load(jniSoPath);
    }
}
