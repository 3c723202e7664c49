/*
 * Sends three kinds of POST request (init, pay-result query, payment authentication) through the
 * shared HttpSender and hands each reply to the matching PaymentImpl callback. The callback gets
 * the HTTP status, the body decoded as UTF-8 and the response headers. Each public method returns
 * 0 as soon as the request is handed off, so the return value says nothing about the outcome;
 * results arrive only through the callback, on whatever thread HttpSender uses.
 */
package com.huawei.digital.tv.java.http;

import android.content.Context;

import com.huawei.ability.http.HttpRequest;
import com.huawei.ability.http.HttpResponse;
import com.huawei.ability.http.HttpSender;
import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.impl.PaymentImpl;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class TVSDKLogic {

	private static final String TAG = "TVSDKLogic";

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static TVSDKLogic mInstance = new TVSDKLogic();

	private TVSDKLogic() {
	}

	public static TVSDKLogic getInstance() {
		return mInstance;
	}

	/**
	 * 基础能力平台初始化
	 */
	public int init(Context context, String invoker, String url,
			String xmlparam, HashMap<String, String> head) {
		// invoker is copied into the request and logged in the callback, so replies can be told
		// apart in the logs.
		HttpRequest request = genHttpRequest(invoker, url, xmlparam, head);

		HttpSender.getInstance().sendRequest(request,
				new HttpSender.IHttpCallback() {

					@Override
					public void callback(HttpRequest request,
							HttpResponse response) {
						// httpCode is cast to int before it is passed on; the body goes through
						// parseBody, so a null body arrives as "".
						int respCode = (int) response.httpCode;

						String result = parseBody(response.httpBody);

						Logger.i(TAG, "callback, invoke: " + request.invoker
								+ "; respCode : " + respCode + "; result: "
								+ result);

						PaymentImpl.getInstance().initCallback(respCode,
								result, response.httpHead);
					}
				});
		// Always 0, even if sending later fails.
		return 0;
	}
	
	/**
	 * 查询支付结果
	 */
	public int queryPayResult(Context context, String invoker, String url,
			String xmlparam, HashMap<String, String> head) {
		HttpRequest request = genHttpRequest(invoker, url, xmlparam, head);

		HttpSender.getInstance().sendRequest(request,
				new HttpSender.IHttpCallback() {

					@Override
					public void callback(HttpRequest request,
							HttpResponse response) {
						int respCode = (int) response.httpCode;

						String result = parseBody(response.httpBody);

						Logger.i(TAG, "callback, invoke: " + request.invoker
								+ "; respCode : " + respCode + "; result: "
								+ result);

						PaymentImpl.getInstance().queryPayResultCallback(
								respCode, result, response.httpHead);
					}
				});
		return 0;
	}
	
	/**
	 * 支付鉴权
	 */
	public int authForPayment(Context context, String invoker, String url,
			String xmlparam, HashMap<String, String> head) {
		HttpRequest request = genHttpRequest(invoker, url, xmlparam, head);

		HttpSender.getInstance().sendRequest(request,
				new HttpSender.IHttpCallback() {

					@Override
					public void callback(HttpRequest request,
							HttpResponse response) {
						int respCode = (int) response.httpCode;

						String result = parseBody(response.httpBody);

						Logger.i(TAG, "callback, invoke: " + request.invoker
								+ "; respCode : " + respCode + "; result: "
								+ result);

						PaymentImpl.getInstance().authForPaymentCallback(
								respCode, result, response.httpHead);
					}
				});
		return 0;
	}


	private HttpRequest genHttpRequest(String invoker, String url,
			String body, HashMap<String, String> head) {
		// The method is always POST; url, body and headers are passed through unchanged.
		HttpRequest request = new HttpRequest();
		request.invoker = invoker;
		request.httpUrl = url;
		request.httpMethod = "POST";
		request.httpBody = body;
		request.httpHead = head;

		return request;
	}

	private String parseBody(byte[] body) {
		String s = "";
		try {
			// A null body gives "". UTF-8 is a charset every Java platform must support, so the
			// catch leaves s as "" only in theory.
			s = (body == null) ? "" : new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		return s;
	}
}
