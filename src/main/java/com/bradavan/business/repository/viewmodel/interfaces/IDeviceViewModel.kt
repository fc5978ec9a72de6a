/*
 * Declares device requests for listing, binding by MAC and IMEI, unbinding, renaming and resetting
 * a brush; none returns a value.
 */
package com.bradavan.business.repository.viewmodel.interfaces

/*
 * DeviceViewModel 中定义的接口
*/
interface IDeviceViewModel {
    fun requestGetDeviceList()

    fun requestBindDevice(mac: String,imei: String)

    fun requestUnbindDevice(device_id: String)

    fun requestRenameDevice(device_id: String, device_name: String)

    fun requestResetBrush(deviceId: String)
}
