/*
 * Screen for resetting a forgotten password with a phone number, an SMS verification code and a
 * new password. createViewModel builds the view model once and attaches two LiveData observers:
 * VCodeObserver handles code requests and starts the countdown, and an inline observer handles the
 * reset result. Button clicks go through onViewClick to the view model's request methods, and
 * results come back through those observers. mResendDisposable is shared with CountdownObserver
 * and is disposed in onDestroyView so the timer stops touching the button.
 */
package com.bradavan.account.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.bradavan.account.R
import com.bradavan.account.R2
import com.bradavan.account.constant.VCodeTypeConst
import com.bradavan.account.repository.viewmodel.impl.AccountViewModelImpl
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.util.ToastUtil

import io.reactivex.disposables.Disposable

/**
 * 忘记密码
 */
class ForgetPwdFragment : BaseTitlebarFragment<AccountViewModelImpl>() {

    /**
     * Bound by ButterKnife, which uses R2 ids because this is a library module.
     */
    @BindView(R2.id.tv_title)
    lateinit var mTvTitle: TextView

    private lateinit var mGetVCodeObserver: Observer<NetResource<BaseResult>>

    private lateinit var mResetPwdObserver: Observer<NetResource<BaseResult>>

    /**
     * Set by CountdownObserver.onSubscribe; it holds the running countdown's subscription, or null
     * before any countdown starts.
     */
    var mResendDisposable: Disposable? = null

    companion object {
        fun newInstance(): ForgetPwdFragment {
            return ForgetPwdFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_forget_pwd
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The shared layout's btn_next button is relabeled for the reset action.
        mTvTitle.setText(R.string.forget_pwd)
        (getView()!!.findViewById(R.id.btn_next) as Button).setText(R.string.reset_pwd)
    }

    override fun createViewModel(): AccountViewModelImpl? {
        // Returning the existing instance keeps the observers below from being registered a second
        // time.
        if (getMViewModel() != null) {
            return getMViewModel()
        } else {
            // Scoped to this fragment, so the same view model survives configuration changes.
            val viewModel = ViewModelProviders.of(this).get(AccountViewModelImpl::class.java)

            // Observing with this fragment as lifecycle owner means results arrive only while the
            // fragment is active.
            mGetVCodeObserver = VCodeObserver(this)
            viewModel.getVCodeLiveData.observe(this, mGetVCodeObserver)

            mResetPwdObserver = object : Observer<NetResource<BaseResult>> {
                override fun onChanged(t: NetResource<BaseResult>?) {
                    // A null resource or any other status matches no branch and does nothing.
                    when (t?.status) {
                        NetStateConst.LOADING -> {
                            getMActivity().showLoadingDialog(R.string.loading_text, true, false)
                        }
                        NetStateConst.HIDELOADING -> {
                            getMActivity().closeLoadingDialog()
                        }
                        NetStateConst.SUCCESS -> {
                            ToastUtil.showToast(t?.data?.errmsg)
                            // A successful reset leaves this screen and returns to the previous
                            // one.
                            activity?.supportFragmentManager?.popBackStack()
                        }
                        NetStateConst.FAILED -> {
                            ToastUtil.showToast(t?.data?.errmsg)
                        }
                        NetStateConst.EXCEPTION -> {
                            ToastUtil.showToast(R.string.resetpwd_exception)
                        }
                    }
                }
            }
            viewModel.resetLiveData.observe(this, mResetPwdObserver)

            return viewModel
        }
    }

    @OnClick(R2.id.iv_back, R2.id.btn_get_vcode, R2.id.btn_next)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.btn_get_vcode -> {
                // If the view model is not yet created, the click is ignored.
                var viewModel = getMViewModel()
                if (viewModel != null) {
                    val phone = view!!.findViewById(R.id.etv_phone) as EditText
                    // TYPE_RESETPWD marks this as a code request for the password-reset flow.
                    viewModel.requestGetVCode(phone.text.toString(), VCodeTypeConst.TYPE_RESETPWD)
                }
            }
            R.id.btn_next -> {
                var viewModel = getMViewModel()
                if (viewModel != null) {
                    val phone = view!!.findViewById(R.id.etv_phone) as EditText
                    // All three inputs are trimmed before they are sent.
                    var phoneStr = phone.text.toString().trim()
                    val password = view!!.findViewById(R.id.etv_password) as EditText
                    val passwordStr = password.text.toString().trim()
                    val vcode = view!!.findViewById(R.id.etv_verification_code) as EditText
                    val vcodeStr = vcode.text.toString().trim()

                    viewModel.requestResetPwd(phoneStr, passwordStr, vcodeStr)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a running countdown so its ticks do not reach the button after the view is gone.
        if (mResendDisposable != null && !mResendDisposable!!.isDisposed) {
            mResendDisposable?.dispose()
        }
    }
}
