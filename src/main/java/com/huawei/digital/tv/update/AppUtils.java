/*
 * Relaunches the app's launch activity in a new, cleared task, then kills the current process.
 * When the package has no launch intent, only the kill happens.
 */
package com.huawei.digital.tv.update;

import android.app.Activity;
import android.content.Intent;

/**
 * Restarts the app: its launch activity anew, then the process ends.
 */
public class AppUtils {
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
