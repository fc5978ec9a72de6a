package com.bradavan.lib_common.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.bradavan.beautyinstrument.util.DbUtil

/**
 * The signed-in account. One row per uid; saving an existing uid overwrites its row.
 */
@Entity(tableName = "user")
class User {
    @PrimaryKey
    var uid: String = ""
    var token: String = ""
    /**
     * The AES-encrypted login name.
     */
    var userName: String? = null
    var userHead: String? = null
    var nickName: String? = null
    var sex: String? = null
    var birthday: String? = null
    var isLogin: Boolean = false
    var isThirdLogin: Boolean = false

    companion object {
        /**
         * The user saved last, or null when none was ever saved. A replaced row is inserted anew,
         * so the latest save is the last row.
         */
        val lastUser: User?
            get() = DbUtil.getInstance().userDao.getAllUser().lastOrNull()

        fun save(user: User?) {
            // A null user is ignored and nothing is written.
            if (user != null) {
                DbUtil.getInstance().userDao.saveUser(user)
            }
        }
    }
}
