/*
 * Robolectric tests of SDK initialisation against a local portal server. They cover a successful
 * login and the headers it signs, the -5 code for inputs that cannot be signed, a refusing or
 * stopped portal, and version overrides from an encrypted config file. They also cover calls made
 * after destroy and the table that maps server codes to SDK codes. Each test compares the codes
 * its init() helper returns.
 */
package com.huawei.digital.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.digital.tv.android.tools.AES;
import com.huawei.digital.tv.android.tools.AESKEY;
import com.huawei.digital.tv.config.SdkConfig;
import com.huawei.digital.tv.java.http.ErrorCode;
import com.huawei.digital.tv.java.http.HttpHeadConfig;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.CyclePayment;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;

import example.Answer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import portal.PortalServer;
import portal.StbConfigProvider;

public class InitTest extends SdkTestBase {
    @Test
    public void initLogsInAsTheBoxUserAndLaterRequestsCarryTheToken() throws Exception {
        // The shadowed ro.bootmac property is what the x-mac header is checked against below, sent
        // with its colons removed.
        ShadowSystemProperties.override("ro.bootmac", "00:11:22:33:44:55");
        assertEquals(0, init());
        assertEquals(USER, sdk.getLoginUin());
        Map<String, String> login = portal.lastHeaders("login");
        assertEquals(USER, login.get("x-userid"));
        assertEquals(APP_ID, login.get("x-appid"));
        assertEquals("carrier-01", login.get("x-carrierid"));
        assertEquals("HMACSHA256", login.get("x-signtype"));
        // A 32-byte HMAC-SHA256 in hex is 64 characters, so only the sign's length is checked.
        assertEquals(64, login.get("x-sign").length());
        assertEquals("1.0.0", login.get("x-version"));
        assertEquals("1.0.0", login.get("x-static-version"));
        assertEquals("001122334455", login.get("x-mac"));

        QueryPayment query = new QueryPayment();
        query.setTradeNo("unknown-trade");
        Answer<PaymentState> state = new Answer<>();
        sdk.queryPayment(query, activity, state);
        // An unknown trade draws -19032, the code paired with server code 000400. The point is
        // that the query carried the token the login issued.
        assertEquals(-19032, answered(state).code);
        assertEquals(portal.issuedToken(), portal.lastHeaders("queryOrder").get("x-token"));
    }

    @Test
    public void initRefusesWhatItCannotSign() throws Exception {
        Answer<Integer> noAppInfo = new Answer<>();
        // No AppInfo, an empty key and an AppInfo built on the application context instead of an
        // activity are each answered with -5.
        sdk.Init(0, null, noAppInfo);
        assertEquals(-5, answered(noAppInfo).code);
        assertEquals(-5, init(APP_ID, ""));
        Answer<Integer> notAnActivity = new Answer<>();
        sdk.Init(0, new AppInfo(activity.getApplicationContext(), APP_ID, "test-key"), notAnActivity);
        assertEquals(-5, answered(notAnActivity).code);

        Field userId = HttpHeadConfig.class.getDeclaredField("userId");
        userId.setAccessible(true);
        // With the static userId blanked by reflection and StbConfigProvider registered, init
        // still answers -5 and no login request reaches the portal.
        userId.set(null, "");
        StbConfigProvider.register();
        assertEquals(-5, init());
        assertNull(portal.lastHeaders("login"));
    }

    @Test
    public void initMapsThePortalsRefusalAndAbsence() throws Exception {
        // An app id the portal does not know is refused with -8 and leaves no login uin. Once the
        // portal is stopped, init answers -23002.
        assertEquals(-8, init("unknown-app", "test-key"));
        assertNull(sdk.getLoginUin());
        portal.stop();
        assertEquals(-23002, init());
    }

    @Test
    public void versionComesFromTheConfigAndTheAppsOwnConfigFileOverridesIt() throws Exception {
        assertEquals(0, init());
        assertEquals("1.0.0", sdk.getSDKVersion());

        // The private path is read by reflection so the file lands where SdkConfig names it, under
        // the app's files folder.
        Field path = SdkConfig.class.getDeclaredField("EXTERNAL_CONFIG_PATH");
        path.setAccessible(true);
        File config = new File(activity.getFilesDir(), (String) path.get(null));
        config.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(config)) {
            // The file holds the hex of the AES cipher text under key 2. Its trailing newline is
            // what inputStream2String's trim removes. The content raises the version and moves the
            // portal to port 18089.
            out.write(AES.bytesToHex(AES.aes128encrypt("SdkVersion=2.0.0\nPortalONEPort=18089\n", AESKEY.getKey2())) + "\n");
        }
        // A second portal on 18089 answering the login shows the port override took effect. The
        // finally block stops it and deletes the file so later tests see the default config.
        PortalServer other = new PortalServer(18089).begin();
        try {
            other.addApp(APP_ID);
            assertEquals(0, init());
            assertEquals("2.0.0", sdk.getSDKVersion());
            assertEquals("2.0.0", other.lastHeaders("login").get("x-version"));
        } finally {
            other.stop();
            config.delete();
        }
    }

    @Test
    public void afterDestroyCallsAnswerNotInitialised() throws Exception {
        assertEquals(0, init());
        // After destroy, each entry point checked here answers -11.
        sdk.destroy();
        assertNull(sdk.getLoginUin());
        Answer<AuthResult> auth = new Answer<>();
        sdk.authPermission("vip-month", "1", auth);
        assertEquals(-11, answered(auth).code);
        QueryPayment query = new QueryPayment();
        query.setTradeNo("t1");
        Answer<PaymentState> state = new Answer<>();
        sdk.queryPayment(query, activity, state);
        assertEquals(-11, answered(state).code);
        Answer<PayResult> pay = new Answer<>();
        sdk.subsPay(new CyclePayment(), activity, pay);
        assertEquals(-11, answered(pay).code);
    }

    @Test
    public void serverCodesMapToSdkCodes() {
        // A null server code counts as success, and 000105, which is not in the table, falls back
        // to -1.
        assertEquals(0, ErrorCode.serverToSdkCode(null));
        assertEquals(0, ErrorCode.serverToSdkCode("000000"));
        assertEquals(-9991, ErrorCode.serverToSdkCode("000001"));
        assertEquals(-5, ErrorCode.serverToSdkCode("000100"));
        assertEquals(-23002, ErrorCode.serverToSdkCode("000104"));
        assertEquals(-8, ErrorCode.serverToSdkCode("000200"));
        assertEquals(-28004, ErrorCode.serverToSdkCode("000201"));
        assertEquals(-4004, ErrorCode.serverToSdkCode("000300"));
        assertEquals(-18003, ErrorCode.serverToSdkCode("000301"));
        assertEquals(-18004, ErrorCode.serverToSdkCode("000302"));
        assertEquals(-19032, ErrorCode.serverToSdkCode("000400"));
        assertEquals(-1, ErrorCode.serverToSdkCode("000105"));
    }
}
