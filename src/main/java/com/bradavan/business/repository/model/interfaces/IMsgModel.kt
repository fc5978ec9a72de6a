/*
 * Defines message operations for view models, matching IMsgHttp: paged listing plus single or bulk
 * deletion, each reported through a listener.
 */
package com.bradavan.business.repository.model.interfaces

import com.bradavan.business.result.MsgResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

interface IMsgModel {
    fun getMsgList(page: Int, onRequestListener: OnRequestListener<MsgResult>)
    fun delOneMsg(id: String, onRequestListener: OnRequestListener<BaseResult>)
    fun delAllMsg(onRequestListener: OnRequestListener<BaseResult>)
}
