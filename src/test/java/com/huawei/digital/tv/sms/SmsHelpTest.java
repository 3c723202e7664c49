/*
 * Tests SmsHelp sending a MsgNode through Robolectric's SmsManager shadow, covering what it sends,
 * which callback it reports once the radio answers, when it stores the message, and when it falls
 * back to the messaging app. The tests play the radio by sending the saved intent of the sent
 * PendingIntent as an ordered broadcast carrying a result code. SmsStore stands in for the
 * telephony provider under both the sms and mms-sms authorities, and records each insert. setUp
 * clears that record and the last sent message before each test.
 */
package com.huawei.digital.tv.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ISmsImplBase;
import com.huawei.digital.tv.sms.node.MsgNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class SmsHelpTest {
    /** The telephony provider's part: thread ids and the SMS store. */
    public static class SmsStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instances, so the tests read inserts
         * through the class.
         */
        static final List<ContentValues> SAVED = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores its arguments and always returns one row with _id 7. Whatever lookup SmsHelp
         * makes gets 7, which the test finds as thread_id.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            cursor.addRow(new Object[] {7L});
            return cursor;
        }

        /**
         * Records the values in the order they are inserted.
         */
        public Uri insert(Uri uri, ContentValues values) {
            SAVED.add(values);
            return Uri.withAppendedPath(uri, "1");
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Callbacks in the order they came. Lists are compared whole, so an extra or repeated callback
     * fails the test.
     */
    private final List<String> statuses = new ArrayList<>();

    private final ISendSmsStatusCallBack callBack = new ISendSmsStatusCallBack() {
        public void sendSmsStatusSuccess() {
            statuses.add("success");
        }

        public void sendSmsStatusFailed() {
            statuses.add("failed");
        }
    };

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmsStore.SAVED.clear();
        // Lets emptyReceiverOrContentFailsAtOnce assert that nothing was sent during its own run.
        shadowOf(smsManager()).clearLastSentTextMessageParams();
        // Both authorities map to SmsStore, so thread lookups and inserts land in the same record.
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        Robolectric.setupContentProvider(SmsStore.class, "mms-sms");
        // The radio's SMS service, which dividing a long text asks for the subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISmsImplBase() {
            @Override
            public int getPreferredSmsSubscription() {
                return 1;
            }

            @Override
            public boolean isImsSmsSupportedForSubscriber(int subId) {
                return false;
            }
        });
    }

    private static MsgNode node(String receiver, String content) {
        MsgNode node = new MsgNode();
        node.receiver = receiver;
        node.content = content;
        // Every node here carries boxType 2.
        node.boxType = 2;
        return node;
    }

    private SmsManager smsManager() {
        return SmsManager.getDefault();
    }

    /** The radio's answer to a send: the sent intent, broadcast with its result code. */
    private void radioAnswers(PendingIntent sent, int resultCode) {
        Intent intent = shadowOf(sent).getSavedIntent();
        // Sending it as an ordered broadcast gives the receiver this result code through
        // getResultCode. Idling the main looper delivers it before the assertions run.
        activity.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shortTextIsSentAndSavedWhenThisAppIsTheDefaultSmsApp() {
        // With this app as the default SMS package, a successful send is also saved with its body
        // and thread id.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
        SmsHelp.getInstance().sendMsgInBackgroud(node("10086", "PAY 42"), activity, callBack, true, false);
        PendingIntent sent = shadowOf(smsManager()).getLastSentTextMessageParams().getSentIntent();
        assertEquals("PAY 42", shadowOf(smsManager()).getLastSentTextMessageParams().getText());
        radioAnswers(sent, Activity.RESULT_OK);
        assertEquals(List.of("success"), statuses);
        assertEquals("PAY 42", SmsStore.SAVED.get(0).getAsString("body"));
        assertEquals(7L, (long) SmsStore.SAVED.get(0).getAsLong("thread_id"));

        // A second result for the same intent adds no callback, so only the first result is
        // reported.
        radioAnswers(sent, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(List.of("success"), statuses);
    }

    @Test
    public void longTextGoesInPartsAndIsNotSavedByAnotherSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        // "PAY " plus 200 digits is 204 characters, too long for one message, so it is divided
        // into parts.
        String text = "PAY " + "0123456789".repeat(20);
        SmsHelp.getInstance().sendMsgInBackgroud(node("10086", text), activity, callBack, true, false);
        List<PendingIntent> sent = shadowOf(smsManager()).getLastSentMultipartTextMessageParams().getSentIntents();
        assertTrue(shadowOf(smsManager()).getLastSentMultipartTextMessageParams().getParts().size() > 1);
        // Answering the first part is enough for one success callback. With another app as
        // default, nothing is saved.
        radioAnswers(sent.get(0), Activity.RESULT_OK);
        assertEquals(List.of("success"), statuses);
        assertTrue(SmsStore.SAVED.isEmpty());
    }

    @Test
    public void failedSendFallsBackToTheMessagingApp() {
        // With the last flag true, a failed send reports failure and then opens ACTION_SENDTO to
        // the receiver in a new task.
        SmsHelp.getInstance().sendMsgInBackgroud(node("10086", "PAY 43"), activity, callBack, false, true);
        radioAnswers(shadowOf(smsManager()).getLastSentTextMessageParams().getSentIntent(),
                SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals(List.of("failed"), statuses);
        Intent messaging = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, messaging.getAction());
        assertEquals("smsto:10086", messaging.getDataString());
        assertEquals("PAY 43", messaging.getStringExtra("sms_body"));
        assertTrue((messaging.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void twoSendsWaitingForTheRadioEachGetTheirOwnResult() {
        SmsHelp.getInstance().sendMsgInBackgroud(node("10086", "PAY 46"), activity, callBack, false, false);
        PendingIntent first = shadowOf(smsManager()).getLastSentTextMessageParams().getSentIntent();
        // Each send keeps its own callback: the first gets the OK result and the second gets the
        // failure, even though both were pending at once.
        SmsHelp.getInstance().sendMsgInBackgroud(node("10087", "PAY 47"), activity, new ISendSmsStatusCallBack() {
            public void sendSmsStatusSuccess() {
                statuses.add("second success");
            }

            public void sendSmsStatusFailed() {
                statuses.add("second failed");
            }
        }, false, false);
        PendingIntent second = shadowOf(smsManager()).getLastSentTextMessageParams().getSentIntent();
        radioAnswers(first, Activity.RESULT_OK);
        radioAnswers(second, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(List.of("success", "second failed"), statuses);
    }

    @Test
    public void emptyReceiverOrContentFailsAtOnce() {
        // An empty receiver or null content reports failure straight away and sends nothing.
        SmsHelp.getInstance().sendMsgInBackgroud(node("", "PAY 44"), activity, callBack, false, true);
        SmsHelp.getInstance().sendMsgInBackgroud(node("10086", null), activity, callBack, false, true);
        assertEquals(List.of("failed", "failed"), statuses);
        assertEquals(null, shadowOf(smsManager()).getLastSentTextMessageParams());
    }

    @Test
    public void sendingWithTheSystemOpensTheMessagingAppInANewTask() {
        // The application context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start the messaging app from it.
        SmsHelp.getInstance().sendMsgWhitSysterm(node("10086", "PAY 45"), activity.getApplicationContext());
        Intent messaging = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("smsto:10086", messaging.getDataString());
        assertEquals("PAY 45", messaging.getStringExtra("sms_body"));
        assertTrue((messaging.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
