/*
 * Binds message items to rows with a type-based icon, title, content, formatted time and a delete
 * button. Only rows of type "2" make the whole item a click target. clearData empties the list and
 * redraws.
 */
package com.bradavan.business.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradavan.beautyinstrument.util.TimeUtil
import com.bradavan.business.R
import com.bradavan.business.result.MsgResult

/**
 * Message Adapter
 */
class MessageAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<MsgResult.DataBean.ListBean, BaseViewHolder>(layoutResId) {
    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder?, item: MsgResult.DataBean.ListBean?) {
        if (helper != null && item != null) {
            // For types other than "1", "2" or "3", or a null message, the icon is left as it was,
            // so a recycled row keeps the previous row's background.
            when (item.message?.type) {
                "1" -> helper.getView<ImageView>(R.id.iv_msg).setBackgroundResource(R.mipmap.ic_new_activity)
                "2" -> {
                    helper.getView<ImageView>(R.id.iv_msg).setBackgroundResource(R.mipmap.ic_newmission_message)
                    helper.addOnClickListener(R.id.cstl_item)
                }
                "3" -> helper.getView<ImageView>(R.id.iv_msg).setBackgroundResource(R.mipmap.ic_nopower)
            }
            helper.setText(R.id.tv_msg_title, item.message?.title)
            helper.setText(R.id.tv_msg_detail, item.message?.content)
            // ctime is seconds held as a string; "120" becomes 120000 ms before formatting. A null
            // ctime throws at the !!.
            helper.setText(R.id.tv_msg_time, TimeUtil.formatDate(item.ctime!!.toLong() * 1000))

            helper.addOnClickListener(R.id.tv_delete)
        }
    }
}
