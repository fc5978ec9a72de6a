/*
 * Connects message requests from the UI to MsgModelImpl and reports each outcome through one
 * LiveData per operation. Each request method gives the model a listener whose three callbacks
 * turn success, failure and exception into NetResource states on that operation's LiveData. The
 * two delete operations publish a loading state first. On every outcome they then publish
 * hideLoading before the result, so observers can pair the two. The list request publishes only
 * the result, and callers observe all three through the getter methods.
 */
package com.bradavan.business.repository.viewmodel.impl

import android.arch.lifecycle.MutableLiveData
import com.bradavan.business.repository.model.impl.MsgModelImpl
import com.bradavan.business.repository.viewmodel.interfaces.IMsgViewModel
import com.bradavan.business.result.MsgResult
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

class MsgViewModelImpl : BaseViewModel(), IMsgViewModel {

    /**
     * Holds the latest list result; each new page replaces the previous value rather than adding
     * to it.
     */
    private var mGetMsgListLiveData = MutableLiveData<NetResource<MsgResult>>()

    private var mDelOneMsgLiveData = MutableLiveData<NetResource<BaseResult>>()

    private var mDelAllMsgLiveData = MutableLiveData<NetResource<BaseResult>>()

    /**
     * One model instance serves all three requests.
     */
    private val mModel = MsgModelImpl()

    /**
     * page goes to the model unchanged, and no loading state is emitted here, so observers of this
     * LiveData see no progress state for a page fetch.
     */
    override fun requestGetMsgList(page: Int) {
        mModel.getMsgList(page, object : OnRequestListener<MsgResult> {
            override fun onSuccess(bean: MsgResult) {
                mGetMsgListLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: MsgResult) {
                mGetMsgListLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                throwable.printStackTrace()
                // The cast gives the exception state the element type this LiveData holds.
                mGetMsgListLiveData.value = NetResource.exception() as NetResource<MsgResult>
            }

        })
    }

    override fun requestDelOneMsg(id: String) {
        mDelOneMsgLiveData.value = NetResource.loading() as NetResource<BaseResult>
        mModel.delOneMsg(id, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                // hideLoading is set before the result so observers can close the loading state
                // opened in requestDelOneMsg. Setting value twice in a row delivers both states to
                // observers that are active at the time.
                mDelOneMsgLiveData.value = NetResource.hideLoading() as NetResource<BaseResult>
                mDelOneMsgLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mDelOneMsgLiveData.value = NetResource.hideLoading() as NetResource<BaseResult>
                mDelOneMsgLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mDelOneMsgLiveData.value = NetResource.hideLoading() as NetResource<BaseResult>
                throwable.printStackTrace()
                mDelOneMsgLiveData.value = NetResource.exception() as NetResource<BaseResult>
            }

        })
    }

    /**
     * Uses the same loading, hideLoading and result sequence as requestDelOneMsg, but on its own
     * LiveData.
     */
    override fun requestDelAllMsg() {
        mDelAllMsgLiveData.value = NetResource.loading() as NetResource<BaseResult>
        mModel.delAllMsg(object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mDelAllMsgLiveData.value = NetResource.hideLoading() as NetResource<BaseResult>
                mDelAllMsgLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mDelAllMsgLiveData.value = NetResource.hideLoading() as NetResource<BaseResult>
                mDelAllMsgLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mDelAllMsgLiveData.value = NetResource.hideLoading() as NetResource<BaseResult>
                throwable.printStackTrace()
                mDelAllMsgLiveData.value = NetResource.exception() as NetResource<BaseResult>
            }

        })
    }

    /**
     * Returns the mutable instance itself, so callers can observe it and can also set values on
     * it.
     */
    fun getMsgListLiveData(): MutableLiveData<NetResource<MsgResult>> {
        return mGetMsgListLiveData
    }

    fun delOneMsgLiveData(): MutableLiveData<NetResource<BaseResult>> {
        return mDelOneMsgLiveData
    }

    fun delAllMsgLiveData(): MutableLiveData<NetResource<BaseResult>> {
        return mDelAllMsgLiveData
    }
}
