/*
 * Shows each Bluetooth device found in a scan as a row with its name and MAC. Each row takes one
 * of three looks (loading spinner, bonded label or bind button), chosen by an integer held in
 * shared preferences under the device address plus a key suffix. This adapter only reads and
 * removes that entry; it never sets it.
 */
package com.bradavan.business.adapter

import android.bluetooth.BluetoothDevice
import android.support.annotation.LayoutRes
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradavan.beautyinstrument.util.SharePreferencesUtils
import com.bradavan.business.R
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.lib_common.util.StringUtils

/**
 * ble device Adapter
 */
class BleDeviceAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<BluetoothDevice, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: BluetoothDevice?) {

        // Does nothing when the holder or the device is null.
        if (helper != null && item != null) {
            // A nameless device shows an empty name; the rest of the row is still set, since a
            // recycled holder keeps the views of the device it showed before.
            if (StringUtils.isEmpty(item.name)) {
                helper.setText(R.id.tv_ble_device_name, "")
            } else {
                helper.setText(R.id.tv_ble_device_name, item.name)
            }
            helper.setText(R.id.tv_ble_mac, item.address)

            // Routes taps on the bind button to the adapter's child-click listener, so the host
            // learns which row was tapped.
            helper.addOnClickListener(R.id.tv_ble_device_to_bind)

            val tvBond = helper.getView<TextView>(R.id.tv_ble_device_bond)
            val tvToBind = helper.getView<TextView>(R.id.tv_ble_device_to_bind)
            val ivLoading = helper.getView<ImageView>(R.id.iv_loading)

            // A new rotate animation is loaded on every bind; state 0 starts it, and the other
            // states clear it so a spinner left on a recycled row stops.
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate)


            // Each device has its own entry, keyed by MAC plus KeyConst.KEY_DEVICE_STATE; any
            // value other than 0 or 1 falls to the bind-button case.
            when (SharePreferencesUtils.getInt(mContext, item.address + KeyConst.KEY_DEVICE_STATE)) {
                0 -> {
                    tvBond.visibility = View.GONE
                    tvToBind.visibility = View.GONE
                    ivLoading.visibility = View.VISIBLE
                    ivLoading.startAnimation(animation)
                }
                1 -> {
                    tvBond.visibility = View.VISIBLE
                    tvToBind.visibility = View.GONE
                    ivLoading.visibility = View.GONE

                    ivLoading.clearAnimation()

                    // Removing the entry makes the bonded label show only once: the next bind of
                    // this device no longer reads 1 unless the entry is written again.
                    SharePreferencesUtils.remove(mContext, item.address + KeyConst.KEY_DEVICE_STATE)
                }
                else -> {
                    tvBond.visibility = View.GONE
                    tvToBind.visibility = View.VISIBLE
                    ivLoading.visibility = View.GONE

                    ivLoading.clearAnimation()
                }

            }
        }
    }

}
