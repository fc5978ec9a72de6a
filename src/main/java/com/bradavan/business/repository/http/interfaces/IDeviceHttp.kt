/*
 * Declares the device network calls: fetching device data and the device list, binding with mac
 * and imei, renaming, unbinding and resetting a brush. None returns a value; each reports its
 * outcome through an OnRequestListener typed by the expected result.
 */
package com.bradavan.business.repository.http.interfaces

import com.bradavan.business.result.DeviceDataResult
import com.bradavan.business.result.DeviceListResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

interface IDeviceHttp {
    fun getDeviceData(onRequestListener: OnRequestListener<DeviceDataResult>)
    fun bindDevice(mac: String, imei: String, onRequestListener: OnRequestListener<BaseResult>)
    fun renameDevice(device_id: String, device_name: String, onRequestListener: OnRequestListener<BaseResult>)
    fun resetBrush(deviceId: String, onRequestListener: OnRequestListener<BaseResult>)
    fun unbindDevice(device_id: String, onRequestListener: OnRequestListener<BaseResult>)
    fun getDeviceList(onRequestListener: OnRequestListener<DeviceListResult>)
}
