/*
 * Pages a replaceable list of device data fragments. setData swaps in a whole new list and
 * notifies the pager. Because getItemPosition answers POSITION_NONE, the pager drops every
 * existing page and rebuilds from getItem, so a new list of the same length still refreshes.
 */
package com.bradavan.business.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import com.bradavan.business.fragment.DeviceDataFragment

/**
 * device data ViewPage Adapter
 */
class DevicePagerAdapter(private val mFragmentManager: FragmentManager) : FragmentStatePagerAdapter(mFragmentManager) {
    private var mDeviceDataFragmentList: MutableList<DeviceDataFragment> = mutableListOf()

    fun setData(deviceDataFragmentList: MutableList<DeviceDataFragment>) {
        // The caller's list is held by reference; later changes to it show only after another
        // notify.
        mDeviceDataFragmentList = deviceDataFragmentList
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return super.getPageTitle(position)
    }

    override fun getItem(position: Int): Fragment {
        return mDeviceDataFragmentList[position]
    }

    override fun getCount(): Int {
        return mDeviceDataFragmentList.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
