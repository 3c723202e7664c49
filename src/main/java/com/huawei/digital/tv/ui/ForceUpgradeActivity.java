/*
 * Shows a mandatory-upgrade screen through a host proxy activity. setProxy and setDynamicContext
 * must run before onCreate, because onCreate inflates the layout and reads every string from
 * dynamicContext, and the listeners close the screen through that. Cancel and a Back press both
 * notify the static ForceUpgradeCallback and then finish the host; restart hands the host to
 * AppUtils.restartApp without notifying the callback. The callback is static, registered through
 * setForceUpgradeCallback and shared by every instance.
 */
package com.huawei.digital.tv.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.R;
import com.huawei.digital.tv.update.AppUtils;
import com.huawei.digital.tv.update.ForceUpgradeCallback;

/**
 * FORCE UPGRADE ACTIVITY
 * 
 */
public class ForceUpgradeActivity extends BaseActivity {
    private static String TAG = "ForceUpgradeActivity";
    private Button cancelBtn;
    private Button restartBtn;
    /**
     * Static, so it outlives each screen: the last callback set is the one any later instance
     * reports to, until it is replaced.
     */
    private static ForceUpgradeCallback upgradeCallback;
    private TextView title;
    private TextView content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "ForceUpgradeActivity onCreate.");
        // Inflated from dynamicContext rather than the host, so the layout and its resources come
        // from that context.
        View view = LayoutInflater.from(dynamicContext).inflate(R.layout.activity_forced_upgrade_land, null);

        super.setContentView(view);

        initView();
        initListener();
    }

    private void initView() {
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        restartBtn = (Button) findViewById(R.id.restart_btn);
        title = (TextView) findViewById(R.id.upgrade_title);
        content = (TextView) findViewById(R.id.upgrade_content);
        title.setText(dynamicContext.getText(R.string.mdtry_updt_dlg_tit));
        content.setText(dynamicContext.getText(R.string.mdtry_updt_dlg_ctt));
        restartBtn.setText(dynamicContext.getText(R.string.mdtry_updt_dlg_rstrt_btn_txt));
        cancelBtn.setText(dynamicContext.getText(R.string.mdtry_updt_dlg_ccl_btn_txt));
    }

    private void initListener() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.d(TAG, "cancel");
                cancelCallback();
                // Finishes that, the proxy set in setProxy, so the host activity closes rather
                // than only this object.
                that.finish();
            }
        });

        restartBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.d(TAG, "restart");
                AppUtils.restartApp(that);
            }
        });

    }

    private void cancelCallback() {
        // The null check lets cancel and Back still close the screen when no callback has been
        // registered.
        if (upgradeCallback != null) {
            upgradeCallback.onCancle();
        }
    }

    public static void setForceUpgradeCallback(ForceUpgradeCallback callback) {
        upgradeCallback = callback;
    }

    @Override
    public void setProxy(Activity proxyActivity, String dexPath) {
        Logger.d(TAG, "setProxy: proxyActivity= " + proxyActivity + ", dexPath= " + dexPath);

        mProxyActivity = proxyActivity;
        // Pointing that at the proxy is what the finish calls in the listeners and in
        // dispatchKeyEvent rely on.
        that = mProxyActivity;
        mDexPath = dexPath;
    }

    @Override
    public void setDynamicContext(Context dycontext) {
        Logger.d(TAG, "setDynamicContext");
        dynamicContext = dycontext;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Only the first down event of a Back press counts; key repeats, the up event and other
        // keys go to super unchanged.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (action == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            cancelCallback();
            that.finish();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public void finish() {
        Logger.i(TAG, "ForceUpgradeActivity finish");
        super.finish();
    }

}
