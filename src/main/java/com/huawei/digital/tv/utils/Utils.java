/*
 * Helpers for building requests: a UTC timestamp in a pattern the caller gives, a random text of
 * letters and digits, and an HMAC-SHA256 signature rendered by AES.bytesToHex. Signing failures
 * are logged and turned into an empty sign rather than thrown.
 */
package com.huawei.digital.tv.utils;

import com.huawei.ambp.ability.log.Logger;
import com.huawei.digital.tv.android.tools.AES;
import com.huawei.digital.tv.config.PaymentTools;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    private static final String TAG = "Utils";

    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getUTCTime(String pattern) {
        // Locale.US keeps digits and names ASCII on any device locale. A new format on each call
        // means no SimpleDateFormat, which is not thread-safe, is shared.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String getStringRandom(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in RANDOM_CHARS. A length of 0 gives
            // an empty string, and a negative length makes the StringBuilder constructor throw.
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * HMAC-SHA256 of data followed by time, in hex. An empty key gives an empty sign.
     */
    public static String createSign(String key, String data, String time) {
        if (PaymentTools.isEmptyStr(key)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Time is appended to data with no separator, so a checker must join them the same
            // way. The 32-byte MAC becomes 64 hex characters.
            return AES.bytesToHex(mac.doFinal((data + time).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.e(TAG, "createSign error", e);
            return "";
        }
    }
}
