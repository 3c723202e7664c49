/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.framework.aes;

/**
 * Key 3, the one the shell shares with the plug-in.
 */
public class AESKEY {
    public static String getKey3() {
        return com.huawei.digital.tv.android.tools.AESKEY.getKey3();
    }
}
