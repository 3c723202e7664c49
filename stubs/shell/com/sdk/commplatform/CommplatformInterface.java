/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform;

import android.content.Context;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.CyclePayment;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.framework.util.SdkResources;
import com.sdk.commplatform.listener.CallbackListener;

/**
 * What the shell calls on the plug-in.
 */
public interface CommplatformInterface {
    void Init(int nFlag, AppInfo appInfo, CallbackListener<Integer> callback);

    int uniPayExt(Payment payment, Context context, CallbackListener<PayResult> payListener);

    int subsPay(CyclePayment cyclePayment, Context context, CallbackListener<PayResult> payListener);

    int cancelCyclePay(String tradeNo, Context ctx, CallbackListener<PayResult> payListener);

    int queryPayment(QueryPayment queryPayment, Context context, CallbackListener<PaymentState> queryListener);

    int authPermission(String productId, String productType, CallbackListener<AuthResult> listener);

    int authPermission(String productId, String productType, String contentId, CallbackListener<AuthResult> listener);

    String getSDKVersion();

    String getLoginUin();

    void setDexPath(String pathToDisk);

    void setResource(SdkResources resource);

    void destroy();
}
