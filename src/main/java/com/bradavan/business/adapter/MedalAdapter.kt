/*
 * Shows each medal with its name and either its active or inactive icon, chosen by whether is_get
 * equals the string "1". The whole cell is a click target.
 */
package com.bradavan.business.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradavan.beautyinstrument.util.GlideUtil
import com.bradavan.business.R
import com.bradavan.business.result.AchievementResult

/**
 *勋章
 */
class MedalAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<AchievementResult.DataBean.MedalBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: AchievementResult.DataBean.MedalBean?) {
        if (helper != null && item != null) {
            // Any other is_get value, including null or "0", uses the inactive icon.
            if (item.is_get == "1") {
                val iconActive = item.icon_active
                // A null icon URL is passed to GlideUtil as an empty string.
                GlideUtil.displayImage(mContext, iconActive ?: "", helper.getView<ImageView>(R.id.iv_medal))
            } else {
                val iconInactive = item.icon_inactive
                GlideUtil.displayImage(mContext, iconInactive ?: "", helper.getView<ImageView>(R.id.iv_medal))
            }
            helper.setText(R.id.tv_medal, item.medal_name)

            helper.addOnClickListener(R.id.cl_medal)
        }
    }
}
