/*
 * A static contact page that sets up an immersive status bar for its title bar, shows the
 * connect_us title and goes back when the back arrow is tapped. It loads no data, so it has no
 * view model.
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
 * 联系我们的页面
 */
class ConnectUsFragment : BaseTitlebarFragment<BaseViewModel>() {

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView

    companion object {
        fun newInstance(): ConnectUsFragment {
            return ConnectUsFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_connect_us
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        //初始化沉浸式状态栏
        initImmersionBar(R.id.titlebar, false, view)
        mTvTitle.setText(R.string.connect_us)
    }

    /**
     * Returns no view model, as the page requests nothing.
     */
    override fun createViewModel(): BaseViewModel? {
        return null
    }

    @OnClick(R.id.iv_back)
    fun onViewClick(v: View) {
        val id = v.id
        when (id) {
            R.id.iv_back -> {
                // Pops the host activity's fragment back stack to return to the previous page.
                activity?.supportFragmentManager?.popBackStack()
            }
            else -> {
            }
        }
    }
}
