/*
 * Lists music names, each with a one-based sequence number.
 */
package com.bradavan.business.adapter

import android.support.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradavan.business.R

class MusicAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        if (helper != null && item != null) {
            // The number comes from indexOf, so duplicate names all show the first match's number;
            // two "A" entries both show 1.
            helper.setText(R.id.tv_sort, (mData.indexOf(item) + 1).toString())
            helper.setText(R.id.tv_music_name, item)
        }
    }
}
