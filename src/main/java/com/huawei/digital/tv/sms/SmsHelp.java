/*
 * Sends a text message quietly through SmsManager and reports the outcome to an
 * ISendSmsStatusCallBack, with an optional fallback that opens the messaging app prefilled with
 * the same text. sendMsgInBackgroud checks its input, stores the callback and flags in the
 * singleton, registers a new MyServiceReceiver under a unique action, and gives SmsManager a
 * PendingIntent for that action. When the result arrives, the receiver saves the message through
 * saveSms2DB on success if asked, fires the callback and unregisters itself. A send that throws at
 * once reports failure, unregisters the receiver and may fall back to the messaging app.
 */
package com.huawei.digital.tv.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.sms.node.MsgNode;
import com.huawei.digital.tv.sms.operation.SmsDefaultReset;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 
 * 
 * 提供发送短信功能
 */
public class SmsHelp {
    private static final String TAG = "SmsHelp";
    
    /**
     * The three keys below name the extras that sendMsgInBackgroud puts on the sent Intent and
     * that onReceive reads back, so both sides must use the same constants.
     */
    private static final String MSG_RECEIVER = "msg_receiver";
    
    private static final String MSG_CONTENT = "msg_content";
    
    private static final String MSG_TYPE = "msg_type";
    
    /**
     * 短信发送结果广播的Action前缀
     */
    private static final String SMS_SEND_ACTION = "sms_send_action";
    
    /**
     * 静态工具类实例
     */
    private static SmsHelp instance;
    
    /**
     * 全局变量，记录SendAction
     */
    private int sendActionIndex = 0;
    
    /**
     * 向CP返回发送短信结果的回调接口
     */
    private ISendSmsStatusCallBack callBack;
    
    /**
     * 标记是否需要保存数据到数据库
     */
    private boolean isNeedSaveDataBase;
    
    /**
     * 当发送失败时，是否需要用另一种方式发送短信
     */
    private boolean isNeedSendWithSysWhenFailed;
    
    /**
     * 全局变量接收MyServiceReceiver实例
     */
    private MyServiceReceiver sendMsgReceiver;
    
    /**
     * App的上下文对象
     */
    private Context mContext;
    
    /**
     * 
    * 单例模式下的工具类获取方法
    * 
    * @return SmsHelp 单例工具类对象
     */
    public static synchronized SmsHelp getInstance() {
        // Lazily created under the class lock. Each sendMsgInBackgroud call replaces the callback
        // and flags of the one before, but its receiver keeps the values of its own send.
        if (instance == null) {
            instance = new SmsHelp();
        }
        return instance;
    }
    
    /**
     * 
    * 传入的SmsNode参数通过系统短信发送短信
    * 
    * @param msgNode
    *            SmsNode实例
    * @param activity
    *            当前Activity
    * @param isNeedFlag 是否需要设置intent的flag
     */
    private void sendMsgInSysterm(MsgNode msgNode, Context activity, boolean isNeedFlag) {
        // A null node is ignored with no callback fired from here.
        if (msgNode == null) {
            return;
        }
        Logger.d(TAG, "sendMsgInSysterm Start");
        
        // The receiver is appended as is, so 5551234 gives smsto:5551234, and sms_body prefills
        // the text. The user sends it from the messaging app, so no result reaches the callback.
        Uri smsToUri = Uri.parse("smsto:" + msgNode.receiver);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", msgNode.content);
        Logger.d(TAG, "sendMsgInSysterm isNeedFlag = " + isNeedFlag);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context, so the broadcast receiver passes true, while the synchronous failure path holds
        // the Activity and passes false.
        if (isNeedFlag) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }
    
