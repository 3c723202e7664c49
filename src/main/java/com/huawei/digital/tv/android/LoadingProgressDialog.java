package com.huawei.digital.tv.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Dialog that shows the given loading view over the activity.
 */
public class LoadingProgressDialog extends Dialog {
    public LoadingProgressDialog(Activity activity, boolean cancelable, View content) {
        super(activity);
        setCancelable(cancelable);
        setContentView(content);
    }
}
