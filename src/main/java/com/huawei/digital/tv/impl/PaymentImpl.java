/*
 * Connects a host app's payment calls to a remote server and to screens shown through
 * ProxyActivity. init parses the JSON init text, loads configs, fills the HTTP headers and posts a
 * login request; initCallback then parses the answer, records the init flag in shared preferences,
 * reports to the listener and runs the update check. The update check may download a new package,
 * verify its hash and show a reminder or forced-upgrade screen. uniPay, queryPayResult and
 * authForPayment first refuse while a mandatory download is pending and divert to the
 * forced-upgrade screen when its flag is set. uniPay then opens a web view, while the other two
 * post requests whose callbacks pass results to the listener stored for that kind of call. One
 * eagerly built static instance carries the shared state: context, listeners, the operation lock
 * and the update lock.
 */
package com.huawei.digital.tv.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.android.tools.AES;
import com.huawei.digital.tv.android.tools.AESKEY;
import com.huawei.digital.tv.config.PaymentTools;
import com.huawei.digital.tv.config.SDKChannelConfig;
import com.huawei.digital.tv.config.SdkConfig;
import com.huawei.digital.tv.config.SharePerfConfig;
import com.huawei.digital.tv.java.http.ErrorCode;
import com.huawei.digital.tv.java.http.HttpHeadConfig;
import com.huawei.digital.tv.java.http.ServerUrl;
import com.huawei.digital.tv.java.http.TVSDKLogic;
import com.huawei.digital.tv.jni.PaymentJniUtils;
import com.huawei.digital.tv.model.HttpRespHeadModel;
import com.huawei.digital.tv.model.InitRequestModel;
import com.huawei.digital.tv.model.InitRespModel;
import com.huawei.digital.tv.ui.ForceUpgradeActivity;
import com.huawei.digital.tv.ui.UpdateRemiderActivity;
import com.huawei.digital.tv.ui.WebviewActivity;
import com.huawei.digital.tv.ui.WebviewOperationCallback;
import com.huawei.digital.tv.update.DownLoadListener;
import com.huawei.digital.tv.update.DownLoadManager;
import com.huawei.digital.tv.update.DownLoadTask;
import com.huawei.digital.tv.update.ForceUpgradeCallback;
import com.huawei.digital.tv.update.UpdateRemiderCallback;
import com.sdk.commplatform.ProxyActivity;
import com.sdk.commplatform.framework.util.SdkUtils;
import com.sdk.commplatform.framework.util.SharePerfUtil;
import com.sdk.commplatform.framework.util.StringUtil;
import com.sdk.commplatform.listener.AuthForPaymentListener;
import com.sdk.commplatform.listener.OnInitListener;
import com.sdk.commplatform.listener.OnPayListener;
import com.sdk.commplatform.listener.OnQueryPayListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tv payment bridge class
 *
 */
public class PaymentImpl
{
    private static final String TAG = "PaymentImpl";
    
    /**
     * Set by init and cleared by destroy; the response callbacks, the download listener and both
     * upgrade screens read it, so they rely on init having run first.
     */
    private static Context mContext;
    
    /**
     * 与tv认证鉴权交互的对象
     */
    private InitRequestModel initRequestModel;
    /**
     * Replaced by a new model on each successful HTTP answer in initCallback; the update check,
     * the download listener and the lockForUpdate checks in the three entry points read its
     * fields.
     */
    private InitRespModel initRespModel = null;
    
    /**
     * Stored only after init's parameters parse; initCallback returns silently while it is null.
     */
    private OnInitListener initListener = null;
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PaymentImpl instance = new PaymentImpl();
    
    /**
     * Holds only the listener of the latest queryPayResult call; an answer is delivered to
     * whichever listener is stored when it arrives.
     */
    private OnQueryPayListener queryPayResultListener;
    private AuthForPaymentListener authForPaymentListener;
    /**
     * Set by uniPay just before it opens the web view and cleared only by the web view's
     * operationUnLock callback; while set, further uniPay calls return without calling their
     * listener.
     */
    private boolean isOperationLocked = false;
    
    /**
     * Stored and returned unchanged; nothing else in this class reads it.
     */
    private String ip = null;
    