    /**
     * 
     * 使用系统短信方式发送短信
     * 
     * @param msgNode
     *            短信结构体
     * @param activity 传入Activity
     */
    public void sendMsgWhitSysterm(MsgNode msgNode, Context activity) {
        if (msgNode == null) {
            return;
        }
        Logger.d(TAG, "sendMsgWhitSysterm Start");
        
        Uri smsToUri = Uri.parse("smsto:" + msgNode.receiver);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", msgNode.content);
        // Unlike sendMsgInSysterm, the new-task flag is set unconditionally, so any Context can be
        // passed here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    
    /**
     * 
     * 提供发送短信的接口
     * 
     * @param isNeedSaveDataBase
     *            是否需要保存到数据库
     * @param isNeedSendWithSysWhenFailed
     *            当发送失败时，是否需要用第二种方式发送短信
     * @param msgNode
     *            短信发送内容
     * @param activity
     *            App上下文
     * @param callBack
     *            回调方法对象
     */
    public void sendMsgInBackgroud(MsgNode msgNode, Activity activity, ISendSmsStatusCallBack callBack,
            boolean isNeedSaveDataBase, boolean isNeedSendWithSysWhenFailed) {
        Logger.d(TAG, "sendMsgInBackgroud msgNode = " + msgNode);
        // An empty receiver or content fails before any field is touched, so the callback and
        // flags of an earlier send stay as they were.
        if (msgNode == null || TextUtils.isEmpty(msgNode.receiver) || TextUtils.isEmpty(msgNode.content)) {
            // 传递回CP发送短信失败的信息
            if (callBack != null) {
                callBack.sendSmsStatusFailed();
            }
            return;
        }
        
        // These assignments must come before the receiver is created, because MyServiceReceiver
        // copies them into its own final fields when it is constructed.
        this.callBack = callBack;
        
        this.isNeedSaveDataBase = isNeedSaveDataBase;
        
        this.isNeedSendWithSysWhenFailed = isNeedSendWithSysWhenFailed;
        
        // The application context, not the activity, registers the receiver and backs the
        // PendingIntent, and saveSms2DB later reuses it.
        mContext = activity.getApplicationContext();
        // Each send has a receiver of its own, so sends still waiting for their result keep theirs.
        sendMsgReceiver = new MyServiceReceiver();
        // 每个广播接收器可以唯一确定一条短信发送的广播
        String sendAction = SMS_SEND_ACTION + sendActionIndex++ + UUID.randomUUID().toString();
        // With sendActionIndex at 0 the action is sms_send_action0 followed by a random UUID, and
        // the index then becomes 1. Because the action differs for each send, the PendingIntent
        // built from it is distinct even though its request code and flags are both 0.
        mContext.registerReceiver(sendMsgReceiver, new IntentFilter(sendAction));
        // SmsManager负责发送短信
        SmsManager smsMagager = SmsManager.getDefault();
        // 创建Intent
        Intent sentIntent = new Intent(sendAction);
        // Limiting the Intent to this package means only this app receives the result broadcast.
        sentIntent.setPackage(mContext.getPackageName());
        // Bundle携带短信发送数据
        Bundle mBundle = new Bundle();
        // The message fields travel on the Intent so that onReceive can rebuild a MsgNode without
        // reading the singleton's state.
        mBundle.putString(MSG_RECEIVER, msgNode.receiver);
        mBundle.putString(MSG_CONTENT, msgNode.content);
        mBundle.putInt(MSG_TYPE, msgNode.boxType);
        // 将Bundle携带进Intent
        sentIntent.putExtras(mBundle);
        // 发送该Intent到广播接收器
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);
        // Content of 71 characters or more takes the multipart path; exactly 70 goes through
        // sendTextMessage.
        if (msgNode.content.length() > 70) {
            // 将发送内容分割
            ArrayList<String> msgs = smsMagager.divideMessage(msgNode.content);
            // The same PendingIntent is added once per part, so every part reports its result
            // under the same action.
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            for (int i = 0; i < msgs.size(); i++) {
                sentIntents.add(sentPI);
            }
            try {
                // Only sent reports are requested; the delivery-report list is null.
                smsMagager.sendMultipartTextMessage(msgNode.receiver, null, msgs, sentIntents, null);
            } catch (Exception e) {
                // On an immediate exception the order is: report failure, unregister the receiver
                // registered above, then optionally open the messaging app from the Activity,
                // which needs no new-task flag.
                Logger.e(TAG, "sendMultipartTextMessageInBackgroud failed, Exception = " + e.toString());
                // 如果是发送短信失败，回调CP
                if (callBack != null) {
                    callBack.sendSmsStatusFailed();
                }
                unRegistReceiver();
                if (isNeedSendWithSysWhenFailed) {
                    sendMsgInSysterm(msgNode, activity, false);
                }
            }
        } else {
            try {
                
                // The single-part send follows the same failure steps as the multipart one, in a
                // different order only for the log line.
                smsMagager.sendTextMessage(msgNode.receiver, null, msgNode.content, sentPI, null);
            } catch (Exception e) {
                // 如果是发送短信失败，回调CP
                if (callBack != null) {
                    callBack.sendSmsStatusFailed();
                }
                Logger.e(TAG, "sendMsgInBackgroud failed, Exception = " + e.toString());
                unRegistReceiver();
                if (isNeedSendWithSysWhenFailed) {
                    sendMsgInSysterm(msgNode, activity, false);
                }
            }
        }
        
        // 短信已提交发送，结果由广播返回
        Logger.d(TAG, "sendMsgInBackgroud success");
    }
    
