/*
 * Carries the parameters of an init request handed to outside callers: app ID, a client-made nonce
 * and its creation time, a signature and its sign type. The fields are private and are reached
 * only through the getters and setters below, which store and return values unchanged with no
 * checks, so any field may be null.
 */
package com.huawei.digital.tv.model;

/**
 * <p>
 * 对外Init请求传递的Model
 * </p>
 */
public class InitRequestModel {
    
    /**
     * 网络类型，WiFi
     */
    public static final int NET_TYPE_WIFI = 0;
    
    /**
     * 网络类型，蜂窝
     */
    public static final int NET_TYPE_CELLULAR = 1;
    
    /**
     * 应用标识
     */
    private String appId;
    
    /**
     * 随机数产生时间，客户端提供
     */
    private String nonceCreateTime;
    
    /**
     * nonce随机数，客户端提供
     */
    private String nonce;
    
    /**
     * 签名类型
     */
    private String signType;
    
    /**
     * 参数签名，客户端提供
     */
    private String sign;

    @Override
    public String toString() {
        // The appId value is printed under the label appKey, and the signature is printed along
        // with the other fields.
        return "InitRequestModel [ appKey=" + appId + ", nonceCreateTime=" + nonceCreateTime + ", nonce=" + nonce
                + ", signType=" + signType + ", sign=" + sign + " ]";
    }
    
    // ---------------------------- get表达式区 ----------------------------//
    public String getAppId() {
        // Returns null until setAppId has been called.
        return appId;
    }
    
    public String getNonceCreateTime() {
        return nonceCreateTime;
    }
    
    public String getNonce() {
        return nonce;
    }
    
    // ---------------------------- set表达式区 ----------------------------//
    
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setNonceCreateTime(String nonceCreateTime) {
        this.nonceCreateTime = nonceCreateTime;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSignType() {
        return signType;
    }

    public String getSign() {
        return sign;
    }
    
    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
