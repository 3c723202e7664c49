/*
 * Implements the platform payment interface as a shared instance that turns caller requests into
 * signed JSON strings and hands them to PaymentImpl. The requests are initialisation, one-off
 * purchase, subscription, subscription cancel, order query and permission check. Each public
 * request first checks its listener, the stored init flag and its arguments, reporting a rejection
 * through the listener and the return value. It then packs the parameters and signs them with the
 * stored app key plus a UTC timestamp. The anonymous listener it passes parses the JSON reply and
 * maps resultCode through ErrorCode.serverToSdkCode. Calls other than Init refuse with -11 while
 * SharePerfConfig.getIsInit is false and sign with the key Init saves on success, so Init must
 * complete first.
 */
package com.huawei.digital.tv;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.config.PaymentTools;
import com.huawei.digital.tv.config.SharePerfConfig;
import com.huawei.digital.tv.impl.PaymentImpl;
import com.huawei.digital.tv.java.http.ErrorCode;
import com.huawei.digital.tv.model.QueryPayMentInfo;
import com.huawei.digital.tv.utils.Utils;
import com.sdk.commplatform.CommplatformInterface;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.AuthResult;
import com.sdk.commplatform.entry.CyclePayment;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.ProductInfos;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.framework.util.SdkResources;
import com.sdk.commplatform.framework.util.StringUtil;
import com.sdk.commplatform.listener.AuthForPaymentListener;
import com.sdk.commplatform.listener.CallbackListener;
import com.sdk.commplatform.listener.OnInitListener;
import com.sdk.commplatform.listener.OnPayListener;
import com.sdk.commplatform.listener.OnQueryPayListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment implements CommplatformInterface {
    private static final String TAG = "Payment";

    /**
     * Sign-type label sent with every request below; the signature value itself comes from
     * Utils.createSign.
     */
    private static final String SIGNTYPE = "HMACSHA256";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lazy
     * setup.
     */
    private static Payment instance = new Payment();

    /**
     * Static holder filled only by setResource and read by getSdkResources; null until setResource
     * is called.
     */
    private static SdkResources mSdkResource;

    /**
     * Shared static Context, filled from the AppInfo of the first Init that finds it null and not
     * replaced afterwards. parseUnipayExtReq, getSDKVersion, both authPermission variants and
     * getLoginUin read it instead of a caller-supplied Context, so they depend on Init having run.
     */
    public static Context context;

    /**
     * 获取单实例
     */
    public static Payment getInstance() {

        return instance;
    }

    @Override
    public void Init(int nFlag, AppInfo ndAppInfo, final CallbackListener<Integer> callback) {
        // Set first so that log output from every later step, including the early returns, goes to
        // the same directory.
        Logger.setLogCommonDir(Environment.getExternalStorageDirectory() + "/tvSDK/log");
        Logger.d(TAG, "Init start.");
        if (null == callback) {
            return;
        }
        if (null == ndAppInfo) {
            callback.callback(-5, null);
            return;
        }
        if (null == context) {
            context = ndAppInfo.ctx;
        }
        Logger.d(TAG, "Init request params : " + ndAppInfo.toString());
        String initParams = null;
        // The same timestamp goes into nonceCreateTime and into createSign, so the signed time
        // matches the one carried in the body.
        String uTCTime = Utils.getUTCTime("yyyyMMddHHmmss");
        try {
            JSONObject obj = new JSONObject();
            obj.put("appId", ndAppInfo.getAppId());
            obj.put("nonce", Utils.getStringRandom(64));
            obj.put("nonceCreateTime", uTCTime);
            initParams = obj.toString();
        } catch (JSONException e) {
            Logger.e(TAG, "initParams e=", e);
        }
        // Only an Activity is forwarded; any other Context becomes null, which init rejects with a
        // parameter error through the same listener.
        init(ndAppInfo.ctx instanceof Activity ? (Activity) ndAppInfo.ctx : null, initParams, SIGNTYPE, Utils.createSign(ndAppInfo.getAppKey(), initParams, uTCTime), new OnInitListener() {
            @Override
            public void onResult(String jsonResult, String signType, String sign) {
                // jsonResult may be the reply from PaymentImpl or the error JSON that init
                // generates locally for bad parameters or no network; both go through the same
                // parsing.
                Logger.d(TAG, "Init onResult | jsonResult = " + jsonResult + ", respSignType = " + signType + ", respSign = " + sign);
                String resultCode = null;
                try {
                    JSONObject obj = new JSONObject(jsonResult);
                    if (obj.has("resultCode")) {
                        resultCode = obj.getString("resultCode");
                    }
                    if (!TextUtils.isEmpty(resultCode)) {
                        // Only the success code persists the app key; every later request reads it
                        // back through SharePerfConfig.getAppeky to sign, so a failed Init leaves
                        // later signing without this key.
                        if (resultCode.equals(ErrorCode.SUCCESS_000000)) {
                            SharePerfConfig.saveAppkey(context, ndAppInfo.getAppKey());
                        }
                        callback.callback(ErrorCode.serverToSdkCode(resultCode), null);
                    } else {
                        // A reply without a non-empty resultCode is reported as -1.
                        callback.callback(-1, null);
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "InitonResult error", e);
                    callback.callback(-1, null);
                }
            }
        });
    }

    /**
     * 
     * 初始化
     */
    private void init(Activity activity, String initParams, String signType, String sign, OnInitListener onInitListener) {
        if (onInitListener == null) {
            Logger.d(TAG, "init onInitListener == null");
            return;
        }
        if (activity == null || PaymentTools.isEmptyStr(initParams) || PaymentTools.isEmptyStr(signType) || PaymentTools.isEmptyStr(sign)) {
            onInitListener.onResult(ErrorCode.getCallbackError(ErrorCode.PARAM_ERROR), null, null);
        } else if (!PaymentTools.isNetworkConnect(activity)) {
            Logger.d(TAG, "init network error");
            onInitListener.onResult(ErrorCode.getNetWorkError(), null, null);
        } else {
            PaymentImpl.getInstance().init(activity, initParams, signType, sign, onInitListener);
        }
    }

    @Override
    public int uniPayExt(com.sdk.commplatform.entry.Payment payment, final Context context, final CallbackListener<PayResult> payListener) {
        Logger.i(TAG, "uniPayExt start.");
        if (null == payListener) {
            return -5;
        }
        if (!SharePerfConfig.getIsInit(context)) {
            Logger.d(TAG, "uniPayExt sdk not initialized COM_PLATFORM_ERROR_HAS_NOT_LOGIN -11");
            if (null != payListener) {
                payListener.callback(-11, null);
            }
            return -1;
        }
        // Amount must be strictly positive, so 0 or any negative value is rejected just like a
        // missing trade number, product id or subject.
        if (payment == null || StringUtil.isEmpty(payment.getTradeNo()) || StringUtil.isEmpty(payment.getProductId()) || StringUtil.isEmpty(payment.getSubject())
                || payment.getAmount() <= 0) {
            payListener.callback(-5, null);
            return -5;
        }

        String uTCTime = Utils.getUTCTime("yyyyMMddHHmmss");
        Logger.d(TAG, "uniPayAsyn request params :" + payment.toString());
        String unipayParams = packUnipayRequestParams(payment);
        String appeky = SharePerfConfig.getAppeky(context);
        // Signature covers the packed JSON and this timestamp, keyed by the app key saved during a
        // successful Init.
        String sign = Utils.createSign(appeky, unipayParams, uTCTime);
        uniPay(context, unipayParams, SIGNTYPE, sign, new OnPayListener() {
            @Override
            public void onResult(String jsonResult, String signType, String sign) {
                Logger.d(TAG, "uniPay OnPayListener onResult : " + jsonResult + "  :" + signType + " :" + sign);
                // A null reply is reported as -18003 with no result.
                if (null == jsonResult) {
                    payListener.callback(-18003, null);
                } else {
                    String resultCode = null;
                    try {
                        JSONObject obj = new JSONObject(jsonResult);
                        // The parsed PayResult is delivered with the mapped code even when the
                        // code is not success, so the caller can read its trade status.
                        PayResult payInfo = parseUnipayExtReq(jsonResult);
                        if (obj.has("resultCode")) {
                            resultCode = obj.getString("resultCode");
                        }
                        if (!StringUtil.isEmpty(resultCode)) {
                            payListener.callback(ErrorCode.serverToSdkCode(resultCode), payInfo);
                        } else {
                            // A reply lacking resultCode, or invalid JSON, gives -1 here, whereas
                            // subsPay and cancelCyclePay report -18003 for the same cases.
                            payListener.callback(-1, null);
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, "uniPayAsyn JSONException!", e);
                        payListener.callback(-1, null);
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int subsPay(CyclePayment clCyclePayment, final Context context, final CallbackListener<PayResult> payListener) {
        Logger.i(TAG, "SubsPay start.");
        if (null == payListener) {
            Logger.d(TAG, "subsPay payListener == null");
            return -5;
        }
        if (!SharePerfConfig.getIsInit(context)) {
            Logger.d(TAG, "subsPay" + "sdk not initialized COM_PLATFORM_ERROR_HAS_NOT_LOGIN -11");
            if (null != payListener) {
                payListener.callback(-11, null);
            }
            return -1;
        }
        if (clCyclePayment == null || StringUtil.isEmpty(clCyclePayment.getTradeNo()) || StringUtil.isEmpty(clCyclePayment.getProductId())) {
            payListener.callback(-5, null);
            return -5;
        }
        String uTCTime = Utils.getUTCTime("yyyyMMddHHmmss");
        Logger.d(TAG, "subsPay request params :" + clCyclePayment.toString());
        // Packs the body; the later steps and the return codes match uniPayExt.
        String cycleParams = packSubsPayRequsetParams(clCyclePayment);
        String appeky = SharePerfConfig.getAppeky(context);
        String sign = Utils.createSign(appeky, cycleParams, uTCTime);

        uniPay(context, cycleParams, SIGNTYPE, sign, new OnPayListener() {
            @Override
            public void onResult(String jsonResult, String signType, String sign) {
                Logger.d(TAG, "subsPay OnPayListener onResult : " + jsonResult + "  :" + signType + " :" + sign);
                if (null == jsonResult) {
                    payListener.callback(-18003, null);
                } else {
                    String resultCode = null;
                    try {
                        JSONObject obj = new JSONObject(jsonResult);
                        PayResult payInfo = parseUnipayExtReq(jsonResult);
                        if (obj.has("resultCode")) {
                            resultCode = obj.getString("resultCode");
                        }
                        if (!StringUtil.isEmpty(resultCode)) {
                            payListener.callback(ErrorCode.serverToSdkCode(resultCode), payInfo);
                        } else {
                            // Missing resultCode and JSON errors both become -18003 in this path.
                            payListener.callback(-18003, null);
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, "uniPayAsyn JSONException!", e);
                        payListener.callback(-18003, null);
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int cancelCyclePay(String tradeNo, Context context, final CallbackListener<PayResult> payListener) {
        Logger.i(TAG, "CancelCyclePay start.");
        if (null == payListener) {
            Logger.d(TAG, "cancelCyclePay payListener == null");
            return -5;
        }
        if (!SharePerfConfig.getIsInit(context)) {
            Logger.d(TAG, "cancelCyclePay" + " sdk not initialized COM_PLATFORM_ERROR_HAS_NOT_LOGIN -11");
            if (null != payListener) {
                payListener.callback(-11, null);
            }
            return -1;
        }
        // Checked after the init flag, so an uninitialised SDK reports -11 even when tradeNo is
        // also empty.
        if (StringUtil.isEmpty(tradeNo)) {
            payListener.callback(-5, null);
            return -5;
        }
        String uTCTime = Utils.getUTCTime("yyyyMMddHHmmss");
        String cancelParams = packCancelCyclePayRequsetParams(tradeNo);
        String appeky = SharePerfConfig.getAppeky(context);
        String sign = Utils.createSign(appeky, cancelParams, uTCTime);

        uniPay(context, cancelParams, SIGNTYPE, sign, new OnPayListener() {

            @Override
            public void onResult(String jsonResult, String signType, String sign) {
                Logger.d(TAG, "uniPay OnPayListener onResult : " + jsonResult + "  :" + signType + " :" + sign);
                if (null == jsonResult) {
                    payListener.callback(-18003, null);
                } else {
                    String resultCode = null;
                    try {
                        JSONObject obj = new JSONObject(jsonResult);
                        PayResult payInfo = parseUnipayExtReq(jsonResult);
                        if (obj.has("resultCode")) {
                            resultCode = obj.getString("resultCode");
                        }
                        if (!StringUtil.isEmpty(resultCode)) {
                            payListener.callback(ErrorCode.serverToSdkCode(resultCode), payInfo);
                        } else {
                            payListener.callback(-18003, null);
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, "uniPayAsyn JSONException!", e);
                        payListener.callback(-18003, null);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * 
     * 请求参数打包
     */
    private String packUnipayRequestParams(com.sdk.commplatform.entry.Payment payment) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tradeNo", payment.getTradeNo());
            // Amount is written as a JSON number here, while the subscription and cancel bodies
            // carry it as an empty string.
            obj.put("amount", payment.getAmount());
            obj.put("payType", "ONCE");
            obj.put("payCycle", "");
            obj.put("payMode", "syn");
            obj.put("continueType", "0");
            obj.put("productId", payment.getProductId());
            obj.put("note", payment.getNote());
            obj.put("notifyUrl", payment.getNotifyURL());
        } catch (JSONException e) {
            Logger.e(TAG, "packUnipayRequestParams JSONException!", e);
        }
        return obj.toString();
    }

    /**
     * 带续费产品包月购买请求参数
     */
    private String packSubsPayRequsetParams(CyclePayment clCyclePayment) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tradeNo", clCyclePayment.getTradeNo());
            obj.put("amount", "");
            obj.put("payType", "CYCLE");
            obj.put("payCycle", "");
            obj.put("payMode", "");
            obj.put("continueType", "1");
            obj.put("productId", clCyclePayment.getProductId());
            obj.put("note", clCyclePayment.getNote());
            obj.put("notifyUrl", clCyclePayment.getNotifyURL());
            // Only this body carries an unsubscribe notify URL; as with the other fields, a null
            // value drops the key.
            obj.put("unsubNotifyUrl", clCyclePayment.getUnsubNotifyURL());
        } catch (JSONException e) {
            Logger.e(TAG, "packUnipayRequestParams JSONException!", e);
        }
        return obj.toString();
    }

    /**
     * 
     * 取消续费产品请求参数
     */
    private String packCancelCyclePayRequsetParams(String tradeNo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tradeNo", tradeNo);
            obj.put("amount", "");
            obj.put("payType", "CANCLECYCLE");
            obj.put("payCycle", "");
            obj.put("payMode", "");
            obj.put("continueType", "");
            obj.put("productId", "");
            obj.put("note", "");
            obj.put("notifyUrl", "");
        } catch (JSONException e) {
            Logger.e(TAG, "packUnipayRequestParams JSONException!", e);
        }
        return obj.toString();
    }

    /**
     * 
     * 发起支付请求
     */
    private void uniPay(Context ctx, String jsonPayInfo, String signType, String sign, OnPayListener onPayListener) {
        if (null == onPayListener) {
            Logger.d(TAG, "uniPay onPayListener == null");
            return;
        }
        if (null == ctx || PaymentTools.isEmptyStr(jsonPayInfo)) {
            onPayListener.onResult(ErrorCode.getCallbackError(ErrorCode.PARAM_ERROR), null, null);
        } else if (!PaymentTools.isNetworkConnect(ctx)) {
            Logger.d(TAG, "uniPay network error");
            onPayListener.onResult(ErrorCode.getNetWorkError(), null, null);
        } else {
            PaymentImpl.getInstance().uniPay(ctx, jsonPayInfo, signType, sign, onPayListener);
        }

    }

    @Override
    public int queryPayment(QueryPayment queryPayment, final Context context, final CallbackListener<PaymentState> queryListener) {
        Logger.i(TAG, "queryPayment start.");
        if (null == queryListener) {
            return -5;
        }
        if (!SharePerfConfig.getIsInit(context)) {
            Logger.d(TAG, "queryPayment" + " sdk not initialized COM_PLATFORM_ERROR_HAS_NOT_LOGIN -11");
            if (null != queryListener) {
                queryListener.callback(-11, null);
            }
            return -1;
        }
        if (queryPayment == null || StringUtil.isEmpty(queryPayment.getTradeNo())) {
            queryListener.callback(-5, null);
            return -5;
        }
        if (!PaymentTools.isNetworkConnect(context)) {

            Logger.d(TAG, "uniPay network error");
            queryListener.callback(-9991, null);
            return -9991;
        }
        Logger.d(TAG, "queryPayment request params :" + queryPayment.toString());
        String queryParam = packQueryPayResultParams(queryPayment);
        String appeky = SharePerfConfig.getAppeky(context);
        String uTCTime = Utils.getUTCTime("yyyyMMddHHmmss");
        String sign = Utils.createSign(appeky, queryParam, uTCTime);
        queryPayResult(context, queryParam, SIGNTYPE, sign, new OnQueryPayListener() {
            @Override
            public void onResult(String jsonResult, String signType, String sign) {
                Logger.d(TAG, "queryPayment OnQueryPayListener req params : " + jsonResult + "  :" + signType + " :" + sign);
                // A null reply is reported as -5 here, not the -18003 used by the payment paths.
                if (null == jsonResult) {
                    queryListener.callback(-5, null);
                } else {
                    QueryPayMentInfo payinfo = parseQueryPayResp(jsonResult);
                    // payinfo is null only when the reply was not valid JSON, and then no
                    // PaymentState is built.
                    PaymentState payOderCallback = payinfo == null ? null : queryOderCallback(payinfo);
                    if (payinfo != null && !StringUtil.isEmpty(payinfo.resultCode)) {
                        Logger.d(TAG, "queryPayment onResult paymentState : " + payOderCallback);
                        queryListener.callback(ErrorCode.serverToSdkCode(payinfo.resultCode), payOderCallback);
                    } else {
                        queryListener.callback(-1, null);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * 
     * 将订单查询结果转换为支付状态
     */
    private PaymentState queryOderCallback(QueryPayMentInfo info) {
        PaymentState paymentState = new PaymentState();
        paymentState.setTradeNo(info.tradeNo);
        paymentState.setTradeStatus(info.tradeStatus);
        paymentState.setUin(info.userId);
        paymentState.setAmount(StringUtil.isEmpty(info.amount) ? 0 : Double.parseDouble(info.amount));
        paymentState.setConsumeStreamId(info.consumeStreamId);
        paymentState.setCountry(Locale.getDefault().getCountry());
        paymentState.setCurrency(info.currency);
        paymentState.setDesc(info.note);
        paymentState.setIsTest(info.isTest);
        paymentState.setNote(info.note);
        paymentState.setPayChannel("");
        paymentState.setSubject(info.productName);
        paymentState.setThirdAppId("");
        return paymentState;
    }

    /**
     * 
     * 查询支付订单结果响应解析
     */
    private QueryPayMentInfo parseQueryPayResp(String jsonResult) {
        QueryPayMentInfo payInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            payInfo = new QueryPayMentInfo();
            if (jsonObject.has("resultCode")) {
                payInfo.resultCode = jsonObject.getString("resultCode");
            }
            if (jsonObject.has("consumeStreamId")) {
                payInfo.consumeStreamId = jsonObject.getString("consumeStreamId");
            }
            if (jsonObject.has("tradeNo")) {
                payInfo.tradeNo = jsonObject.getString("tradeNo");
            }
            if (jsonObject.has("amount")) {
                payInfo.amount = jsonObject.getString("amount");
            }
            if (jsonObject.has("productId")) {
                payInfo.productId = jsonObject.getString("productId");
            }
            if (jsonObject.has("productName")) {
                payInfo.productName = jsonObject.getString("productName");
            }
            if (jsonObject.has("tradeStatus")) {
                payInfo.tradeStatus = jsonObject.getString("tradeStatus");
            }
            if (jsonObject.has("isTest")) {
                payInfo.isTest = jsonObject.getString("isTest");
            }
            if (jsonObject.has("userId")) {
                payInfo.userId = jsonObject.getString("userId");
            }
            if (jsonObject.has("note")) {
                payInfo.note = jsonObject.getString("note");
            }
            Logger.d(TAG, "uniPayonResult success payinfo = " + payInfo.toString());
        } catch (JSONException e) {
            Logger.e(TAG, "uniPayonResult error", e);
        }
        return payInfo;
    }

    /**
     * 
     * 订单信息
     */
    private PayResult parseUnipayExtReq(String result) {
        PayResult payResult = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            payResult = new PayResult();
            if (jsonObject.has("resultCode")) {
                String resultCode = jsonObject.getString("resultCode");
                if (resultCode.equals(ErrorCode.SUCCESS_000000)) {
                    payResult.setTradeStatus(ErrorCode.PAY_SUCCESS);
                } else if (resultCode.equals(ErrorCode.IN_PAY)) {
                    payResult.setTradeStatus(ErrorCode.PAY_IN);
                } else if (resultCode.equals(ErrorCode.PAY_FAILED_NO_MONEY)) {
                    payResult.setTradeStatus(ErrorCode.PAY_FAILURE_NOT_ENOUGH_BALANCE);
                } else if (resultCode.equals(ErrorCode.CANCEL_PAY)) {
                    payResult.setTradeStatus(ErrorCode.PAY_FAILED_CANCEL);
                } else {
                    payResult.setTradeStatus(ErrorCode.PAY_FAILED_OTHER);
                }
            }

            payResult.setUin(SharePerfConfig.getUserId(context));

            if (jsonObject.has("consumeStreamId")) {
                payResult.setConsumeStreamId(jsonObject.getString("consumeStreamId"));
            }
            if (jsonObject.has("amount")) {
                // The single amount string fills both the charge and VAT-inclusive fields, e.g.
                // "12.5" sets both to 12.5, while the VAT-exclusive amount and share are forced to
                // 0 below.
                payResult.setChargeAmount(Double.parseDouble(jsonObject.getString("amount")));
                payResult.setChargeAmountIncVAT(Double.parseDouble(jsonObject.getString("amount")));
            }
            payResult.setChargeAmountExclVAT(0);
            payResult.setShare(0);
            if (jsonObject.has("currency")) {
                payResult.setCurrency(jsonObject.getString("currency"));
            }
            // Country is taken from the device's default locale, not from the server reply.
            payResult.setCountry(Locale.getDefault().getCountry());
            if (jsonObject.has("payChannel")) {
                payResult.setPayChannel(jsonObject.getString("payChannel"));
            }
            if (jsonObject.has("note")) {
                payResult.setNote(jsonObject.getString("note"));
            }
            if (jsonObject.has("isTest")) {
                payResult.setIsTest(jsonObject.getString("isTest"));
            }
        } catch (JSONException e) {
            Logger.e(TAG, "parseUnipayExtReq JSONException!", e);
        }
        return payResult;
    }

    /**
     * 
     * 支付订单请求参数打包
     */
    private String packQueryPayResultParams(QueryPayment queryPayment) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tradeNo", queryPayment.getTradeNo());
            obj.put("note", "");
        } catch (JSONException e) {
            Logger.e(TAG, "packQueryPayResultParams JSONException!", e);
        }
        return obj.toString();
    }

    /**
     * 
     * 支付订单查询
     */
    private void queryPayResult(Context ctx, String jsonQueryPayParams, String signType, String sign, OnQueryPayListener onQueryPayListener) {
        if (null == onQueryPayListener) {
            Logger.d(TAG, "queryPayResult onQueryPayListener == null");
            return;
        }
        if (null == ctx || PaymentTools.isEmptyStr(jsonQueryPayParams)) {
            onQueryPayListener.onResult(ErrorCode.getCallbackError(ErrorCode.PARAM_ERROR), null, null);
        } else if (!PaymentTools.isNetworkConnect(ctx)) {
            Logger.d(TAG, "uniPay network error");
            onQueryPayListener.onResult(ErrorCode.getNetWorkError(), null, null);
        } else {
            PaymentImpl.getInstance().queryPayResult(ctx, jsonQueryPayParams, signType, sign, onQueryPayListener);
        }
    }

    @Override
    public String getSDKVersion() {
        // Uses the static context, which stays null until an Init call has supplied one.
        return PaymentImpl.getInstance().getSDKVersion(context);
    }

    @Override
    public void setDexPath(String pathToDisk) {
    }

    @Override
    public void setResource(SdkResources mResource) {
        // Stored in a static field, so the value is shared by every Payment instance.
        mSdkResource = mResource;
    }

    public SdkResources getSdkResources() {

        // A missing resource set is only logged; callers still receive null until setResource
        // runs.
        if (mSdkResource == null) {
            Logger.d(TAG, "getSdkResources mSdkResource == null");
        }
        return mSdkResource;
    }

    @Override
    public void destroy() {
        // Only PaymentImpl is torn down here; the static context, the stored app key and the
        // resource holder are left as they are.
        PaymentImpl.getInstance().destroy();
    }

    @Override
    public int authPermission(String productId, String productType, final CallbackListener<AuthResult> authForPaymentListener) {
        Logger.i(TAG, "authForPayment start.");
        if (null == authForPaymentListener) {
            Logger.d(TAG, "authForPaymentListener = null");
            return -5;
        }
        if (!SharePerfConfig.getIsInit(context)) {
            Logger.d(TAG, "authPermission" + " sdk not initialized COM_PLATFORM_ERROR_HAS_NOT_LOGIN -11");
            if (null != authForPaymentListener) {
                authForPaymentListener.callback(-11, null);
            }
            return -11;
        }
        if (StringUtil.isEmpty(productId)) {
            authForPaymentListener.callback(-5, null);
            return -5;
        }
        if (!PaymentTools.isNetworkConnect(context)) {
            Logger.d(TAG, "authForPayment network error");
            authForPaymentListener.callback(-9991, null);
            return -9991;
        }
        String authParam = packAuthForPaymentParams(productId, productType);
        String appeky = SharePerfConfig.getAppeky(context);
        String uTCTime = Utils.getUTCTime("yyyyMMddHHmmss");
        String sign = Utils.createSign(appeky, authParam, uTCTime);
        authForPayment(authParam, SIGNTYPE, sign, new AuthForPaymentListener() {

            @Override
            public void onResult(String jsonResult, String signType, String sign) {
                Logger.d(TAG, "authForPayment AuthForPaymentListener resp params : " + jsonResult + "  :" + signType + " :" + sign);
                if (null == jsonResult) {
                    authForPaymentListener.callback(-5, null);
                } else {
                    AuthResult payinfo = parseAuthForPayment(jsonResult);
                    // Success means resultCode parses as the integer 0, e.g. "0" or "000000", and
                    // then the listener receives 0 with no AuthResult. Any other code is mapped
                    // and delivered together with the parsed result.
                    if (payinfo != null && !StringUtil.isEmpty(payinfo.resultCode) && Integer.valueOf(payinfo.resultCode) == 0) {
                        authForPaymentListener.callback(0, null);
                    } else {
                        authForPaymentListener.callback(ErrorCode.serverToSdkCode(payinfo.resultCode), payinfo);
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int authPermission(String productId, String productType, String contentId, final CallbackListener<AuthResult> authForPaymentListener) {
        Logger.i(TAG, "authForPayment start.");
        if (null == authForPaymentListener) {
            Logger.d(TAG, "authForPaymentListener = null");
            return -5;
        }
        if (!SharePerfConfig.getIsInit(context)) {
            Logger.d(TAG, "authPermission" + " sdk not initialized COM_PLATFORM_ERROR_HAS_NOT_LOGIN -11");
            if (null != authForPaymentListener) {
                authForPaymentListener.callback(-11, null);
            }
            return -1;
        }
        if (StringUtil.isEmpty(productId)) {
            authForPaymentListener.callback(-5, null);
            return -5;
        }
        if (!PaymentTools.isNetworkConnect(context)) {
            Logger.d(TAG, "authForPayment network error");
            authForPaymentListener.callback(-9991, null);
            return -9991;
        }
        // A null contentId is omitted from the JSON instead of being sent as null.
        String authParam = packNewAuthForPaymentParams(productId, productType, contentId);
        String appeky = SharePerfConfig.getAppeky(context);
        String uTCTime = Utils.getUTCTime("yyyyMMddHHmmss");
        String sign = Utils.createSign(appeky, authParam, uTCTime);
        authForPayment(authParam, SIGNTYPE, sign, new AuthForPaymentListener() {

            @Override
            public void onResult(String jsonResult, String signType, String sign) {
                Logger.d(TAG, "authForPayment AuthForPaymentListener req params : " + jsonResult + "  :" + signType + " :" + sign);
                if (null == jsonResult) {
                    authForPaymentListener.callback(-5, null);
                } else {
                    AuthResult payinfo = parseAuthForPayment(jsonResult);
                    if (payinfo != null && !StringUtil.isEmpty(payinfo.resultCode) && Integer.valueOf(payinfo.resultCode) == 0) {
                        authForPaymentListener.callback(0, null);
                    } else {
                        authForPaymentListener.callback(ErrorCode.serverToSdkCode(payinfo.resultCode), payinfo);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * 
     * 鉴权请求
     */
    private void authForPayment(String jsonAuthPayParams, String signType, String sign, AuthForPaymentListener authForPaymentListener) {
        if (null == authForPaymentListener) {
            Logger.d(TAG, "authForPayment authForPaymentListener == null");
            return;
        }
        PaymentImpl.getInstance().authForPayment(context, jsonAuthPayParams, signType, sign, authForPaymentListener);
    }

    /**
     * 
     * 鉴权请求参数打包
     */
    private String packAuthForPaymentParams(String productId, String productType) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("productId", productId);
            obj.put("productType", productType);
        } catch (JSONException e) {
            Logger.e(TAG, "packAuthForPaymentParams JSONException!", e);
        }
        return obj.toString();
    }

    /**
     * Permission body that adds contentId to the product id and type.
     */
    private String packNewAuthForPaymentParams(String productId, String productType, String contentId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("productId", productId);
            obj.put("productType", productType);
            obj.put("contentId", contentId);
        } catch (JSONException e) {
            Logger.e(TAG, "packNewAuthForPaymentParams JSONException!", e);
        }
        return obj.toString();
    }

    /**
     * 
     * 鉴权响应解析
     */
    private AuthResult parseAuthForPayment(String jsonResult) {
        AuthResult payInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            payInfo = new AuthResult();
            if (jsonObject.has("resultCode")) {
                payInfo.resultCode = jsonObject.getString("resultCode");
            }
            if (jsonObject.has("description")) {
                payInfo.description = jsonObject.getString("description");
            }
            if (jsonObject.has("expiredTime")) {
                payInfo.expiredTime = jsonObject.getString("expiredTime");
            }
            if (jsonObject.has("productInfos")) {
                // getString yields the array's JSON text, which is parsed again; the array is
                // sized to the element count and each element fills its own slot.
                JSONArray json = new JSONArray(jsonObject.getString("productInfos"));
                payInfo.productInfos = new ProductInfos[json.length()];
                for (int i = 0; i < json.length(); i++) {
                    JSONObject js = json.getJSONObject(i);
                    ProductInfos temp = new ProductInfos();
                    if (null != js) {
                        if (js.has("productId")) {
                            temp.productId = js.getString("productId");
                        }
                        if (js.has("productName")) {
                            temp.productName = js.getString("productName");
                        }
                        if (js.has("productDescription")) {
                            temp.productDescription = js.getString("productDescription");
                        }
                        if (js.has("price")) {
                            temp.price = js.getString("price");
                        }
                        payInfo.productInfos[i] = temp;
                    }
                }
            }
            if (jsonObject.has("isTest")) {
                payInfo.isTest = jsonObject.getString("isTest");
            }
            Logger.d(TAG, "parseAuthForPayment success payinfo = " + payInfo.toString());
        } catch (JSONException e) {
            Logger.e(TAG, "parseAuthForPayment error", e);
        }
        return payInfo;
    }

    @Override
    public String getLoginUin() {
        Logger.i(TAG, "getLoginUin start.");
        if (!SharePerfConfig.getIsInit(context)) {
            return null;
        }
        return SharePerfConfig.getUserId(context);
    }
}
