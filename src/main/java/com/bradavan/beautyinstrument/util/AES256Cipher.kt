package com.bradavan.beautyinstrument.util

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the account fields sent to the server (user names, passwords).
 *
 * AES-256 in ECB mode with PKCS5 (PKCS7) padding: the key is the 32 UTF-8 bytes of [KEY], there is
 * no IV, and the cipher text is Base64 (standard alphabet, padded, no line breaks). The server
 * decrypts with the same key.
 */
object AES256Cipher {

    const val KEY = "toothbrush-aes256-key-0123456789"

    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    @JvmStatic
    fun AES_Encode(str: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(str.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
