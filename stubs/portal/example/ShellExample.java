/*
 * The start: an example of the shell's part, run under Robolectric by the README's start command
 * (mvn -q test -Dtest=ShellExample). It starts the portal stand-in, registers the box's provider,
 * gives the SDK its resources, initialises it and makes each call, printing what comes back.
 */
package example;

import android.app.Activity;

import com.huawei.digital.tv.Payment;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.ProductInfos;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.framework.util.SdkResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;
import portal.StbConfigProvider;

@RunWith(RobolectricTestRunner.class)
public class ShellExample {
    @Test
    public void run() throws Exception {
        PortalServer portal = new PortalServer(PortalServer.DEFAULT_PORT).begin();
        try {
            portal.addApp("demo-app");
            portal.addProduct("vip-month", "VIP month", "All films for a month", "9.90");
            StbConfigProvider.register("username", "stb-user-01", "carrierid", "carrier-01");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Payment sdk = Payment.getInstance();
            sdk.setResource(new SdkResources(activity.getResources()));

            Answer<Integer> init = new Answer<>();
            sdk.Init(0, new AppInfo(activity, "demo-app", "demo-app-key"), init);
            print("Init", init);

            Answer<AuthResult> auth = new Answer<>();
            sdk.authPermission("vip-month", "1", auth);
            print("authPermission", auth);
            Answer<AuthResult> authContent = new Answer<>();
            sdk.authPermission("vip-month", "1", "film-42", authContent);
            print("authPermission with content", authContent);

            com.sdk.commplatform.entry.Payment payment = new com.sdk.commplatform.entry.Payment();
            payment.setTradeNo("T" + System.currentTimeMillis());
            payment.setProductId("vip-month");
            payment.setSubject("VIP month");
            payment.setAmount(9.9);
            payment.setNote("example");
            Answer<PayResult> pay = new Answer<>();
            sdk.uniPayExt(payment, activity, pay);
            Activity page = AndroidOs.launchStarted();
            System.out.println("payment page: " + AndroidOs.loadPage(page));
            AndroidOs.pressBack(page);
            print("uniPayExt (back pressed)", pay);

            QueryPayment query = new QueryPayment();
            query.setTradeNo(payment.getTradeNo());
            Answer<PaymentState> state = new Answer<>();
            sdk.queryPayment(query, activity, state);
            print("queryPayment", state);

            System.out.println("getSDKVersion: " + sdk.getSDKVersion());
            System.out.println("getLoginUin: " + sdk.getLoginUin());
            sdk.destroy();
            System.out.println("destroy; getLoginUin: " + sdk.getLoginUin());
        } finally {
            portal.stop();
        }
    }

    private static void print(String call, Answer<?> answer) throws InterruptedException {
        System.out.println(call + ": " + (answer.await(30) ? answer : "no answer"));
    }
}
