/*
 * Drives the registration screen: the user enters a phone number, password and verification code,
 * and the view model sends the code request and the register request. createViewModel builds the
 * view model once and attaches two lifecycle-bound observers to its LiveData. The code observer
 * locks the get-code button and starts a one-second countdown, whose Disposable is kept in
 * mResendDisposable so onComplete or onDestroyView can stop it. The register observer shows and
 * closes the loading dialog, toasts results and pops the back stack on success. onViewClick routes
 * each click by view id.
 */
package com.bradavan.account.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.bradavan.account.R
import com.bradavan.account.R2
import com.bradavan.account.constant.VCodeTypeConst
import com.bradavan.account.repository.viewmodel.impl.AccountViewModelImpl
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.util.LocationUtil
import com.bradavan.lib_common.util.ToastUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class RegisterFragment : BaseTitlebarFragment<AccountViewModelImpl>() {

    @BindView(R2.id.tv_title)
    lateinit var mTvTitle: TextView

    private lateinit var mGetVCodeObserver: Observer<NetResource<BaseResult>>
    private lateinit var mRegisterObserver: Observer<NetResource<BaseResult>>

    /**
     * Subscription of the running resend countdown, set in onSubscribe and disposed either when
     * the countdown ends or when the view is destroyed.
     */
    var mResendDisposable : Disposable? = null

    companion object {
        fun newInstance() : RegisterFragment {
            return RegisterFragment()
        }

        /**
         * The ticker emits 0 up to RESEND_TIME, so the button counts down from 60 to 0 before it
         * is re-enabled.
         */
        const val RESEND_TIME = 60L // 重发时间秒
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_register
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.d("onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.register)
        // Relabels the shared next button so it reads as the register action.
        this.view!!.findViewById<Button>(R.id.btn_next).setText(R.string.register)
    }

    override fun createViewModel(): AccountViewModelImpl? {
        // Returning the existing view model keeps the observers from being created and registered
        // a second time.
        if (mViewModel!=null) {
            return mViewModel
        }

        // ViewModelProviders.of(this) scopes the view model to this fragment.
        val accountViewModel = ViewModelProviders.of(this).get(AccountViewModelImpl::class.java)

        mGetVCodeObserver = object : Observer<NetResource<BaseResult>> {
            override fun onChanged(t: NetResource<BaseResult>?) {
                val result = t?.data
                val status = t?.status
                if (status==NetStateConst.SUCCESS) {
                    ToastUtil.showToast(result?.errmsg)

                    // Disabling the button and switching to the disabled background blocks repeat
                    // requests until the countdown finishes.
                    view!!.findViewById<Button>(R.id.btn_get_vcode).setBackgroundResource(R.drawable.bg_button_disable)
                    view!!.findViewById<Button>(R.id.btn_get_vcode).isEnabled = false

                    // Count down once per second until the code may be requested again
                    Observable.interval(0L, 1L, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : io.reactivex.Observer<Long> {
                                // With zero initial delay the first tick has t = 0 and shows 60;
                                // at t = 45 the label shows 15; at t = 60 it shows 0.
                                override fun onNext(t: Long) {
                                    view!!.findViewById<Button>(R.id.btn_get_vcode).setText(String.format(getString(R.string.resend_SMS), (RESEND_TIME-t).toString()))
                                    // Observable.interval never completes by itself, so the last
                                    // tick calls onComplete directly, and the dispose there stops
                                    // further ticks.
                                    if (t == RESEND_TIME) {
                                        onComplete()
                                    }
                                }

                                override fun onComplete() {
                                    view!!.findViewById<Button>(R.id.btn_get_vcode).setBackgroundResource(R.drawable.bg_button_def)
                                    view!!.findViewById<Button>(R.id.btn_get_vcode).setText(R.string.get_vcode)
                                    view!!.findViewById<Button>(R.id.btn_get_vcode).isEnabled = true
                                    // Disposing here cancels the interval, since reaching
                                    // onComplete by hand does not end the subscription.
                                    mResendDisposable?.dispose()
                                }

                                override fun onSubscribe(d: Disposable) {
                                    mResendDisposable = d
                                }

                                override fun onError(e: Throwable) {
                                    e.printStackTrace()
                                }
                            })

                } else if (status == NetStateConst.FAILED) {
                    ToastUtil.showToast(result?.errmsg)
                } else if (status == NetStateConst.EXCEPTION) {
                    ToastUtil.showToast(R.string.getvcode_exception)
                }
            }
        }
        // Binding to the fragment's lifecycle means results are delivered only while the fragment
        // is started and stop after it is destroyed.
        accountViewModel.getVCodeLiveData.observe(this, mGetVCodeObserver)

        mRegisterObserver = object : Observer<NetResource<BaseResult>> {
            override fun onChanged(t: NetResource<BaseResult>?) {
                val result = t?.data
                val status = t?.status
                // LOADING and HIDELOADING frame the request, so the dialog opened here is closed
                // by the HIDELOADING state.
                if (status==NetStateConst.LOADING) {
                    mActivity.showLoadingDialog(R.string.loading_text, true, false)
                } else if (status == NetStateConst.HIDELOADING) {
                    mActivity.closeLoadingDialog()
                } else if (status==NetStateConst.SUCCESS) {
                    ToastUtil.showToast(result?.errmsg)
                    // After a successful registration the fragment is removed and the previous
                    // screen on the back stack is shown again.
                    activity?.supportFragmentManager?.popBackStack()
                } else if (status == NetStateConst.FAILED) {
                    ToastUtil.showToast(result?.errmsg)
                } else if (status == NetStateConst.EXCEPTION) {
                    ToastUtil.showToast(R.string.register_exception)
                }
            }
        }
        accountViewModel.registerLiveData.observe(this, mRegisterObserver)

        return accountViewModel
    }

    override fun onPause() {
        super.onPause()
        LogUtil.d("onPause")
    }

    override fun onDestroyView() {
        LogUtil.d("onDestroyView")
        super.onDestroyView()
        // Stops the countdown so that later ticks cannot run view!! once the view is null, which
        // would throw.
        if (mResendDisposable!=null&& !mResendDisposable!!.isDisposed) {
            mResendDisposable?.dispose()
        }
    }

    @OnClick(R2.id.iv_back, R2.id.btn_get_vcode, R2.id.btn_next)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.btn_get_vcode -> {
                mViewModel?.run {
                    // The phone text is sent with the register verification-code type so the
                    // server knows which flow requested the code.
                    requestGetVCode(view!!.findViewById<EditText>(R.id.etv_phone).text.toString(), VCodeTypeConst.TYPE_REGISTER)
                }
            }
            R.id.btn_next -> {
                // The first two entries of the array from getLocation become the last two
                // arguments of requestRegister.
                val xy = LocationUtil.getLocation(mActivity)
                mViewModel?.run {
                    // Phone, password and code are trimmed so stray whitespace in the fields is
                    // not sent.
                    requestRegister(view!!.findViewById<EditText>(R.id.etv_phone).text.toString().trim(), view!!.findViewById<EditText>(R.id.etv_password).text.toString().trim(),
                            view!!.findViewById<EditText>(R.id.etv_verification_code).text.toString().trim(),
                            xy[0],xy[1])
                }
            }
        }
    }
}
