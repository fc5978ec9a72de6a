/*
 * Declares menu network calls for paged integral records, achievements and HTML info chosen by a
 * type string. Each answers asynchronously through a result-typed OnRequestListener.
 */
package com.bradavan.business.repository.http.interfaces

import com.bradavan.business.result.AchievementResult
import com.bradavan.business.result.HtmlInfoResult
import com.bradavan.business.result.IntegralResult
import com.bradavan.lib_common.network.OnRequestListener

interface IMenuHttp {
    fun getIntegral(page: Int, onRequestListener: OnRequestListener<IntegralResult>)
    fun getAchievement(onRequestListener: OnRequestListener<AchievementResult>)
    fun getHtmlInfo(type: String, onRequestListener: OnRequestListener<HtmlInfoResult>)
}
