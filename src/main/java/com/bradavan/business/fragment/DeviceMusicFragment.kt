/*
 * Shows the fragment_device_music layout with no arguments and no view model; its one click
 * handler, on tv_play_music, reads the clicked view's id and does nothing else with it.
 */
package com.bradavan.business.fragment

import android.os.Bundle
import android.view.View

import butterknife.OnClick

import com.bradavan.business.R
import com.bradavan.lib_common.base.BaseFragment
import com.bradavan.lib_common.base.BaseViewModel

class DeviceMusicFragment : BaseFragment<BaseViewModel>() {

    companion object {
        fun newInstance(): DeviceMusicFragment {
            return DeviceMusicFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_device_music
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {


    }

    @OnClick(R.id.tv_play_music)
    fun onViewClick(v: View) {
        v.id
    }

    override fun createViewModel(): BaseViewModel? {
        return null
    }

}
