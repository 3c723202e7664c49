/*
 * Tests the SDK's lower layers against the local portal. They cover HttpSender's async and sync
 * paths and its own 1001/1002 failure codes, the pull-parser adapter that reports tags to an
 * IParseJniXml, the JNI callback's log lines, and cookie clearing for the WebView.
 */
package com.huawei.digital.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.webkit.CookieManager;

import com.huawei.ability.http.HttpRequest;
import com.huawei.ability.http.HttpResponse;
import com.huawei.ability.http.HttpSender;
import com.huawei.digital.tv.impl.PaymentImpl;
import com.huawei.digital.tv.java.http.IParseJniXml;
import com.huawei.digital.tv.java.http.JniXmlAdapter;
import com.huawei.digital.tv.jni.PaymentJniUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

public class LibraryTest extends SdkTestBase {
    /**
     * Builds a JSON request carrying an x-userId header. The first test reads that header back
     * from the response to see that headers arrive as sent.
     */
    private static HttpRequest request(String url, String body) {
        HttpRequest request = new HttpRequest();
        request.httpUrl = url;
        request.httpBody = body;
        request.httpHead = new HashMap<>();
        request.httpHead.put("Content-Type", "application/json");
        request.httpHead.put("x-userId", USER);
        return request;
    }

    @Test
    public void httpSenderAnswersOnAPoolThreadWithHeadersAsSent() throws Exception {
        CompletableFuture<HttpResponse> answer = new CompletableFuture<>();
        CompletableFuture<Thread> thread = new CompletableFuture<>();
        HttpSender.getInstance().sendRequest(request("http://127.0.0.1:18088/OneServer/sdk/queryOrder",
                "{\"tradeNo\":\"none\"}"), (request, response) -> {
                    thread.complete(Thread.currentThread());
                    answer.complete(response);
                });
        HttpResponse response = answer.get(20, TimeUnit.SECONDS);
        // The callback must run on a thread other than the test's, so sendRequest does not call
        // back inline.
        assertTrue(thread.get() != Thread.currentThread());
        assertEquals(200, response.httpCode);
        assertEquals(USER, response.httpHead.get("x-userId"));
        assertEquals("{\"resultCode\":\"000400\"}", new String(response.httpBody, StandardCharsets.UTF_8));
    }

    @Test
    public void httpSenderReportsItsOwnFailures() {
        HttpResponse noUrl = new HttpResponse();
        // A null URL gives 1001. A URL with no scheme, and a path the portal does not serve, both
        // give 1002, and the latter still fills in the response headers.
        HttpSender.getInstance().sendRequestSync(request(null, ""), noUrl);
        assertEquals(1001, noUrl.httpCode);
        HttpResponse refused = new HttpResponse();
        HttpSender.getInstance().sendRequestSync(request("127.0.0.1:18099/OneServer/sdk/login", "{}"), refused);
        assertEquals(1002, refused.httpCode);
        HttpResponse notFound = new HttpResponse();
        HttpSender.getInstance().sendRequestSync(request("http://127.0.0.1:18088/nothing", "{}"), notFound);
        assertEquals(1002, notFound.httpCode);
        assertTrue(notFound.httpHead.containsKey("Content-Length"));
    }

    private static class TagList extends JniXmlAdapter implements IParseJniXml {
        final List<String> events = new ArrayList<>();

        List<String> parse(String xml) {
            // Passes null as the first argument along with the XML bytes. The adapter calls back
            // on this object for each start tag, each end tag and each parse error.
            parseJniXml(null, xml.getBytes(StandardCharsets.UTF_8), this);
            return events;
        }

        public void onStartTag(XmlPullParser parser, String tagName) {
            events.add("<" + tagName);
        }

        public void onEndTag(XmlPullParser parser, String tagName) {
            events.add("/" + tagName);
        }

        public void onParseXmlError() {
            events.add("error");
        }
    }

    @Test
    public void xmlAdapterReportsTagsInOrderAndErrors() {
        assertEquals(List.of("<head", "<userId", "/userId", "/head"),
                new TagList().parse("<head><userId>u1</userId></head>"));
        // An unclosed userId yields the tags before the mismatch and then one error. A truncated
        // start tag yields two error calls, and the test pins that count as it is.
        assertEquals(List.of("<head", "<userId", "error"), new TagList().parse("<head><userId></head>"));
        assertEquals(List.of("error", "error"), new TagList().parse("<head"));
    }

    @Test
    public void jniCallbackLogsWhatItGets() throws Exception {
        assertEquals(0, init());
        // The callback arguments are arbitrary. The test only checks that the invoker and the
        // response code reach the SDK log file under external storage.
        new PaymentJniUtils().JniCallback("queryPayResult", 200, "000000", "{}", "x-userId");
        File log = new File(Environment.getExternalStorageDirectory() + "/tvSDK/log/tvsdk.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("JniCallback invoker = queryPayResult"));
        assertTrue(text.contains("JniCallback respCode = 200"));
    }

    @Test
    public void clearCookiesRemovesTheWebViewsCookies() {
        // A cookie set for the portal's origin must read back as null after clearCookies.
        CookieManager.getInstance().setCookie("http://127.0.0.1:18088", "session=1");
        PaymentImpl.getInstance().clearCookies(activity);
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1:18088"));
    }
}
