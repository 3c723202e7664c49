/*
 * End-to-end Robolectric tests of the payment flows: one-time and cycle payments, cancelling a
 * subscription, and order queries. Each test opens the payment page, drives it through the page's
 * JavaScript bridge or WebView client, and checks both the answer the caller gets and what the
 * portal received. The tests also cover input checks, the bridge's loading dialog and token
 * refresh, ignoring bridge calls once the page is on another host, and allowing only one open
 * payment page at a time.
 */
package com.huawei.digital.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.huawei.digital.tv.ui.WebViewCallbackInterface;
import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.CyclePayment;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;

import example.Answer;
import example.AndroidOs;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PayTest extends SdkTestBase {
    /**
     * Builds a one-time payment with the trade number and amount under test and fixed product
     * fields, and starts it through uniPayExt. The returned Answer is filled when the SDK calls
     * back.
     */
    private Answer<PayResult> pay(String tradeNo, double amount) {
        com.sdk.commplatform.entry.Payment payment = new com.sdk.commplatform.entry.Payment();
        payment.setTradeNo(tradeNo);
        payment.setProductId("vip-month");
        payment.setSubject("VIP month");
        payment.setAmount(amount);
        payment.setNote("note-" + tradeNo);
        Answer<PayResult> answer = new Answer<>();
        sdk.uniPayExt(payment, activity, answer);
        return answer;
    }

    private Answer<PayResult> subscribe(String tradeNo) {
        CyclePayment payment = new CyclePayment();
        payment.setTradeNo(tradeNo);
        payment.setProductId("vip-month");
        payment.setUnsubNotifyURL("http://cp.example/unsub");
        Answer<PayResult> answer = new Answer<>();
        sdk.subsPay(payment, activity, answer);
        return answer;
    }

    private Answer<PaymentState> query(String tradeNo) {
        QueryPayment query = new QueryPayment();
        query.setTradeNo(tradeNo);
        Answer<PaymentState> answer = new Answer<>();
        sdk.queryPayment(query, activity, answer);
        return answer;
    }

    /**
     * A payment call only starts an activity. launchStarted takes that activity, or null when none
     * was started, as later tests rely on, and loadPage runs its page load.
     */
    private Activity openPage() throws Exception {
        Activity page = AndroidOs.launchStarted();
        AndroidOs.loadPage(page);
        return page;
    }

    private JSONObject sentPayInfo() throws Exception {
        // The order request carries the pay details as Base64-encoded JSON in the x-payinfo
        // header.
        return new JSONObject(new String(Base64.getDecoder().decode(portal.lastHeaders("order").get("x-payinfo")),
                StandardCharsets.UTF_8));
    }

    @Test
    public void oneTimePaymentAnswersThePagesResultAndQueryShowsTheOrder() throws Exception {
        assertEquals(0, init());
        Answer<PayResult> answer = pay("T-100", 9.9);
        Activity page = openPage();
        WebView web = page.findViewById(R.id.loginwebview);
        // The page loads the portal's order URL, and that request carries the login token.
        assertEquals("http://127.0.0.1:18088/OneServer/sdk/order", shadowOf(web).getLastLoadedUrl());
        assertEquals(portal.issuedToken(), portal.lastHeaders("order").get("x-token"));
        assertEquals("ONCE", sentPayInfo().getString("payType"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Before the page reports, the order's status is 1. After markPaid, a bridge code 2 is
        // built from the portal's own order plus resultCode 000000 and a currency, and the caller
        // then gets code 0 and status 0.
        assertEquals("1", answered(query("T-100")).result.getTradeStatus());
        portal.markPaid("T-100");
        AndroidOs.bridge(page).notifyPayResult(2, new JSONObject(portal.order("T-100").toString())
                .put("resultCode", "000000").put("currency", "CNY").toString(), "sign", "HMACSHA256", "", "");
        PayResult result = answered(answer).result;
        assertEquals(0, answer.code);
        assertEquals("0", result.getTradeStatus());
        assertEquals(9.9, result.getChargeAmount(), 0.001);
        assertEquals("CNY", result.getCurrency());
        assertEquals(USER, result.getUin());
        // A success leaves the page open; Back is what finishes it.
        assertFalse(page.isFinishing());

        PaymentState state = answered(query("T-100")).result;
        assertEquals("0", state.getTradeStatus());
        assertEquals("VIP month", state.getSubject());
        AndroidOs.pressBack(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void subscriptionSendsACyclePaymentAndBackCancels() throws Exception {
        assertEquals(0, init());
        Answer<PayResult> answer = subscribe("S-1");
        Activity page = openPage();
        JSONObject payInfo = sentPayInfo();
        assertEquals("CYCLE", payInfo.getString("payType"));
        // A cycle payment is sent with payType CYCLE, continueType 1 and the caller's unsubscribe
        // URL. Back before any result answers -18004.
        assertEquals("1", payInfo.getString("continueType"));
        assertEquals("http://cp.example/unsub", payInfo.getString("unsubNotifyUrl"));
        assertNotNull(portal.order("S-1"));
        AndroidOs.pressBack(page);
        assertEquals(-18004, answered(answer).code);
        assertTrue(page.isFinishing());
    }

    @Test
    public void subscriptionCancelMarksItCancelledAndThePagesCancelAnswers() throws Exception {
        assertEquals(0, init());
        subscribe("S-2");
        AndroidOs.pressBack(openPage());
        Answer<PayResult> answer = new Answer<>();
        // cancelCyclePay opens the page with payType CANCLECYCLE and moves the order to status 3.
        // Bridge code 1 then answers -18004 and closes the page.
        sdk.cancelCyclePay("S-2", activity, answer);
        Activity page = openPage();
        assertEquals("CANCLECYCLE", sentPayInfo().getString("payType"));
        assertEquals("3", portal.order("S-2").getString("tradeStatus"));
        AndroidOs.bridge(page).notifyPayResult(1, null, null, null, "", "");
        assertEquals(-18004, answered(answer).code);
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageErrorsAnswerNetworkErrorAndClose() throws Exception {
        assertEquals(0, init());
        Answer<PayResult> bridged = pay("T-200", 1);
        Activity page = openPage();
        // Bridge code 3 answers -9991 and closes the page. A WebView load error followed by the
        // page finishing does the same.
        AndroidOs.bridge(page).notifyPayResult(3, null, null, null, "", "");
        assertEquals(-9991, answered(bridged).code);
        assertTrue(page.isFinishing());

        Answer<PayResult> loaded = pay("T-201", 1);
        page = openPage();
        WebView web = page.findViewById(R.id.loginwebview);
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(-9991, answered(loaded).code);
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeLoadingAndTokenWorkOnlyOnThePortal() throws Exception {
        assertEquals(0, init());
        Answer<PayResult> answer = pay("T-300", 1);
        Activity page = openPage();
        WebViewCallbackInterface bridge = AndroidOs.bridge(page);
        // Code 5 shows a loading dialog and passes a new token, and code 6 hides the dialog. The
        // next query's x-token is the new token.
        bridge.notifyPayResult(5, null, null, null, "token-2", "20991231235959");
        Dialog inner = ShadowDialog.getLatestDialog();
        assertTrue(inner.isShowing());
        bridge.notifyPayResult(6, null, null, null, "", "");
        assertFalse(inner.isShowing());
        answered(query("T-300"));
        assertEquals("token-2", portal.lastHeaders("queryOrder").get("x-token"));

        WebView web = page.findViewById(R.id.loginwebview);
        // Once the WebView has started a page on another host, a bridge cancel is ignored: no
        // answer comes within a second and the page stays open. Back still answers -18004.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/pay", null);
        bridge.notifyPayResult(1, null, null, null, "", "");
        assertFalse(answer.await(1));
        assertFalse(page.isFinishing());
        AndroidOs.pressBack(page);
        assertEquals(-18004, answered(answer).code);
    }

    @Test
    public void aSecondPaymentOpensOnlyAfterThePageClosed() throws Exception {
        assertEquals(0, init());
        Answer<PayResult> first = pay("T-400", 1);
        Activity page = openPage();
        // While a page is open, a second payment starts no activity and gets no answer within a
        // second. After that page closes, a further payment opens normally.
        Answer<PayResult> second = pay("T-401", 1);
        assertNull(AndroidOs.launchStarted());
        assertFalse(second.await(1));
        AndroidOs.pressBack(page);
        assertEquals(-18004, answered(first).code);

        Answer<PayResult> third = pay("T-402", 1);
        AndroidOs.pressBack(openPage());
        assertEquals(-18004, answered(third).code);
    }

    @Test
    public void payCallsRefuseBadInput() throws Exception {
        // Before init a payment answers -11. After init, a zero amount, an empty trade number, a
        // cycle payment with no product and a cancel with no trade number each answer -5, and none
        // of them starts a page.
        Answer<PayResult> early = pay("T-500", 1);
        assertEquals(-11, answered(early).code);
        assertEquals(0, init());
        assertEquals(-5, answered(pay("T-501", 0)).code);
        assertEquals(-5, answered(pay("", 1)).code);
        Answer<PayResult> noProduct = new Answer<>();
        sdk.subsPay(new CyclePayment(), activity, noProduct);
        assertEquals(-5, answered(noProduct).code);
        Answer<PayResult> noTrade = new Answer<>();
        sdk.cancelCyclePay("", activity, noTrade);
        assertEquals(-5, answered(noTrade).code);
        assertNull(AndroidOs.launchStarted());
    }

    @Test
    public void authorisationAnswersProductInfoUntilEntitled() throws Exception {
        Answer<AuthResult> early = new Answer<>();
        sdk.authPermission("vip-month", "1", early);
        assertEquals(-11, answered(early).code);
        assertEquals(0, init());

        Answer<AuthResult> refused = new Answer<>();
        sdk.authPermission("vip-month", "1", refused);
        // Without entitlement the answer is -28004 with the portal's description, the product name
        // and the price text 9.90. After entitle, the four-argument form answers 0, and an empty
        // product id answers -5.
        assertEquals(-28004, answered(refused).code);
        assertEquals("product vip-month is not ordered", refused.result.description);
        assertEquals("VIP month", refused.result.productInfos[0].productName);
        assertEquals("9.90", refused.result.productInfos[0].price);

        portal.entitle("vip-month");
        Answer<AuthResult> entitled = new Answer<>();
        sdk.authPermission("vip-month", "1", "film-1", entitled);
        assertEquals(0, answered(entitled).code);
        Answer<AuthResult> empty = new Answer<>();
        sdk.authPermission("", "1", "film-1", empty);
        assertEquals(-5, answered(empty).code);
    }

    @Test
    public void pageResultsThatCannotBeReadAnswerFailure() throws Exception {
        assertEquals(0, init());
        Answer<PayResult> once = pay("T-700", 1);
        Activity page = openPage();
        // A non-JSON result answers -1 for a one-time payment. For a cycle payment an empty JSON
        // object, and for a cancel a non-JSON text, each answer -18003.
        AndroidOs.bridge(page).notifyPayResult(2, "Service busy", "sign", "HMACSHA256", "", "");
        assertEquals(-1, answered(once).code);
        AndroidOs.pressBack(page);

        Answer<PayResult> cycle = subscribe("S-700");
        page = openPage();
        AndroidOs.bridge(page).notifyPayResult(2, "{}", "sign", "HMACSHA256", "", "");
        assertEquals(-18003, answered(cycle).code);
        AndroidOs.pressBack(page);

        Answer<PayResult> cancel = new Answer<>();
        sdk.cancelCyclePay("S-700", activity, cancel);
        page = openPage();
        AndroidOs.bridge(page).notifyPayResult(2, "Service busy", "sign", "HMACSHA256", "", "");
        assertEquals(-18003, answered(cancel).code);
        AndroidOs.pressBack(page);
    }

    @Test
    public void queryRefusesBadInputAndUnreadableAnswers() throws Exception {
        assertEquals(-11, answered(query("T-600")).code);
        assertEquals(0, init());
        assertEquals(-5, answered(query("")).code);
        // Once garbleAnswers makes the portal's replies unreadable, a query answers -1.
        portal.garbleAnswers();
        assertEquals(-1, answered(query("T-601")).code);
    }
}
