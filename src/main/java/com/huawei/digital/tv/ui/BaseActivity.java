package com.huawei.digital.tv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * A plug-in screen hosted by the shell's ProxyActivity. Android never attaches this instance: the
 * proxy creates it, calls setProxy and setDynamicContext, then hands on its lifecycle and key
 * events, and everything shown goes through that, the proxy.
 */
public class BaseActivity extends Activity {
    protected Activity that;

    protected Activity mProxyActivity;

    protected String mDexPath;

    protected Context dynamicContext;

    public void setProxy(Activity proxyActivity, String dexPath) {
        mProxyActivity = proxyActivity;
        that = mProxyActivity;
        mDexPath = dexPath;
    }

    public void setDynamicContext(Context dycontext) {
        dynamicContext = dycontext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(View view) {
        that.setContentView(view);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return that.findViewById(id);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void onDestroy() {
    }

    /**
     * The proxy closes itself after calling this.
     */
    @Override
    public void finish() {
    }
}