    /**
     * Class name passed to ProxyActivity in the "extra.class" extra when the payment web view is
     * opened.
     */
    private static final String PROXYWEBVIEWACTIVITY =
        "com.huawei.digital.tv.ui.WebviewActivity";
        
    /**
     * Class name passed in "extra.class" for the update reminder screen.
     */
    private static final String PROXYUPGRADEREMIDERACTIVITY =
        "com.huawei.digital.tv.ui.UpdateRemiderActivity";
        
    /**
     * Class name passed in "extra.class" for the forced-upgrade screen.
     */
    private static final String PROXYFORCEUPGRADEACTIVITY =
        "com.huawei.digital.tv.ui.ForceUpgradeActivity";
        
    /**
     * Name of the download target; downDynamic, onError and onFinish look the file up again by
     * this same name, so all of them must agree on it.
     */
    private static final String EPAY_SDK_DYNAMIC_DOWN_TEMP_FILENAME =
        "tvsdktemp.apk";
        
    /**
     * Set when the update check finds a newer version with a URL, cleared only in onFinish, so a
     * failed download leaves it set. While it is set and the server marked the update mandatory
     * with mandatoryUpdateSwitch "0", uniPay, queryPayResult and authForPayment reject.
     */
    private boolean lockForUpdate = false;
    
    /**
     * get the singleton object of PaymentImpl
     * 
     * @return PaymentImpl instance
     */
    public static PaymentImpl getInstance()
    {
        return instance;
    }
    
    public String getIp()
    {
        return ip;
    }
    
    public void setIp(String ip)
    {
        this.ip = ip;
    }
    
    /**
     * init
     * 
     * @param ctx activity of proxy-compile
     * @param initInfo JSON format
     *            {
     *            "appId":"$appID",
     *            "nonce":"$随机数",
     *            "nonceCreateTime":"$随机数时间戳"
     *            }
     * @param signType ;
     * @param sign ;
     * @param listener ;
     */
    public void init(Activity ctx, String initInfo, String signType,
        String sign, OnInitListener listener)
    {
        Logger.d(TAG, "init do");
        Logger.d(TAG, "init params :" + initInfo);
        // Cleared first, so uniPay refuses from here on until a successful initCallback sets it
        // again; the early returns below also leave it false.
        SharePerfConfig.setIsInit(ctx, false);
        
        // Fills the initRequestModel field, or leaves it null on malformed JSON. Missing keys do
        // not fail: "{}" yields a model with no appId and passes this check.
        parserInitParams(ctx, initInfo, sign, signType);
        if (null == initRequestModel)
        {
            Logger.d(TAG, "init model error");
            listener.onResult(ErrorCode.getCallbackError(ErrorCode.PARAM_ERROR), null, null);
            return;
        }
        // The listener and context are stored only after the parameters parse, but before the
        // user-id check, so a user-id failure still replaces them.
        initListener = listener;
        mContext = ctx;
        
        // 初始化 System config
        SdkConfig.loadSystemConfig(ctx);
        
        // 初始化 channel config
        SDKChannelConfig.loadSystemConfig(ctx);
        
        // Must follow parsing because it reads the app id from initRequestModel.
        initHttpHead(ctx);
        
        // The user id comes from setUserId(ctx) in initHttpHead; if it is empty, no request is
        // sent.
        if (PaymentTools.isEmptyStr(HttpHeadConfig.getUserId()))
        {
            Logger.d(TAG, "init get userid error");
            listener.onResult(ErrorCode.getCallbackError(ErrorCode.PARAM_ERROR),
                null,
                null);
            return;
        }
        // The original initInfo text is sent as the body, and sign and signType go into the
        // headers built by HttpHeadConfig.
        TVSDKLogic.getInstance().init(ctx,
            "init",
            ServerUrl.getPortalONEHttpAddr() + "/OneServer/sdk/login",
            initInfo,
            HttpHeadConfig.getInitHeadMap(sign, signType));
    }
    
    /**
     * Precondition: initRequestModel is non-null, since the app id is read from it; user id and
     * carrier id are taken from the context.
     */
    private void initHttpHead(Context ctx)
    {
        // 初始化User ID  
        HttpHeadConfig.setUserId(ctx);
        
        // 初始化carrierId
        HttpHeadConfig.setCarrierId(ctx);
        
        // 初始化appId
        HttpHeadConfig.setAppid(initRequestModel.getAppId());
        
        HttpHeadConfig.setMac();
    }
    
