/*
 * Shows a prompt asking the user to open network settings, reusing the common dialog layout with
 * only its network panel visible. onCreate inflates the layout through dynamicContext, then
 * initView finds the panels and buttons, and then listener wires the buttons. This order matters
 * because the listeners use the fields that initView sets. Confirm launches the system Settings
 * screen and closes the page, while cancel and the back key only close it; the finish override
 * logs each close.
 */
package com.huawei.digital.tv.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.R;

public class OpenNetworkActivity extends BaseActivity
{
    /**
     * Package and class of the system Settings activity that the confirm button starts explicitly.
     */
    private static final String PACKAGENAME = "com.android.settings";
    private static final String CALSSNAME = "com.android.settings.Settings";

    private static final String TAG = "OpenNetworkActivity";

    private RelativeLayout mainLayout;

    private RelativeLayout updateSuccessLayout;

    private RelativeLayout updateFailedLayout;

    private RelativeLayout loadingLayout;

    private RelativeLayout netWorkLayout;

    private Button confirmBtn;

    private Button cancelBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(LayoutInflater.from(dynamicContext).inflate(R.layout.dialog_common_layout_land, null));
        initView();
        listener();
    }

    private void initView()
    {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        updateSuccessLayout = (RelativeLayout) findViewById(R.id.update_result_success_layout);
        updateFailedLayout = (RelativeLayout) findViewById(R.id.update_result_failed_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.update_loading_layout);
        netWorkLayout = (RelativeLayout) findViewById(R.id.network_layout);
        confirmBtn = (Button) findViewById(R.id.network_btn_left);
        cancelBtn = (Button) findViewById(R.id.network_btn_right);

        // The shared layout also holds panels for other screens, and hiding them leaves only the
        // network prompt.
        mainLayout.setVisibility(View.GONE);
        updateSuccessLayout.setVisibility(View.GONE);
        updateFailedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        netWorkLayout.setVisibility(View.VISIBLE);
    }

    private void listener()
    {
        confirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                try
                {
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName(PACKAGENAME, CALSSNAME);
                    intent.setComponent(cn);
                    intent.setAction(Intent.ACTION_VIEW);
                    // Settings is started in a new task, and this page closes right after
                    // launching it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    that.startActivity(intent);
                    that.finish();
                }
                catch (Exception e)
                {
                    // If Settings cannot be started, the failure is logged and the page still
                    // closes instead of staying on the prompt.
                    Logger.e(TAG, "intent setting failed!", e);
                    that.finish();
                }

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                that.finish();
            }
        });
    }

    /**
     * 拦截返回键，直接关闭页面
     * @param event event
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        boolean dispatch = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // Only the first back key-down is handled here: it closes the page and returns true to
        // consume the event. The key-up, repeats and all other keys go to the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
            that.finish();
        }
        else
        {
            dispatch = super.dispatchKeyEvent(event);
        }
        return dispatch;
    }

    /**
     * 关闭页面并记录日志
     */
    @Override
    public void finish()
    {
        // Logs each close, whether it comes from a button, the back key or the Settings launch.
        Logger.i(TAG, TAG + " finish");
        super.finish();
    }
}
