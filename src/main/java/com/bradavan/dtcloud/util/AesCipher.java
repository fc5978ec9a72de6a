/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns Base64; the one-argument form
 * uses the app key from DtCloudManager and strips whitespace from the result.
 */
package com.bradavan.dtcloud.util;

import android.util.Base64;

import com.bradavan.dtcloud.DtCloudManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密帮助类
 */
public class AesCipher
{
    /**
     * Sixteen bytes, the AES block size that CBC requires for its IV.
     */
    public static byte[] iv =
            new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    public static String encrypt(String value) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so whitespace
        // is removed to give a single-line string.
        return stripWhitespace(encrypt(value, DtCloudManager.getAppKey()));
    }

    public static String encrypt(String value, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] text = value.getBytes("UTF-8");
        IvParameterSpec ivspec = new IvParameterSpec(iv);

        // The key string's UTF-8 bytes are used as they are, so they must be 16, 24 or 32 bytes
        // long or init throws InvalidKeyException.
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivspec);

        return Base64.encodeToString(cipher.doFinal(text), Base64.DEFAULT);
    }

    public static String stripWhitespace(String str)
    {
        // Null input gives an empty string rather than an exception.
        return str != null ? RE_WHITE.matcher(str).replaceAll("") : "";
    }

    private static final Pattern RE_WHITE = Pattern.compile("\\s*|\t|\r|\n");
}
