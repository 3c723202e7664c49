/*
 * Shows an optional-update reminder with cancel, download and a do-not-remind checkbox. onCreate
 * inflates the layout and reads every string from dynamicContext, so that context must be set
 * before it runs. Download always calls onDownload and then finishes; cancel calls onCancel only
 * when the checkbox is ticked; Back finishes without calling either. The callback is a static
 * field set through setRemiderCallback, so every instance uses the one most recently set.
 */
package com.huawei.digital.tv.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.R;
import com.huawei.digital.tv.update.UpdateRemiderCallback;

/**
 * UPDATE REMINDER ACTIVITY
 * 
 */
public class UpdateRemiderActivity extends BaseActivity {
    private static final String TAG = "UpdateRemiderActivity";
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView title;
    private TextView content;
    private TextView noRemiderTxt;
    private CheckBox noRemiderCkb;
    /**
     * Static and starts as null; a callback set once stays in effect for later reminder screens
     * until replaced.
     */
    private static UpdateRemiderCallback callback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "UpdateRemiderActivity onCreate.");
        View view = LayoutInflater.from(dynamicContext).inflate(R.layout.activity_remider_upgrade_land, null);

        super.setContentView(view);
        initView();
        initListener();
    }

    private void initView() {
        cancelBtn = (Button) findViewById(R.id.cancel_btn_remider);
        confirmBtn = (Button) findViewById(R.id.download_btn_remider);
        title = (TextView) findViewById(R.id.upgrade_title_remider);
        content = (TextView) findViewById(R.id.upgrade_content_remider);
        noRemiderCkb = (CheckBox) findViewById(R.id.not_remider);
        noRemiderTxt = (TextView) findViewById(R.id.not_remider_text);

        title.setText(dynamicContext.getText(R.string.updt_dlg_tit));
        content.setText(dynamicContext.getText(R.string.updt_dlg_ctt));
        confirmBtn.setText(dynamicContext.getText(R.string.updt_dlg_rstrt_btn_txt));
        cancelBtn.setText(dynamicContext.getText(R.string.updt_dlg_ccl_btn_txt));
        noRemiderTxt.setText(dynamicContext.getText(R.string.updt_dlg_dnt_rmnd_ltr));

    }

    private void initListener() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "cancel :" + noRemiderCkb.isChecked());
                // With the box unticked, cancel only closes the screen and the callback hears
                // nothing, so onCancel is reached only with the do-not-remind choice.
                if (noRemiderCkb.isChecked()) {
                    cancelCallback();
                }
                that.finish();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "restart");
                // The callback runs before finish, so onDownload is called while the screen is
                // still open.
                confirmCallback();
                that.finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Back behaves like cancel with the box unticked: the screen closes and neither callback
        // method is called.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (action == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            that.finish();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    public static void setRemiderCallback(UpdateRemiderCallback remiderCallback) {
        callback = remiderCallback;
    }

    private void cancelCallback() {
        // Without a registered callback both buttons still close the screen, and neither choice is
        // reported.
        if (callback != null) {
            callback.onCancel();
        }
    }

    private void confirmCallback() {
        if (callback != null) {
            callback.onDownload();
        }
    }

    @Override
    public void finish() {
        Logger.i(TAG, "UpdateRemiderActivity finish.");
        super.finish();
    }
}
