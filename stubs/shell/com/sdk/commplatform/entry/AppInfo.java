/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.entry;

import android.content.Context;

/**
 * The app that initialises the SDK: its context, id and key.
 */
public class AppInfo {
    public Context ctx;

    private String appId;

    private String appKey;

    public AppInfo(Context ctx, String appId, String appKey) {
        this.ctx = ctx;
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
