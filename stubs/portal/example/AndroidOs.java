/*
 * Stand-in for the device's part of the shell's work that Robolectric only records: launching the
 * activity an intent started, the web view's request for its page (with the headers the SDK gave
 * it) and its page-start callback, and the remote control's back key.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.huawei.digital.tv.R;
import com.huawei.digital.tv.ui.WebViewCallbackInterface;
import com.sdk.commplatform.ProxyActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class AndroidOs {
    /** The next activity the app started, built and shown; null when none was started. */
    public static Activity launchStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    /** Requests the page the payment screen's web view was told to load and reports its start. */
    public static String loadPage(Activity proxy) throws IOException {
        WebView web = proxy.findViewById(R.id.loginwebview);
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        shadow.getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
        String page;
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadow.getWebViewClient().onPageStarted(web, url, null);
        return page;
    }

    /** What the page's script reaches as PaymentInterface. */
    public static WebViewCallbackInterface bridge(Activity proxy) {
        WebView web = proxy.findViewById(R.id.loginwebview);
        return (WebViewCallbackInterface) shadowOf(web).getJavascriptInterface("PaymentInterface");
    }

    public static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
