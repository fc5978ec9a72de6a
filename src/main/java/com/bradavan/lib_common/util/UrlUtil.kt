/*
 * Appends the current user's uid and token as query parameters: addUidAndToken starts a new query
 * with ?, and addUidAndTokenNoQT extends an existing one with &.
 */
package com.bradavan.lib_common.util

import com.bradavan.lib_common.base.BaseApplication

/**
 * 处理URL工具类
 */

object UrlUtil {

    fun addUidAndToken(url: String): String {
        // With no current user the safe calls yield null, which the template writes as the text
        // null, giving ?uid=null&token=null.
        return "$url?uid=${BaseApplication.instance.getCurrentUser()?.uid}&token=${BaseApplication.instance.getCurrentUser()?.token}"
    }

    fun addUidAndTokenNoQT(url: String): String {
        return "$url&uid=${BaseApplication.instance.getCurrentUser()?.uid}&token=${BaseApplication.instance.getCurrentUser()?.token}"
    }

}