    /**
     * Always starts from a new model, so a model from an earlier call never survives. A
     * JSONException nulls the field, which init reports as PARAM_ERROR. Sign and signType are
     * copied whatever keys the JSON had, e.g. {"appId":"a1"} gives appId a1 with nonce and
     * nonceCreateTime unset.
     */
    private void parserInitParams(Context ctx, String initStr, String sign,
        String signType)
    {
        try
        {
            initRequestModel = new InitRequestModel();
            JSONObject jsonObject = new JSONObject(initStr);
            
            if (jsonObject.has("appId"))
            {
                initRequestModel.setAppId(jsonObject.getString("appId"));
            }
            if (jsonObject.has("nonce"))
            {
                initRequestModel.setNonce(jsonObject.getString("nonce"));
            }
            if (jsonObject.has("nonceCreateTime"))
            {
                initRequestModel.setNonceCreateTime(jsonObject.getString("nonceCreateTime"));
            }
            
            initRequestModel.setSign(sign);
            initRequestModel.setSignType(signType);
            
        }
        catch (JSONException e)
        {
            Logger.e(TAG, "parserInitParams e = ", e);
            initRequestModel = null;
            return;
        }
        Logger.d(TAG, "parserInitParams model = " + initRequestModel.toString());
    }
    
    /**
     * Handles the login answer. The response headers are parsed before the listener check, so the
     * user id and token are stored even when no listener is set.
     */
    public void initCallback(int resultCode, String resultObj,
        HashMap<String, String> head)
    {
        Logger.d(TAG, "initCallback");
        Logger.d(TAG, "InitCallback result :" + resultObj);
        String errorCode = null;
        HttpRespHeadModel RespHeadModel = parseHttpRespHead(head);
        
        if (initListener == null)
        {
            return;
        }
        // Success needs both the HTTP success code and a header map; a success code with null
        // headers falls through to the network-error branch.
        if (resultCode == ErrorCode.HTTP_SUCCESS && RespHeadModel != null)
        {
            initRespModel = new InitRespModel();
            try
            {
                JSONObject jsonObject = new JSONObject(resultObj);
                
                if (jsonObject.has("resultCode"))
                {
                    errorCode = jsonObject.getString("resultCode");
                }
                if (jsonObject.has("sdkFileHash"))
                {
                    initRespModel.sdkFileHash =
                        jsonObject.getString("sdkFileHash");
                }
                if (jsonObject.has("mandatoryUpdate"))
                {
                    initRespModel.mandatoryUpdate =
                        jsonObject.getString("mandatoryUpdate");
                }
                if (jsonObject.has("sdkUpdateTime"))
                {
                    initRespModel.sdkUpdateTime =
                        jsonObject.getString("sdkUpdateTime");
                }
                if (jsonObject.has("sdkUpdateUrl"))
                {
                    initRespModel.sdkUpdateUrl =
                        jsonObject.getString("sdkUpdateUrl");
                }
                if (jsonObject.has("sdkUpdateVersion"))
                {
                    initRespModel.sdkUpdateVersion =
                        jsonObject.getString("sdkUpdateVersion");
                }
                if (jsonObject.has("mandatoryUpdateSwitch"))
                {
                    initRespModel.mandatoryUpdateSwitch =
                        jsonObject.getString("mandatoryUpdateSwitch");
                }
                if (jsonObject.has("silenceUpdateSwitch"))
                {
                    initRespModel.silenceUpdateSwitch =
                        jsonObject.getString("silenceUpdateSwitch");
                }
                // The init flag is set only when the body's resultCode counts as success; the
                // listener still receives the body either way.
                if (PaymentTools.isResultCodeSuccess(errorCode))
                {
                    Logger.d(TAG, "setIsInit = true");
                    SharePerfConfig.setIsInit(mContext, true);
                }
                
            }
            catch (Exception e)
            {
                Logger.d(TAG, "initCallback parse result error" + e.toString());
            }
            // The listener's argument order is result, signType, sign.
            initListener.onResult(resultObj,
                RespHeadModel.signType,
                RespHeadModel.sign);
            // Runs only after the listener has been told the init result.
            doUpdateDynamic();
        }
        else if (resultCode == 408 || resultCode == 1002)
        {
            initListener.onResult(ErrorCode.getCallbackError(ErrorCode.REQUEST_TIMEOUT),
                null,
                null);
        }
        else
        {
            initListener.onResult(ErrorCode.getCallbackError(ErrorCode.NTEWORK_ERROR),
                null,
                null);
        }
        
    }
    
