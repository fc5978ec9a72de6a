/*
 * Implements the device model by forwarding every call unchanged to DeviceHttp, which keeps
 * callers away from the HTTP layer. It adds no caching, validation or threading of its own, so the
 * listener receives whatever DeviceHttp reports.
 */
package com.bradavan.business.repository.model.impl

import com.bradavan.business.repository.http.impl.DeviceHttp
import com.bradavan.business.repository.model.interfaces.IDeviceModel
import com.bradavan.business.result.DeviceDataResult
import com.bradavan.business.result.DeviceListResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

class DeviceModelImpl : IDeviceModel {
    /**
     * Each method looks up DeviceHttp.getInstance() at call time instead of storing it, so this
     * class holds no state and can be created freely.
     */
    override fun getDeviceData(onRequestListener: OnRequestListener<DeviceDataResult>) {
        DeviceHttp.getInstance().getDeviceData(onRequestListener)
    }

    /**
     * Arguments go through unchecked, so mac and imei must already be in the order DeviceHttp
     * expects.
     */
    override fun bindDevice(mac: String, imei: String, onRequestListener: OnRequestListener<BaseResult>) {
        DeviceHttp.getInstance().bindDevice(mac, imei, onRequestListener)
    }

    override fun unbindDevice(device_id: String, onRequestListener: OnRequestListener<BaseResult>) {
        DeviceHttp.getInstance().unbindDevice(device_id, onRequestListener)
    }

    override fun renameDevice(device_id: String, device_name: String, onRequestListener: OnRequestListener<BaseResult>) {
        DeviceHttp.getInstance().renameDevice(device_id, device_name, onRequestListener)
    }

    override fun getDeviceList(onRequestListener: OnRequestListener<DeviceListResult>) {
        DeviceHttp.getInstance().getDeviceList(onRequestListener)
    }

    override fun resetBrush(deviceId: String, onRequestListener: OnRequestListener<BaseResult>) {
        DeviceHttp.getInstance().resetBrush(deviceId, onRequestListener)
    }
}