    /**
     * 
    * 接收系统广播，接收短信发送结果
    * 
     */
    public class MyServiceReceiver extends BroadcastReceiver {
        /**
         * These values are captured at construction, so a later send that replaces the singleton's
         * callback and flags does not change how this result is handled.
         */
        private final ISendSmsStatusCallBack callBack = SmsHelp.this.callBack;

        private final boolean isNeedSaveDataBase = SmsHelp.this.isNeedSaveDataBase;

        private final boolean isNeedSendWithSysWhenFailed = SmsHelp.this.isNeedSendWithSysWhenFailed;

        public MyServiceReceiver() {
            
        }
        
        @Override
        public void onReceive(Context c, Intent intent) {
            // This is the result code SmsManager attached when it fired the PendingIntent for this
            // send.
            Logger.d(TAG, "sendMsgReceiver resultCode = " + getResultCode());
            MsgNode msgContent = new MsgNode();
            // The extras come from the Bundle built in sendMsgInBackgroud; Bundle.getInt gives 0
            // for boxType if the key is absent.
            Bundle bundle = intent.getExtras();
            msgContent.content = bundle.getString(MSG_CONTENT);
            msgContent.receiver = bundle.getString(MSG_RECEIVER);
            msgContent.boxType = bundle.getInt(MSG_TYPE);
            switch (getResultCode()) {
                // Only RESULT_OK counts as success; the listed error codes and any other code all
                // fall through to the default failure branch.
                case Activity.RESULT_OK: {// 代表成功
                    // Saving follows isNeedSaveDataBase of the send this result belongs to.
                    if (msgContent != null && isNeedSaveDataBase) {
                        // The row is written before the callback fires. A save error is only
                        // logged inside saveSms2DB and still lets success be reported.
                        saveSms2DB(msgContent);
                    }
                    if (callBack != null) {
                        callBack.sendSmsStatusSuccess();
                    }
                    
                    break;
                }
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                default: {
                    Logger.d(TAG, "sendMsgReceiver failed");
                    if (isNeedSendWithSysWhenFailed) {
                        // The context here is the one given to onReceive rather than an Activity,
                        // hence true for the new-task flag. The fallback launches before the CP is
                        // told of the failure.
                        sendMsgInSysterm(msgContent, c, true);
                    }
                    if (callBack != null) {
                        callBack.sendSmsStatusFailed();
                    }
                    break;
                }
                
            }
            // Unregistered after its result; the receivers of other sends stay.
            mContext.unregisterReceiver(this);
        }
        
    }
    
    /**
     * 
     * 卸载广播
     */
    private void unRegistReceiver() {
        // The null check makes repeated calls harmless.
        if (sendMsgReceiver != null) {
            // Only the receiver of the latest send is held here; receivers of earlier sends
            // unregister themselves in onReceive.
            mContext.unregisterReceiver(sendMsgReceiver);
            sendMsgReceiver = null;
        }
    }
    
    /**
     * 
     * 保存本次发送的短信到数据库
     * 
     */
    private void saveSms2DB(MsgNode msgNode) {
        Logger.d(TAG, "SmsHelp saveSms2DB start");
        SmsDefaultReset smsAppSet = new SmsDefaultReset(mContext);
        // When checkNeedSetDefaultSmsApp returns true, nothing is written and the method returns
        // at once.
        if (smsAppSet.checkNeedSetDefaultSmsApp()) {
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("address", msgNode.receiver);
            // getOrCreateThreadId returns the conversation thread for the receiver and creates one
            // if none exists, so the row joins that thread.
            cv.put("thread_id", Telephony.Threads.getOrCreateThreadId(mContext, msgNode.receiver));
            // The type column takes boxType as carried on the Intent. onReceive does not set
            // locked on the node it rebuilds, so locked carries whatever MsgNode holds by default.
            cv.put("type", msgNode.boxType);
            cv.put("body", msgNode.content);
            cv.put("locked", msgNode.locked);
            // The date is the time of saving in milliseconds, not the time the send started.
            cv.put("date", System.currentTimeMillis());
            Logger.d(TAG, "saveSms2DB convert MsgNode to ContentValues end");
            if (cv.size() > 0) {
                Uri smsUri = Uri.parse("content://sms/");
                mContext.getContentResolver().insert(smsUri, cv);
                Logger.d(TAG, "SmsHelp saveSms2DB insert " + cv.toString());
                
            }
        } catch (Exception e) {
            Logger.e(TAG, "SmsHelp saveSms2DB error = " + e.toString());
        }
        
        Logger.d(TAG, "SmsHelp saveSms2DB end");
        
    }
    
}
