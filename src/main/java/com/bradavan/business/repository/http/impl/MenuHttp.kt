/*
 * Runs the points, achievement and page-info requests through one lazily created instance. The
 * init block sets up MenuApiService on AppConst.APP_BASE_URL. Each method builds its map with
 * ParamsHelper, wraps the Observable from getSRetrofitService() with createThreadObservable, and
 * subscribes an observer from the caller's listener.
 */
package com.bradavan.business.repository.http.impl

import com.bradavan.beautyinstrument.repository.http.BaseHttp
import com.bradavan.business.repository.ParamsHelper
import com.bradavan.business.repository.apiservice.MenuApiService
import com.bradavan.business.repository.http.interfaces.IMenuHttp
import com.bradavan.business.result.AchievementResult
import com.bradavan.business.result.HtmlInfoResult
import com.bradavan.business.result.IntegralResult
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.network.OnRequestListener

class MenuHttp private constructor() : BaseHttp<MenuApiService>(), IMenuHttp {
    init {
        initRetrofitService(AppConst.APP_BASE_URL, MenuApiService::class.java)
    }

    /**
     * This holder is created on first access through getInstance, and the private constructor
     * keeps it as the only place an instance is made.
     */
    private object Singleton {
        internal val INSTANCE = MenuHttp()
    }

    companion object {
        //静态内部类实现单例
        fun getInstance(): MenuHttp {
            return Singleton.INSTANCE
        }
    }

    /**
     * 获取我的积分
     */
    override fun getIntegral(page: Int, onRequestListener: OnRequestListener<IntegralResult>) {
        // page is forwarded unchanged and sent as page_now, so for example page 3 becomes "3".
        createThreadObservable(getSRetrofitService().getIntegral(ParamsHelper.getIntegral(page)))
                .subscribe(createObserver(onRequestListener))
    }

    /**
     * 获取成就列表
     */
    override fun getAchievement(onRequestListener: OnRequestListener<AchievementResult>) {
        createThreadObservable(getSRetrofitService().getAchievement(ParamsHelper.getAchievement()))
                .subscribe(createObserver(onRequestListener))
    }

    /**
     * 获取关于我们等信息
     */

    override fun getHtmlInfo(type: String, onRequestListener: OnRequestListener<HtmlInfoResult>) {
        createThreadObservable(getSRetrofitService().getHtmlInfo(ParamsHelper.getHtmlInfo(type)))
                .subscribe(createObserver(onRequestListener))

    }
}
