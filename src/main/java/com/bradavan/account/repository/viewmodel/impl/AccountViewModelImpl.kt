/*
 * Validates account form input and forwards login, third-party login, registration, password
 * reset, verification-code and push-id requests to AccountModelImpl. It publishes each outcome as
 * a NetResource on a separate LiveData for each request type. Every request method follows one
 * path: check input and show a toast on the first rule that fails, emit a loading state where the
 * method has one, then let the model's OnRequestListener map onSuccess, onFailed and onException
 * to success, failed and exception states. The UI observes the getters near the end of the class.
 * The Parcelable part writes and restores no state, so a restored instance starts with empty
 * LiveData and a new model.
 */
package com.bradavan.account.repository.viewmodel.impl

import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Parcel
import android.os.Parcelable

import com.bradavan.account.R
import com.bradavan.account.repository.model.impl.AccountModelImpl
import com.bradavan.account.repository.viewmodel.interfaces.IAccountViewModel
import com.bradavan.account.result.LoginResult
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener
import com.bradavan.lib_common.util.StringUtils
import com.bradavan.lib_common.util.ToastUtil

class AccountViewModelImpl() : BaseViewModel(), IAccountViewModel, Parcelable {
    /**
     * Login and register route callback results through sources added with addSource, which is why
     * they are MediatorLiveData. The other fields are set or posted directly.
     */
    private var mLoginLiveData = MediatorLiveData<NetResource<LoginResult>>()
    private var mRegisterLiveData = MediatorLiveData<NetResource<BaseResult>>()
    private var mResetPwdLiveData = MediatorLiveData<NetResource<BaseResult>>()
    private var mGetVCodeLiveData = MutableLiveData<NetResource<BaseResult>>()
    private var mUploadJPushIdLiveData = MutableLiveData<NetResource<BaseResult>>()
    private var mThirdLoginLiveData = MutableLiveData<NetResource<LoginResult>>()

    /**
     * One model instance is shared by all request methods, and every network call goes through it.
     */
    private var mModelImpl: AccountModelImpl = AccountModelImpl()

    /**
     * Reads nothing from the parcel, so all six LiveData fields and the model are freshly created
     * by the primary constructor.
     */
    constructor(parcel: Parcel) : this() {
    }

    /**
     * 请求登录
     */
    override fun requestLogin(username: String, password: String, longitude: Double, latitude: Double) {
        // Checks run in order. The first failure shows a toast and returns before any LiveData
        // changes, so observers get no loading state for rejected input.
        if (!StringUtils.isMobilePhone(username)) {
            ToastUtil.showToast(BaseApplication.getInstance().getString(R.string.please_input_correct_phone))
            return
        }
        if (StringUtils.isEmpty(password)) {
            ToastUtil.showToast(BaseApplication.getInstance().getString(R.string.pwd_is_not_empty))
            return
        }
        // The cast narrows the loading value to this LiveData's element type. postValue hands it
        // to the main thread, so this works from any calling thread.
        mLoginLiveData.postValue(NetResource.loading() as NetResource<LoginResult>)
        mModelImpl.login(username, password, longitude, latitude, object : OnRequestListener<LoginResult> {
            override fun onSuccess(bean: LoginResult) {
                // hideLoading is posted before the result, so the observer can close its progress
                // UI first. The result itself arrives only when the LiveData returned by
                // emitDataSource emits, and this observer wraps it as success.
                mLoginLiveData.postValue(NetResource.hideLoading() as NetResource<LoginResult>)
                mLoginLiveData.addSource(emitDataSource(bean), object : Observer<LoginResult> {
                    override fun onChanged(t: LoginResult?) {
                        mLoginLiveData.postValue(NetResource.success(t))
                    }
                })
            }

            // Same shape as success, but the emitted bean is wrapped as failed.
            override fun onFailed(bean: LoginResult) {
                mLoginLiveData.postValue(NetResource.hideLoading() as NetResource<LoginResult>)
                mLoginLiveData.addSource(emitDataSource(bean), object : Observer<LoginResult> {
                    override fun onChanged(t: LoginResult?) {
                        mLoginLiveData.postValue(NetResource.failed(t))
                    }
                })
            }

            override fun onException(throwable: Throwable) {
                // Here the value is assigned directly, which LiveData allows only on the main
                // thread, unlike the postValue calls above. Observers then receive exception()
                // with no payload.
                mLoginLiveData.value = NetResource.hideLoading() as NetResource<LoginResult>
                throwable.printStackTrace()
                mLoginLiveData.value = NetResource.exception() as NetResource<LoginResult>
            }
        })
    }

