/*
 * Turns personal-center actions (head image upload, info edit, user info fetch, password change)
 * into calls on PersonalCenterModelImpl and publishes each outcome on its own MutableLiveData for
 * the UI to observe. Edit-style requests post loading, then on callback post hideLoading followed
 * by success, failed or exception. The user info fetch posts no loading states. Password change
 * checks input locally and shows a toast instead of calling the model when a check fails.
 * Parcelable support carries no state, so unparcelling yields a fresh instance.
 */
package com.bradavan.account.repository.viewmodel.impl

import android.arch.lifecycle.MutableLiveData
import android.os.Parcel
import android.os.Parcelable

import com.bradavan.account.R
import com.bradavan.account.bean.UserInfoBean
import com.bradavan.account.repository.model.impl.PersonalCenterModelImpl
import com.bradavan.account.repository.viewmodel.interfaces.IPersonalCenterViewModel
import com.bradavan.account.result.UserInfoResult
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener
import com.bradavan.lib_common.util.StringUtils
import com.bradavan.lib_common.util.ToastUtil

class PersonalCenterViewModelImpl() : BaseViewModel(), IPersonalCenterViewModel, Parcelable {

    /**
     * Each request has its own LiveData so that one action's loading or result states never reach
     * observers of another.
     */
    private var mEditUserHeadLiveData: MutableLiveData<NetResource<BaseResult>> = MutableLiveData()
    private var mEditUserInfoLiveData: MutableLiveData<NetResource<BaseResult>> = MutableLiveData()
    private var mGetUserInfoLiveData: MutableLiveData<NetResource<UserInfoResult>> = MutableLiveData()
    private var mChangePwdLiveData: MutableLiveData<NetResource<BaseResult>> = MutableLiveData()

    /**
     * Owned by this view model; every request goes through this one instance.
     */
    private var mPersonalCenterModelImpl: PersonalCenterModelImpl = PersonalCenterModelImpl()

    /**
     * The parcel is not read, matching writeToParcel, which writes nothing.
     */
    constructor(parcel: Parcel) : this()

    override fun requestEditUserHead(imagePath: String) {
        // Posted before the model call so observers can show progress while the request runs.
        mEditUserHeadLiveData.value = NetResource.loading()
        mPersonalCenterModelImpl.editUserHead(imagePath, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                // setValue dispatches synchronously, so an active observer receives hideLoading
                // and then success in that order; an observer that becomes active later gets only
                // the latest value, success. Setting value rather than postValue means these
                // callbacks must run on the main thread.
                mEditUserHeadLiveData.value = NetResource.hideLoading()
                mEditUserHeadLiveData.value = NetResource.success(bean)
            }

            // A failed result still carries the server's BaseResult, so observers can read its
            // content; exception() carries none.
            override fun onFailed(bean: BaseResult) {
                mEditUserHeadLiveData.value = NetResource.hideLoading()
                mEditUserHeadLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mEditUserHeadLiveData.value = NetResource.hideLoading()
                throwable.printStackTrace()
                mEditUserHeadLiveData.value = NetResource.exception()
            }
        })
    }

    override fun requestEditUserInfo(userInfo: UserInfoBean) {
        mEditUserInfoLiveData.value = NetResource.loading()
        mPersonalCenterModelImpl.editUserInfo(userInfo, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mEditUserInfoLiveData.value = NetResource.hideLoading()
                mEditUserInfoLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mEditUserInfoLiveData.value = NetResource.hideLoading()
                mEditUserInfoLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mEditUserInfoLiveData.value = NetResource.hideLoading()
                throwable.printStackTrace()
                mEditUserInfoLiveData.value = NetResource.exception()
            }
        })
    }

    /**
     * No loading or hideLoading is posted here, so observers of userInfoLiveData only ever see
     * success, failed or exception.
     */
    override fun requestGetUserInfo() {
        mPersonalCenterModelImpl.getUserInfo(object : OnRequestListener<UserInfoResult> {
            override fun onSuccess(bean: UserInfoResult) {
                mGetUserInfoLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: UserInfoResult) {
                mGetUserInfoLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                throwable.printStackTrace()
                mGetUserInfoLiveData.value = NetResource.exception() as NetResource<UserInfoResult>
            }
        })
    }

    override fun requestChangePwd(oldPwd: String, newPwd: String, confirmPwd: String) {
        // Checks run in order and the first failure shows its toast and returns before any
        // LiveData change; for example old "a", new "" and confirm "" shows only the new-password
        // toast.
        if (StringUtils.isEmpty(oldPwd)) {
            ToastUtil.showToast(R.string.old_pwd_is_not_empty)
            return
        }
        if (StringUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(R.string.new_pwd_is_not_empty)
            return
        }
        if (StringUtils.isEmpty(confirmPwd)) {
            ToastUtil.showToast(R.string.repwd_is_not_empty)
            return
        }
        // Only newPwd is format-checked; confirmPwd is covered by the equality check below.
        if (!StringUtils.isPwd(newPwd)) {
            ToastUtil.showToast(R.string.reset_pwd_desc)
            return
        }
        // Runs after the format check, so a malformed new password reports the format message even
        // when the confirmation differs.
        if (newPwd != confirmPwd) {
            ToastUtil.showToast(R.string.new_pwd_is_not_equal_repwd)
            return
        }
        mChangePwdLiveData.value = NetResource.loading()
        mPersonalCenterModelImpl.changePwd(oldPwd, newPwd, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mChangePwdLiveData.value = NetResource.hideLoading()
                mChangePwdLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mChangePwdLiveData.value = NetResource.hideLoading()
                mChangePwdLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mChangePwdLiveData.value = NetResource.hideLoading()
                throwable.printStackTrace()
                mChangePwdLiveData.value = NetResource.exception()
            }
        })
    }

    /**
     * Observers subscribe to these properties; each returns the same instance on every read.
     */
    val editUserHeadLiveData: MutableLiveData<NetResource<BaseResult>> get() {
        return mEditUserHeadLiveData
    }

    val editUserInfoLiveData: MutableLiveData<NetResource<BaseResult>> get() {
        return mEditUserInfoLiveData
    }

    val userInfoLiveData: MutableLiveData<NetResource<UserInfoResult>> get() {
        return mGetUserInfoLiveData
    }

    fun getChangePwdLiveData(): MutableLiveData<NetResource<BaseResult>> {
        return mChangePwdLiveData
    }

    /**
     * Zero declares that the parcelled form holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    /**
     * Android looks up this CREATOR field by name to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PersonalCenterViewModelImpl> {
        override fun createFromParcel(parcel: Parcel): PersonalCenterViewModelImpl {
            return PersonalCenterViewModelImpl(parcel)
        }

        /**
         * Slots start null and are filled by the caller when unparcelling arrays.
         */
        override fun newArray(size: Int): Array<PersonalCenterViewModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
