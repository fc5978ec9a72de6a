/*
 * Lists nearby Bluetooth devices whose name matches BleProtocolConst.DEVICE_NAME, then binds the
 * one the user picks, first over Bluetooth and then on the server. Tapping an item's bind button
 * stores its address in mDeviceMac and starts a connection. An RxBus event for discovered services
 * then makes the activity ask the device for its IMEI, and the IMEI reply calls requestBindDevice
 * on the view model. The observer set up in createViewModel either saves the address and opens
 * mode setup, or drops the connection. A per-address preference flag (0 while connecting, 1 once
 * the IMEI arrives) is written and the list redrawn after each change, and onDestroy disconnects
 * unless a bind succeeded.
 */
package com.bradavan.business.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.beautyinstrument.util.SharePreferencesUtils
import com.bradavan.business.R
import com.bradavan.business.adapter.BleDeviceAdapter
import com.bradavan.business.constatnt.BleProtocolConst
import com.bradavan.business.constatnt.DeviceCmdConst
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.manager.BleManager
import com.bradavan.business.repository.viewmodel.impl.DeviceViewModelImpl
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 搜索设备页面
 */
@Route(path = "/search_device/act")
class SearchDeviceActivity : BaseActivity<DeviceViewModelImpl>() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_search_device
    }

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView
    @BindView(R.id.tv_right)
    lateinit var mTvRight: TextView
    /**
     * 当前选中绑定的蓝牙设备mac地址
     */
    var mDeviceMac: String = ""
    /**
     * 是否已绑定成功，未成功则退出时断开蓝牙
     */
    private var isBindSuccess: Boolean = false
    /**
     * 蓝牙是否绑定上了
     */
    private var isBleBond: Boolean = false

    /**
     * Builds the view model scoped to this activity and attaches the one observer for bind
     * results; with this activity as owner, the observation follows its lifecycle.
     */
    override fun createViewModel(): DeviceViewModelImpl? {
        val viewModel: DeviceViewModelImpl = ViewModelProviders.of(this).get(
                DeviceViewModelImpl::class.java)
        viewModel.getBindDeviceLiveData().observe(this, Observer<NetResource<BaseResult>> {
            // A null resource or a status not listed here matches no branch and is ignored.
            when (it?.status) {
                NetStateConst.LOADING -> showLoadingDialog(R.string.loading_text, true, false)
                NetStateConst.HIDELOADING -> closeLoadingDialog()
                NetStateConst.SUCCESS -> {
                    ToastUtil.showToast(it!!.data?.errmsg)
                    SharePreferencesUtils.putString(this, KeyConst.KEY_DEVICE_MAC, mDeviceMac)
                    // The bind answers no id or name: those of a brush opened earlier must not stay.
                    SharePreferencesUtils.remove(this, KeyConst.KEY_DEVICE_ID)
                    SharePreferencesUtils.remove(this, KeyConst.KEY_DEVICE_NAME)
                    //跳转设置模式
                    ARouter.getInstance().build("/setmode/act").navigation()

                    BleManager.instance.deviceStateMap.put(mDeviceMac, true)//蓝牙绑定成功，否则关闭蓝牙
                    // finish only queues destruction, so isBindSuccess, set on the next line, is
                    // already true when onDestroy checks it and the link is kept.
                    finish()
                    isBindSuccess = true
                }
                NetStateConst.FAILED -> {
                    val baseResult = it!!.data
                    // Error code 400000 (already bound to this user) also moves on to mode
                    // setup, and keeps the link for it as a successful bind does.
                    if (baseResult != null && baseResult.errcode == 400000) {
                        LogUtil.e(it.data?.errmsg.toString())
                        SharePreferencesUtils.putString(this, KeyConst.KEY_DEVICE_MAC, mDeviceMac)
                        SharePreferencesUtils.remove(this, KeyConst.KEY_DEVICE_ID)
                        SharePreferencesUtils.remove(this, KeyConst.KEY_DEVICE_NAME)
                        ARouter.getInstance().build("/setmode/act").navigation()
                        BleManager.instance.deviceStateMap.put(mDeviceMac, true)
                        finish()
                        isBindSuccess = true
                    } else {
                        //绑定服务器失败，断开蓝牙绑定
                        ToastUtil.showToast(it.data?.errmsg)
                        // Any other error code, or a null result, ends here and drops the
                        // Bluetooth link so the device is not left half bound.
                        disconnectBle()
                    }
                }
                NetStateConst.EXCEPTION -> {
                    //请求网络异常,绑定失败,断开蓝牙
                    ToastUtil.showToast(R.string.bind_device_exception)
                    disconnectBle()
                }
            }
        })
        return viewModel
    }

    /**
     * The list and adapter must exist before startScanDevice runs, since scan callbacks add to the
     * list and push it into the adapter.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.add_device)

        mBluetoothDeviceList = ArrayList()
        initRecyclerView()
        //设置小圆圈进度加载效果
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Clearing the list lets devices already seen be reported again, because update
                // skips any device still in the list.
                mBluetoothDeviceList.clear()
                mBleDeviceAdapter.notifyDataSetChanged()
                // When Bluetooth was off at startup, no scan disposable exists; the scan below
                // then starts if Bluetooth has been turned on since.
                if (mBleScanCompositeDisposable != null) {
                    if (!mBleScanCompositeDisposable!!.isDisposed()) {
                        mBleScanCompositeDisposable!!.clear()
                    }
                }
                startScanDevice()
                // The spinner stops at once; the scan keeps running and fills the list as devices
                // appear.
                refreshLayout.setRefreshing(false)//停止刷新
            }
        })
        startScanDevice()
        //订阅绑定设备标识及获取蓝牙返回的信息
        mRxBusDisposable = RxBus.getInstance()?.toObservable(Bundle::class.java)?.subscribe(object : Consumer<Bundle> {
            @Throws(Exception::class)
            override fun accept(bundle: Bundle) {
                // A Bundle whose discover entry equals its own key marks that services were found
                // on the connected device, the point at which the IMEI can be asked for.
                if (bundle.getString(KeyConst.KEY_DISCOVER_UUID) == KeyConst.KEY_DISCOVER_UUID) {
                    BleManager.instance.writeDatatoDevice(DeviceCmdConst.GET_IMEI)
                } else if (bundle.getInt(KeyConst.KEY_BLE_DATA_TYPE) == 2) {
                    val imei = bundle.getString(KeyConst.KEY_IMEI)
                    if (imei != null) {
                        runOnUiThread(Runnable {
                            // State 1 records that the device answered with its IMEI; the bind
                            // request then pairs that IMEI with the address chosen in the list.
                            SharePreferencesUtils.putInt(this@SearchDeviceActivity,
                                    mDeviceMac + KeyConst.KEY_DEVICE_STATE, 1)
                            mBleDeviceAdapter.notifyDataSetChanged()
                            if (mViewModel != null) {
                                mViewModel!!.requestBindDevice(mDeviceMac, imei)
                            }
                        })
                    } else {
                        // Without an IMEI the server bind cannot be requested, so the connection
                        // is dropped, on the main thread as it redraws the list.
                        LogUtil.e("获取imei失败")
                        runOnUiThread(Runnable { disconnectBle() })
                    }
                }
            }
        }, object : Consumer<Throwable> {
            @Throws(Exception::class)
            override fun accept(throwable: Throwable) {
                // Errors are only printed; after an error RxJava ends the subscription, so later
                // Bundles are no longer received.
                throwable.printStackTrace()
            }
        })
    }

    /**
     * Undoes a selection: removes the stored state flag, disconnects, marks the address false in
     * BleManager's shared map and redraws the list.
     */
    fun disconnectBle() {
        SharePreferencesUtils.remove(this, mDeviceMac + KeyConst.KEY_DEVICE_STATE)
        BleManager.instance.disConnectDevice(mDeviceMac)
        BleManager.instance.deviceStateMap.put(mDeviceMac, false)
        //refresh device state

        mBleDeviceAdapter.notifyDataSetChanged()
    }

    private var mBluetoothDevice: BluetoothDevice? = null
    private lateinit var mBluetoothDeviceList: MutableList<BluetoothDevice>
    private var mBleScanCompositeDisposable: CompositeDisposable? = null
    /**
     * Starts a scan only when Bluetooth is on; otherwise nothing is listed until a pull-to-refresh
     * finds Bluetooth turned on.
     */
    fun startScanDevice() {
        if (BleManager.instance.checkBleOpen()) {

            //扫描BLE003U蓝牙设备
            mBleScanCompositeDisposable = (BleManager.instance.scanBleDevice(
                    object : BleManager.OnBleScanListener {
                        override fun update(bluetoothDevice: BluetoothDevice) {
                            // BluetoothDevice equality compares addresses, so each device appears
                            // once per scan even when it advertises many times.
                            if (mBluetoothDeviceList.contains(bluetoothDevice)) return
                            mBluetoothDeviceList.add(bluetoothDevice)
                            // The whole list is handed to the adapter on every new device,
                            // refreshing what is shown.
                            mBleDeviceAdapter.setNewData(mBluetoothDeviceList)
                        }
                    }, BleProtocolConst.DEVICE_NAME))
        }
    }

    private lateinit var mBleDeviceAdapter: BleDeviceAdapter

    private fun initRecyclerView() {
        val lm = LinearLayoutManager(this)
        val rvBleDevice = findViewById<RecyclerView>(R.id.rv_ble_device)
        rvBleDevice.setLayoutManager(lm)
        mBleDeviceAdapter = BleDeviceAdapter(R.layout.item_ble_device)
        //点击item
        mBleDeviceAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            @RequiresApi(19)
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                when (view?.getId()) {
                    R.id.tv_ble_device_to_bind -> {
                        // The flag of the previous selection is removed before mDeviceMac is
                        // replaced, so only the newest pick keeps a state.
                        SharePreferencesUtils.remove(this@SearchDeviceActivity, mDeviceMac + KeyConst.KEY_DEVICE_STATE)//删除之前的状态
                        val bluetoothDevice = adapter?.getItem(position) as BluetoothDevice
                        mDeviceMac = bluetoothDevice.address
                        LogUtil.e("mac地址为：" + mDeviceMac)
                        // The connection runs asynchronously; binding continues through the RxBus
                        // events handled in initView.
                        BleManager.instance.connectBltDevice(mDeviceMac, false)
                        // State 0 marks the pick as connecting until the IMEI reply sets it to 1.
                        SharePreferencesUtils.putInt(this@SearchDeviceActivity, mDeviceMac + KeyConst.KEY_DEVICE_STATE,
                                0)
                        adapter?.notifyDataSetChanged()
                    }
                    else -> ToastUtil.showToast("点击事件异常")
                }
            }
        })
        rvBleDevice.setAdapter(mBleDeviceAdapter)
    }

    private var mRxBusDisposable: Disposable? = null

    /**
     * The scan and the RxBus subscription stop first, so no late scan result or IMEI reply reaches
     * the activity as it is torn down.
     */
    override fun onDestroy() {
        if (mBleScanCompositeDisposable != null) {
            if (!mBleScanCompositeDisposable!!.isDisposed()) {
                mBleScanCompositeDisposable!!.clear()
            }
        }
        mRxBusDisposable?.dispose()
        //如果没有绑定成功，断开蓝牙
        if (!isBindSuccess) {
            disconnectBle()
        }
        super.onDestroy()
    }

    @OnClick(R.id.iv_back, R.id.tv_right)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            // The right-hand title text asks the connected device for its IMEI again, restarting
            // the bind from the IMEI step.
            R.id.tv_right -> BleManager.instance.writeDatatoDevice(DeviceCmdConst.GET_IMEI)
        }

    }
}
