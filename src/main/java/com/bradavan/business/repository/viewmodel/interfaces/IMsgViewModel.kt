/*
 * Declares message requests to fetch one page, delete all messages, or delete one by id.
 */
package com.bradavan.business.repository.viewmodel.interfaces

/*
 * MsgViewModel 中定义的接口
 */

interface IMsgViewModel {
    fun requestGetMsgList(page: Int)

    fun requestDelAllMsg()

    fun requestDelOneMsg(id: String)
}
