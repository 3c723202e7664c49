/*
 * Hosts a payment page in a WebView that lives inside a host activity supplied through setProxy,
 * and relays the results the page reports through a JavaScript bridge to a static
 * WebviewOperationCallback. The expected order is setProxy and setDynamicContext, then onCreate,
 * which inflates the layout, finds the view, installs the clients and loads the order URL with
 * signed headers. A 60-second Timer, started in onPageStarted and cancelled on full progress or
 * page finish, drives the isError flag. onPageFinished and the back key read that flag to choose
 * between a network-error report and a normal exit.
 */
package com.huawei.digital.tv.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.R;
import com.huawei.digital.tv.android.LoadingProgressDialog;
import com.huawei.digital.tv.config.PaymentTools;
import com.huawei.digital.tv.java.http.ErrorCode;
import com.huawei.digital.tv.java.http.HttpHeadConfig;
import com.huawei.digital.tv.java.http.ServerUrl;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview控制类
 */

public class WebviewActivity extends BaseWebViewActivity {

    protected static final String TAG = "WebviewActivity";

    protected LoadingProgressDialog mLoadingDialog;

    protected LoadingProgressDialog minnerLoadingDialog;

    /**
     * Set by onReceivedError or the load timeout, and cleared when a new navigation goes through
     * shouldOverrideUrlLoading; onPageFinished and onKeyDown read it.
     */
    protected boolean isError = false;

    /**
     * Static, so the view found by the latest initView is shared by every instance and returned by
     * getFastWebView.
     */
    protected static FastWebView mWebView;

    protected int minPutType;

    private WebSettings webSettings;

    private String payInfo;

    /**
     * Holds at most one pending 60-second load timeout; each new page start cancels the old timer
     * before replacing it.
     */
    protected Timer timer;

    private String sign;

    private String signType;

    /**
     * Last type reported by the page; onKeyDown skips its back-key report when this is 2.
     */
    private int resultType;

    protected String mid;
    
    /**
     * Static and shared by all instances; set through setNdCommCallback, and every result path
     * checks it for null before use.
     */
    private static WebviewOperationCallback mOperationCallback;

    /**
     * Written by onPageStarted on the UI thread and read by notifyPayResult on the bridge thread,
     * hence volatile.
     */
    private volatile String mPageUrl;

