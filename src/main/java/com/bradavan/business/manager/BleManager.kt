/*
 * Keeps one process-wide RxAndroidBle client that scans for devices, connects to one by MAC
 * address, finds a fixed service and characteristic, subscribes to its notifications and writes
 * hex commands to it. Scan subscriptions are held in mScanCompositeDisposable. Everything tied to
 * a connection (state watch, connection, discovery, notifications, reads and writes) is held in
 * mConnCompositeDisposable, so clearing that one composite tears the whole group down. Calls must
 * go in order: connectBltDevice has to reach service discovery, which sets mRxBleConnection and
 * mCharacteristicUUID, before readDataByUUID or writeDatatoDevice do anything. Incoming frames are
 * parsed by their byte at index 3 and posted over RxBus in one shared Bundle.
 */
package com.bradavan.business.manager

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import com.bradavan.beautyinstrument.util.BinaryUtils
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.business.R
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.constatnt.UUIDStrConst
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 蓝牙管理类
 */
class BleManager private constructor(){
    /**
     * Holder object whose INSTANCE is created the first time instance is read; JVM class
     * initialization makes that creation happen once.
     */
    private object Singleton{
        internal val INSTANCE = BleManager()
    }

    companion object {
        /**
         * Every caller gets this same BleManager, so scan, connection and listener state are
         * shared across the whole process.
         */
        val instance
            get() = Singleton.INSTANCE
    }

    private val TAG = "BleManager"
    /**
     * Upper bound on automatic reconnect attempts after a disconnect; mReconnectCount is checked
     * against it and reset to 0 on CONNECTED.
     */
    private val BLE_RECONNECT_COUNT = 3

    /**
     * Null when the device has no Bluetooth adapter; checkBleOpen turns that case into a toast and
     * false.
     */
    private val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    /**
     * ble接口
     */
    private val mRxBleClient: RxBleClient = RxBleClient.create(BaseApplication.instance)

    /**
     * Replaced by a fresh instance in scanBleDevice when disposed, because a disposed
     * CompositeDisposable immediately disposes anything added to it.
     */
    private var mScanCompositeDisposable = CompositeDisposable()
    /**
     * Holds every subscription that belongs to the current connection; it is cleared on
     * DISCONNECTED, in disConnectDevice and in releaseListener.
     */
    private var mConnCompositeDisposable = CompositeDisposable()

    /**
     * Changed only through startSetMode and setModeCompleted, and read through isSetMode.
     */
    private var isSetMode = false

    private val mDeviceStateMap:MutableMap<String,Boolean> = HashMap()

    /**
     * Counts reconnect attempts scheduled since the last CONNECTED state.
     */
    private var mReconnectCount = 0

    private var mOnDeviceStateChangeListener: OnDeviceStateChangeListener? = null
    private var mOnConnectDeviceListener: OnConnectDeviceListener? = null
    private var mOnDeviceNotifyListener: OnDeviceNotifyListener? = null
    private var mOnReadUUIDListener: OnReadUUIDListener? = null

    /**
     * 用于处理数据接收
     */
    private var mBundle = Bundle()

    /**
     * ble连接很多重要的API
     */
    private var mRxBleConnection: RxBleConnection? = null

    /**
     * 连接蓝牙设备的disposable
     */
    private var mCurrentBleConnDisposable: Disposable? = null

    /**
     * 上一次的连接蓝牙设备的disposable
     */
    private var mLastBleConnDisposable: Disposable? = null

    /**
     * 需要发现服务的特征UUID码
     */
    private var mCharacteristicUUID: UUID? = null

    val rxBleClient: RxBleClient
        get() = mRxBleClient

    val deviceStateMap:MutableMap<String,Boolean>
    get() = mDeviceStateMap

    /**
     * Lets callers add their own connection-scoped subscriptions so that those stop together with
     * the link.
     */
    val connCompositeDisposable:CompositeDisposable
    get() = mConnCompositeDisposable

    /**
     * Returns whether the adapter is switched on; with no adapter it also shows a toast. The
     * DISCONNECTED branch uses it to decide whether to retry.
     */
    fun checkBleOpen(): Boolean {
        return if (mBluetoothAdapter != null) {
            mBluetoothAdapter.isEnabled
        } else {
            ToastUtil.showToast("您的设备不支持蓝牙连接")
            false
        }
    }

    fun isSetMode() = isSetMode

    fun startSetMode() {
        isSetMode = true
    }

