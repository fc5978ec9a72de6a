/*
 * Implements the menu model as a thin pass-through. Each call goes straight to MenuHttp with the
 * same arguments and listener, and nothing is kept here.
 */
package com.bradavan.business.repository.model.impl

import com.bradavan.business.repository.http.impl.MenuHttp
import com.bradavan.business.repository.model.interfaces.IMenuModel
import com.bradavan.business.result.AchievementResult
import com.bradavan.business.result.HtmlInfoResult
import com.bradavan.business.result.IntegralResult
import com.bradavan.lib_common.network.OnRequestListener

class MenuModelImpl : IMenuModel {

    /**
     * page is forwarded unchanged with no bounds check, so page numbering follows whatever
     * MenuHttp accepts.
     */
    override fun getIntegral(page: Int, onRequestListener: OnRequestListener<IntegralResult>) {
        MenuHttp.getInstance().getIntegral(page, onRequestListener)
    }

    override fun getAchievement(onRequestListener: OnRequestListener<AchievementResult>) {
        MenuHttp.getInstance().getAchievement(onRequestListener)
    }

    override fun getHtmlInfo(type: String, onRequestListener: OnRequestListener<HtmlInfoResult>) {
        MenuHttp.getInstance().getHtmlInfo(type, onRequestListener)
    }
}
