package com.huawei.digital.tv.model;

/** 
 *
 *   INVOKE CODE 
 *   
 */
public class InvokeCode {
    
    /**
     * payment query
     */
    public static final String QUERY_PAY_RESULT = "queryPayResult";//payment query

    /**
     * payment notification
     */
    public static final String NOTIFY_PAY_RESULT = "notifyPayResult";//payment notification

    /**
     * initialization
     */
    public static final String INIT = "init";//initialize

    /**
     * platform authentication
     */
    public static final String AUTH_PERMISSION = "authPermission";//platform authentication

    /**
     * obtain address
     */
    public static final String GET_ADDR = "getAddr";//obtain address
}
