/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.framework.aes;

/**
 * The same AES-128 as the plug-in's, handed on to it.
 */
public class AES {
    public static byte[] hexToByte(String hex) {
        return com.huawei.digital.tv.android.tools.AES.hexToByte(hex);
    }

    public static String aes128decryptString(byte[] content, String key) throws Exception {
        return com.huawei.digital.tv.android.tools.AES.aes128decryptString(content, key);
    }
}
