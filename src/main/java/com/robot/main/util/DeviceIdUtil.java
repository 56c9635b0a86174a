package com.robot.main.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests for ids and the api request signature. */
public class DeviceIdUtil {

    /** Lowercase hex MD5 of s's UTF-8 bytes (32 chars). */
    public static String encode(String s) {
        try {
            StringBuilder hex = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The api signature vc of a request: encode(token + ts). */
    public static String getVerifyCode(String token, String ts) {
        return encode(token + ts);
    }
}
