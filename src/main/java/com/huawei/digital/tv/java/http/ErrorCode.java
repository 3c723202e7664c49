/*
 * Defines three sets of result codes (integer SDK codes, six-digit server code strings and
 * one-digit pay status strings), builds one-field JSON strings that carry a resultCode, and
 * converts a server result code into an SDK integer code. serverToSdkCode parses the server string
 * as a decimal number, so leading zeros do not matter: "000302" and "302" both become -18004.
 */
package com.huawei.digital.tv.java.http;

import com.huawei.ambp.ability.log.Logger;
import com.sdk.commplatform.framework.util.StringUtil;

public class ErrorCode {
    /**
     * 错误码
     */
    public final static int SUCCESS = 0;     // 成功
    public final static int FAILURE = -1;    // 失败

    /** 网络访问错误码*/
    public final static int HTTP_SUCCESS = 200;
    /**
     * Six-digit string codes as sent back in the resultCode field; serverToSdkCode matches them by
     * numeric value, e.g. PARAM_ERROR "000100" becomes 100 and maps to -5.
     */
    public final static String SUCCESS_000000 = "000000"; //正常情况
    public final static String NTEWORK_ERROR = "000001"; //网络超时或异常
    public final static String EMPTY_CARRIERID ="000105";// 空carrierId码
    public final static String PARAM_ERROR = "000100";
    public final static String REQUEST_TIMEOUT = "000104";//请求超时
    public final static String UNKNOWN_ERROR = "000199";
    //支付失败
    public final static String IN_PAY = "000300"; //正在支付中
    public final static String PAY_FAILED_NO_MONEY = "000301"; //支付失败not enough money in acount
    public final static String CANCEL_PAY = "000302";//取消支付 cancel pay
    public final static String PAY_FAILED = "000399";//支付失败 pay failed

    private static final String TAG = "ErrorCode";

    /*******************************************支付状态码***************************************************/
    /**正在支付中*/
    public final static String PAY_IN="1";  
    /**支付成功*/
    public final static String PAY_SUCCESS="0";
    /**余额不足导致支付失败*/
    public final static String PAY_FAILURE_NOT_ENOUGH_BALANCE="2";
    /**支付取消*/
    public final static String PAY_FAILED_CANCEL="3";
   	/** 支付失败  */
    public final static String PAY_FAILED_OTHER="9";


    public final static String FLAGZERO="0";// 返回数字类型 0
    public final static String FLAGONE="1";// 返回数字类型 1

    /**
     * 默认返回码
     * @return
     */
    public static String getResultSuccess() {
        // Returns the same value as SUCCESS_000000, written out as a literal.
        return "{\"resultCode\":\"000000\"}";
    }

    public static  String getCallbackError(String result){
        // The argument is placed between the quotes exactly as passed, so "000302" gives
        // {"resultCode":"000302"}; it must already be valid inside a JSON string.
        return "{\"resultCode\":\"" + result + "\"}";
    }

    public static String getNetWorkError() {
        return "{\"resultCode\":\"" + NTEWORK_ERROR + "\"}";
    }


	 /**
     * server返回码 转成 sdk返回码
     * @param resultCode
     * @return
     */
	public static int serverToSdkCode(String resultCode) {
		// Input that StringUtil.isEmpty treats as empty skips the switch, so the method returns
		// SUCCESS (0) and logs an empty desc.
		int code = ErrorCode.SUCCESS;
		String desc = "";
		if (!StringUtil.isEmpty(resultCode)) {
			// Integer.valueOf parses decimal text, so leading zeros drop ("000104" becomes 104).
			// Text that is not a number throws NumberFormatException out of this method.
			switch (Integer.valueOf(resultCode)) {
			case 0:
				code = 0;
				desc = "COM_PLATFORM_SUCCESS";
				break;
			case 1:
				code = -9991;
				desc = "COM_PLATFORM_ERROR_ONLINE_CHECK_FAILURE";
				break;
			case 2:
                // Server codes 2 and 104 both map to the same timeout code, -23002.
                code = -23002;
                desc = "COM_PLATFORM_ERROR_TIME_OUT";
                break;
            case 3:
                code = -2;
                desc = "COM_PLATFORM_ERROR_NETWORK_FAIL";
                break;
			case 199:
				code = -1;
				desc = "COM_PLATFORM_ERROR_UNKNOWN";
				break;
			case 200:
                code = -8;
                desc = "COM_PLATFORM_ERROR_APP_KEY_INVALID";
                break;
			case 201:
                code = -28004;
                desc = "COM_PLATFORM_AUTH_FAILURE";
                break;
			case 100:
			case 101:
				code = -5;
				desc = "COM_PLATFORM_ERROR_PARAM";
				break;
			case 104:
				code = -23002;
				desc = "COM_PLATFORM_ERROR_TIME_OUT";
				break;
			case 103:
			case 130:
				code = -10;
				desc = "COM_PLATFORM_ERROR_SERVER_RETURN_ERROR";
				break;
			case 110:
			case 120:
				code = -10011;
				desc = "COM_PLATFORM_ERROR_USER_NOT_EXIST";
				break;
			case 111:
				code = -104;
				desc = "COM_PLATFORM_ERROR_ACCOUNT_PASSWORD_ERROR";
				break;
			case 112:
				code = -100;
				desc = "COM_PLATFORM_ERROR_ACCOUNT_INVALID";
				break;

			// Codes 301, 303 and 399 share one pay-failure result; 300 (submitted) and 302
			// (cancel) get their own codes.
			case 303:
			case 301:
			case 399:
                code = -18003;
                desc = "COM_PLATFORM_ERROR_PAY_FAILURE";
				break;
			case 300:
                code = -4004;
                desc = "COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED";
				break;

			case 302:
				code = -18004;
				desc = "COM_PLATFORM_ERROR_PAY_CANCEL";
				break;
			case 400:
				code = -19032;
				desc = "COM_PLATFORM_ERROR_UNEXIST_ORDER";
				break;
			// Any number not listed maps to -1, the same as 199.
			default:
			    code = -1;
                desc = "COM_PLATFORM_ERROR_UNKNOWN";
				break;

			}
		}
		Logger.d(TAG, "callback code = " + code + ", desc = " + desc);
		return code;
	}

}
