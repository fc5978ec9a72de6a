/*
 * Serves a fixed list of mode fragments to a ViewPager through a state-saving pager adapter; the
 * page order and count are those of the list passed in.
 */
package com.bradavan.business.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * device mode adapter
 */
class DeviceModeAdapter(fragmentManager: FragmentManager, private val mModeFragments: List<Fragment>) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {

        // The position must be below the list size.
        return mModeFragments[position]
    }



    override fun getCount(): Int {
        return mModeFragments.size
    }
}
