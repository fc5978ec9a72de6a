/*
 * Exposes a device-data request to the UI as LiveData. requestGetDeviceData publishes a loading
 * state and asks DeviceModelImpl for the data. It then publishes hideLoading followed by success,
 * failed or exception.
 */
package com.bradavan.business.repository.viewmodel.impl

import android.arch.lifecycle.MutableLiveData

import com.bradavan.business.repository.model.impl.DeviceModelImpl
import com.bradavan.business.repository.viewmodel.interfaces.IDeviceDataViewModel
import com.bradavan.business.result.DeviceDataResult
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

class DeviceDataViewModelImpl : BaseViewModel(), IDeviceDataViewModel {
    private val mModelImpl: DeviceModelImpl
    /**
     * Observers see loading, then hideLoading, then the request's outcome.
     */
    private val mGetDeviceDataLiveData: MutableLiveData<NetResource<DeviceDataResult>>

    init {
        mModelImpl = DeviceModelImpl()
        mGetDeviceDataLiveData = MutableLiveData()
    }

    /**
     * Returns the mutable instance itself, so observers can also write to it.
     */
    fun getDeviceDataLiveData(): MutableLiveData<NetResource<DeviceDataResult>> {
        return mGetDeviceDataLiveData
    }

    /**
     * setValue must run on the main thread, so listener callbacks must arrive there. Because
     * setValue dispatches immediately, both back-to-back values reach active observers.
     */
    override fun requestGetDeviceData() {
        mGetDeviceDataLiveData.setValue(NetResource.loading() as NetResource<DeviceDataResult>)
        mModelImpl.getDeviceData(object : OnRequestListener<DeviceDataResult> {
            override fun onSuccess(bean: DeviceDataResult) {
                mGetDeviceDataLiveData.setValue(NetResource.hideLoading() as NetResource<DeviceDataResult>)
                mGetDeviceDataLiveData.setValue(NetResource.success(bean))
            }

            override fun onFailed(bean: DeviceDataResult) {
                mGetDeviceDataLiveData.setValue(NetResource.hideLoading() as NetResource<DeviceDataResult>)
                mGetDeviceDataLiveData.setValue(NetResource.failed(bean))
            }

            // The throwable is not published, so observers only learn that an exception occurred.
            override fun onException(throwable: Throwable) {
                mGetDeviceDataLiveData.setValue(NetResource.hideLoading() as NetResource<DeviceDataResult>)
                mGetDeviceDataLiveData.setValue(NetResource.exception() as NetResource<DeviceDataResult>)
            }
        })
    }
}
