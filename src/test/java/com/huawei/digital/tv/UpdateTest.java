package com.huawei.digital.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.framework.aes.AES;
import com.sdk.commplatform.framework.aes.AESKEY;
import com.sdk.commplatform.framework.util.SdkUtils;
import com.sdk.commplatform.framework.util.SharePerfUtil;

import example.Answer;
import example.AndroidOs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import portal.PortalServer;

public class UpdateTest extends SdkTestBase {
    /**
     * Served as the offered package; the downloaded file is compared to it byte for byte, and the
     * stored hash is compared to its SHA-256.
     */
    private static final byte[] NEW_SDK = "the SDK package, version 1.1.0".getBytes(StandardCharsets.UTF_8);

    /** Init answers before the update starts: waits for the SDK to act on the login answer. */
    private void initAndSettle() throws InterruptedException {
        assertEquals(0, init());
        // A fixed pause rather than polling, because the checks that follow test that nothing was
        // started, and an absence cannot be polled for.
        Thread.sleep(1000);
    }

    /**
     * awaitStarted only peeks at the started intent, while launchStarted takes it off the queue,
     * so the next launch waits for a newer start rather than seeing this one again.
     */
    private Activity launch(String screen) throws InterruptedException {
        assertEquals(screen, awaitStarted().getStringExtra("extra.class"));
        return AndroidOs.launchStarted();
    }

    private File sdkFile() {
        return SdkUtils.getDownloadSdkFile(activity);
    }

    /**
     * Returns the Answer without waiting, so a caller can test whether the call was answered or
     * held.
     */
    private Answer<PaymentState> query() {
        QueryPayment query = new QueryPayment();
        query.setTradeNo("T-1");
        Answer<PaymentState> answer = new Answer<>();
        sdk.queryPayment(query, activity, answer);
        return answer;
    }

    @Test
    public void reminderShowsAndConfirmDownloadsTheCheckedSdk() throws Exception {
        // An offer of 1.1.0 with all three flags "0" is expected to bring up the reminder screen.
        portal.offerUpdate("1.1.0", "0", "0", "0", NEW_SDK);
        assertEquals(0, init());
        Activity screen = launch("com.huawei.digital.tv.ui.UpdateRemiderActivity");
        TextView title = screen.findViewById(R.id.upgrade_title_remider);
        assertEquals(activity.getString(R.string.updt_dlg_tit), title.getText().toString());
        // Confirming closes the reminder and starts the download that the await below waits for.
        screen.findViewById(R.id.download_btn_remider).performClick();
        assertTrue(screen.isFinishing());

        await(() -> sdkFile().exists());
        assertArrayEquals(NEW_SDK, Files.readAllBytes(sdkFile().toPath()));
        // The download request carries c1 as "0" here, and as "1" in the mandatory-update test.
        assertEquals("0", portal.lastHeaders("download").get("c1"));
        String handed = SharePerfUtil.getSdkFileHash(activity);
        // The stored value is hex of the AES-128 encryption, under key 3, of the SHA-256 hex of
        // the served bytes.
        assertEquals(PortalServer.sha256Hex(NEW_SDK), AES.aes128decryptString(AES.hexToByte(handed), AESKEY.getKey3()));
    }

    @Test
    public void dontRemindStopsTheReminderForThatVersionOnly() throws Exception {
        portal.offerUpdate("1.1.0", "0", "0", "0", NEW_SDK);
        assertEquals(0, init());
        Activity screen = launch("com.huawei.digital.tv.ui.UpdateRemiderActivity");
        // Cancel alone does not stop reminders: the next init shows the screen again, and Back
        // behaves the same way.
        screen.findViewById(R.id.cancel_btn_remider).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, init());
        screen = launch("com.huawei.digital.tv.ui.UpdateRemiderActivity");
        AndroidOs.pressBack(screen);
        assertTrue(screen.isFinishing());
        assertEquals(0, init());
        screen = launch("com.huawei.digital.tv.ui.UpdateRemiderActivity");
        ((CheckBox) screen.findViewById(R.id.not_remider)).setChecked(true);
        screen.findViewById(R.id.cancel_btn_remider).performClick();

