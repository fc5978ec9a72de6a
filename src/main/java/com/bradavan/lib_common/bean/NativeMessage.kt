/*
 * Room entity for a stored message with title, content, time, type and read flag. Its companion
 * helpers pass straight through to the DAO from DbUtil for listing, saving and deleting.
 */
package com.bradavan.lib_common.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull

import com.bradavan.beautyinstrument.util.DbUtil

@Entity
class NativeMessage {
    @PrimaryKey(autoGenerate = true)
    var id:Int = 0
    var title:String = ""
    var content:String = ""
    var time:String = ""
    var type:String = ""
    var isRead:Boolean = false

    companion object {

        /**
         * This is a getter, so each access runs a new query.
         */
        val msgList: List<NativeMessage>
            get() = DbUtil.getInstance().nativeMessageDao.allMessage

        fun save(@NonNull msg: NativeMessage) {
            DbUtil.getInstance().nativeMessageDao.saveMsg(msg)
        }

        fun deleteMsg(@NonNull msg: NativeMessage) {
            DbUtil.getInstance().nativeMessageDao.deleteMsg(msg)
        }

        fun deleteAllMsg(dataList: List<NativeMessage>) {
            DbUtil.getInstance().nativeMessageDao.deleteAllMsg(dataList)
        }
    }

}
