/*
 * Loads SDK settings from two encrypted properties sources into static fields and passes the
 * server address, ports and request mode to ServerUrl. Both sources are hex text that is AES-128
 * decrypted with the second key and then parsed as properties. loadSystemConfig reads the bundled
 * raw resource first and then the optional file in the app's files folder. Any non-empty value in
 * the file therefore overrides the bundled one, and a missing file is skipped.
 */
package com.huawei.digital.tv.config;

import android.content.Context;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.Payment;
import com.huawei.digital.tv.R;
import com.huawei.digital.tv.android.tools.AES;
import com.huawei.digital.tv.android.tools.AESKEY;
import com.huawei.digital.tv.java.http.ServerUrl;
import com.sdk.commplatform.framework.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SdkConfig {
	private static final String TAG = "SDKConfig";

	// SDK相关参数
	public static String SdkVersion = "";
	/**
	 * Set only from the file, under the key SdkStaticVersionExt.
	 */
	public static String sdkVersionStaticExt = "";
	public static String userid = "";
	public static String carrierId = "";
	public static String mac = "";
	public static String portalOneAddr = "";
	public static String portalOnePort = "";
	public static String portalOneHttpsPort = "";
	/**
	 * Filled only by the file pass, like the three portal fields above; the raw pass hands those
	 * values to ServerUrl directly instead.
	 */
	public static String httpType = "";

	// 外部配置文件路径, in the app's private files folder, which no other app can write
	private static final String EXTERNAL_CONFIG_PATH = "tvSDK/conf/config.properties";

	public static void loadSystemConfig(Context cx) {
		loadSystemConfigFromRaw(cx);
		loadSystemConfigFromSDCard(cx);
	}

	/**
	 * 从SDK中加载配置文件
	 */
	public static int loadSystemConfigFromRaw(Context cx) {
		Properties prop = new Properties();
		InputStream is = null;
		// The resource is opened through the SDK resource set obtained from Payment, so
		// R.raw.config resolves against the SDK's own resources.
		try {
			is = Payment.getInstance().getSdkResources().getResources()
					.openRawResource(R.raw.config);
			if (is != null) {
				String configStr = AES.aes128decryptString(AES
						.hexToByte(PaymentTools.inputStream2String(is)),
						AESKEY.getKey2());
				Logger.d(TAG, "configStr = " + configStr);
				prop.load(new ByteArrayInputStream(configStr.getBytes("UTF-8")));

				// Keys missing from the resource leave these fields null, because getProperty
				// returns null; the method returns 0 once all are set and -1 on any exception.
				SdkVersion = prop.getProperty("SdkVersion");
				userid = prop.getProperty("userid");
				carrierId = prop.getProperty("carrierId");
				mac = prop.getProperty("mac");
				ServerUrl.setRequstModel(prop.getProperty("IsHttps"));
				ServerUrl.setPortalONEAddr(prop.getProperty("PortalONEAddr"));
				ServerUrl.setPortalONEHttpsPort(prop
						.getProperty("PortalONEHttpsPort"));
				ServerUrl
						.setPortalONEHttpPort(prop.getProperty("PortalONEPort"));

				Logger.d(TAG, "loadSystemConfig R.raw.config and sdkVersion :"
						+ SdkVersion);

				return 0;
			} else {
				return -1;
			}
		} catch (IOException e) {
			Logger.e(TAG, "e =," + e);
			return -1;
		} catch (Exception e) {
			Logger.e(TAG, "e =," + e);
			return -1;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.e(TAG, "e = ", e);
				}
			}
		}
	}

	/**
	 * 从app私有目录中加载配置文件
	 */
	public static void loadSystemConfigFromSDCard(Context ctx) {

		// A missing file is silent: nothing is logged, and every value from the raw pass stays as
		// it was.
		File sdFile = new File(ctx.getFilesDir(), EXTERNAL_CONFIG_PATH);
		Properties prop = new Properties();

		if (sdFile.exists()) {
			try (InputStream is = new FileInputStream(sdFile)) {
				String configStr = AES.aes128decryptString(
						AES.hexToByte(PaymentTools.inputStream2String(is)),
						AESKEY.getKey2());
				Logger.d(TAG, "configStr = " + configStr);
				prop.load(new ByteArrayInputStream(configStr.getBytes("UTF-8")));

				for (Iterator<Map.Entry<Object, Object>> it = prop.entrySet()
						.iterator(); it.hasNext();) {
					Map.Entry<Object, Object> entry = it.next();
					Object key = entry.getKey();
					Object value = entry.getValue();
					Logger.i(TAG, "key=" + key + ";value=" + value);
				}
				String portalOneAddrStr = prop.getProperty("PortalONEAddr");
				// Each override below applies only when the value is non-empty, so an empty or
				// missing key keeps the earlier value; for example, a file holding only
				// SdkVersion=2 changes SdkVersion and none of the other fields.
				if (!StringUtil.isEmpty(portalOneAddrStr))
					portalOneAddr = portalOneAddrStr;

				String portalOnePortStr = prop.getProperty("PortalONEPort");
				if (!StringUtil.isEmpty(portalOnePortStr))
					portalOnePort = portalOnePortStr;

				String portalOneHttpsPortStr = prop
						.getProperty("PortalONEHttpsPort");
				if (!StringUtil.isEmpty(portalOneHttpsPortStr))
					portalOneHttpsPort = portalOneHttpsPortStr;

				String SdkVersionStr = prop.getProperty("SdkVersion");
				if (!StringUtil.isEmpty(SdkVersionStr))
					SdkVersion = SdkVersionStr;

				String sdkVersionStaticExtStr = prop
						.getProperty("SdkStaticVersionExt");
				if (!StringUtil.isEmpty(sdkVersionStaticExtStr))
					sdkVersionStaticExt = sdkVersionStaticExtStr;

				String httpTypeStr = prop.getProperty("IsHttps");
				if (!StringUtil.isEmpty(httpTypeStr))
					httpType = httpTypeStr;

				String useridStr = prop.getProperty("userid");
				if (!StringUtil.isEmpty(useridStr))
					userid = useridStr;

				String carrierIdStr = prop.getProperty("carrierId");
				if (!StringUtil.isEmpty(carrierIdStr))
					carrierId = carrierIdStr;

				String macString = prop.getProperty("mac");
				if (!StringUtil.isEmpty(macString))
					mac = macString;

				// These calls pass the class fields, not the raw property values, so a key absent
				// from the file gives ServerUrl the field's earlier value, which is the empty
				// string on the first load.
				ServerUrl.setRequstModel(httpType);
				ServerUrl.setPortalONEAddr(portalOneAddr);
				ServerUrl.setPortalONEHttpsPort(portalOneHttpsPort);
				ServerUrl.setPortalONEHttpPort(portalOnePort);
			} catch (FileNotFoundException e) {
				Logger.e(TAG, "LoadSystemConfigFromSDCard error!", e);
			} catch (Exception e) {
				Logger.e(TAG, "LoadSystemConfigFromSDCard decrypt error!", e);
			}
		}
	}
}