    override fun requestThirdLogin(nickName: String, sex: String, image: String, type: String, openid: String, longitude: Double, latitude: Double) {
        // Only openid is checked. An empty one logs the reason and shows a generic login-exception
        // toast, while other empty fields pass through to the model unchanged.
        if (openid.isEmpty()) {
            LogUtil.e(BaseApplication.getInstance().getString(R.string.openid_is_empty))
            ToastUtil.showToast(BaseApplication.getInstance().getString(R.string.login_exception))
            return
        }
        // Third-party login sets every state synchronously. hideLoading is followed at once by
        // success or failed carrying the bean itself, with no mediator source.
        mThirdLoginLiveData.value = NetResource.loading() as NetResource<LoginResult>
        mModelImpl.thirdLogin(nickName, sex, image, type, openid, longitude, latitude, object : OnRequestListener<LoginResult> {
            override fun onSuccess(bean: LoginResult) {
                mThirdLoginLiveData.value = NetResource.hideLoading() as NetResource<LoginResult>
                mThirdLoginLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: LoginResult) {
                mThirdLoginLiveData.value = NetResource.hideLoading() as NetResource<LoginResult>
                mThirdLoginLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mThirdLoginLiveData.value = NetResource.hideLoading() as NetResource<LoginResult>
                throwable.printStackTrace()
                mThirdLoginLiveData.value = NetResource.exception() as NetResource<LoginResult>
            }

        })
    }

    override fun requestRegister(username: String, password: String, vcode: String, longitude: Double, latitude: Double) {
        // Validation order is phone format, vcode present, password present, then password format
        // via isPwd. For example, a valid phone with an empty vcode and an empty password shows
        // only the vcode toast.
        if (!StringUtils.isMobilePhone(username)) {
            ToastUtil.showToast(R.string.please_input_correct_phone)
            return
        }
        if (StringUtils.isEmpty(vcode)) {
            ToastUtil.showToast(R.string.vcode_is_not_empty)
            return
        }
        if (StringUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.pwd_is_not_empty)
            return
        }
        if (!StringUtils.isPwd(password)) {
            ToastUtil.showToast(R.string.reset_pwd_desc)
            return
        }
        mRegisterLiveData.postValue(NetResource.loading())
        mModelImpl.register(username, password, vcode, longitude, latitude, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mRegisterLiveData.postValue(NetResource.hideLoading())
                // As in login, the success value reaches observers only through the source added
                // here.
                mRegisterLiveData.addSource(emitDataSource(bean), object : Observer<BaseResult> {
                    override fun onChanged(t: BaseResult?) {
                        mRegisterLiveData.postValue(NetResource.success(t))
                    }
                })
            }

            override fun onFailed(bean: BaseResult) {
                mRegisterLiveData.postValue(NetResource.hideLoading())
                mRegisterLiveData.addSource(emitDataSource(bean), object : Observer<BaseResult> {
                    override fun onChanged(t: BaseResult?) {
                        mRegisterLiveData.postValue(NetResource.failed(t))
                    }
                })

            }