    /**
     * Proceeds only when the server sent a file hash and a URL and the offered version differs
     * from SdkConfig.SdkVersion; e.g. offered "2.0" against local "1.0" continues, while equal
     * versions do nothing.
     */
    private void doUpdateDynamic()
    {
        Logger.i(TAG, "DoUpdateDynamic start.");
        if (!StringUtil.isEmpty(initRespModel.sdkFileHash))
        {
            boolean result =
                TextUtils.equals(initRespModel.sdkUpdateVersion, SdkConfig.SdkVersion);
            if (!StringUtil.isEmpty(initRespModel.sdkUpdateUrl) && !result)
            {
                // The hash is stored AES-encrypted as hex; a failure here is only logged, and the
                // update logic continues.
                try
                {
                    // 保存initRespModel.sdkFileHash
                    byte[] bytesSdaFileHash =
                        AES.aes128encrypt(initRespModel.sdkFileHash,
                            AESKEY.getKey3());
                    SharePerfUtil.setSdkFileHash(mContext,
                        AES.bytesToHex(bytesSdaFileHash));
                }
                catch (Exception e)
                {
                    Logger.e(TAG, "Get SdkFileHash  Exception!", e);
                }
                // Set before choosing a branch, so it stays set even when no branch below starts a
                // download, e.g. mandatoryUpdate "1" with mandatoryUpdateSwitch "1".
                lockForUpdate = true;
                // 新版本 重置提醒状态
                if (!SharePerfConfig.getUpdateRemiderVersion(mContext)
                    .equals(initRespModel.sdkUpdateVersion))
                {
                    SharePerfConfig.setUpdateRemiderState(mContext, true);
                }
                // 强升版本静默下载
                if ("1".equals(initRespModel.mandatoryUpdate)
                    && "0".equals(initRespModel.mandatoryUpdateSwitch))
                {
                    Logger.i(TAG, "downDynamic type = "
                        + initRespModel.mandatoryUpdate
                        + ", mandatoryUpdateSwitch = "
                        + initRespModel.mandatoryUpdateSwitch);
                    downDynamic(initRespModel.sdkUpdateUrl, true);
                }
                
                // 普通升级版本
                if ("0".equals(initRespModel.mandatoryUpdate))
                {
                    // 是否需要提醒升级
                    if (SharePerfConfig.getUpdateRemiderState(mContext)
                        && "0".equals(initRespModel.silenceUpdateSwitch))
                    {
                        Logger.i(TAG, "downDynamic type = "
                            + initRespModel.mandatoryUpdate
                            + ", silenceUpdateSwitch = "
                            + initRespModel.silenceUpdateSwitch);
                        // Recording the version here keeps the next init with the same version
                        // from resetting the reminder state.
                        SharePerfConfig.setUpdateRemiderVersion(mContext,
                            initRespModel.sdkUpdateVersion);
                        remiderUpgrade();
                    }
                    
                    // 静默升级版本
                    if ("1".equals(initRespModel.silenceUpdateSwitch))
                    {
                        Logger.i(TAG, "downDynamic type = "
                            + initRespModel.mandatoryUpdate
                            + ", silenceUpdateSwitch = "
                            + initRespModel.silenceUpdateSwitch);
                        downDynamic(initRespModel.sdkUpdateUrl, false);
                    }
                }
                
            }
        }

    }
    