    /**
     * Exposed to page scripts as "PaymentInterface" in loadWebView, so its methods run on the
     * WebView's JavaScript bridge thread, not the UI thread.
     */
    private WebViewCallbackInterface webViewInterface = new WebViewCallbackInterface() {

        @JavascriptInterface
        @Override
        public void notifyPayResult(int type, String jsonPayResult, String sign, String signType, 
                                    String token, String tokenExpiredTime) {

        	Logger.d(TAG, "notifyPayResult type = " + type + ",jsonPayResult = " + jsonPayResult 
        	        + ",sign = " + sign + ",signType = " + signType + ",tokenExpiredTime = " + tokenExpiredTime);
            // Reports are honoured only while the current page matches the portal by scheme, host
            // and port (see isPortalUrl); any other loaded page is ignored.
            if (!isPortalUrl(mPageUrl)) {
                Logger.d(TAG, "notifyPayResult ignored for page = " + mPageUrl);
                return;
            }
        	// Stored before the callback null check, so the back-key logic sees the type even when
        	// no callback is set.
        	resultType = type;
            if (mOperationCallback == null) {
                Logger.d(TAG, "mOperationCallback notifyPayResult = null");
                return;
            }
            
            // The token and its expiry are replaced only when the token is non-empty. An empty
            // token keeps the current one.
            if (!PaymentTools.isEmptyStr(token)) {
                HttpHeadConfig.setToken(token);
                HttpHeadConfig.setTokenExpiredTime(tokenExpiredTime);
            }
            
            // Type 1 cancels and closes, 2 reports success but leaves the page open, 3 reports a
            // network error and closes, 5 and 6 show and hide the inner dialog, and any other
            // value, 4 included, just closes.
            if (type == 1) {
            	mOperationCallback.operationCancel();
            	that.finish();
            } else if (type == 2) {
            
            	mOperationCallback.operationSuccess(jsonPayResult, sign, signType);
            
            } else if(type == 3) {
            	mOperationCallback.operationNetWorkError();
            	that.finish();
            } else if (type == 5) {
                showinnerLoadingProgressDialog(that, false);
            } else if (type == 6) {
                closeinnerLoadingProgressDialog();
            } else  {
            	that.finish();
            }
            
        }

        @JavascriptInterface
        @Override
        public void closePayView(String payCompleteFlag) {
        }

    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        String url = ServerUrl.getPortalONEHttpAddr()
                + "/OneServer/sdk/order";

        // Requires a bundle under "extra.bundle" holding sign, signType and payInfo; these must be
        // read before loadWebView, which builds the request headers from them.
        sign = savedInstanceState.getBundle("extra.bundle").getString("sign");
        signType = savedInstanceState.getBundle("extra.bundle").getString("signType");
        payInfo = savedInstanceState.getBundle("extra.bundle").getString("payInfo");
        
        
        // initView needs the layout set by init, and the clients from initListener must be in
        // place before loadWebView starts the first load.
        initView();
        initListener();
        loadWebView(url);

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void loadWebView(String url) {
        Logger.d(TAG, "loadWebView url = " + url);
        webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true); 
        webSettings.setLoadWithOverviewMode(true);
        Logger.d(TAG, "getUseWideViewPort = " + webSettings.getUseWideViewPort());
        Logger.d(TAG, "getLoadWithOverviewMode = " + webSettings.getLoadWithOverviewMode());
        // Density picks the default zoom: for example 120 dpi (low) gives CLOSE, 160 gives MEDIUM,
        // and 240, 320 or 480 give FAR; any other value, such as 213 or 640, keeps MEDIUM.
        int screenDensity = that.getResources().getDisplayMetrics().densityDpi;
        Logger.d(TAG,"screenDensity = " + screenDensity);
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }
        webSettings.setDefaultZoom(zoomDensity);
        Logger.d(TAG, "webSettings.getDefaultZoom = " + webSettings.getDefaultZoom());
        webSettings.setJavaScriptEnabled(true);
        // The render priority is applied only on API level 17 or lower.
        if (Build.VERSION.SDK_INT <= 17) { 
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        } 
        Logger.d(TAG, "webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)");
        Logger.d(TAG, "webSettings.setAppCacheEnabled(true)");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setNeedInitialFocus(false);
        webSettings.setDefaultTextEncodingName("utf-8"); // 设置编码格式
        mWebView.addJavascriptInterface(webViewInterface, "PaymentInterface");

