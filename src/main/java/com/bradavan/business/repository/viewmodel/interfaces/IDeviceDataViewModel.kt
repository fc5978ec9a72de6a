/*
 * Declares one request, for device data, that returns nothing to its caller.
 */
package com.bradavan.business.repository.viewmodel.interfaces

/*
 * DeviceDataViewModel 中定义的接口
 */

interface IDeviceDataViewModel {
    fun requestGetDeviceData()
}
