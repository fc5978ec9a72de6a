/*
 * Runs three menu requests and exposes each one to the UI as its own observable stream of states.
 * Each request method first posts a loading state. It then hands a callback listener to the shared
 * MenuModelImpl. On success, failure or exception, it posts hideLoading followed by the matching
 * result state. Observers reach the streams through the three getters and should subscribe before
 * calling the request methods. Because the streams are separate, requests of different kinds never
 * overwrite each other's states.
 */
package com.bradavan.business.repository.viewmodel.impl

import android.arch.lifecycle.MutableLiveData
import com.bradavan.business.repository.model.impl.MenuModelImpl
import com.bradavan.business.repository.viewmodel.interfaces.IMenuViewModel
import com.bradavan.business.result.AchievementResult
import com.bradavan.business.result.HtmlInfoResult
import com.bradavan.business.result.IntegralResult
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.network.OnRequestListener

class MenuViewModelImpl : BaseViewModel(), IMenuViewModel {

    /**
     * Each stream carries the whole life of one kind of request, and a later request of the same
     * kind replaces the earlier states.
     */
    private val mGetIntegralLiveData: MutableLiveData<NetResource<IntegralResult>> =
            MutableLiveData()
    private val mGetAchievementLiveData: MutableLiveData<NetResource<AchievementResult>> =
            MutableLiveData()
    private val mGetHtmlInfoLiveData: MutableLiveData<NetResource<HtmlInfoResult>> =
            MutableLiveData()
    /**
     * All three request methods share this model, which does the actual fetch and reports back
     * through OnRequestListener.
     */
    private val mMenuModelImpl = MenuModelImpl()

    override fun requestGetIntegral(page: Int) {
        // Posting loading before the call lets the UI show progress. The cast gives the untyped
        // state the element type of this stream.
        mGetIntegralLiveData.value = NetResource.loading() as NetResource<IntegralResult>
        mMenuModelImpl.getIntegral(page, object : OnRequestListener<IntegralResult> {
            override fun onSuccess(bean: IntegralResult) {
                // With two setValue calls in a row, an active observer gets hideLoading and then
                // success. An observer that becomes active later sees only the last value,
                // success.
                mGetIntegralLiveData.value = NetResource.hideLoading() as NetResource<IntegralResult>
                mGetIntegralLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: IntegralResult) {
                mGetIntegralLiveData.value = NetResource.hideLoading() as NetResource<IntegralResult>
                // The failed state carries the returned bean, while exception carries no payload
                // and drops the throwable.
                mGetIntegralLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mGetIntegralLiveData.value = NetResource.hideLoading() as NetResource<IntegralResult>
                mGetIntegralLiveData.value = NetResource.exception() as NetResource<IntegralResult>
            }

        })
    }

    /**
     * Follows the same loading, hideLoading and outcome order as requestGetIntegral, but takes no
     * page argument.
     */
    override fun requestGetAchievement() {
        mGetAchievementLiveData.value = NetResource.loading() as NetResource<AchievementResult>
        mMenuModelImpl.getAchievement(object : OnRequestListener<AchievementResult> {
            override fun onSuccess(bean: AchievementResult) {
                mGetAchievementLiveData.value = NetResource.hideLoading() as NetResource<AchievementResult>
                mGetAchievementLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: AchievementResult) {
                mGetAchievementLiveData.value = NetResource.hideLoading() as NetResource<AchievementResult>
                mGetAchievementLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mGetAchievementLiveData.value = NetResource.hideLoading() as NetResource<AchievementResult>
                mGetAchievementLiveData.value = NetResource.exception() as NetResource<AchievementResult>
            }

        })
    }

    /**
     * The type string goes unchanged to the model.
     */
    override fun requestGetHtmlInfo(type: String) {
        mGetHtmlInfoLiveData.value = NetResource.loading() as NetResource<HtmlInfoResult>
        mMenuModelImpl.getHtmlInfo(type,object : OnRequestListener<HtmlInfoResult> {
            override fun onSuccess(bean: HtmlInfoResult) {
                mGetHtmlInfoLiveData.value = NetResource.hideLoading() as NetResource<HtmlInfoResult>
                mGetHtmlInfoLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: HtmlInfoResult) {
                mGetHtmlInfoLiveData.value = NetResource.hideLoading() as NetResource<HtmlInfoResult>
                mGetHtmlInfoLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mGetHtmlInfoLiveData.value = NetResource.hideLoading() as NetResource<HtmlInfoResult>
                mGetHtmlInfoLiveData.value = NetResource.exception() as NetResource<HtmlInfoResult>
            }

        })
    }

    /**
     * Returns the mutable stream itself, so callers can set values on it as well as observe it.
     */
    fun getIntegralLiveData(): MutableLiveData<NetResource<IntegralResult>> {
        return mGetIntegralLiveData
    }

    fun getAchievementLiveData(): MutableLiveData<NetResource<AchievementResult>> {
        return mGetAchievementLiveData
    }

    fun getHtmlInfoLiveData(): MutableLiveData<NetResource<HtmlInfoResult>> {
        return mGetHtmlInfoLiveData
    }
}
