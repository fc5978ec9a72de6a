/*
 * Implements the message model by passing each call, with the same arguments and listener, to
 * MsgHttp. MsgHttp is looked up with getInstance() on every call, and no state is held.
 */
package com.bradavan.business.repository.model.impl

import com.bradavan.business.repository.http.impl.MsgHttp
import com.bradavan.business.repository.model.interfaces.IMsgModel
import com.bradavan.business.result.MsgResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

class MsgModelImpl : IMsgModel {

    override fun getMsgList(page: Int, onRequestListener: OnRequestListener<MsgResult>) {
        MsgHttp.getInstance().getMsgList(page, onRequestListener)
    }

    /**
     * id is passed on unchecked, so an empty or unknown id is left to MsgHttp to handle.
     */
    override fun delOneMsg(id: String, onRequestListener: OnRequestListener<BaseResult>) {
        MsgHttp.getInstance().delOneMsg(id, onRequestListener)
    }

    override fun delAllMsg(onRequestListener: OnRequestListener<BaseResult>) {
        MsgHttp.getInstance().delAllMsg(onRequestListener)
    }
}
