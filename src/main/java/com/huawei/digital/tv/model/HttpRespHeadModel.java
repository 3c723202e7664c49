/*
 * Plain holder for values read from an HTTP response header: signature, sign type, auth token,
 * token expiry time and user ID.
 */
package com.huawei.digital.tv.model;

/**
 * <p>
 * http响应头封装Model类
 * </p>
 */
public class HttpRespHeadModel {
    /**
     * 签名信息
     */
    public String sign;
    
    /**
     * 后台返回的auth_token
     */
    public String authToken;
    
    /**
     * auth_token失效时间
     */
    public String tokenExpiredTime;
    
    /**
     * 用户标识
     */
    public String userId;
    
    /**
     * 签名类型
     */
    public String signType;
    
    @Override
    public String toString() {
        // userId is left out of the printed text, while the token and signature appear in full.
        return "HttpRespHeadModel [ sign=" + sign + ", authToken=" + authToken + ", signType=" + signType
                + ", tokenExpiredTime=" + tokenExpiredTime +  " ]";
    }
}
