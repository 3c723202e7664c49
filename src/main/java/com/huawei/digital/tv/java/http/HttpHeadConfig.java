/*
 * Holds the request identity (user id, carrier id, MAC, app id, token, token expiry) in static
 * fields and renders it as either an XML head block or a map of x- prefixed HTTP headers. The
 * setters fill these fields. For user id and carrier id, a non-empty SdkConfig value wins;
 * otherwise the value is looked up in the authentication content provider. For the MAC, a
 * non-empty SdkConfig value wins; otherwise the device is probed through shell commands or a
 * system property. The common and pay builders reload the user id from SharePerfConfig on every
 * call and write it back into the field, so the init builders later see that value too. Fields
 * start as empty strings, so building a head before the setters run sends empty values.
 */
package com.huawei.digital.tv.java.http;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.config.PaymentTools;
import com.huawei.digital.tv.config.SDKChannelConfig;
import com.huawei.digital.tv.config.SdkConfig;
import com.huawei.digital.tv.config.SharePerfConfig;
import com.huawei.digital.tv.impl.PaymentImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HttpHeadConfig {
    /**
     * Shared by every builder in this class; each setter replaces its value for all later
     * requests.
     */
    private static String userId = "";
    private static String carrierId = "";
    private static String mac = "";
    private static String appid = "";
    private static String token = "";
    private static String tokenExpiredTime = "";
    private final static String TAG = "HttpHeadConfig";

    /**
     * 初始化初始化公共head区信息(初始化使用固定请求头部)
     * */
    public static String getInitHead(String sign,
            String signType) {
        // userId, appId and mac tags are always written, even when empty, but carrierId, token and
        // tokenExpiredTime appear only when non-empty. Values are appended without XML escaping.
        StringBuffer strhead = new StringBuffer();
        strhead.append("<head>");
        strhead.append("<userId>").append(userId).append("</userId>"); 
        if(!PaymentTools.isEmptyStr(carrierId)){
            strhead.append("<carrierId>").append(carrierId).append("</carrierId>");
        }
        strhead.append("<appId>").append(appid).append("</appId>");
        strhead.append("<mac>").append(mac).append("</mac>");
        strhead.append("<version>").append(SdkConfig.SdkVersion).append("</version>");
        strhead.append("<staticVersion>").append(SDKChannelConfig.CurrentSdkStaticVersion).append("</staticVersion>");
        if (!PaymentTools.isEmptyStr(token)) {
            strhead.append("<token>").append(token).append("</token>");
        }
        if (!PaymentTools.isEmptyStr(tokenExpiredTime)) {
            strhead.append("<tokenExpiredTime>").append(tokenExpiredTime).append("</tokenExpiredTime>");
        }

        // sign and signType come from the caller and are copied in unchanged; nothing here
        // computes them.
        strhead.append("<sign>").append(sign).append("</sign>");
        strhead.append("<signType>").append(signType).append("</signType>");
        strhead.append("</head>");
        Logger.i(TAG, "getCommonHead length = " + strhead.length());
        return strhead.toString();
    }


    /**
     * 初始化初始化公共head区信息
     * */
    public static HashMap<String,String > getInitHeadMap(String sign,
            String signType) {
        // Unlike the XML form, this map always carries x-carrierId (possibly empty) and never
        // carries the token fields.
        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("Content-Type", "application/json");
        headMap.put("x-userId", userId);
        headMap.put("x-appId", appid);
        headMap.put("x-mac", mac);
        headMap.put("x-sign", sign);
        headMap.put("x-carrierId", carrierId);
        headMap.put("x-signType", signType);
        headMap.put("x-version", SdkConfig.SdkVersion);
        headMap.put("x-static-version", SDKChannelConfig.CurrentSdkStaticVersion);
        return headMap;
    }
	
	/**
     * 获取公共head区信息(需要获取context)
     * @param  sign
     * @return
     */
    public static String getCommonHead( String sign,
            String signType, Context context) {
    			
    	// Overwrites the shared userId with the value SharePerfConfig holds for PaymentImpl's
    	// stored context, before the XML is built.
    	userId = SharePerfConfig.getUserId(PaymentImpl.getInstance().getmContext());
        StringBuffer strhead = new StringBuffer();
        strhead.append("<head>");
        strhead.append("<userId>").append(userId).append("</userId>"); 
        // No carrierId tag is written here, unlike getInitHead.
        strhead.append("<appId>").append(appid).append("</appId>");
        strhead.append("<mac>").append(mac).append("</mac>");
        strhead.append("<version>").append(SdkConfig.SdkVersion).append("</version>");
        strhead.append("<staticVersion>").append(SDKChannelConfig.CurrentSdkStaticVersion).append("</staticVersion>");
        if (!PaymentTools.isEmptyStr(token)) {
            strhead.append("<token>").append(token).append("</token>");
        }
        if (!PaymentTools.isEmptyStr(tokenExpiredTime)) {
            strhead.append("<tokenExpiredTime>").append(tokenExpiredTime).append("</tokenExpiredTime>");
        }

        strhead.append("<sign>").append(sign).append("</sign>");
        strhead.append("<signType>").append(signType).append("</signType>");
        strhead.append("</head>");
        Logger.i(TAG, "getCommonHead length = " + strhead.length());
        return strhead.toString();
    }
    
    /**
     * 获取公共head区信息
     * @param  sign
     * @return
     */
    public static HashMap<String,String > getCommonHeadMap(String sign,
            String signType) {
    	// Also refreshes the shared userId. This map always includes x-token and
    	// x-tokenExpiredTime, even when empty, and has no carrier id or static version.
    	userId = SharePerfConfig.getUserId(PaymentImpl.getInstance().getmContext());
        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("Content-Type", "application/json");
        headMap.put("x-userId", userId);
        headMap.put("x-appId", appid);
        headMap.put("x-mac", mac);
        headMap.put("x-sign", sign);
        headMap.put("x-signType", signType);
        headMap.put("x-version", SdkConfig.SdkVersion);
        headMap.put("x-token", token);
        headMap.put("x-tokenExpiredTime", tokenExpiredTime);
        return headMap;
    }

	/**
	 * 支付请求head,  有支付参数base64("payInfo");
	 * @param payJson
	 * @param sign
	 * @param signType
	 * @param context
	 * @return upayHead
	 */
	public static Map<String, String> getUniPayHead(String payJson,String sign,
			String signType, Context context) {
				
		userId = SharePerfConfig.getUserId(PaymentImpl.getInstance().getmContext());
		Logger.d(TAG, "getUniPayHead userId = " + userId);
		Map<String, String> tmap;
		// This map has no Content-Type entry. The carrier id is added only when non-empty, while
		// token and expiry are always present.
		tmap = new HashMap<String, String>();
		tmap.put("x-userId", userId);
		tmap.put("x-appId", appid);
		if(!PaymentTools.isEmptyStr(carrierId)){
	        tmap.put("x-carrierId", carrierId);
		}
		tmap.put("x-mac", mac);
		tmap.put("x-version", SdkConfig.SdkVersion);
		tmap.put("x-static-version", SDKChannelConfig.CurrentSdkStaticVersion);
		tmap.put("x-token", token);
		tmap.put("x-tokenExpiredTime", tokenExpiredTime);
		tmap.put("x-sign", sign);
		tmap.put("x-signType", signType);
		try {
	        // The pay JSON is encoded as UTF-8 and then Base64 with NO_WRAP, so the header value
	        // has no line breaks; for example "{}" becomes "e30=". A null payJson throws
	        // NullPointerException. If the encoding exception path runs, x-payInfo is left out of
	        // the map.
	        tmap.put("x-payInfo", Base64.encodeToString(payJson.getBytes("utf-8"), Base64.NO_WRAP));
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
		return tmap;
	}

	public static void setAppid(String id) {
        appid = id;
    }


    public static void setToken(String serverToken) {
        token = serverToken;
    }
    
    public static void setTokenExpiredTime(String mtokenExpiredTime) {

        tokenExpiredTime = mtokenExpiredTime;
    }

    

    public static String getTokenExpiredTime() {
        return tokenExpiredTime;
    }

    /**
     * If no row is named "carrierid", or the cursor is null, carrierId keeps its previous value.
     * Only an exception resets it to "".
     */
    public static void setCarrierId(Context context) {
        if (!PaymentTools.isEmptyStr(SdkConfig.carrierId)) {
            carrierId = SdkConfig.carrierId;
        } else {
            try {
                Uri uri = Uri.parse("content://stbconfig/authentication");
                
                Cursor mCursor = context.getContentResolver().query(
                        uri,
                        null,
                        null,
                        null,
                        null);
                
                String key = "";
                if (mCursor != null) {
                    // Rows are scanned in cursor order and the first match wins. A row whose name
                    // is null makes key.equals throw, which the catch turns into an empty
                    // carrierId.
                    while (mCursor.moveToNext()) {
                        key = mCursor.getString(mCursor.getColumnIndex("name"));
                        if (key.equals("carrierid")) {
                            carrierId = mCursor.getString(mCursor.getColumnIndex("value"));
                            Logger.d(TAG,"setCarrierId = " + carrierId);
                            break;
                        }
                    }
                    mCursor.close();
                }
            } catch (Exception e) {
                Logger.e(TAG, "setCarrierId Exception", e);
                carrierId = "";
            }
        }
    }

    /**
     * Same lookup as setCarrierId, but it matches the row named "username".
     */
    public static void setUserId(Context context) {
        if (!PaymentTools.isEmptyStr(SdkConfig.userid)) {
            userId = SdkConfig.userid;
        } else {
            try {
                Uri uri = Uri.parse("content://stbconfig/authentication");
                Cursor mCursor = context.getContentResolver().query(uri, null,
                        null,
                        null, null);
                String key = "";
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        key = mCursor.getString(mCursor.getColumnIndex("name"));
                        if (key.equals("username")) {
                            userId = mCursor.getString(mCursor
                                    .getColumnIndex("value"));
                            Logger.d(TAG,"setUserId = " + userId);
                            break;
                        }
                    }
                    mCursor.close();
                }
            } catch (Exception e) {
                Logger.e(TAG, "setUserId Exception!", e);
                userId = "";
            }
        }
    }
    
    /**
     * A non-empty SdkConfig.mac is used as given; otherwise the result of getLocalMacAddress,
     * which always returns a non-empty string.
     */
    public static void setMac() {
        if (!PaymentTools.isEmptyStr(SdkConfig.mac)) {
            mac = SdkConfig.mac;
        } else {
            mac = getLocalMacAddress();
                    }
        }
        
        public static String getUserId() {
            return userId;
            }
            
        public static String getCarrierId() {
        return carrierId;
            }
            
    /**
     * Tries the eth0 output, and wlan0 only when eth0 returns nothing at all. If eth0 prints lines
     * without HWaddr, wlan0 is not tried and the default is used.
     */
    public static String getLocalMacAddress() {
        String macSerial = "";
        String ret = "";
        String mac="";
        ret = callCmd("busybox ifconfig eth0", "HWaddr");
        if (ret == null || "".equals(ret)) {
            ret = callCmd("busybox ifconfig wlan0", "HWaddr");
        }
        if (PaymentTools.isEmptyStr(ret)) {

            // Reached only when both commands returned empty output. It reads the ro.bootmac
            // system property through RefInvoke and strips its colons.
            Object bootmac = RefInvoke.invokeMethod(
                    "android.os.SystemProperties", "get",
                    null,
                    new Class[] { String.class }, new Object[] { "ro.bootmac" });
            Logger.d(TAG,"getLocalMacAddress", "Mac :::" + bootmac);
            if (bootmac != null && !"".equals(bootmac)) {
                macSerial = ((String) bootmac).replace(":", "");
            } else {
                Logger.d(TAG,"Mac :::00:00:00:FF:FF:FF");
                macSerial = "000000FFFFFF";
            }
        } else {
            // ret may hold the lines before the match as well, because callCmd joins every line up
            // to the matching one. indexOf still finds the matching line, since no earlier line
            // contains "HWaddr".
            macSerial = ret;
            if (ret.length() > 0 && ret.contains("HWaddr")) {
                // Takes the text after "HWaddr" and drops its last character. For example
                // "...HWaddr 00:11:22:33:44:55 " becomes " 00:11:22:33:44:55", then "001122334455"
                // once spaces and colons are removed.
                mac = ret.substring((ret.indexOf("HWaddr") + 6),
                        (ret.length() - 1));
                if (mac.length() > 1) {
                    mac = mac.replaceAll(" ", "");
                    macSerial = "";
                    String[] tmp = mac.split(":");
                    for (int i = 0; i < tmp.length; ++i) {
                        macSerial += tmp[i];
                        }
                    }
                }
            Logger.d(TAG,"getLocalMacAddress", "Mac :::" + macSerial);
            // mac stays "" when ret has no "HWaddr", which happens when callCmd returns output
            // with no matching line; the fixed default then replaces that output.
            if (PaymentTools.isEmptyStr(mac)) {
                macSerial = "000000FFFFFF";
                }
            }
        return macSerial;
        }
        
    /**
     * Runs cmd through "sh -c" so the shell parses it, and reads stdout line by line until the
     * first line containing filter. Lines are joined with no separator, ending with the matching
     * line. If nothing matches, all output is returned; on any exception, whatever was read so far
     * (possibly "") is returned.
     */
    public static String callCmd(String cmd, String filter) {
        String result = "";
        String line = "";
        Logger.d(TAG,"callCmd", cmd);
        String[] cmdStrings;
        cmdStrings = new String[] { "sh", "-c",
                cmd };
            try {
                Process proc = Runtime.getRuntime().exec(cmdStrings);
                InputStreamReader is = new InputStreamReader(
                        proc.getInputStream());
                BufferedReader br = new BufferedReader(is);
            while ((line = br.readLine()) != null
                    && line.contains(filter) == false) {
                    result += line;
                Logger.d(TAG,"callCmd", "line: " + line);
                }
            // 仅在找到包含filter的行时追加
            if (line != null) {
                result += line;
            }
            br.close();
            // Destroying the process after reading stops it even if it would print more; stderr is
            // never read.
            proc.destroy();
            Logger.d(TAG,"callCmd", "result: " + result);
            } catch (Exception e) {
            Logger.e(TAG, "", e);
            }
            return result;
        }

}
