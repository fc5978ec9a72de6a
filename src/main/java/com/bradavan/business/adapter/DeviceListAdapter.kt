/*
 * Binds device records to rows showing the device name and an online or offline status, plus three
 * click targets. The status comes from BleManager's shared deviceStateMap, keyed by MAC, and is
 * only read while Bluetooth is open. clearData empties the backing list in place and redraws.
 */
package com.bradavan.business.adapter

import android.support.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradavan.business.R
import com.bradavan.business.manager.BleManager
import com.bradavan.business.result.DeviceListResult

/**
 * device list
 */
class DeviceListAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<DeviceListResult.DataBean, BaseViewHolder>(layoutResId) {
    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder?, item: DeviceListResult.DataBean?) {
        if (helper != null && item != null) {
            helper.setText(R.id.tv_device_name, item.device_name)

            //在线离线显示
            if (BleManager.instance.checkBleOpen()) {
                // A MAC that is missing from the map gives null, which is handled the same as
                // false and shows offline.
                val state = BleManager.instance.deviceStateMap[item.mac]
                if (state != null && state) {
                    helper.setText(R.id.tv_device_status, mContext.getString(R.string.online))
                    helper.setTextColor(R.id.tv_device_status, mContext.resources.getColor(R.color.yellow_text))
                } else {
                    helper.setText(R.id.tv_device_status, mContext.getString(R.string.offline))
                    helper.setTextColor(R.id.tv_device_status, mContext.resources.getColor(R.color.delete_color))
                }
            } else {
                // With Bluetooth off no device can be reached, so every row shows offline.
                helper.setText(R.id.tv_device_status, mContext.getString(R.string.offline))
                helper.setTextColor(R.id.tv_device_status, mContext.resources.getColor(R.color.delete_color))
            }

            // Three click targets (whole row, edit, delete) go to the child-click listener with
            // the row position.
            helper.addOnClickListener(R.id.rl_device)
            helper.addOnClickListener(R.id.fl_edit)
            helper.addOnClickListener(R.id.fl_delete)
        }
    }
}
