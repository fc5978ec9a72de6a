/*
 * Checks strings against fixed formats: blank text, 11-digit mobile numbers with set prefixes,
 * e-mail addresses, QQ numbers, passwords, and characters outside the ranges in isEmojiCharacter.
 * Each pattern is compiled anew on every call.
 */
package com.bradavan.lib_common.util

import java.util.regex.Pattern

/**
 * @description:字符串工具类
 */

object StringUtils {

    fun isEmpty(str: String?): Boolean {
        str ?: return true
        // Characters up to and including the space count as blank, so null, "" and " \t\n" all
        // give true; isSpace gives the same results.
        return str.trim { it <= ' ' }.isEmpty()
    }

    /**
     * 是否为手机号
     *
     * @param phone
     * @return
     */
    fun isMobilePhone(phone: String): Boolean {
        // Eleven digits in all: a prefix such as 138, 145, 150 or 177, then eight digits; 15
        // followed by 4, e.g. 15412345678, does not match.
        val pattern = Pattern.compile("^((13[0-9])|(14[5,7])|(15[^4,\\D])|(17[5-8])|(18[0-9]))\\d{8}$")
        val matcher = pattern.matcher(phone)
        return matcher.matches()
    }

    /**
     * 是否为邮箱
     *
     * @param email
     * @return
     */
    fun isEmail(email: String): Boolean {
        val pattern = Pattern
                .compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * 是否为QQ号码
     *
     * @param qq
     * @return
     */
    fun isQQ(qq: String): Boolean {
        // matches() needs the whole string to fit: 5 to 15 digits with no leading zero, so 10001
        // passes and 01234 fails.
        val pattern = Pattern
                .compile("[1-9][0-9]{4,14}")
        val matcher = pattern.matcher(qq)
        return matcher.matches()
    }

    fun containsEmoji(source: String): Boolean {
        val len = source.length
        for (i in 0 until len) {
            // Works per UTF-16 char, so an emoji outside the basic plane arrives as surrogate
            // chars in 0xD800–0xDFFF, which fall outside every range below and make this return
            // true; control chars such as 0x1 do too.
            val codePoint = source[i]
            if (!isEmojiCharacter(codePoint)) {
                //如果不能匹配,则该字符是Emoji表情
                return true
            }
        }
        return false
    }

    private fun isEmojiCharacter(codePoint: Char): Boolean {
        return codePoint == 0x0.toChar() || codePoint == 0x9.toChar() ||  //
                codePoint == 0xA.toChar() || codePoint == 0xD.toChar() ||  //
                codePoint.toInt() >= 0x20 && codePoint.toInt() <= 0xD7FF ||  //
                codePoint.toInt() >= 0xE000 && codePoint.toInt() <= 0xFFFD ||  //
                codePoint.toInt() >= 0x10000 && codePoint.toInt() <= 0x10FFFF
    }

    fun isSpace(s: String?): Boolean {
        return (s == null || s.trim { it <= ' ' }.isEmpty())
    }

    fun isPwd(s: String): Boolean {
        val pattern = Pattern
                .compile("^[a-zA-Z0-9]+$")
        val matcher = pattern.matcher(s)
        // At least 8 characters, all ASCII letters or digits: abc12345 passes, while abc1234 and
        // abc_12345 fail.
        return s.length >= 8 && matcher.matches()
    }

}
