package com.huawei.digital.tv.sms.operation;

import android.content.Context;
import android.provider.Telephony;

/**
 * Tells whether this app must first become the default SMS app to write to the SMS store.
 */
public class SmsDefaultReset {
    private Context mContext;

    public SmsDefaultReset(Context context) {
        mContext = context;
    }

    public boolean checkNeedSetDefaultSmsApp() {
        return !mContext.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext));
    }
}