        initAndSettle();
        // Nothing is started for 1.1.0 any more.
        assertNull(AndroidOs.launchStarted());
        // A newer version 1.2.0 brings the reminder back, so the choice was tied to 1.1.0. No file
        // exists, since no download was confirmed.
        portal.offerUpdate("1.2.0", "0", "0", "0", NEW_SDK);
        assertEquals(0, init());
        launch("com.huawei.digital.tv.ui.UpdateRemiderActivity");
        assertFalse(sdkFile().exists());
    }

    @Test
    public void loginAnswersWithNoVersionOrNoJsonAreTakenAsTheySay() throws Exception {
        // With no version in the answer and the fourth flag "1", the package is still downloaded.
        portal.offerUpdate(null, "0", "0", "1", NEW_SDK);
        assertEquals(0, init());
        await(() -> sdkFile().exists());

        portal.offerUpdate("1.1.0", "0", "0", "0", NEW_SDK);
        assertEquals(0, init());
        // This consumes the reminder's intent, so the later assertNull only sees starts that come
        // after the garbled answer.
        launch("com.huawei.digital.tv.ui.UpdateRemiderActivity");
        portal.garbleAnswers();
        // An answer the SDK cannot parse makes init return -1 and starts no screen.
        assertEquals(-1, init());
        Thread.sleep(1000);
        assertNull(AndroidOs.launchStarted());
    }

    @Test
    public void silentUpdateDownloadsWithNoScreen() throws Exception {
        portal.offerUpdate("1.1.0", "0", "0", "1", NEW_SDK);
        assertEquals(0, init());
        await(() -> sdkFile().exists());
        assertArrayEquals(NEW_SDK, Files.readAllBytes(sdkFile().toPath()));
        assertNull(AndroidOs.launchStarted());
    }

    @Test
    public void mandatoryUpdateLocksCallsThenForcesTheUpgrade() throws Exception {
        // Downloads are held so the calls below happen while the download is still in progress.
        portal.holdDownloads();
        portal.offerUpdate("1.1.0", "1", "0", "0", NEW_SDK);
        assertEquals(0, init());
        // The request's headers are recorded as soon as it arrives, before any bytes are served.
        await(() -> portal.lastHeaders("download") != null);
        assertEquals("1", portal.lastHeaders("download").get("c1"));
        // Each kind of call, whether query, auth or cancelling a cycle payment, is answered with
        // -5 while the update is pending.
        assertEquals(-5, answered(query()).code);
        Answer<AuthResult> auth = new Answer<>();
        sdk.authPermission("vip-month", "1", auth);
        assertEquals(-5, answered(auth).code);
        Answer<PayResult> pay = new Answer<>();
        sdk.cancelCyclePay("S-1", activity, pay);
        assertEquals(-5, answered(pay).code);

        portal.releaseDownloads();
        // The force screen appears only after the release, and by then the file is complete.
        Activity screen = launch("com.huawei.digital.tv.ui.ForceUpgradeActivity");
        assertArrayEquals(NEW_SDK, Files.readAllBytes(sdkFile().toPath()));
        screen.findViewById(R.id.cancel_btn).performClick();
        assertTrue(screen.isFinishing());

        // After cancel, the next call reopens the screen and is left unanswered, as the one-second
        // wait shows.
        Answer<PaymentState> reopening = query();
        screen = launch("com.huawei.digital.tv.ui.ForceUpgradeActivity");
        assertFalse(reopening.await(1));
        AndroidOs.pressBack(screen);
        assertTrue(screen.isFinishing());

        // Registers a launcher activity for the app's package, so restart has a component to
        // start.
        ComponentName home = new ComponentName(activity, Activity.class);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(home, launcher);
        query();
        screen = launch("com.huawei.digital.tv.ui.ForceUpgradeActivity");
        screen.findViewById(R.id.restart_btn).performClick();
        assertEquals(home, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        // Restart starts that launcher activity and kills the process, which ShadowProcess
        // records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void downloadsThatMismatchOrFailKeepTheOldSdk() throws Exception {
        // A package already on disk must survive a failed update.
        byte[] old = "the SDK package, version 1.0.0".getBytes(StandardCharsets.UTF_8);
        sdkFile().getParentFile().mkdirs();
        Files.write(sdkFile().toPath(), old);
        File temp = SdkUtils.getDownloadSdkTempFile(activity, "tvsdktemp.apk");

        portal.offerUpdate("1.1.0", "1", "0", "0", NEW_SDK);
        // The bytes served differ from the offered package, so its hash will not match.
        portal.serveUpdateFile("not the offered SDK".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, init());
        launch("com.huawei.digital.tv.ui.ForceUpgradeActivity").finish();
        // The temp file is removed and the old package stays unchanged.
        assertFalse(temp.exists());
        assertArrayEquals(old, Files.readAllBytes(sdkFile().toPath()));

        portal.offerUpdate("1.2.0", "0", "0", "1", NEW_SDK);
        portal.serveUpdateFile(null);
        portal.holdDownloads();
        assertEquals(0, init());
        // While held, the download exists only as the temp file. After release the temp file goes,
        // and the old package still stays.
        await(temp::exists);
        portal.releaseDownloads();
        await(() -> !temp.exists());
        assertArrayEquals(old, Files.readAllBytes(sdkFile().toPath()));
    }
}
