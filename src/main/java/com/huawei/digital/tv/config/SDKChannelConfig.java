/*
 * Reads the app's encrypted raw resource named "channel", decrypts it, parses it as Java
 * properties and keeps its CurrentSdkStaticVersion value in a static field that
 * getSdkStaticVersion returns. loadSystemConfig must run first; until then the getter returns the
 * empty string.
 */
package com.huawei.digital.tv.config;

import android.content.Context;

import com.huawei.ambp.ability.log.Logger;
import com.sdk.commplatform.framework.aes.AES;
import com.sdk.commplatform.framework.aes.AESKEY;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SDKChannelConfig
{
  private static final String TAG = "SDKChannelConfig";
  public static String CurrentSdkStaticVersion = "";

  public static int loadSystemConfig(Context mContext)
  {
    Properties prop = new Properties();

    InputStream is = null;
    try {
      Logger.d(TAG, "loadSystemChannelConfig R.raw.channel");
      is = mContext.getResources().openRawResource(mContext.getResources().getIdentifier("channel", "raw", mContext.getPackageName()));
      if (is != null) {
        // The resource text is hex; it is turned into bytes, AES-128 decrypted with the third key,
        // and the result must be properties text.
        String configStr = AES.aes128decryptString(AES.hexToByte(PaymentTools.inputStream2String(is)), AESKEY.getKey3());
        Logger.d(TAG, "configStr = " + configStr);
        prop.load(new ByteArrayInputStream(configStr.getBytes("UTF-8")));

        // If the key is absent, getProperty gives null and the field becomes null.
        CurrentSdkStaticVersion = prop.getProperty("CurrentSdkStaticVersion");

        return 0;
      }
    } catch(IOException e) {
      Logger.e(TAG, "loadSystemConfig IOException ", e);

      return -1;
    } catch(Exception e) {
      Logger.e(TAG, "loadSystemConfig Exception", e);

      return -1;
    } finally {
      if (is != null)
        try {
          is.close();
        } catch(IOException e) {
          Logger.e(TAG, "close IOException!", e);
        }
    }
    // Reached only when the stream is null.
    return -1;
  }

  public static String getSdkStaticVersion()
  {
    return CurrentSdkStaticVersion;
  }
}
