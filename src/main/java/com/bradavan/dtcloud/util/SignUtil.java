package com.bradavan.dtcloud.util;

import java.security.MessageDigest;

/**
 * Request signature: the lowercase hex MD5 of the UTF-8 "k=v&...&key=<app sign>" string.
 */
public class SignUtil {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
