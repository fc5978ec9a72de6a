/*
 * Displays the question-and-answer screen, whose content comes entirely from the fragment_question
 * layout. initView only applies the immersion bar to the title bar and sets the title text. No
 * view model is created, and tapping back pops the host activity's fragment back stack.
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
 * 疑问解答
 */
class QuestionFragment : BaseTitlebarFragment<BaseViewModel>() {

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView

    override fun getLayoutResId(): Int {
        return R.layout.fragment_question
    }

    /**
     * Returning null leaves this screen without a view model.
     */
    override fun createViewModel(): BaseViewModel? {
        return null
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initImmersionBar(R.id.titlebar, false, view)
        mTvTitle.setText(R.string.question)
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
        fun newInstance(): QuestionFragment {
            return QuestionFragment()
        }
    }
}
