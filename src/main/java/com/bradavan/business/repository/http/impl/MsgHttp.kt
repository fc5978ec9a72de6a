/*
 * Runs the message list and deletion requests through one lazily created instance built on
 * BaseHttp. Each method builds its map with ParamsHelper and passes it to the service from
 * getSRetrofitService(), set up in init on AppConst.APP_BASE_URL. It then wraps the Observable
 * with createThreadObservable and subscribes an observer from the listener.
 */
package com.bradavan.business.repository.http.impl

import com.bradavan.beautyinstrument.repository.http.BaseHttp
import com.bradavan.business.repository.ParamsHelper
import com.bradavan.business.repository.apiservice.MsgApiService
import com.bradavan.business.repository.http.interfaces.IMsgHttp
import com.bradavan.business.result.MsgResult
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

class MsgHttp private constructor() : BaseHttp<MsgApiService>(), IMsgHttp {
    init {
        initRetrofitService(AppConst.APP_BASE_URL, MsgApiService::class.java)
    }

    /**
     * Kotlin creates this object on first access, so MsgHttp and its service are only set up when
     * getInstance is first called.
     */
    private object SingleHolder {
        internal val INSTANCE = MsgHttp()
    }

    companion object {
        //静态内部类实现单例
        fun getInstance(): MsgHttp {
            return SingleHolder.INSTANCE
        }
    }

    /**
     * 获取消息列表
     */
    override fun getMsgList(page: Int, onRequestListener: OnRequestListener<MsgResult>) {
        createThreadObservable(getSRetrofitService().getMsgList(ParamsHelper.getMsgList(page)))
                .subscribe(createObserver(onRequestListener))
    }

    /**
     * 删除单条消息
     */
    override fun delOneMsg(id: String, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService().delOneMsg(ParamsHelper.delOneMsg(id)))
                .subscribe(createObserver(onRequestListener))
    }

    /**
     * 删除全部消息
     */
    override fun delAllMsg(onRequestListener: OnRequestListener<BaseResult>) {
        // No id is sent here; only the common fields and sign go out.
        createThreadObservable(getSRetrofitService().delAllMsg(ParamsHelper.delAllMsg()))
                .subscribe(createObserver(onRequestListener))
    }

}
