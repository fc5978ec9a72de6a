/*
 * Runs the profile requests (avatar upload, profile-field edit, profile fetch and password change)
 * against the same AccountService endpoints. It follows the pattern of AccountHttp: build
 * parameters, take the Observable from the service set up in init, pass it through
 * createThreadObservable and subscribe an observer from createObserver that reports to the
 * listener.
 */
package com.bradavan.account.repository.http.impl

import com.bradavan.account.bean.UserInfoBean
import com.bradavan.account.repository.AccountService
import com.bradavan.account.repository.ParamsHelper
import com.bradavan.account.repository.http.interfaces.OnPersonalCenterHttp
import com.bradavan.account.result.UserInfoResult
import com.bradavan.beautyinstrument.repository.http.BaseHttp
import com.bradavan.lib_common.base.BaseParamsHelper
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PersonalCenterHttp : BaseHttp<AccountService>(), OnPersonalCenterHttp {

    companion object {
        /**
         * Returns the PersonalCenterHttp held by SingleHolder, which is created on first access.
         */
        val instance: PersonalCenterHttp
            get() = SingleHolder.INSTANCE
    }

    private object SingleHolder {
        val INSTANCE = PersonalCenterHttp()
    }

    init {
        initRetrofitService(AppConst.APP_BASE_URL, AccountService::class.java)
    }

    override fun editUserHead(imagePath: String, onRequestListener: OnRequestListener<BaseResult>) {
        val file = File(imagePath)
        // The file is not read here; OkHttp reads it when the body is written, so a bad path shows
        // up as a failed request rather than at this line.
        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        // Common params come from addMultipartCommonParams rather than ParamsHelper, and no sign
        // entry is added. The file goes in a part named "image" under the file's own name.
        createThreadObservable(getSRetrofitService()
                .editUserHead(BaseParamsHelper.addMultipartCommonParams(),
                        MultipartBody.Part.createFormData("image", file.name, requestBody))).subscribe(createObserver(onRequestListener))
    }

    override fun editUserInfo(userInfo: UserInfoBean, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService()
                .editUserInfo(ParamsHelper.editUserInfo(userInfo))).subscribe(createObserver(onRequestListener))
    }

    override fun getUserInfo(onRequestListener: OnRequestListener<UserInfoResult>) {
        createThreadObservable(getSRetrofitService()
                .getUserInfo(ParamsHelper.getUserInfo())).subscribe(createObserver(onRequestListener))
    }

    override fun changePwd(oldPwd: String, newPwd: String, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService()
                .changePwd(ParamsHelper.changePwd(oldPwd, newPwd))).subscribe(createObserver(onRequestListener))
    }
}
