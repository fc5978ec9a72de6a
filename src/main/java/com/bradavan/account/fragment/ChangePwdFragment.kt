/*
 * Shows a change-password form, sends the original, new and confirm entries to
 * PersonalCenterViewModelImpl, and reacts to the result stream. The view model arrives through the
 * arguments bundle as set up in newInstance. createViewModel uses that instance only for its
 * class: it fetches the lifecycle-scoped instance from ViewModelProviders and subscribes to its
 * change-password LiveData before returning it. Status updates drive a loading dialog and toasts.
 * On success the form is swapped for a success panel, whose confirm button, like the back arrow,
 * pops the back stack.
 */
package com.bradavan.account.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.bradavan.account.R
import com.bradavan.account.constant.KeyConst
import com.bradavan.account.repository.viewmodel.impl.PersonalCenterViewModelImpl
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.util.ToastUtil

class ChangePwdFragment : BaseTitlebarFragment<PersonalCenterViewModelImpl>() {
    @BindView(R.id.tv_right)
    lateinit var mTvRight: TextView

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView

    companion object {
        fun newInstance(viewModel: PersonalCenterViewModelImpl): ChangePwdFragment {
            val fragment = ChangePwdFragment()
            val bundle = Bundle()
            bundle.putParcelable(KeyConst.KEY_VIEWMODEL, viewModel)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_change_pwd
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.change_pwd)
        mTvRight.setText(R.string.sure)
    }

    override fun createViewModel(): PersonalCenterViewModelImpl? {
        val bundle = arguments
        // Declared with var because the parcelled instance is replaced below; it stays null when
        // the arguments or the key are missing, and then no observer is registered.
        var viewModel = bundle?.getParcelable<PersonalCenterViewModelImpl>(KeyConst.KEY_VIEWMODEL)
        viewModel?.let {
            // Swap the passed instance for the lifecycle-scoped one of the same class
            viewModel = ViewModelProviders.of(this).get(it::class.java)
            // The observer is attached to the provider instance, the one returned below, with this
            // fragment as lifecycle owner.
            viewModel?.getChangePwdLiveData()?.observe(this,
                    Observer { t ->
                        when (t?.status) {
                            // LOADING and HIDELOADING open and close the activity's loading dialog
                            // around the request.
                            NetStateConst.LOADING -> {
                                mActivity.showLoadingDialog(R.string.uploading_data, true, false)
                            }
                            NetStateConst.HIDELOADING -> {
                                mActivity.closeLoadingDialog()
                            }
                            // On SUCCESS the server message is toasted, the submit button is
                            // hidden and the form panel gives way to the success panel, so the
                            // form cannot be submitted again from this screen.
                            NetStateConst.SUCCESS -> {
                                ToastUtil.showToast(t?.data?.errmsg)
                                mTvRight.visibility = View.GONE
                                view!!.findViewById<LinearLayout>(R.id.ll_change_pwd).visibility = View.GONE
                                view!!.findViewById<LinearLayout>(R.id.ll_change_pwd_success).visibility = View.VISIBLE
                            }
                            // FAILED shows the message carried in the response data.
                            NetStateConst.FAILED -> {
                                ToastUtil.showToast(t?.data?.errmsg)
                            }
                            // EXCEPTION falls back to a fixed string resource; a null update or
                            // any other status matches no branch and is ignored.
                            NetStateConst.EXCEPTION -> {
                                ToastUtil.showToast(R.string.change_pwd_exception)
                            }
                        }
                    })
        }
        return viewModel
    }

    @OnClick(R.id.iv_back, R.id.tv_right, R.id.btn_comfirm)
    fun onViewClick(v: View) {
        when (v.id) {
            // btn_comfirm lives on the success panel, so after a successful change it leaves the
            // screen just as the back arrow does.
            R.id.iv_back, R.id.btn_comfirm -> {
                val activity = activity
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.tv_right -> {
                // Skipped when no view model was obtained.
                mViewModel?.let {
                    val originPwd = view!!.findViewById<EditText>(R.id.etv_origin_pwd).text.toString()
                    val newPwd = view!!.findViewById<EditText>(R.id.etv_new_pwd).text.toString()
                    val confirmPwd = view!!.findViewById<EditText>(R.id.etv_confirm_pwd).text.toString()
                    // No validation happens here; the three raw strings, possibly empty, go to
                    // requestChangePwd unchanged.
                    it.requestChangePwd(originPwd, newPwd, confirmPwd)
                }
            }

        }
    }
}
