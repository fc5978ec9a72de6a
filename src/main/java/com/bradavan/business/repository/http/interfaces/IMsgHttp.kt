/*
 * Declares message network calls to fetch a page of messages, delete one by id, or delete all.
 * Outcomes come back through the supplied OnRequestListener.
 */
package com.bradavan.business.repository.http.interfaces

import com.bradavan.business.result.MsgResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

interface IMsgHttp {
    fun getMsgList(page: Int, onRequestListener: OnRequestListener<MsgResult>)
    fun delOneMsg(id: String, onRequestListener: OnRequestListener<BaseResult>)
    fun delAllMsg(onRequestListener: OnRequestListener<BaseResult>)
}