            // The exception path posts hideLoading and then exception, both through postValue.
            override fun onException(throwable: Throwable) {
                mRegisterLiveData.postValue(NetResource.hideLoading())
                throwable.printStackTrace()
                mRegisterLiveData.postValue(NetResource.exception())
            }

        })
    }

    /**
     * Uses the same four checks in the same order as registration, but sends no location.
     */
    override fun requestResetPwd(username: String, password: String, vcode: String) {
        if (!StringUtils.isMobilePhone(username)) {
            ToastUtil.showToast(R.string.please_input_correct_phone)
            return
        }
        if (StringUtils.isEmpty(vcode)) {
            ToastUtil.showToast(R.string.vcode_is_not_empty)
            return
        }
        if (StringUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.pwd_is_not_empty)
            return
        }
        if (!StringUtils.isPwd(password)) {
            ToastUtil.showToast(R.string.reset_pwd_desc)
            return
        }
        // Reset assigns value directly throughout and never adds a source, even though the field
        // is a MediatorLiveData.
        mResetPwdLiveData.value = NetResource.loading()
        mModelImpl.resetPwd(username, password, vcode, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mResetPwdLiveData.value = NetResource.hideLoading()
                mResetPwdLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mResetPwdLiveData.value = NetResource.hideLoading()
                mResetPwdLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mResetPwdLiveData.value = NetResource.hideLoading()
                throwable.printStackTrace()
                mResetPwdLiveData.value = NetResource.exception()
            }
        })
    }

    override fun requestGetVCode(username: String, type: String) {
        // Only the phone number is validated; type is passed to the model as given.
        if (!StringUtils.isMobilePhone(username)) {
            ToastUtil.showToast(BaseApplication.getInstance().getString(R.string.please_input_correct_phone))
            return
        }
        // No loading or hideLoading state is emitted here, so observers see only the final
        // success, failed or exception. The exception path posts exception() without printing the
        // throwable.
        mModelImpl.getVCode(username, type, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mGetVCodeLiveData.postValue(NetResource.success(bean))
            }

            override fun onFailed(bean: BaseResult) {
                mGetVCodeLiveData.postValue(NetResource.failed(bean))
            }

            override fun onException(throwable: Throwable) {
                mGetVCodeLiveData.postValue(NetResource.exception())
            }

        })
    }

    override fun requestUploadJPushId(jpushId: String) {
        // There is no input check, so any jpushId, including an empty string, is sent. Results are
        // assigned directly, with no loading state.
        mModelImpl.uploadJPushId(jpushId, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mUploadJPushIdLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mUploadJPushIdLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                throwable.printStackTrace()
                mUploadJPushIdLiveData.value = NetResource.exception()
            }

        })
    }

    /**
     * The getters return the mutable fields themselves, so callers can also post to them.
     * loginLiveData and thirdLoginLiveData carry LoginResult; the others carry BaseResult.
     */
    val loginLiveData: MediatorLiveData<NetResource<LoginResult>> get() {
        return mLoginLiveData
    }

    val thirdLoginLiveData: MutableLiveData<NetResource<LoginResult>> get() {
        return mThirdLoginLiveData
    }

    val registerLiveData: MediatorLiveData<NetResource<BaseResult>> get() {
        return mRegisterLiveData
    }

    val resetLiveData: MediatorLiveData<NetResource<BaseResult>> get() {
        return mResetPwdLiveData
    }

    val getVCodeLiveData: MutableLiveData<NetResource<BaseResult>> get() {
        return mGetVCodeLiveData
    }

    val uploadJPushIdLiveData: MutableLiveData<NetResource<BaseResult>> get() {
        return mUploadJPushIdLiveData
    }

    /**
     * Writes nothing, matching the parcel constructor, which reads nothing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    /**
     * 0 means the parcelled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework calls createFromParcel, which delegates to the parcel constructor,
     * so each unparcelled object is a new, empty view model.
     */
    companion object CREATOR : Parcelable.Creator<AccountViewModelImpl> {
        override fun createFromParcel(parcel: Parcel): AccountViewModelImpl {
            return AccountViewModelImpl(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<AccountViewModelImpl?> {
            return arrayOfNulls(size)
        }
    }


}
