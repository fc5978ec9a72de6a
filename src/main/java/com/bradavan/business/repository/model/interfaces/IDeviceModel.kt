/*
 * Defines the device operations that view models call and mirrors IDeviceHttp method for method,
 * so an implementation can forward each call. Every method is asynchronous: it returns nothing and
 * reports through the OnRequestListener, whose type parameter names the expected result.
 */
package com.bradavan.business.repository.model.interfaces

import com.bradavan.business.result.DeviceDataResult
import com.bradavan.business.result.DeviceListResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

interface IDeviceModel {
    //获取设备信息
    fun getDeviceData(onRequestListener: OnRequestListener<DeviceDataResult>)
    //绑定设备
    fun bindDevice(mac: String, imei: String, onRequestListener: OnRequestListener<BaseResult>)
    //解绑设备
    fun unbindDevice(device_id: String, onRequestListener: OnRequestListener<BaseResult>)
    //重命名设备
    fun renameDevice(device_id: String, device_name: String, onRequestListener: OnRequestListener<BaseResult>)
    //获取设备列表
    fun getDeviceList(onRequestListener: OnRequestListener<DeviceListResult>)
    //重置刷头
    fun resetBrush(deviceId: String, onRequestListener: OnRequestListener<BaseResult>)
}
