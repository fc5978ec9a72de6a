/*
 * Pages a fixed list of music fragments with a tab title for each page. Titles and fragments are
 * paired by index, and the fragment list sets the page count.
 */
package com.bradavan.business.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * device music type adapter
 */
class DeviceMusicTypeAdapter(fragmentManager: FragmentManager, private val mMusicTitles: Array<String>, private val mMusicFragments: List<Fragment>)
    : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return mMusicFragments[position]
    }


    override fun getPageTitle(position: Int): CharSequence? {
        // The titles array needs at least as many entries as there are fragments.
        return mMusicTitles[position]
    }

    override fun getCount(): Int {
        return mMusicFragments.size
    }
}
