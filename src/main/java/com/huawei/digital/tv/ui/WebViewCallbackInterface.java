package com.huawei.digital.tv.ui;

import android.webkit.JavascriptInterface;

/** 
 *
 *   Javascript interface embedded in H5 
 *   
 */
public interface WebViewCallbackInterface {
    /**
     * These are the two values expected as the completed argument of closePayView.
     */
    String PAY_COMPLETE = "1";// The payment result is processed successfully
    String PAY_UNCOMPLETE = "0";// The payment result is not processed successfully
    
    /**
     * close pay view
     * 
     * @param completed
     */
    @JavascriptInterface
    void closePayView(String completed);
  
    /**
     * notify pay result
     * @param type
     * @param jsonPayResult
     * @param sign
     * @param signType
     * @param token
     * @param tokenExpiredTime
     */
    @JavascriptInterface
    void notifyPayResult(int type,String jsonPayResult, String sign, String signType,String token,String tokenExpiredTime);
}
