/*
 * Shows the user's bound devices in a pull-to-refresh list, and lets each row connect over
 * Bluetooth, rename the device or unbind it. createViewModel attaches three LiveData observers. A
 * list result fills the adapter and, if Bluetooth is on, starts a scan whose hits mark matching
 * MACs online in BleManager.deviceStateMap, which a row click later reads before connecting. A row
 * click also stores that device's id, name and MAC in fields, which a later RxBus Bundle handled
 * in onResume saves to preferences before opening the mode screen. The RxBus subscription and
 * every scan go into one CompositeDisposable that onPause clears, so it must exist (made in
 * initView) before either runs.
 */
package com.bradavan.business.fragment

import android.arch.lifecycle.Observer
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.beautyinstrument.util.SharePreferencesUtils
import com.bradavan.business.R
import com.bradavan.business.R2
import com.bradavan.business.adapter.DeviceListAdapter
import com.bradavan.business.constatnt.BleProtocolConst
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.manager.BleManager
import com.bradavan.business.repository.viewmodel.impl.DeviceViewModelImpl
import com.bradavan.business.result.DeviceListResult
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.dialog.AskDialog
import com.bradavan.lib_common.dialog.EditDialog
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_device.*

/**
 * Desc: 设备列表
 */
class DeviceFragment : BaseTitlebarFragment<DeviceViewModelImpl>() {

    @BindView(R2.id.iv_left)
    lateinit var mIvLeft: ImageView
    @BindView(R2.id.iv_right)
    lateinit var mIvRight: ImageView
    @BindView(R2.id.tv_title)
    lateinit var mTvTitle: TextView

    // Both dialogs are assigned only when shown, but the rename and unbind success handlers
    // dismiss them, so those results must follow a show or the lateinit access throws.
    private lateinit var mDeleteDialog: AskDialog
    private lateinit var mEditDialog: EditDialog
    private lateinit var mDeviceListAdapter: DeviceListAdapter

    // These three hold the row most recently clicked and are what the RxBus handler persists, so a
    // click must come before the discovery event for the saved values to match it.
    private var mDeviceId: String? = ""
    private var mDeviceMac: String? = ""
    private var mDeviceName: String? = ""

    private var isFirstSearchCompleted = false  //是否第一次扫描到设备
    // It is cleared rather than disposed in onPause, because a disposed container would
    // immediately dispose anything added on the next onResume.
    private lateinit var mCompositeDisposable: CompositeDisposable

