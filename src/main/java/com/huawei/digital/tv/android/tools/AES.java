/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode and PKCS5 padding, and turns cipher bytes
 * into lower-case hex and back so a cipher text can be kept as text. Each crypt call builds a
 * fresh Cipher through cipher().
 */
package com.huawei.digital.tv.android.tools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) with a 16-character key, and the hex text it is stored as.
 */
public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] aes128encrypt(String content, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    public static String aes128decryptString(byte[] content, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(content), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key's UTF-8 bytes are the AES key as they are, so they must number 16, 24 or 32, or
        // init throws and the public method passes it on.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending, so -1 prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexToByte(String hex) {
        // Integer division drops a trailing odd character, and a non-hex pair makes parseInt throw
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
