/*
 * Shows the step where a user enters a new password after code verification, either to register or
 * to reset a password. newInstance stores the user name, code and type in the arguments.
 * createViewModel reads the type and subscribes to the matching LiveData of the activity-scoped
 * AccountViewModelImpl. initView reads the name and code and fills in the header text. Status
 * updates from that LiveData show or close the loading dialog, show toasts, and on success unwind
 * the back stack.
 */
package com.bradavan.account.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.bradavan.account.R
import com.bradavan.account.constant.KeyConst
import com.bradavan.account.constant.VCodeTypeConst
import com.bradavan.account.repository.viewmodel.impl.AccountViewModelImpl
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.util.LocationUtil
import com.bradavan.lib_common.util.StringUtils
import com.bradavan.lib_common.util.ToastUtil

class NewPwdFragment : BaseTitlebarFragment<AccountViewModelImpl>() {
    companion object {
        /**
         * The bundle keys must match the ones read in initView and createViewModel. The type
         * should be a VCodeTypeConst value; any other value registers no observer.
         */
        fun newInstance(userName: String, vcode: String, type: String): NewPwdFragment {
            val result = NewPwdFragment()
            val bundle = Bundle()
            bundle.putString(KeyConst.KEY_USERNAME, userName)
            bundle.putString(KeyConst.KEY_VCODE, vcode)
            bundle.putString(KeyConst.KEY_VCODETYPE, type)
            result.arguments = bundle
            return result
        }
    }

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView

    /**
     * Being lateinit, reading it before initView assigns it throws.
     */
    private lateinit var mUserName: String
    private var mVCode: String? = null
    /**
     * Only createViewModel assigns this, so onViewClick relies on that having run. With an empty
     * string, no when branch matches.
     */
    private var mType: String = ""//VCodeTypeConst


    override fun getLayoutResId(): Int {
        return R.layout.fragment_new_pwd
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // A missing or empty argument becomes "", so String.format below never receives null.
        mUserName = if (StringUtils.isEmpty(arguments?.getString(KeyConst.KEY_USERNAME))) "" else arguments?.getString(KeyConst.KEY_USERNAME).toString()
        mVCode = if (StringUtils.isEmpty(arguments?.getString(KeyConst.KEY_VCODE))) "" else arguments?.getString(KeyConst.KEY_VCODE).toString()
        mTvTitle.setText(R.string.input_new_pwd)
        // Fills the placeholder in pwd_phone_desc with mUserName.
        getView()!!.findViewById<TextView>(R.id.tv_pwd_phone_desc).text = String.format(getString(R.string.pwd_phone_desc), mUserName)
    }

    override fun createViewModel(): AccountViewModelImpl? {
        mType = if (StringUtils.isEmpty(arguments?.getString(KeyConst.KEY_VCODETYPE))) "" else arguments?.getString(KeyConst.KEY_VCODETYPE).toString()
        // Scoping to the activity lets fragments in the same activity share this instance and its
        // LiveData. Each observer is bound to this fragment's lifecycle.
        val viewModel: AccountViewModelImpl = ViewModelProviders.of(activity!!).get(AccountViewModelImpl::class.java)
        when (mType) {
            VCodeTypeConst.TYPE_REGISTER -> {
                // Registration results arrive as NetResource statuses. Null resources and unknown
                // statuses are ignored.
                viewModel.registerLiveData.observe(this, Observer<NetResource<BaseResult>> { it ->
                    when (it?.getStatus()) {
                        NetStateConst.LOADING -> {
                            mActivity.showLoadingDialog(R.string.loading_text, true, false)
                        }

                        NetStateConst.HIDELOADING -> {
                            mActivity.closeLoadingDialog()
                        }

                        NetStateConst.SUCCESS -> {
                            //注册成功
                            ToastUtil.showToast(it?.getData()?.getErrmsg())
                            // Each popBackStack call removes one entry, so two calls leave both
                            // this screen and the entry beneath it.
                            activity?.supportFragmentManager?.popBackStack()
                            activity?.supportFragmentManager?.popBackStack()
                        }

                        NetStateConst.FAILED -> {
                            ToastUtil.showToast(it?.getData()?.getErrmsg())
                        }
                        NetStateConst.EXCEPTION -> {
                            // An exception carries no server message, so a fixed string resource
                            // is shown instead.
                            ToastUtil.showToast(R.string.register_exception)
                        }
                    }
                })
            }
            VCodeTypeConst.TYPE_RESETPWD -> {
                // Same status handling as registration, but on the reset LiveData and with the
                // reset exception message.
                viewModel.resetLiveData.observe(this, Observer<NetResource<BaseResult>> {
                    when (it?.getStatus()) {
                        NetStateConst.LOADING -> {
                            mActivity.showLoadingDialog(R.string.loading_text, true, false)
                        }

                        NetStateConst.HIDELOADING -> {
                            mActivity.closeLoadingDialog()
                        }

                        NetStateConst.SUCCESS -> {
                            ToastUtil.showToast(it?.getData()?.getErrmsg())
                            activity?.supportFragmentManager?.popBackStack()
                            activity?.supportFragmentManager?.popBackStack()
                        }

                        NetStateConst.FAILED -> {
                            ToastUtil.showToast(it?.getData()?.getErrmsg())
                        }
                        NetStateConst.EXCEPTION -> {
                            ToastUtil.showToast(R.string.resetpwd_exception)
                        }
                    }
                })
            }
        }
        return viewModel
    }

    /**
     * Butter Knife sends clicks from both views here, so the handler branches on the view id.
     */
    @OnClick(R.id.iv_back, R.id.btn_submit)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.btn_submit -> {
                when (mType) {
                    VCodeTypeConst.TYPE_REGISTER -> {
                        // In registration mode, submit only requests the location through
                        // LocationUtil with the host activity.
                        LocationUtil.getLocation(mActivity)
                    }
                    VCodeTypeConst.TYPE_RESETPWD -> {
                    }
                }
            }
        }
    }


}