    companion object {
        fun newInstance(): DeviceFragment {
            return DeviceFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_device
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.e("onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.device_list)
        mIvRight.setBackgroundResource(R.mipmap.iv_add_device)

        mIvLeft.visibility = View.GONE
        mIvRight.visibility = View.VISIBLE
        // With Bluetooth off it only asks the system to enable it, and the user must tap again to
        // reach the search screen.
        mIvRight.setOnClickListener {

            if (!BleManager.instance.checkBleOpen()) {
                val enableAdapter: Intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivity(enableAdapter)
            } else {
                ARouter.getInstance().build("/search_device/act").navigation()
            }
        }

        //初始化列表
        initRecyclerView()

        initListener()

        mCompositeDisposable = CompositeDisposable()
    }

    // The list is fetched on pager visibility, on unhide and on every resume, so one appearance
    // can send more than one request.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.e("DeviceFragment页面可见setUserVisibleHint：$isVisibleToUser")
        if (isVisibleToUser) {
            mViewModel?.requestGetDeviceList()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.e("DeviceFragment页面可见hidden：$hidden")
        if (!hidden) {
            mViewModel?.requestGetDeviceList()
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtil.e("onResume")
        mViewModel?.requestGetDeviceList()

        // Every Bundle posted on RxBus reaches this consumer, and it acts only when the
        // KEY_DISCOVER_UUID entry equals the key constant itself. Since the subscription lives
        // from onResume to onPause, events posted while paused are not handled here.
        val disposable = RxBus.getInstance()?.toObservable(Bundle::class.java)?.subscribe(Consumer {
            if (it.getString(KeyConst.KEY_DISCOVER_UUID) == KeyConst.KEY_DISCOVER_UUID) {
                //存取重要的三个值
                SharePreferencesUtils.putString(mActivity, KeyConst.KEY_DEVICE_ID, mDeviceId.toString())
                // toString on a null String? yields "null", so a row with a null MAC or name is
                // stored as that text.
                SharePreferencesUtils.putString(mActivity, KeyConst.KEY_DEVICE_MAC, mDeviceMac.toString())
                SharePreferencesUtils.putString(mActivity, KeyConst.KEY_DEVICE_NAME, mDeviceName.toString())

                ARouter.getInstance().build("/setmode/act")
                        .withParcelable(KeyConst.KEY_VIEWMODEL, mViewModel)
                        .navigation()
            }
        }, Consumer {
            it.printStackTrace()
        })

        // RxBus.getInstance() is called null-safely, so no subscription may exist to track.
        if (disposable != null) {
            mCompositeDisposable.add(disposable)
        }
    }

    override fun onPause() {
        LogUtil.e("onPause")
        super.onPause()

        // Clearing disposes the RxBus subscription and every running scan started from list
        // results.
        if (!mCompositeDisposable.isDisposed)
            mCompositeDisposable.clear()

    }

    override fun onDestroyView() {
        LogUtil.e("onDestroyView")
        isFirstSearchCompleted = false
        super.onDestroyView()
    }

    private fun initListener() {
        // Dropping all online flags before refetching means every row reads as offline until the
        // new scan sees its MAC again.
        swipe_refresh_layout.setOnRefreshListener {
            mDeviceListAdapter.clearData()
            BleManager.instance.deviceStateMap.clear()//初始化
            mViewModel?.requestGetDeviceList()
        }
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(mContext)
        rv_device.layoutManager = layoutManager
        mDeviceListAdapter = DeviceListAdapter(R.layout.item_device)
        mDeviceListAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            @RequiresApi(Build.VERSION_CODES.KITKAT)
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The item is cast to a non-null type, so a position with no item throws here
                // before any field is set.
                val data = adapter?.getItem(position) as DeviceListResult.DataBean
                mDeviceId = data.id
                mDeviceName = data.device_name
                mDeviceMac = data.mac
                when (view?.id) {
                    R.id.rl_device -> {
                        val state = BleManager.instance.deviceStateMap[mDeviceMac.toString()]
                        // A MAC never seen by the scan has no map entry, so state is null and the
                        // row is treated as offline just as if it were false.
                        if (true == state) {
                            BleManager.instance.connectBltDevice(mDeviceMac, false)
                            ToastUtil.showToast(R.string.bluetooth_connecting)
                        } else {
                            ToastUtil.showToast(R.string.device_offline)
                        }
                    }

                    R.id.fl_edit -> {
                        // The id is asserted non-null, so a row without one throws instead of
                        // opening the dialog.
                        showEditDialog(data.id!!)
                    }

                    R.id.fl_delete -> {
                        // The MAC read into the field above is asserted non-null here, so a row
                        // missing either id or MAC throws.
                        showDeleteDialog(data.id!!, mDeviceMac!!)
                    }
                }
            }
        }

        rv_device.adapter = mDeviceListAdapter
    }

    private fun showEditDialog(id: String) {
        val title = getString(R.string.edit_device)
        val hint = getString(R.string.please_input_device_name)

        val dialog = EditDialog.newInstance(title, hint)
        dialog.setOnDialogListener(object : EditDialog.OnDialogListener {
            // The dialog is not dismissed on confirm; the rename SUCCESS observer dismisses it, so
            // it stays open after a failure or exception.
            override fun onConfirm(text: String) {
                mViewModel?.requestRenameDevice(id, text)
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })

        mEditDialog = dialog
        mEditDialog.show(activity?.supportFragmentManager, EditDialog.TAG)
    }

    private fun showDeleteDialog(id: String, mac: String) {
        val title = getString(R.string.delete_device)
        val message = getString(R.string.sure_to_delete_device)

        val dialog = AskDialog.newInstance(title, message)
        dialog.setOnDialogListener(object : AskDialog.OnDialogListener {
            override fun onConfirm() {
                // The Bluetooth link is dropped before the server call, whatever its outcome.
                BleManager.instance.disConnectDevice(mac)
                mViewModel?.requestUnbindDevice(id)
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })

        mDeleteDialog = dialog
        mDeleteDialog.show(activity?.supportFragmentManager, AskDialog.TAG)
    }

    // Observers are bound to the fragment lifecycle, and the branches touch mDeviceListAdapter and
    // the views, so initView must have run before any result arrives.
    override fun createViewModel(): DeviceViewModelImpl? {

        val deviceViewModelImpl = DeviceViewModelImpl()

        deviceViewModelImpl.getDeviceListLiveData().observe(this, Observer { t ->

            when (t?.status) {
                NetStateConst.LOADING -> {
                    swipe_refresh_layout.isRefreshing = true
                }

                NetStateConst.HIDELOADING -> {
                    swipe_refresh_layout.isRefreshing = false
                }

                NetStateConst.SUCCESS -> {
                    val list = t.data?.data
                    // A null list shows the empty-state text, while a non-null empty list shows an
                    // empty RecyclerView instead.
                    if (list != null) {
                        rv_device.visibility = View.VISIBLE
                        tv_no_device.visibility = View.GONE
                        mDeviceListAdapter.setNewData(list)

                        val map = BleManager.instance.deviceStateMap
                        // Each successful list load starts a new scan, and its disposable joins
                        // the shared container so onPause stops it.
                        if (BleManager.instance.checkBleOpen()) {
                            //扫描设备
                            val disposable = BleManager.instance.scanBleDevice(object : BleManager.OnBleScanListener {
                                override fun update(bluetoothDevice: BluetoothDevice) {
                                    if (!isFirstSearchCompleted)
                                        isFirstSearchCompleted = true

                                    for (bean in list) {
                                        // The != true guard refreshes the adapter once per newly
                                        // seen MAC; for example, a device advertising five times
                                        // triggers one refresh, not five. A MAC matching two rows
                                        // sets the flag and refreshes on the first match only.
                                        if (bean.mac == bluetoothDevice.address && map[bean.mac.toString()] != true) {
                                            map[bean.mac.toString()] = true
                                            mDeviceListAdapter.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }, BleProtocolConst.DEVICE_NAME)
                            // Scans are never disposed individually, so several list loads before
                            // a pause leave several scans running at once.
                            mCompositeDisposable.add(disposable)
                        } else {
                            ToastUtil.showToast(R.string.bluetooth_off)
                        }

                    } else {
                        // With no list, the scan and online flags are left untouched.
                        rv_device.visibility = View.GONE
                        tv_no_device.visibility = View.VISIBLE
                    }
                }

                NetStateConst.FAILED -> {
                    // FAILED reports the server's errmsg, which may be null if the response
                    // carried no data.
                    ToastUtil.showToast(t.data?.errmsg)
                }

                NetStateConst.EXCEPTION -> {
                    ToastUtil.showToast(R.string.get_devices_exception)
                }
            }
        })

        deviceViewModelImpl.getUnbindDeviceLiveData().observe(this, Observer { t ->

            when (t?.status) {
                NetStateConst.LOADING -> {
                    mActivity.showLoadingDialog(R.string.loading_text, true, false)
                }

                NetStateConst.HIDELOADING -> {
                    mActivity.closeLoadingDialog()
                }

                NetStateConst.SUCCESS -> {
                    // On success the list is fetched again so the unbound device disappears; its
                    // old online flag stays in deviceStateMap.
                    mDeleteDialog.dismiss()
                    ToastUtil.showToast(t.data?.errmsg)
                    mViewModel?.requestGetDeviceList()
                }

                NetStateConst.FAILED -> {
                    ToastUtil.showToast(t.data?.errmsg)
                }

                NetStateConst.EXCEPTION -> {
                    ToastUtil.showToast(R.string.unbind_device_exception)
                }
            }
        })

        deviceViewModelImpl.getRenameDeviceLiveData().observe(this, Observer { t ->

            when (t?.status) {
                NetStateConst.LOADING -> {
                    mActivity.showLoadingDialog(R.string.loading_text, true, false)
                }

                NetStateConst.HIDELOADING -> {
                    mActivity.closeLoadingDialog()
                }

                NetStateConst.SUCCESS -> {
                    // Refetching after a rename reloads the adapter, which also starts another
                    // scan.
                    mEditDialog.dismiss()
                    ToastUtil.showToast(t.data?.errmsg)
                    mViewModel?.requestGetDeviceList()
                }

                NetStateConst.FAILED -> {
                    ToastUtil.showToast(t.data?.errmsg)
                }

                NetStateConst.EXCEPTION -> {
                    ToastUtil.showToast(R.string.rename_device_exception)
                }
            }
        })

        return deviceViewModelImpl
    }
}
