/*
 * Binds points-history entries to rows of description, time and signed points text, colouring the
 * points by their sign. clearData empties the list and redraws.
 */
package com.bradavan.business.adapter

import android.graphics.Color
import android.support.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradavan.business.R
import com.bradavan.business.result.IntegralResult

/**
 * 积分Adapter
 */
class IntegralAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<IntegralResult.DataBean.ListBean, BaseViewHolder>(layoutResId) {
    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }


    override fun convert(helper: BaseViewHolder?, item: IntegralResult.DataBean.ListBean?) {
        if (helper != null && item != null) {
            helper.setText(R.id.tv_integral_title, item.from_descr)
            helper.setText(R.id.tv_integral_time, item.ctime)
            helper.setText(R.id.tv_integral_number, item.points)
            val points = item.points
            // The sign is judged from the text: a "-" anywhere, as in "-20", picks the second
            // colour, while "5" or "+5" picks the first. A null points value also gets the second
            // colour.
            if (points != null && !points.contains("-")) {
                helper.setTextColor(R.id.tv_integral_number, Color.parseColor("#acff7f"))
            } else {
                helper.setTextColor(R.id.tv_integral_number, Color.parseColor("#ff7f7f"))
            }
        }
    }
}