    /**
     * Opens the reminder screen. Its download choice starts a non-forced download, and its cancel
     * turns reminders off until a different version is offered.
     */
    private void remiderUpgrade()
    {
        UpdateRemiderCallback remiderCallback = new UpdateRemiderCallback()
        {
            @Override
            public void onDownload()
            {
                downDynamic(initRespModel.sdkUpdateUrl, false);
            }
            
            @Override
            public void onCancel()
            {
                SharePerfConfig.setUpdateRemiderState(mContext, false);
            }
            
        };
        
        Intent intent = new Intent();
        intent.setClass(mContext, ProxyActivity.class);
        intent.putExtra("extra.class", PROXYUPGRADEREMIDERACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(intent);
        // The callback is handed over through a static setter right after the launch request,
        // replacing any earlier one.
        UpdateRemiderActivity.setRemiderCallback(remiderCallback);
        
    }
    
    /**
     * Deletes any leftover temp file before queueing, so onFinish only sees the file this download
     * writes; the mandatoryUpdate value goes out in the C1 header.
     */
    private void downDynamic(String url, boolean isForce)
    {
        File downloadsdk = SdkUtils.getDownloadSdkTempFile(mContext,
            EPAY_SDK_DYNAMIC_DOWN_TEMP_FILENAME);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("C1", initRespModel.mandatoryUpdate);
        if (downloadsdk.exists())
        {
            downloadsdk.delete();
        }
        
        DownLoadTask task = getDownLoadTask(url, header, isForce);
        DownLoadManager.getinstance().addTask(task);
    }
    
    /**
     * Builds the download task and its listener; isMandatory decides whether the forced-upgrade
     * screen opens when the download finishes.
     */
    private DownLoadTask getDownLoadTask(String url, HashMap<String, String> httpHead,
        final boolean isMandatory)
    {
        
        DownLoadTask task = new DownLoadTask(url, new DownLoadListener()
        {
            @Override
            public void onStart()
            {
                Logger.i(TAG, "Download sdkFile  onStart.");
            }
            
            @Override
            public void onProgress(Object invoker, int percent)
            {
                Logger.d(TAG, "sdkFile  onProgress percent = " + percent);
            }
            
            // Removes a partial file, but leaves lockForUpdate set.
            @Override
            public void onError(Object invoker, int code, String message)
            {
                Logger.d(TAG, "sdkFile  onError code = " + code + " message "
                    + message);
                
                File downloadsdk =
                    SdkUtils.getDownloadSdkTempFile(mContext,
                        EPAY_SDK_DYNAMIC_DOWN_TEMP_FILENAME);
                if (downloadsdk.exists())
                {
                    downloadsdk.delete();
                }
            }
            
            @Override
            public void onFinish(Object invoker, byte[] data, int size)
            {
                Logger.i(TAG, "Download sdkFile finish.");
                // Cleared before verification, so even a file that fails the hash check ends the
                // pending-update rejection.
                lockForUpdate = false;
                boolean isvalid = false;
                File downloadsdk =
                    SdkUtils.getDownloadSdkTempFile(mContext,
                        EPAY_SDK_DYNAMIC_DOWN_TEMP_FILENAME);
                if (downloadsdk.exists())
                {
                    Logger.d(TAG, "downloadsdk  exist.");
                    // Compares against initRespModel.sdkFileHash as it stands at finish time,
                    // which a later init may have replaced.
                    isvalid = PaymentJniUtils.isSameHash(downloadsdk.getAbsolutePath(),
                        initRespModel.sdkFileHash);
                    if (!isvalid)
                    {
                        Logger.d(TAG, "tvsdktmp  is invalid.");
                        // A mismatching file is deleted and the previously installed package is
                        // kept.
                        downloadsdk.delete();
                    }
                    else
                    {
                        Logger.d(TAG, "tvsdktmp  is valid.");
                        // A valid download replaces the existing package file by deletion and
                        // rename.
                        File oldDownloadsdk =
                            SdkUtils.getDownloadSdkFile(mContext);
                            
                        if (oldDownloadsdk.exists())
                        {
                            Logger.d(TAG, "oldDownloadsdk  is exists ");
                            oldDownloadsdk.delete();
                            downloadsdk.renameTo(oldDownloadsdk);
                        }
                        else
                        {
                            Logger.d(TAG, "oldDownloadsdk  is not exists.");
                            downloadsdk.renameTo(oldDownloadsdk);
                        }
                        
                    }
                }
                // A forced download opens the forced-upgrade screen whether or not the hash check
                // passed.
                if (isMandatory)
                {
                    jumpToDynamicForceUpgrade(true);
                }
            }
            
        }, null, SdkUtils.getDownloadSdkDir(mContext).getAbsolutePath()
            + "/" + EPAY_SDK_DYNAMIC_DOWN_TEMP_FILENAME, 0, null);
        // Headers are copied onto the task after it is built, e.g. {"C1":"1"} becomes one request
        // header.
        for (Map.Entry<String, String> entry : httpHead.entrySet())
        {
            task.addHttpHeader(entry.getKey(), entry.getValue());
        }
        return task;
    }
    
    /**
     * Shows the forced-upgrade screen when a forced download just finished or the stored flag is
     * set, and returns true if it launched. Cancelling that screen sets the flag, so each later
     * uniPay, queryPayResult or authForPayment call reopens it and stops there.
     */
    private boolean jumpToDynamicForceUpgrade(boolean isDynamicDownFinish)
    {
        boolean isNeed =
            SharePerfConfig.getIsNeedDynamicForceUpgrade(mContext);
        Logger.d(TAG,
            "jumpToDynamicForceUpgrade isDynamicDownFinish = "
                + isDynamicDownFinish + "isNeed = " + isNeed);
        if (isDynamicDownFinish || isNeed)
        {
            ForceUpgradeCallback mForceCallback = new ForceUpgradeCallback()
            {
                
                @Override
                public void onCancle()
                {
                    SharePerfConfig.setIsNeedDynamicForceUpgrade(mContext, true);
                }
            };
            
            Intent intent = new Intent();
            intent.setClass(mContext, ProxyActivity.class);
            intent.putExtra("extra.class",
                PROXYFORCEUPGRADEACTIVITY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mContext.startActivity(intent);
            ForceUpgradeActivity.setForceUpgradeCallback(mForceCallback);
            return true;
        }
        return false;
        
    }
    
    /**
     * Returns null for null headers, which callers treat as failure. Each header is optional, e.g.
     * {"x-sign":"s"} gives a model with only sign set. The user id is persisted to preferences
     * when present.
     */
    private HttpRespHeadModel parseHttpRespHead(HashMap<String, String> head)
    {
        HttpRespHeadModel model = null;
        if (head == null)
        {
            return model;
        }
        model = new HttpRespHeadModel();
        if (head.containsKey("x-userId"))
        {
            Logger.d(TAG, "init head :" + head.get("x-userId"));
            model.userId = head.get("x-userId");
            SharePerfConfig.setUserId(mContext, model.userId);
        }
        
        if (head.containsKey("x-sign"))
        {
            model.sign = head.get("x-sign");
        }
        if (head.containsKey("x-signType"))
        {
            model.signType = head.get("x-signType");
        }
        if (head.containsKey("x-token"))
        {
            model.authToken = head.get("x-token");
        }
        if (head.containsKey("x-tokenExpiredTime"))
        {
            model.tokenExpiredTime = head.get("x-tokenExpiredTime");
        }
        // The token and its expiry are stored only when a non-empty token arrived, so an answer
        // without one keeps the earlier token.
        if (!PaymentTools.isEmptyStr(model.authToken))
        {
            HttpHeadConfig.setToken(model.authToken);
            HttpHeadConfig.setTokenExpiredTime(model.tokenExpiredTime);
        }
        Logger.d(TAG, "signInfo = " + model.toString());
        return model;
    }
    
    /**
     * 订购接口
     * 
     * @param ctx activity of proxy-compile
     * @param json pay info in json format
     * @param signType ;
     * @param sign ;
     * @param listener ;
     */
    public void uniPay(Context ctx, String json, String signType,
        String sign, OnPayListener listener)
    {
        Logger.i(TAG, "uniPay do");
        Logger.d(TAG, "Unipay params :" + json);
        // Refuses until initCallback has recorded a successful init.
        if (!SharePerfConfig.getIsInit(ctx))
        {
            Logger.d(TAG, "uniPay getIsInit == false");
            listener.onResult(ErrorCode.getCallbackError(ErrorCode.UNKNOWN_ERROR), null, null);
            return;
        }
        
        // Rejects while a mandatory, non-switched download is pending.
        if (lockForUpdate)
        {
            if ("1".equals(initRespModel.mandatoryUpdate)
                && "0".equals(initRespModel.mandatoryUpdateSwitch))
            {
                listener.onResult(ErrorCode.getCallbackError(ErrorCode.PARAM_ERROR), null, null);
                return;
            }
        }
        
        // The forced-upgrade screen takes the place of the payment; the listener is not called.
        if (jumpToDynamicForceUpgrade(false))
        {
            return;
        }
        
        // A payment already in progress makes this call return without calling the listener.
        if (isOperationLocked)
        {
            Logger.d(TAG, "operationLocked return");
            return;
        }
        Logger.d(TAG, "operationLock");
        // Locked before the screen opens; only operationUnLock from the web view releases it.
        isOperationLocked = true;
        // webview
        
        WebviewOperationCallback callBack = new WebviewOperationCallback()
        {
            
            @Override
            public void operationUnLock()
            {
                isOperationLocked = false;
                Logger.d(TAG, "operationUnLock");
            }
            
            @Override
            public void operationSuccess(String jsonStr, String sign,
                String signType)
            {
                // The web view reports sign before signType, and the listener receives them in the
                // opposite order.
                listener.onResult(jsonStr, signType, sign);
                
            }
            
            @Override
            public void operationCancel()
            {
                
                listener.onResult(ErrorCode.getCallbackError(ErrorCode.CANCEL_PAY), null, null);
                
            }
            
            @Override
            public void operationNetWorkError()
            {
                listener.onResult(ErrorCode.getCallbackError(ErrorCode.NTEWORK_ERROR), null, null);
            }
        };
        
        // The pay info, sign and signType travel to the web view screen in the bundle, and
        // ProxyActivity is told which screen by "extra.class".
        Intent intent = new Intent();
        intent.setClass(ctx, ProxyActivity.class);
        intent.putExtra("extra.class", PROXYWEBVIEWACTIVITY);
        Bundle bundle = new Bundle();
        bundle.putString("payInfo", json);
        bundle.putString("sign", sign);
        bundle.putString("signType", signType);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
        // Static hand-off of the callback, replacing any earlier one.
        WebviewActivity.setNdCommCallback(callBack);
        
    }
    
    /**
     * query pay result
     * 
     * @param ctx activity of proxy-compile
     * @param queryParams queryPayResult params in json object
     * @param signType ;
     * @param sign ;
     * @param payResultListener ;
     */
    
    public void queryPayResult(Context ctx, String queryParams,
        String signType, String sign, OnQueryPayListener payResultListener)
    {
        Logger.i(TAG, "QueryPayResult do.");
        Logger.d(TAG, "QueryPayResult params: " + queryParams);
        // An empty query string is rejected before any other check.
        if (PaymentTools.isEmptyStr(queryParams))
        {
            payResultListener.onResult(ErrorCode.getCallbackError(ErrorCode.PARAM_ERROR),
                null,
                null);
            return;
        }
        
        if (lockForUpdate)
        {
            if ("1".equals(initRespModel.mandatoryUpdate)
                && "0".equals(initRespModel.mandatoryUpdateSwitch))
            {
                payResultListener.onResult(ErrorCode.getCallbackError(ErrorCode.PARAM_ERROR),
                    null,
                    null);
                return;
            }
        }
        
        if (jumpToDynamicForceUpgrade(false))
        {
            return;
        }
        
        // Stored just before sending, so the answer goes to this listener unless a newer call
        // replaces it first.
        queryPayResultListener = payResultListener;
        TVSDKLogic.getInstance().queryPayResult(ctx,
            "queryPayResult",
            ServerUrl.getPortalONEHttpAddr() + "/OneServer/sdk/queryOrder",
            queryParams,
            HttpHeadConfig.getCommonHeadMap(sign, signType));
            
    }
    
    /**
     * Same result mapping as initCallback: success needs the HTTP success code and headers, 408
     * and 1002 become REQUEST_TIMEOUT, and anything else becomes NTEWORK_ERROR.
     */
    public void queryPayResultCallback(int resultCode, String resultObj,
        HashMap<String, String> head)
    {
        Logger.d(TAG, "QueryPayResultCallback result : " + resultObj);
        HttpRespHeadModel RespHeadModel = parseHttpRespHead(head);
        
        if (queryPayResultListener == null)
        {
            return;
        }
        if (resultCode == ErrorCode.HTTP_SUCCESS && RespHeadModel != null)
        {
            queryPayResultListener.onResult(resultObj,
                RespHeadModel.signType,
                RespHeadModel.sign);
        }
        else if (resultCode == 408 || resultCode == 1002)
        {
            queryPayResultListener.onResult(ErrorCode.getCallbackError(ErrorCode.REQUEST_TIMEOUT),
                null,
                null);
        }
        else
        {
            queryPayResultListener.onResult(ErrorCode.getCallbackError(ErrorCode.NTEWORK_ERROR),
                null,
                null);
        }
    }
    
    /**
     * querySDKVersion
     * 
     * @param ctx activity of proxy-compile
     * @return SDK Version;
     */
    public String getSDKVersion(Context ctx)
    {
        Logger.i(TAG, "getSDKVersion start.");
        // Loads the config lazily when the version is still empty; with a null context an empty
        // version is returned as is.
        if (PaymentTools.isEmptyStr(SdkConfig.SdkVersion) && null != ctx)
        {
            SdkConfig.loadSystemConfig(ctx);
        }
        Logger.d(TAG, "SdkVersion:" + SdkConfig.SdkVersion);
        return SdkConfig.SdkVersion;
    }
    
    public void clearCookies(Context ctx)
    {
        // CookieSyncManager must be created before getInstance can be called on it; sync then
        // flushes the removal to storage.
        CookieSyncManager.createInstance(ctx);
        CookieManager cookieManager = CookieManager.getInstance();
        
        cookieManager.removeAllCookie();
        
        CookieSyncManager.getInstance().sync();
    }
    
    public Context getmContext()
    {
        return mContext;
    }
    
    public void destroy()
    {
        Logger.i(TAG, "destroy start");
        // Clears the init flag through the stored context before dropping it, so uniPay refuses
        // until init runs again.
        SharePerfConfig.setIsInit(mContext, false);
        mContext = null;
    }
    
    public void authForPayment(Context ctx, String authParams, String signType,
        String sign, AuthForPaymentListener listener)
    {
        Logger.i(TAG, "authForPayment do.");
        if (lockForUpdate)
        {
            if ("1".equals(initRespModel.mandatoryUpdate)
                && "0".equals(initRespModel.mandatoryUpdateSwitch))
            {
                // Same pending-update rejection as uniPay, but reported with the literal code
                // "000100".
                listener.onResult(ErrorCode.getCallbackError("000100"), null, null);
                return;
            }
        }
        if (jumpToDynamicForceUpgrade(false))
        {
            return;
        }
        // Stored just before sending; the answer goes to whichever listener is stored when it
        // arrives.
        authForPaymentListener = listener;
        TVSDKLogic.getInstance().authForPayment(ctx, "authPermission",
            ServerUrl.getPortalONEHttpAddr() + "/OneServer/sdk/authPermission",
            authParams,
            HttpHeadConfig.getCommonHeadMap(sign, signType));
    }
    
    /**
     * authForPayment response callback
     */
    public void authForPaymentCallback(int resultCode, String resultObj,
        HashMap<String, String> head)
    {
        Logger.d(TAG, "queryAuthForPaymentCallback result : " + resultObj);
        HttpRespHeadModel RespHeadModel = parseHttpRespHead(head);
        if (authForPaymentListener == null)
        {
            return;
        }
        // Compares with the literal 200; timeouts (408, 1002) map to "000104" and every other
        // failure to "000001".
        if (resultCode == 200 && RespHeadModel != null)
        {
            authForPaymentListener.onResult(resultObj,
                RespHeadModel.signType,
                RespHeadModel.sign);
        }
        else if (resultCode == 408 || resultCode == 1002)
        {
            authForPaymentListener.onResult(ErrorCode.getCallbackError("000104"),
                null,
                null);
        }
        else
        {
            authForPaymentListener.onResult(ErrorCode.getCallbackError("000001"),
                null,
                null);
        }
    }
}
