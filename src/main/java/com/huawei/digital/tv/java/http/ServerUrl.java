/*
 * Builds the portal base URL from four static settings whose setters ignore empty input, so an
 * earlier value survives a blank update. The scheme is http only when the mode string, trimmed,
 * equals "0"; any other value, including the initial empty string, gives https with the HTTPS
 * port.
 */
package com.huawei.digital.tv.java.http;

import com.huawei.digital.tv.config.PaymentTools;

/**
 * ServerUrl  组织IP地址 及 url地址
 */
public class ServerUrl {
    private static String portalOneAddr = "";
    private static String portalOnePort = "";
    private static String portalOneHttpsPort = "";
    private static String isHttps = "";

    public static void setPortalONEAddr(String mportalOneAddr) {
        if (!PaymentTools.isEmptyStr(mportalOneAddr))
            portalOneAddr = mportalOneAddr;
    }

    public static void setPortalONEHttpPort(String mPort) {
        if (!PaymentTools.isEmptyStr(mPort))
            portalOnePort = mPort;
    }

    public static void setPortalONEHttpsPort(String mHttpsPort) {
        if (!PaymentTools.isEmptyStr(mHttpsPort))
            portalOneHttpsPort = mHttpsPort;
    }

    public static void setRequstModel(String mIsHttps) {
        if (!PaymentTools.isEmptyStr(mIsHttps))
            isHttps = mIsHttps;
    }
    
    public static String getPortalONEHttpAddr() {
        if ("0".equals(isHttps.trim())) {
            if (PaymentTools.isEmptyStr(portalOnePort))
            {
                //默认的80端口
                return "http://" + portalOneAddr;
            }
            else
            return "http://" + portalOneAddr + ":" + portalOnePort;
        } else {
            if (PaymentTools.isEmptyStr(portalOneHttpsPort))
            {
                //默认的443端口
                return "https://" + portalOneAddr;
            }
            else
            return "https://" + portalOneAddr + ":" + portalOneHttpsPort;
        }
    }
}
