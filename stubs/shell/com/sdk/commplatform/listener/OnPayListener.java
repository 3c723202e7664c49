/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.listener;

public interface OnPayListener {
    void onResult(String jsonResult, String signType, String sign);
}
