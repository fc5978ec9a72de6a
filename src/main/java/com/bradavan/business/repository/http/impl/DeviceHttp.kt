/*
 * Runs the device requests through one lazily created instance. The init block sets up
 * DeviceApiService against AppConst.APP_BASE_URL through BaseHttp. Each method builds its form map
 * with ParamsHelper, gets the Observable from getSRetrofitService(), wraps it with
 * createThreadObservable and subscribes an observer made from the caller's listener. Every method
 * returns nothing, so results reach the caller only through that listener.
 */
package com.bradavan.business.repository.http.impl

import com.bradavan.beautyinstrument.repository.http.BaseHttp
import com.bradavan.business.repository.ParamsHelper
import com.bradavan.business.repository.apiservice.DeviceApiService
import com.bradavan.business.repository.http.interfaces.IDeviceHttp
import com.bradavan.business.result.DeviceDataResult
import com.bradavan.business.result.DeviceListResult
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

class DeviceHttp private constructor() : BaseHttp<DeviceApiService>(), IDeviceHttp {
    init {
        // Runs once, when the holder first creates the instance, so setup happens before any
        // request method can be reached.
        initRetrofitService(AppConst.APP_BASE_URL, DeviceApiService::class.java)
    }

    /**
     * Kotlin initialises this object on first access in a thread-safe way, so the instance is
     * built only when getInstance is first called.
     */
    private object SingleHolder {
        internal val INSTANCE = DeviceHttp()
    }

    companion object {
        //静态内部类实现单例
        fun getInstance(): DeviceHttp {
            return SingleHolder.INSTANCE
        }
    }

    /**
     * 获取设备数据
     */
    override fun getDeviceData(onRequestListener: OnRequestListener<DeviceDataResult>) {
        // A Retrofit Observable is cold: the request is only sent when subscribe runs, so without
        // the subscribe nothing would go out.
        createThreadObservable(getSRetrofitService().getDeviceData(ParamsHelper.getDeviceData()))
                .subscribe(createObserver(onRequestListener))
    }

    /**
     * 绑定设备
     */
    override fun bindDevice(mac: String, imei: String, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService().bindDevice(ParamsHelper.bindDevice(mac, imei)))
                .subscribe(createObserver(onRequestListener))
    }

    /**
     * 取消绑定设备
     */
    override fun unbindDevice(device_id: String, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService().unbindDevice(ParamsHelper.unbindDevice(device_id)))
                .subscribe(createObserver(onRequestListener))
    }

    /**
     * 给设备重命名
     */
    override fun renameDevice(device_id: String, device_name: String, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService().renameDevice(ParamsHelper.renameDevice(device_id, device_name)))
                .subscribe(createObserver(onRequestListener))
    }

    /**
     * 获取设备列表
     */
    override fun getDeviceList(onRequestListener: OnRequestListener<DeviceListResult>) {
        createThreadObservable(getSRetrofitService().getDeviceList(ParamsHelper.getDeviceList()))
                .subscribe(createObserver(onRequestListener))
    }

    /**
     * 设备重置清零里程数
     */
    override fun resetBrush(deviceId: String, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService().resetBrush(ParamsHelper.resetBrush(deviceId)))
                .subscribe(createObserver(onRequestListener))
    }


}
