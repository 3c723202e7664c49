package com.huawei.digital.tv.sms;

/**
 * 
* 向CP返回发送短信的结果
 */
public interface ISendSmsStatusCallBack {
    /**
     * 发送短信成功的接口
     */
    public void sendSmsStatusSuccess();
    
    /**
     * 提供发送短信失败的接口
     */
    public void sendSmsStatusFailed();
    
}