        // Headers built from payInfo, sign and signType are passed with this load, together with
        // the host activity.
        Map<String, String> head = HttpHeadConfig.getUniPayHead(payInfo, sign, signType,this);
        Logger.d(TAG,"webview head = " + HttpHeadConfig.getUniPayHead(payInfo, sign, signType,this));
        mWebView.loadUrl(url, head);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLoadingProgressDialog();
    }

    protected void initListener() {
        // Returning true consumes long presses, so the WebView's default long-press handling never
        // runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                                 WebStorage.QuotaUpdater quotaUpdater) {
                Logger.d(TAG, "onReachedMaxAppCacheSize");
                // Grants twice the storage the page asked for, e.g. a request of 5 MB gives a 10
                // MB quota.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Full progress counts as a finished load, so the pending timeout is dropped here
                // as well as in onPageFinished.
                if (newProgress == 100) {
                    Logger.d(TAG, "onProgressChanged =100");
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }

                    Logger.d(TAG, "onProgressChanged");
                }  
                super.onProgressChanged(view, newProgress);
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                                  String realm) {
                Logger.d(TAG, "onReceivedHttpAuthRequest");
            }  

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.d(TAG, "loadWebView mWebviewclient onReceivedSslError");
                Logger.d(TAG, "loadWebView error = " + error.toString());
                // Any SSL error cancels the load, so such pages never display.
                handler.cancel(); 
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, "shouldOverrideUrlLoading");
                // A new in-page navigation starts with a clean error state, and returning false
                // lets the WebView load the URL itself.
                isError = false;
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.d(TAG, "onReceivedError");
                isError = true;

            }

            //重写onPageFinished判断页面是否加载完成 
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(TAG, "onPageFinished url = " + url);
                // Blank or empty URLs come from finish() clearing the page, so they must not
                // trigger the error or exit handling below.
                if (PaymentTools.isEmptyStr(url) || url.equals("about:blank")) {
                    return;
                } if (timer != null) {
                    timer.cancel();
                    timer.purge();
                } if (isError) {
                	if (mOperationCallback != null) {
                		mOperationCallback.operationNetWorkError();
                	}

                    that.finish();
                } else {
                    mWebView.setVisibility(View.VISIBLE);
                } 
                closeLoadingProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d(TAG, "onPageStarted url = " + url);
                // Recorded before the checks below so notifyPayResult always judges against the
                // latest started page.
                mPageUrl = url;
                Logger.d(TAG, "onPageStarted start time  = " + System.currentTimeMillis());
                // No timeout is armed for blank pages or while the device reports no network
                // connection.
                if (url == null || url.equals("about:blank") || !PaymentTools.isNetworkConnect(that)) {
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    timer = new Timer();
                    if (timer != null){
                        try {
                            // 60 * 1000 ms gives a 60-second limit for the page to reach full
                            // progress.
                            timer.schedule(new TimeoutTask(), 60 * 1000);
                        } catch(Exception e) {
                            Logger.e(TAG, "e = ", e);
                            Logger.d(TAG, "timer exception");
                        }
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

        });

    }

    protected class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            // The timer fires on its own thread, so the view and dialog changes are posted to the
            // UI thread; the check there skips them if the page completed in the meantime.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView.getProgress() < 100) {
                        isError = true;
                        mWebView.setVisibility(View.GONE);
                        closeLoadingProgressDialog();
                    }

                }
            });
            // Stops this timer's thread once the one-shot task has run.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

        }

    }

    @Override
    public void finish() {
        // Overridden so that closing blanks the page and unlocks the caller through
        // operationUnLock; pages that close call that.finish(), which goes through the host
        // activity.
        Logger.d(TAG, "finish");
        try {
            if (mWebView != null) {
                // Loading about:blank stops the current page; onPageStarted and onPageFinished
                // skip that URL.
                mWebView.loadUrl("about:blank");
            }
        } catch (Exception e) {
            Logger.e(TAG, "unregisterReceiver exception", e);
        }

        if (mOperationCallback != null ) {
            mOperationCallback.operationUnLock();
        }

    }

    protected void initView() {
        mWebView = (FastWebView) findViewById(R.id.loginwebview);
        mWebView.setBackgroundColor(0);
        Logger.d(TAG, "initView");
        // The loading dialog covers the first load and is closed by onPageFinished, the timeout or
        // the back key.
        showLoadingProgressDialog(that, false);
    }

    /**
     * Creates a fresh dialog only when none is showing, so repeated type-5 reports do not stack
     * dialogs; the layout is inflated with dynamicContext but the dialog is attached to the given
     * activity.
     */
    protected synchronized void showinnerLoadingProgressDialog(final Activity activity,
                                                               final boolean isCancelable) {
        if (minnerLoadingDialog == null || !minnerLoadingDialog.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(dynamicContext);
            View inflate = inflater.inflate(R.layout.innerloading_progress_dialog, null);
            minnerLoadingDialog = new LoadingProgressDialog(activity, isCancelable, inflate);
            minnerLoadingDialog.setCanceledOnTouchOutside(false);
            minnerLoadingDialog.show();
        }
    }

    /**
     * The field is cleared only after a successful dismiss, so a failed dismiss leaves it set.
     */
    protected synchronized void closeinnerLoadingProgressDialog() {
        if (minnerLoadingDialog != null && minnerLoadingDialog.isShowing()) {
            Logger.d(TAG, "closeLoadingProgressDialog");
            try {
                minnerLoadingDialog.dismiss();
                minnerLoadingDialog = null;
            } catch (Exception e) {
                Logger.e(TAG, "closeLoadingProgressDialog e = ", e);
            }
        }
    }

    /**
     * Same show-once rule as the inner dialog, using the main loading layout.
     */
    protected synchronized void showLoadingProgressDialog(final Activity activity,
                                                          final boolean isCancelable) {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(dynamicContext);
            View inflate = inflater.inflate(R.layout.loading_progress_dialog, null);
            mLoadingDialog = new LoadingProgressDialog(activity, isCancelable, inflate);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.show();
        }
    }

    protected synchronized void closeLoadingProgressDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            Logger.d(TAG, "closeLoadingProgressDialog");
            try {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            } catch (Exception e) {
                Logger.e(TAG, "closeLoadingProgressDialog e = ", e);
            }
        }
    }

    /**
     * Content is inflated from dynamicContext, so setDynamicContext must have run before onCreate.
     */
    public void init() {
        Logger.d(TAG,"init");
        LayoutInflater inflater = LayoutInflater.from(dynamicContext);
        View inflate = inflater.inflate(R.layout.pay_webview, null);
        super.setContentView(inflate);
    }

    @Override
    public void setProxy(Activity proxyActivity, String dexPath) {
    	Logger.d(TAG, "setProxy: proxyActivity= " + proxyActivity + ", dexPath= " + dexPath);
        mProxyActivity = proxyActivity;
        that = mProxyActivity;
        mDexPath = dexPath;
    }

    @Override
    public void setDynamicContext(Context dynamicContext) {
        Logger.d(TAG, "setDynamicContext");
        this.dynamicContext = dynamicContext;
    }

    @Override
    public FastWebView getFastWebView() {
        return mWebView;
    }
    
    /**
     * Sets the callback for every instance, since the field is static.
     */
    public static void setNdCommCallback(WebviewOperationCallback callBack) {
    	mOperationCallback = callBack;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    } 

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is reported as not handled, and no dispatch is done here.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d(TAG, "onKeyDown keyCode = " + keyCode);
        boolean flag = false;
        int action = event.getAction();
        // Only the first press of the back key is handled; repeats and other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (action == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            closeLoadingProgressDialog();
            that.finish();
            if(isError) {
            	that.finish();
            } else if (!mWebView.getUrl().contains(ServerUrl.getPortalONEHttpAddr()) 
            		&& 2 != resultType && mOperationCallback != null){
                  mOperationCallback.operationSuccess(createPaymentBackResp(), null, null);              
              }
            flag = true;
          }
        return flag;
    }
    
    private static boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri portal = Uri.parse(ServerUrl.getPortalONEHttpAddr());
        return portal.getHost() != null && portal.getHost().equalsIgnoreCase(page.getHost())
                && portal.getScheme() != null && portal.getScheme().equalsIgnoreCase(page.getScheme())
                && portal.getPort() == page.getPort();
    }

    /**
     * Builds a one-field JSON object with resultCode set to ErrorCode.CANCEL_PAY; if put fails, an
     * empty object is returned.
     */
    private String createPaymentBackResp() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("resultCode", ErrorCode.CANCEL_PAY);

        } catch (JSONException e) {
            Logger.e(TAG, "createPaymentBackResp JSONException!", e);
        }
        return jo.toString();
    } 

}
