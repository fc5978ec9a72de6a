/*
 * Displays the user guide, a static screen laid out in fragment_user_guide. initView applies the
 * immersion bar to the title bar and sets its title, with no view model behind it. The back button
 * pops the host activity's fragment back stack.
 */
package com.bradavan.business.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.bradavan.business.R
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.base.BaseViewModel

/**
 * 用户使用指南
 */
class UserGuideFragment : BaseTitlebarFragment<BaseViewModel>() {

    /**
     * Declared lateinit, so reading it before ButterKnife has bound the view throws.
     */
    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView

    override fun getLayoutResId(): Int {
        return R.layout.fragment_user_guide
    }

    override fun createViewModel(): BaseViewModel? {
        return null
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initImmersionBar(R.id.titlebar, false, view)
        mTvTitle.setText(R.string.user_guide)
    }

    @OnClick(R.id.iv_back)
    fun onViewClick(v:View){
        when(v.id){
            R.id.iv_back -> {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    companion object{
        fun newInstance(): UserGuideFragment {
            return UserGuideFragment()
        }
    }
}
