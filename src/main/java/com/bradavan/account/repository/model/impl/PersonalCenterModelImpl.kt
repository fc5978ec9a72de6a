/*
 * Implements IPersonalCenterModel by passing every call, unchanged and with the caller's listener,
 * to PersonalCenterHttp.instance. The class keeps no state and returns nothing itself.
 */
package com.bradavan.account.repository.model.impl

import com.bradavan.account.bean.UserInfoBean
import com.bradavan.account.repository.http.impl.PersonalCenterHttp
import com.bradavan.account.repository.model.interfaces.IPersonalCenterModel
import com.bradavan.account.result.UserInfoResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

class PersonalCenterModelImpl : IPersonalCenterModel {

    override fun editUserHead(imagePath: String, onRequestListener: OnRequestListener<BaseResult>) {
        // imagePath is passed on as given, with no check here that it is non-empty or names an
        // existing file.
        PersonalCenterHttp.instance.editUserHead(imagePath, onRequestListener)
    }


    override fun editUserInfo(userInfo: UserInfoBean, onRequestListener: OnRequestListener<BaseResult>) {
        PersonalCenterHttp.instance.editUserInfo(userInfo, onRequestListener)
    }

    override fun getUserInfo(onRequestListener: OnRequestListener<UserInfoResult>) {
        PersonalCenterHttp.instance.getUserInfo(onRequestListener)
    }

    override fun changePwd(oldPwd: String, newPwd: String, onRequestListener: OnRequestListener<BaseResult>) {
        // oldPwd and newPwd are both String, so swapping them would compile; the old password must
        // come first.
        PersonalCenterHttp.instance.changePwd(oldPwd, newPwd, onRequestListener)
    }

}
