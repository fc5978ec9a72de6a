/*
 * Defines the menu operations seen by view models, with the same signatures as IMenuHttp. Each one
 * delivers its result to the listener instead of returning it.
 */
package com.bradavan.business.repository.model.interfaces

import com.bradavan.business.result.AchievementResult
import com.bradavan.business.result.HtmlInfoResult
import com.bradavan.business.result.IntegralResult
import com.bradavan.lib_common.network.OnRequestListener

interface IMenuModel {
    fun getIntegral(page: Int, onRequestListener: OnRequestListener<IntegralResult>)
    fun getAchievement(onRequestListener: OnRequestListener<AchievementResult>)
    fun getHtmlInfo(type: String, onRequestListener: OnRequestListener<HtmlInfoResult>)
}