    fun setModeCompleted() {
        isSetMode = false
    }

    /**
     * 搜索蓝牙设备，可以指定蓝牙名称。
     */
    fun scanBleDevice(onBleScanListener: OnBleScanListener,filterName:String = ""):CompositeDisposable{
        // A disposed composite would dispose the new scan subscriptions at once, so a new one is
        // created before anything is added.
        if(mScanCompositeDisposable.isDisposed){
            mScanCompositeDisposable = CompositeDisposable()
        }
        // This first scan starts immediately in low-latency mode with a callback for every
        // matching advertisement, so the same device can reach the listener many times.
        mScanCompositeDisposable.add(mRxBleClient.scanBleDevices(ScanSettings.Builder().setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build())
        .subscribe({
            val bleDevice = it.bleDevice
            val bluetoothDevice = bleDevice.bluetoothDevice
            //若指定filterName则只显示指定蓝牙设备
            if(filterName.isNotEmpty()){
                // The match is exact and case-sensitive against the advertised name; a null name
                // never equals a non-empty filter, so unnamed devices are dropped here.
                if(filterName != bluetoothDevice.name){
                    return@subscribe
                }
            }
            //蓝牙设备名可能为空，只回调有名称的设备
            if(bluetoothDevice.name != null && bluetoothDevice.name.isNotEmpty()){
                //将蓝牙返回后进行任务处理
                onBleScanListener.update(bluetoothDevice)
            }
        },{
            // The throttle reason gets its own message; other scan reasons also have their reason
            // code logged.
            if (it is BleScanException) {
                if(it.reason == BleScanException.UNDOCUMENTED_SCAN_THROTTLE){
                    ToastUtil.showToast("当前搜索操作频繁，请10秒后再进行操作！")
                }else{
                    ToastUtil.showToast("蓝牙搜索异常")
                    LogUtil.e("蓝牙搜索异常：${it.reason.toString()}")
                }
            } else {
                ToastUtil.showToast("蓝牙搜索异常")
            }
            it.printStackTrace()
        }))
        //观察蓝牙状态变化并做自动搜索
        mScanCompositeDisposable.add(mRxBleClient.observeStateChanges()
                .switchMap {
                    // observeStateChanges emits on state transitions, and switchMap disposes the
                    // previous inner scan on each new state. As a result this second scan runs
                    // only from a transition to READY until the next change; every other state
                    // shows a toast where one is given and maps to an empty stream.
                    when (it) {
                        RxBleClient.State.READY -> {
                            LogUtil.e("当前蓝牙可用")
                            mRxBleClient.scanBleDevices(ScanSettings.Builder().setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build())
                                    .subscribeOn(Schedulers.io())
                        }
                        RxBleClient.State.BLUETOOTH_NOT_AVAILABLE -> {
                            ToastUtil.showToast("您的设备不支持蓝牙")
                            Observable.empty<ScanResult>()
                        }
                        RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED -> {
                            ToastUtil.showToast("请允许定位权限")
                            Observable.empty<ScanResult>()
                        }
                        RxBleClient.State.BLUETOOTH_NOT_ENABLED -> {
                            ToastUtil.showToast("请打开蓝牙开关")
                            Observable.empty<ScanResult>()
                        }
                        RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED -> {
                            ToastUtil.showToast("请打开定位服务")
                            Observable.empty<ScanResult>()
                        }
                        else -> {
                            Observable.empty<ScanResult>()
                        }
                    }
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Unlike the first subscriber, this one has no non-empty-name check, so with
                    // an empty filterName unnamed devices reach the listener too.
                    val bleDevice = it.bleDevice
                    val bluetoothDevice = bleDevice.bluetoothDevice
                    //若指定filterName则只显示指定蓝牙设备
                    if(filterName.isNotEmpty()){
                        if(filterName != bluetoothDevice.name){
                            return@subscribe
                        }
                    }
                    //将蓝牙返回后进行任务处理
                    onBleScanListener.update(bluetoothDevice)
                },{
                    if (it is BleScanException) {
                        if(it.reason == BleScanException.UNDOCUMENTED_SCAN_THROTTLE){
                            ToastUtil.showToast("当前搜索操作频繁，请10秒后再进行操作！")
                        }else{
                            ToastUtil.showToast("蓝牙搜索异常")
                        }
                    } else {
                        ToastUtil.showToast("蓝牙搜索异常")
                    }
                    it.printStackTrace()
                }))
        // Clearing or disposing the returned composite stops both scans; later calls keep adding
        // to this same object until it is disposed.
        return mScanCompositeDisposable
    }

    /**
     * 断开蓝牙连接
     */
    fun disConnectDevice(mac:String){
        // Clearing disposes the connection subscription, which releases the link. The state
        // observer is cleared in the same call, so it does not handle the resulting DISCONNECTED
        // and no automatic reconnect is scheduled.
        mConnCompositeDisposable.clear()
    }

    /**
     * 连接蓝牙设备
     */
    fun connectBltDevice(mac:String?,autoConnect:Boolean){
        // A null or empty MAC shows a toast and returns before any subscription is made.
        if(mac == null || mac.isEmpty()){
            ToastUtil.showToast(R.string.no_device_connect)
            return
        }
        // getBleDevice only returns a handle; no connection is made until establishConnection
        // below is subscribed.
        val bleDevice = mRxBleClient.getBleDevice(mac)
        //观察蓝牙状态
        bleDevice.observeConnectionStateChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Observer<RxBleConnection.RxBleConnectionState>{
                    override fun onSubscribe(d: Disposable) {
                        // Added to the connection group, so the clear on DISCONNECTED or in
                        // disConnectDevice also stops this state watch.
                        mConnCompositeDisposable.add(d)
                    }
                    override fun onNext(t: RxBleConnection.RxBleConnectionState) {
                        when(t){
                            RxBleConnection.RxBleConnectionState.CONNECTING -> {
                            }
                            // A successful connection resets the retry budget, so each new
                            // disconnect again allows up to BLE_RECONNECT_COUNT attempts.
                            RxBleConnection.RxBleConnectionState.CONNECTED -> {
                                ToastUtil.showToast("已连接")
                                //连接成功后重置重连次数
                                mReconnectCount = 0
                            }
                            RxBleConnection.RxBleConnectionState.DISCONNECTING -> {
                                ToastUtil.showToast("断开连接中")
                            }
                            RxBleConnection.RxBleConnectionState.DISCONNECTED -> {
                                LogUtil.e("蓝牙断连")
                                // Clearing first drops the old connection, discovery, notification
                                // and this state subscription, so the retry below starts from an
                                // empty group; the rest of this callback still runs.
                                mConnCompositeDisposable.clear()
                                // No retry is attempted while Bluetooth is off.
                                if(!checkBleOpen()){
                                    ToastUtil.showToast(R.string.bluetooth_off)
                                    return
                                }
                                // Worked example with the limit of 3: counts 0, 1 and 2 each
                                // schedule a retry, shown to the user as attempts 1, 2 and 3. At
                                // count 3 the failure toast is shown instead.
                                if (mReconnectCount < BLE_RECONNECT_COUNT) {
                                    val str = BaseApplication.instance.getString(R.string.reconnect_text)
                                    ToastUtil.showToast(String.format(str, mReconnectCount + 1))
                                    //在io线程重新发起连接
                                    Completable.create {
                                        connectBltDevice(mac,autoConnect)
                                    }
                                    .subscribeOn(Schedulers.io())
                                    .delaySubscription(2000,TimeUnit.MILLISECONDS)
                                    .subscribe(object : CompletableObserver{
                                        override fun onComplete() {
                                        }
                                        override fun onSubscribe(d: Disposable) {
                                        }
                                        override fun onError(e: Throwable) {
                                        }
                                    })
                                    // The count rises when a retry is scheduled, not when it runs
                                    // or succeeds.
                                    mReconnectCount++
                                } else {
                                    ToastUtil.showToast(R.string.reconnect_failed)
                                }
                            }
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        //连接状态监听异常
                        ToastUtil.showToast("连接状态监听异常")
                        e.printStackTrace()
                    }
                })
        // The connection runs alongside the state watch above; autoConnect is passed straight to
        // the library's connect call.
        bleDevice
                .establishConnection(autoConnect)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<RxBleConnection> {
                    override fun onSubscribe(d: Disposable) {
                        //把上一次的连接订阅解绑
                        if (mLastBleConnDisposable != null && !mLastBleConnDisposable!!.isDisposed) {
                            mLastBleConnDisposable!!.dispose()
                        }
                        // Kept outside the composite too, so releaseListener can dispose it
                        // directly.
                        mCurrentBleConnDisposable = d
                        mConnCompositeDisposable.add(d)
                    }

                    override fun onNext(rxBleConnection: RxBleConnection) {
                        // Stored for readDataByUUID and writeDatatoDevice. Those methods also
                        // require mCharacteristicUUID, which only a successful discovery sets, so
                        // they stay no-ops until then.
                        mRxBleConnection = rxBleConnection
                        //找尋服务
                        rxBleConnection
                                .discoverServices()
                                .subscribe(object : SingleObserver<RxBleDeviceServices> {
                                    override fun onSubscribe(d: Disposable) {
                                        mConnCompositeDisposable.add(d)
                                    }

                                    override fun onSuccess(t: RxBleDeviceServices) {
                                        val bluetoothGattServices = t.bluetoothGattServices
                                        for (gattService in bluetoothGattServices) {
                                            //遍历获得服务的UUID
                                            LogUtil.e("服务UUID:" + gattService.uuid.toString())
                                            //判断是否包含需要获取的服务UUID码
                                            if (gattService.uuid.toString() == UUIDStrConst.SERVICE_UUID) {
                                                for (bluetoothGattCharacteristic in gattService.characteristics) {
                                                    //遍历获得特征UUID
                                                    LogUtil.e("特征UUID:" + bluetoothGattCharacteristic.uuid)
                                                    if (bluetoothGattCharacteristic.uuid.toString() == UUIDStrConst.CHARACTERISTIC_UUID) {
                                                        //暂存发现的UUID码，以便之后向指定UUID发送数据
                                                        mCharacteristicUUID = bluetoothGattCharacteristic.uuid

                                                        //订阅特征字符
                                                        notifyCharacteristic(rxBleConnection, mCharacteristicUUID!!, mConnCompositeDisposable)
                                                        // Notifications are already subscribed by this
                                                        // point. The bundle carries only the discovery key,
                                                        // which tells RxBus receivers that the
                                                        // characteristic is set and that writes will now be
                                                        // sent.
                                                        mBundle.clear()
                                                        mBundle.putString(KeyConst.KEY_DISCOVER_UUID, KeyConst.KEY_DISCOVER_UUID)
                                                        //通知已发现特征UUID
                                                        RxBus.instance?.post(mBundle)
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // On a discovery failure the link stays open but
                                    // mCharacteristicUUID is never set, so reads and writes do
                                    // nothing.
                                    override fun onError(e: Throwable) {
                                        //发现服务异常
                                        LogUtil.e("发现蓝牙服务异常")
                                        e.printStackTrace()
                                    }
                                })
                    }

                    override fun onError(e: Throwable) {
                        // Saving the failed attempt's subscription lets the next attempt's
                        // onSubscribe dispose it.
                        mLastBleConnDisposable = mCurrentBleConnDisposable
                        // The library raises BleAlreadyConnectedException when a connection is
                        // requested for a device it already holds one for, for example when a
                        // retry overlaps a live link.
                        if (e is BleAlreadyConnectedException) {
                            //已连接，请勿重复操作
                            LogUtil.e("蓝牙已连接，请勿重复操作")
                            LogUtil.e("蓝牙多次连接异常")
                        } else {
                            LogUtil.e("蓝牙连接失败")
                        }
                        e.printStackTrace()
                    }
                    override fun onComplete() {
                    }
                })
    }

    /**
     * 订阅通知特征值需要的UUID
     */
    private fun notifyCharacteristic(rxBleConnection: RxBleConnection, uuid: UUID, compositeDisposable: CompositeDisposable) {
        // setupNotification emits an inner Observable, and that Observable then emits each
        // notified value as a byte array frame.
        val setupNotification = rxBleConnection.setupNotification(uuid)
        setupNotification.subscribe(object :Observer<Observable<ByteArray>>{
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }
            override fun onNext(t: Observable<ByteArray>) {
                // The outer and inner subscriptions both go into the given composite, so clearing
                // the connection group also stops notifications.
                t.subscribe(object : Observer<ByteArray>{
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }
                    override fun onNext(t: ByteArray) {
                        LogUtil.e("onReceive message:" + BinaryUtils.bytesToHexString(t))
                        // Frames shorter than 4 bytes have no byte at index 3 to dispatch on and
                        // are dropped.
                        if (t.size < 4) {
                            return
                        }
                        // Index 3 selects the frame type and the payload starts at index 4.
                        // mBundle is one shared instance that is cleared, refilled and posted by
                        // reference for every frame.
                        val commandByte = BinaryUtils.byteToInt(t[3])
                        when(commandByte){
                            6 -> {
                                //音乐
                                mBundle.clear()
                                // drop(4) keeps the bytes from index 4 onward, so a 7-byte frame
                                // yields a 3-byte payload, and a 4-byte frame an empty one.
                                val array = t.drop(4).toByteArray()
                                mBundle.putInt(KeyConst.KEY_BLE_DATA_TYPE,6)
                                mBundle.putByteArray(KeyConst.KEY_MUSIC, array)
                              //发送信息，达到将蓝牙到的蓝牙数据传递给主界面
                                RxBus.instance?.post(mBundle)
                            }
                            1 -> {
                                //设备状态
                                    if (t.size < 9) {
                                        return
                                    }
                                    mBundle.clear()
                                    mBundle.putInt(KeyConst.KEY_BLE_DATA_TYPE,1)
                                    mBundle.putInt(KeyConst.KEY_DEVICE_ELECTRICITY_PERCENT,BinaryUtils.byteToInt(t[4]))
                                    mBundle.putInt(KeyConst.KEY_DEVICE_BRUSH_HEAD_DAY,BinaryUtils.byteToInt(t[5]))
                                    mBundle.putInt(KeyConst.KEY_DEVICE_MODE,BinaryUtils.byteToInt(t[6]))
                                    mBundle.putInt(KeyConst.KEY_DEVICE_MUSIC_STATE,BinaryUtils.byteToInt(t[7]))
                                    mBundle.putInt(KeyConst.KEY_DEVICE_MUSIC_MODE,BinaryUtils.byteToInt(t[8]))
                                //发送信息，达到将蓝牙到的蓝牙数据传递给主界面
                                RxBus.instance?.post(mBundle)
                            }
                            2 -> {
                                //IMEI
                                val imei = String(t.drop(4).toByteArray())
                                mBundle.clear()
                                mBundle.putInt(KeyConst.KEY_BLE_DATA_TYPE,2)
                                mBundle.putString(KeyConst.KEY_IMEI,imei)
                                LogUtil.e("imei为：$imei")
                                //发送信息，达到将蓝牙到的蓝牙数据传递给主界面
                                RxBus.instance?.post(mBundle)
                            }
                            3 -> {
                                //设备当前模式
                                mBundle.clear()
                                // The raw payload goes under KEY_DEVICE_MODE, the same key that
                                // type 1 fills with an Int, so receivers must check
                                // KEY_BLE_DATA_TYPE before reading it.
                                val array = t.drop(4).toByteArray()
                                mBundle.putInt(KeyConst.KEY_BLE_DATA_TYPE,3)
                                mBundle.putByteArray(KeyConst.KEY_DEVICE_MODE, array)
                                //发送信息，达到将蓝牙到的蓝牙数据传递给主界面
                                RxBus.instance?.post(mBundle)
                            }
                            else -> {}
                        }
                    }
                    override fun onError(e: Throwable) {
                        // Errors on the inner stream are only logged, and that stream ends; no new
                        // notification subscription is made here.
                        LogUtil.e("读取特征值UUID异常")
                        e.printStackTrace()
                    }
                    override fun onComplete() {
                    }
                })
            }
            override fun onError(e: Throwable) {
                // A setup failure is only logged; the connection itself is left as it is.
                LogUtil.e("订阅通知特征值异常")
                e.printStackTrace()
            }
            override fun onComplete() {
            }
        })
    }

    /**
     * 读取uuid数据
     */
    fun readDataByUUID(){
        // Does nothing until discovery has set both the connection and the characteristic.
        if(mRxBleConnection == null || mCharacteristicUUID == null){
            return
        }
        // The local copy lets Kotlin treat the mutable field as non-null.
        val bleConnection = mRxBleConnection ?: return
        val singleReadData = bleConnection.readCharacteristic(mCharacteristicUUID!!)
        singleReadData?.subscribe(object :SingleObserver<ByteArray>{
            override fun onSubscribe(d: Disposable) {
                mConnCompositeDisposable.add(d)
            }

            override fun onSuccess(t: ByteArray) {
                // The value read is only logged; only the shared bundle is cleared, and nothing is
                // posted.
                LogUtil.e("read message:" + BinaryUtils.bytesToHexString(t))
                mBundle.clear()
            }
            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * 写指令到连接蓝牙
     */
    fun writeDatatoDevice(data: String) {
        LogUtil.e("写入指令：$data")
        //写入指令需要将指令转为byte数组
        val realSendByte = BinaryUtils.hexStringToBytes(data)
        if(realSendByte == null)
        {
            LogUtil.e(BaseApplication.instance.getString(R.string.command_error))
            return
        }
        // Commands sent before discovery finishes are dropped without any message.
        if(mRxBleConnection == null || mCharacteristicUUID == null){
            return
        }
        val bleConnection = mRxBleConnection ?: return
        // The write goes to the same characteristic that notifications come from; its returned
        // bytes and any error are ignored.
        val singleWrite = bleConnection.writeCharacteristic(mCharacteristicUUID!!,realSendByte)
        singleWrite?.subscribe(object : SingleObserver<ByteArray>{
            override fun onSubscribe(d: Disposable) {
                mConnCompositeDisposable.add(d)
            }
            override fun onSuccess(t: ByteArray) {
            }
            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * 通过反射的方法取消绑定
     * @param btDevice 待取消的device
     * @return 取消结果
     */
    @Throws(Exception::class)
    fun removeBond(btDevice: BluetoothDevice): Boolean {
        // removeBond is hidden from the public SDK, so it is looked up by name at runtime.
        // getMethod throws if the method is missing, and invoke wraps a failure inside the call;
        // @Throws passes both on to the caller.
        val m: Method = btDevice.javaClass.getMethod("removeBond")
        return m.invoke(btDevice) as Boolean
    }

    /**
     * 注册连接设备监听
     */
    fun registerOnConnectDeviceListener(onConnectDeviceListener: OnConnectDeviceListener) {
        // Each listener field holds one listener; registering again replaces the previous one.
        mOnConnectDeviceListener = onConnectDeviceListener
    }

    /**
     * 设备状态监听
     */
    fun registerOnDeviceStateChangeListener(onDeviceStateChangeListener: OnDeviceStateChangeListener) {
        mOnDeviceStateChangeListener = onDeviceStateChangeListener
    }

    /**
     * 蓝牙收到固件端消息监听
     */
    fun registerOnDeviceNotifyListener(onDeviceNotifyListener: OnDeviceNotifyListener) {
        mOnDeviceNotifyListener = onDeviceNotifyListener
    }

    /**
     * uuid数据监听
     */
    fun registerOnReadUUIDListener(onReadUUIDListener: OnReadUUIDListener) {
        mOnReadUUIDListener = onReadUUIDListener
    }

    /**
     * Each unRegister method just sets its field back to null.
     */
    fun unRegisterOnConnectDeviceListener() {
        mOnConnectDeviceListener = null
    }

    fun unRegisterOnDeviceStateChangeListener() {
        mOnDeviceStateChangeListener = null
    }

    fun unRegisterOnDeviceNotifyListener() {
        mOnDeviceNotifyListener = null
    }

    fun unRegisterOnReadUUIDListener(){
        mOnReadUUIDListener = null
    }

    /**
     * ble蓝牙扫描回调接口
     */
    interface OnBleScanListener {
        /**
         * Called for each scan result that passes the name rules, possibly many times for the same
         * device.
         */
        fun update(bluetoothDevice: BluetoothDevice)
    }

    /**
     * 连接设备
     */
    interface OnConnectDeviceListener {
        fun onBleConnect(mac: String)
    }

    /**
     * 设备状态监听
     */
    interface OnDeviceStateChangeListener {
        fun onDeviceStateChange()
    }

    /**
     * 蓝牙接收监听
     */
    interface OnDeviceNotifyListener {
        fun onNotify(bundle: Bundle)
    }

    interface OnReadUUIDListener{
        fun onNotify(bundle: Bundle)
    }

    /**
     * 清空本类占用的资源
     */
    fun releaseListener(){
        //清空所有监听
        unRegisterOnConnectDeviceListener()
        unRegisterOnDeviceStateChangeListener()
        unRegisterOnDeviceNotifyListener()
        unRegisterOnReadUUIDListener()
        // clear is used rather than dispose, so both composites stay reusable and scanning or
        // connecting works again after a release.
        mScanCompositeDisposable.clear()
        mConnCompositeDisposable.clear()
        if (mCurrentBleConnDisposable != null && !mCurrentBleConnDisposable!!.isDisposed) {
            mCurrentBleConnDisposable!!.dispose()
        }
        if (mLastBleConnDisposable != null && !mLastBleConnDisposable!!.isDisposed) {
            mLastBleConnDisposable!!.dispose()
        }
    }
}
