/*
 * Shows a nickname-editing screen under a title bar and submits the entered nickname through
 * PersonalCenterViewModelImpl. newInstance puts the view model into the arguments bundle as a
 * Parcelable, and createViewModel reads it back, so a fragment built without newInstance gets a
 * null view model. initView only sets the title and right-hand button text. The right-hand button
 * builds a UserInfoBean marked as a nickname edit, and the back arrow pops the activity's fragment
 * back stack.
 */
package com.bradavan.account.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.bradavan.account.R
import com.bradavan.account.bean.UserInfoBean
import com.bradavan.account.constant.EditUserInfoTypeConst
import com.bradavan.account.constant.KeyConst
import com.bradavan.account.repository.viewmodel.impl.PersonalCenterViewModelImpl
import com.bradavan.lib_common.base.BaseTitlebarFragment

class ChangeNickNameFragment : BaseTitlebarFragment<PersonalCenterViewModelImpl>() {
    @BindView(R.id.tv_right)
    lateinit var mTvRight: TextView

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView

    companion object {
        fun newInstance(viewModel: PersonalCenterViewModelImpl): ChangeNickNameFragment {
            val fragment = ChangeNickNameFragment()
            val bundle = Bundle()
            // The view model must be Parcelable to travel in the bundle; createViewModel reads it
            // back under the same key.
            bundle.putParcelable(KeyConst.KEY_VIEWMODEL, viewModel)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_change_nickname
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.change_nickname)
        mTvRight.setText(R.string.submit)
    }

    override fun createViewModel(): PersonalCenterViewModelImpl? {
        val bundle = arguments
        // Null when there are no arguments; the submit click then sends nothing because of the
        // safe call on mViewModel.
        return bundle?.getParcelable(KeyConst.KEY_VIEWMODEL)
    }

    @OnClick(R.id.iv_back, R.id.tv_right)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                val activity = activity
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.tv_right -> {
                val bean = UserInfoBean()
                // The text is sent exactly as typed, with no trimming or empty check here.
                bean.nickname = view!!.findViewById<EditText>(R.id.etv_nickname).text.toString()
                // TYPE_NICKNAME ("1") marks this bean as a nickname edit for requestEditUserInfo.
                bean.type = EditUserInfoTypeConst.TYPE_NICKNAME
                mViewModel?.requestEditUserInfo(bean)
            }
        }
    }
}
