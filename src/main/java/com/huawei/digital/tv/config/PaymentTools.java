package com.huawei.digital.tv.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.digital.tv.java.http.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PaymentTools {
    public static boolean isEmptyStr(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads the stream as UTF-8, trimmed, so a trailing newline in a config file does not reach the hex.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8").trim();
    }

    public static boolean isResultCodeSuccess(String resultCode) {
        return ErrorCode.SUCCESS_000000.equals(resultCode);
    }
}
