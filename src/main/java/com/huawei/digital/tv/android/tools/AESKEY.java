package com.huawei.digital.tv.android.tools;

/**
 * AES-128 keys: key 2 for the config files, key 3 for what is handed to the shell.
 */
public class AESKEY {
    private static final String KEY2 = "tvSdkConfigKey02";

    private static final String KEY3 = "tvSdkShellKey003";

    public static String getKey2() {
        return KEY2;
    }

    public static String getKey3() {
        return KEY3;
    }
}
