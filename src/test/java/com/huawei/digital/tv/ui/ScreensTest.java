/*
 * Tests the screens that ProxyActivity hosts, chosen by the "extra.class" extra, and DialogUtil's
 * cancel-payment dialog. The network prompt is built straight from such an intent, and then its
 * buttons and the back key are pressed. The dialog test records each callback in a list and checks
 * their order after both buttons are used.
 */
package com.huawei.digital.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.huawei.digital.tv.R;
import com.sdk.commplatform.ProxyActivity;

import example.AndroidOs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static Activity openNetworkPrompt() {
        Intent intent = new Intent().putExtra("extra.class", "com.huawei.digital.tv.ui.OpenNetworkActivity");
        // Built as the SDK's own starts are, with ProxyActivity given the screen's class name as
        // an extra.
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    @Test
    public void networkPromptShowsOnlyItsPartAndConfirmOpensSettings() {
        Activity prompt = openNetworkPrompt();
        // Of the layout's three parts, only network_layout is shown.
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.network_layout).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.update_loading_layout).getVisibility());
        // The left button opens the system Settings in a new task and closes the prompt.
        prompt.findViewById(R.id.network_btn_left).performClick();
        Intent settings = shadowOf(prompt).getNextStartedActivity();
        assertEquals("com.android.settings.Settings", settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void networkPromptCancelAndBackClose() {
        Activity prompt = openNetworkPrompt();
        prompt.findViewById(R.id.network_btn_right).performClick();
        assertTrue(prompt.isFinishing());
        prompt = openNetworkPrompt();
        AndroidOs.pressBack(prompt);
        assertTrue(prompt.isFinishing());
        // Checks the second prompt, closed by Back, which started nothing.
        assertEquals(null, shadowOf(prompt).getNextStartedActivity());
    }

    @Test
    public void cancelPaymentDialogCallsBackOncePerButtonAndOpensOnlyOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        DialogCallBack callBack = new DialogCallBack() {
            public void cancelCallBack() {
                calls.add("cancel");
            }

            public void sureCallBack() {
                calls.add("sure");
            }

            public void backCallBack() {
                calls.add("back");
            }
        };
        // A context that wraps the activity but returns the system resources from getResources.
        // The dialog still shows the app's notice text and hides check_layout.
        Context host = new ContextThemeWrapper(activity, 0) {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }
        };
        DialogUtil.showCancelPaymentDialog(host, activity, callBack);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.notice_payment_sendsms_text),
                ((TextView) dialog.findViewById(R.id.upgrade_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.check_layout).getVisibility());
        // While the dialog is showing, another call shows no new dialog.
        DialogUtil.showCancelPaymentDialog(activity, activity, callBack);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        dialog.findViewById(R.id.upgrade_btn_right).performClick();
        // Idling runs any posted work, so the dismissal is complete before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        DialogUtil.showCancelPaymentDialog(activity, activity, callBack);
        // Once the first dialog is closed, a fresh dialog is created.
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        second.findViewById(R.id.upgrade_btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each button gives its own callback followed by back: right gives cancel then back, and
        // left gives sure then back.
        assertEquals(List.of("cancel", "back", "sure", "back"), calls);
    }
}
