/*
 * Computes MD5 digests with MessageDigest, either as raw bytes or as lowercase hex of a string's
 * UTF-8 bytes. stringToMD5 and bytesToMD5 return null when the digest can't be produced, while
 * encode lets the exception reach the caller.
 */
package com.bradavan.beautyinstrument.util

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5Utils {
    /**
     * 字符串 转 MD5
     *
     * @param string 待转换的字符串
     * @return result
     */
    fun stringToMD5(string: String): String? {
        val hash: ByteArray

        try {
            val instance = MessageDigest.getInstance("MD5")
            hash = instance.digest(string.toByteArray(Charset.forName("UTF-8")))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return null
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return null
        }

        // The capacity is two hex characters per byte, so the 16-byte digest gives 32 characters.
        val hex = StringBuilder(hash.size * 2)
        for (b in hash) {
            // Masking with 0xFF turns a negative byte into 0..255. Values below 0x10 get a leading
            // zero; for example, 0x0A becomes "0a" rather than "a".
            if (b.toInt() and 0xFF < 0x10) {
                hex.append("0")
            }
            hex.append(Integer.toHexString(b.toInt() and 0xFF))
        }

        return hex.toString()
    }

    /**
     * @param data 要进行MD5处理的数据
     * @return return 返回一个byte[] 数组
     */
    fun bytesToMD5(data: ByteArray): ByteArray? {
        var messageDigest: MessageDigest? = null
        var b: ByteArray? = null
        try {
            messageDigest = MessageDigest.getInstance("MD5")
            b = messageDigest.digest(data)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return b
    }

    /**
     * 字符串 转 MD5，算法不可用时抛出异常
     *
     * @param string 待转换的字符串
     * @return String
     */
    @Throws(Exception::class)
    fun encode(string: String): String {
        // Same hex encoding as stringToMD5, but with no catch, so failures propagate to the
        // caller.
        val hash: ByteArray = MessageDigest.getInstance("MD5").digest(
            string.toByteArray(Charset.forName("UTF-8"))
        )
        val hex = StringBuilder(hash.size * 2)
        for (b in hash) {
            if (b.toInt() and 0xFF < 0x10) hex.append("0")
            hex.append(Integer.toHexString(b.toInt() and 0xFF))
        }
        return hex.toString()
    }
}
