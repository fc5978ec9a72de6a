/*
 * Runs five device operations (bind, unbind, rename, list, brush reset) for the UI by passing each
 * one to a single shared DeviceModelImpl and publishing the outcome through that operation's own
 * MutableLiveData. Every request first sets a loading state. The listener then sets hideLoading,
 * followed by success, failed or exception, so each call yields a fixed three-step sequence. The
 * UI reaches each stream through its getter, and because LiveData replays only the latest value, a
 * late observer sees just the final state. The Parcelable support writes and reads nothing, so a
 * restored instance starts with fresh, empty streams.
 */
package com.bradavan.business.repository.viewmodel.impl

import android.arch.lifecycle.MutableLiveData
import android.os.Parcel
import android.os.Parcelable

import com.bradavan.business.repository.model.impl.DeviceModelImpl
import com.bradavan.business.repository.viewmodel.interfaces.IDeviceViewModel
import com.bradavan.business.result.DeviceListResult
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

class DeviceViewModelImpl() : BaseViewModel(), IDeviceViewModel, Parcelable {

    /**
     * Each operation has its own stream. Repeated or overlapping calls of one operation write into
     * the same LiveData, so their loading, hideLoading and result values can interleave.
     */
    private val mBindDeviceLiveData = MutableLiveData<NetResource<BaseResult>>()
    private val mUnbindDeviceLiveData = MutableLiveData<NetResource<BaseResult>>()
    private val mRenameDeviceLiveData = MutableLiveData<NetResource<BaseResult>>()
    private val mGetDevicesLiveData = MutableLiveData<NetResource<DeviceListResult>>()
    private val mResetBrushLiveData = MutableLiveData<NetResource<BaseResult>>()

    /**
     * One model instance serves all five requests for the lifetime of this view model.
     */
    private val mDeviceModel = DeviceModelImpl()

    /**
     * 绑定设备
     */
    override fun requestBindDevice(mac: String, imei: String) {
        // Values are assigned with setValue rather than postValue. This call and every listener
        // callback must therefore run on the main thread.
        mBindDeviceLiveData.value = NetResource.loading()
        mDeviceModel.bindDevice(mac, imei, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                // setValue delivers to active observers at once, so both values reach them in
                // order. An inactive observer later receives only the second value.
                mBindDeviceLiveData.value = NetResource.hideLoading()
                mBindDeviceLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mBindDeviceLiveData.value = NetResource.hideLoading()
                // Reached through the explicit Companion reference. It resolves to the same
                // factory as the bare failed() calls in the other requests.
                mBindDeviceLiveData.value = NetResource.Companion.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mBindDeviceLiveData.value = NetResource.hideLoading()
                mBindDeviceLiveData.value = NetResource.exception()
            }
        })
    }

    override fun requestUnbindDevice(device_id: String) {
        mUnbindDeviceLiveData.value = NetResource.loading()
        mDeviceModel.unbindDevice(device_id, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mUnbindDeviceLiveData.value = NetResource.hideLoading()
                mUnbindDeviceLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mUnbindDeviceLiveData.value = NetResource.hideLoading()
                mUnbindDeviceLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mUnbindDeviceLiveData.value = NetResource.hideLoading()
                mUnbindDeviceLiveData.value = NetResource.exception()
            }
        })
    }

    override fun requestRenameDevice(device_id: String, device_name: String) {
        mRenameDeviceLiveData.value = NetResource.loading()
        mDeviceModel.renameDevice(device_id, device_name, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mRenameDeviceLiveData.value = NetResource.hideLoading()
                mRenameDeviceLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mRenameDeviceLiveData.value = NetResource.hideLoading()
                mRenameDeviceLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mRenameDeviceLiveData.value = NetResource.hideLoading()
                mRenameDeviceLiveData.value = NetResource.exception()
            }
        })
    }

    /**
     * Unlike the other requests, it reports a DeviceListResult instead of a BaseResult, so the
     * failure callback also receives a list result.
     */
    override fun requestGetDeviceList() {
        // The cast is unchecked at runtime because generics are erased. It only re-types the
        // wrapper so it fits this LiveData's element type.
        mGetDevicesLiveData.value = NetResource.loading() as NetResource<DeviceListResult>
        mDeviceModel.getDeviceList(object : OnRequestListener<DeviceListResult> {
            override fun onSuccess(bean: DeviceListResult) {
                mGetDevicesLiveData.value = NetResource.hideLoading() as NetResource<DeviceListResult>
                mGetDevicesLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: DeviceListResult) {
                mGetDevicesLiveData.value = NetResource.hideLoading() as NetResource<DeviceListResult>
                mGetDevicesLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mGetDevicesLiveData.value = NetResource.hideLoading() as NetResource<DeviceListResult>
                // exception() receives no throwable, so observers learn only that an exception
                // occurred, not its cause.
                mGetDevicesLiveData.value = NetResource.exception() as NetResource<DeviceListResult>
            }
        })
    }

    override fun requestResetBrush(deviceId: String) {
        mResetBrushLiveData.value = NetResource.loading()
        mDeviceModel.resetBrush(deviceId, object : OnRequestListener<BaseResult> {
            override fun onSuccess(bean: BaseResult) {
                mResetBrushLiveData.value = NetResource.hideLoading()
                mResetBrushLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: BaseResult) {
                mResetBrushLiveData.value = NetResource.hideLoading()
                mResetBrushLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mResetBrushLiveData.value = NetResource.hideLoading()
                // Only this request logs the stack trace. The other four drop the throwable
                // entirely.
                throwable.printStackTrace()
                mResetBrushLiveData.value = NetResource.exception()
            }
        })

    }

    /**
     * The mutable LiveData is returned directly, so callers can both observe it and set values on
     * it.
     */
    fun getBindDeviceLiveData(): MutableLiveData<NetResource<BaseResult>> {
        return mBindDeviceLiveData
    }

    fun getUnbindDeviceLiveData(): MutableLiveData<NetResource<BaseResult>> {
        return mUnbindDeviceLiveData
    }

    fun getRenameDeviceLiveData(): MutableLiveData<NetResource<BaseResult>> {
        return mRenameDeviceLiveData
    }

    fun getDeviceListLiveData(): MutableLiveData<NetResource<DeviceListResult>> {
        return mGetDevicesLiveData
    }

    fun getResetBrushLiveData(): MutableLiveData<NetResource<BaseResult>> {
        return mResetBrushLiveData
    }

    /**
     * The parcel is ignored and the primary constructor builds new empty streams and a new model.
     */
    constructor(parcel: Parcel) : this() {
    }

    // Nothing is written; the view model carries no parcelable state
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    /**
     * Zero marks that no file descriptors are held in the parcelled form.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android Parcel machinery can find it. Each unparcelled object is a new
     * blank instance, with no prior results or in-flight state.
     */
    companion object CREATOR : Parcelable.Creator<DeviceViewModelImpl> {
        override fun createFromParcel(parcel: Parcel): DeviceViewModelImpl {
            return DeviceViewModelImpl(parcel)
        }

        /**
         * Returns an array of nulls that the Parcel framework fills in.
         */
        override fun newArray(size: Int): Array<DeviceViewModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
