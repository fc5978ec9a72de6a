/*
 * Lets the user browse the brush's cleaning modes in a ViewPager, reset the brush through the view
 * model, and open a DIY-mode editor. The four preset pages are built in initViewPager; a fifth DIY
 * page is added only once the device reports its DIY parameters. Device data arrives as Bundles on
 * the RxBus subscription set up in initView, sorted by data type: type 1 carries battery and
 * current mode, type 3 carries the DIY time slots. The subscription, the fragment list and the dot
 * row are shared state that must stay in step: dots are rebuilt whenever pages change, and
 * onPageSelected indexes them by page position.
 */
package com.bradavan.business.activity

import android.os.Bundle
import android.content.Intent
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.beautyinstrument.util.BinaryUtils
import com.bradavan.beautyinstrument.util.DisplayUtils
import com.bradavan.beautyinstrument.util.SharePreferencesUtils
import com.bradavan.business.R
import com.bradavan.business.adapter.DeviceModeAdapter
import com.bradavan.business.constatnt.DeviceCmdConst
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.fragment.DeviceModeFragment
import com.bradavan.business.manager.BleManager
import com.bradavan.business.repository.viewmodel.impl.DeviceViewModelImpl
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.bean.DiyModeBean
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.dialog.AskDialog
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil

import io.reactivex.disposables.CompositeDisposable

/**
 * Registered under this router path so other screens open it by that string; as a page-change
 * listener it keeps the dot row in step with the pager.
 */
@Route(path = "/setmode/act")
class DeviceSetModeActivity : BaseActivity<DeviceViewModelImpl>(), ViewPager.OnPageChangeListener {

    @BindView(R.id.vp_mode)
    lateinit var vpMode: ViewPager
    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView
    @BindView(R.id.tv_right)
    lateinit var mTvRight: TextView
    @BindView(R.id.ll_mode_point)
    lateinit var mLlModePoint: LinearLayout
    /**
     * Read once in initView and used as the prefix of per-device preference keys such as the
     * battery and mode entries.
     */
    private lateinit var mDeviceMac: String

    /**
     * Starts with four preset pages; its size doubles as the flag for whether the DIY page exists
     * (fewer than 5 means not yet added).
     */
    private lateinit var mModeFragments: MutableList<DeviceModeFragment>
    private lateinit var mDeviceModeAdapter: DeviceModeAdapter
    private lateinit var mCompositeDisposable: CompositeDisposable
    /**
     * Set when returning from the DIY editor so the next DIY report scrolls the pager to the DIY
     * page, then cleared.
     */
    private var isJumpDiyPage = false
    /**
     * A single Bundle reused for every outgoing mode-change event and cleared before each refill,
     * so keys from an earlier event don't leak into the next.
     */
    private var mBundle: Bundle? = null

    private var mDiyMode: DiyModeBean? = null
    /**
     * Kept so the reset-brush observer can dismiss the dialog after a successful reset.
     */
    private var mAskDialog: AskDialog? = null

    companion object {
        /**
         * Request code for the DIY editor; onActivityResult re-queries DIY parameters only for
         * this code.
         */
        const val REQUEST_DIY_CODE = 3
        const val RESULT_DIY_CODE = 4
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_device_set_mode
    }

    /**
     * Wires the reset-brush LiveData to UI feedback before the view model is returned, so status
     * changes posted by requestResetBrush show as loading dialogs and toasts.
     */
    override fun createViewModel(): DeviceViewModelImpl? {
        return ViewModelProviders.of(this).get(DeviceViewModelImpl::class.java).apply {
            getResetBrushLiveData().observe(this@DeviceSetModeActivity, Observer {
                it?.let {
                    when (it.status) {
                        NetStateConst.LOADING -> {
                            showLoadingDialog(R.string.loading_text, true, false)
                        }
                        NetStateConst.HIDELOADING -> {
                            closeLoadingDialog()
                        }
                        NetStateConst.SUCCESS -> {
                            // Only success closes the confirm dialog; on failure it stays open so
                            // the user can retry.
                            mAskDialog?.dismiss()
                            ToastUtil.showToast(it.data?.errmsg)
                        }
                        NetStateConst.FAILED -> {
                            ToastUtil.showToast(it.data?.errmsg)
                        }
                        NetStateConst.EXCEPTION -> {
                            ToastUtil.showToast(R.string.reset_brush_exception)
                        }
                    }
                }
            })
        }
    }

    /**
     * Order matters: the MAC must be read before the subscription can build its keys, the pager
     * must exist before a DIY report can append to it, and the subscription is registered before
     * the DIY query is written so the reply isn't missed.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mTvTitle.text = SharePreferencesUtils.getString(this@DeviceSetModeActivity, KeyConst.KEY_DEVICE_NAME)
        mTvRight.text = getString(R.string.reset_brush)
        mTvRight.visibility = View.VISIBLE
        mDeviceMac = SharePreferencesUtils.getString(this, KeyConst.KEY_DEVICE_MAC).toString()
        initViewPager()
        mCompositeDisposable = CompositeDisposable()
        // Delivery may come off the main thread, so every view change below is wrapped in
        // runOnUiThread.
        var disposable = RxBus.getInstance()?.toObservable(Bundle::class.java)?.subscribe({ bundle ->
            //根据类型选择处理数据，1：电量百分比，3：自定义模式工作时间
            when (bundle.getInt(KeyConst.KEY_BLE_DATA_TYPE)) {
                1 -> {
                    var battery = bundle.getInt(KeyConst.KEY_DEVICE_ELECTRICITY_PERCENT)
                    // Battery is stored as a string under the device MAC plus the battery key,
                    // e.g. MAC "AA:BB" and 80 percent give the value "80".
                    SharePreferencesUtils.putString(this@DeviceSetModeActivity, mDeviceMac + KeyConst.KEY_DEVICE_BATTERY, battery.toString())
                    // A mode-change event is forwarded only while BleManager reports a pending
                    // mode set; setModeCompleted below then ends that state either way.
                    if (BleManager.instance.isSetMode()) {
                        runOnUiThread {
                            if (mBundle == null) {
                                mBundle = Bundle()
                            }
                            mBundle?.clear()
                            mBundle?.putString(KeyConst.KEY_RXBUS_TYPE, KeyConst.KEY_SET_MODE_SUCCESS)
                            when (bundle.getInt(KeyConst.KEY_DEVICE_MODE)) {
                                1 -> {
                                    //智能季节
                                    SharePreferencesUtils.putString(this@DeviceSetModeActivity, mDeviceMac + "mode", "智能季节")
                                    mBundle?.putString(KeyConst.KEY_SET_MODE_SUCCESS, DeviceCmdConst.MODE_SMART_SEASON)
                                }
                                2 -> {
                                    //美白模式
                                    SharePreferencesUtils.putString(this@DeviceSetModeActivity, mDeviceMac + "mode", "美白模式")
                                    mBundle?.putString(KeyConst.KEY_SET_MODE_SUCCESS, DeviceCmdConst.MODE_BEAUTY)
                                }
                                3 -> {
                                    //清洁模式
                                    SharePreferencesUtils.putString(this@DeviceSetModeActivity, mDeviceMac + "mode", "清洁模式")
                                    mBundle?.putString(KeyConst.KEY_SET_MODE_SUCCESS, DeviceCmdConst.MODE_CLEAN)
                                }
                                4 -> {
                                    //敏感模式
                                    SharePreferencesUtils.putString(this@DeviceSetModeActivity, mDeviceMac + "mode", "敏感模式")
                                    mBundle?.putString(KeyConst.KEY_SET_MODE_SUCCESS, DeviceCmdConst.MODE_SENSITIVE)
                                }
                                5 -> {
                                    SharePreferencesUtils.putString(this@DeviceSetModeActivity, mDeviceMac + "mode", "自定义模式")
                                    mBundle?.putString(KeyConst.KEY_SET_MODE_SUCCESS, DeviceCmdConst.MODE_DIY)
                                }
                                // Mode 6 stores a name but adds no success key, so listeners get
                                // only the event type and music flag.
                                6 -> {
                                    SharePreferencesUtils.putString(this@DeviceSetModeActivity, mDeviceMac + "mode", "用户手动模式")
                                }
                            }
                            // Music state 0 marks the music button for an update (true), 1 or 2
                            // marks it false; any other value leaves the key unset.
                            when (bundle.getInt(KeyConst.KEY_DEVICE_MUSIC_STATE)) {
                                0 -> {
                                    mBundle?.putBoolean(KeyConst.KEY_UPDATE_MUSIC_BTN_UI, true)
                                }
                                1, 2 -> {
                                    mBundle?.putBoolean(KeyConst.KEY_UPDATE_MUSIC_BTN_UI, false)
                                }
                            }
                            // The posted Bundle has no data-type key, so when this same subscriber
                            // receives it, getInt returns 0 and neither branch runs.
                            RxBus.getInstance()?.post(mBundle)
                        }
                    }
                    // Runs for every type-1 report, even when no mode set was pending.
                    BleManager.instance.setModeCompleted()
                }
                3 -> {
                    var bytes = bundle.getByteArray(KeyConst.KEY_DEVICE_MODE)
                    // Reports whose hex form equals the fixed all-zero string are ignored
                    // entirely.
                    if (BinaryUtils.bytesToHexString(bytes) != "00000000000000000000000000000000") {
                        var sumTime = 0
                        var len = bytes.size
                        // 每两个字节为一段，均不为0时计30秒
                        for (i in 0 until len step 2) {
                            if (bytes[i] != 0.toByte() && bytes[i + 1] != 0.toByte()) {
                                sumTime += 30
                            }
                        }
                        // Builds a minutes-and-seconds label: 150 gives "2分30秒", and 120 gives
                        // "2分00秒" because a zero remainder is padded to "00".
                        var min = (sumTime / 60).toString() + "分"
                        var second = if ((sumTime % 60) == 0) "00" else (sumTime % 60).toString()
                        min += second + "秒"
                        // First DIY report: append the DIY page titled with the saved mode name or
                        // the default title, refresh the adapter and rebuild the dots so their
                        // count matches the pages.
                        if (mModeFragments.size < 5) {
                            runOnUiThread {
                                var diyTitle = SharePreferencesUtils.getString(this@DeviceSetModeActivity, KeyConst.KEY_MODE_NAME)
                                        ?: getString(R.string.device_diy_mode_title)
                                var diyDesc = getString(R.string.device_diy_mode_desc)
                                mModeFragments.add(DeviceModeFragment.newInstance(diyTitle, diyDesc, min, DeviceCmdConst.MODE_DIY))
                                mDeviceModeAdapter.notifyDataSetChanged()
                                initViewPagerPoint(mModeFragments)
                                if (isJumpDiyPage) {
                                    vpMode.currentItem = mModeFragments.size - 1
                                    isJumpDiyPage = false
                                }
                            }
                            // Starts a mode set so the next type-1 report is forwarded as a mode
                            // change.
                            BleManager.instance.startSetMode()
                        } else {
                            runOnUiThread {
                                // Later reports only refresh the existing DIY page's time and
                                // always move the pager to it, whether or not isJumpDiyPage is
                                // set.
                                mModeFragments[mModeFragments.size - 1].changeModeTime(min)
                                vpMode.currentItem = mModeFragments.size - 1
                            }
                        }
                    }
                }
            }
        }, { throwable -> throwable.printStackTrace() })
        disposable?.let {
            mCompositeDisposable.add(it)
        }
        // Asks the device for its DIY slots; the reply comes back as a type-3 Bundle.
        BleManager.instance.writeDatatoDevice(DeviceCmdConst.GET_DIY_MODE_PARAM)
    }

    override fun onResume() {
        super.onResume()
    }

    @OnClick(R.id.iv_back, R.id.tv_right, R.id.btn_diy_mode)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_right -> {
                var title = getString(R.string.reset_brush)
                var content = getString(R.string.sure_reset_brush)
                showAskDialog(title, content, object : AskDialog.OnDialogListener {
                    override fun onConfirm() {
                        var deviceId = SharePreferencesUtils.getString(this@DeviceSetModeActivity, KeyConst.KEY_DEVICE_ID)
                        // Without a stored device id no request is sent and the exception toast is
                        // shown instead.
                        if (deviceId != null)
                            mViewModel?.requestResetBrush(deviceId)
                        else
                            ToastUtil.showToast(R.string.reset_brush_exception)
                    }

                    override fun onCancel() {
                        mAskDialog?.dismiss()
                    }
                })
            }
            R.id.btn_diy_mode -> {
                // Opened for a result so onActivityResult can refresh the DIY page after editing.
                ARouter.getInstance().build("/newdiymode/act").navigation(this@DeviceSetModeActivity, REQUEST_DIY_CODE)
            }
        }
    }

    private fun showAskDialog(title: String, content: String, onDialogListener: AskDialog.OnDialogListener) {
        var dialog = AskDialog.newInstance(title, content)
        dialog.setOnDialogListener(onDialogListener)
        // The dialog is stored before it is shown so observers and the cancel handler can dismiss
        // this instance.
        mAskDialog = dialog
        mAskDialog?.show(supportFragmentManager, AskDialog.TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result code counts, including a cancelled edit, so the DIY parameters are re-read
        // each time the editor closes.
        if (requestCode == REQUEST_DIY_CODE) {
            isJumpDiyPage = true
            BleManager.instance.writeDatatoDevice(DeviceCmdConst.GET_DIY_MODE_PARAM)
        }
    }

    private fun initViewPager() {
        mModeFragments = ArrayList()
        mModeFragments.add(DeviceModeFragment.newInstance(getString(R.string.device_mode_title1)
                , getString(R.string.device_mode_desc1)
                , getString(R.string.device_mode_time1)
                , DeviceCmdConst.MODE_SMART_SEASON))
        mModeFragments.add(DeviceModeFragment.newInstance(getString(R.string.device_mode_title2)
                , getString(R.string.device_mode_desc2)
                , getString(R.string.device_mode_time2)
                , DeviceCmdConst.MODE_BEAUTY))
        mModeFragments.add(DeviceModeFragment.newInstance(getString(R.string.device_mode_title3)
                , getString(R.string.device_mode_desc3)
                , getString(R.string.device_mode_time3)
                , DeviceCmdConst.MODE_CLEAN))
        mModeFragments.add(DeviceModeFragment.newInstance(getString(R.string.device_mode_title4)
                , getString(R.string.device_mode_desc4)
                , getString(R.string.device_mode_time4)
                , DeviceCmdConst.MODE_SENSITIVE))
        mDeviceModeAdapter = DeviceModeAdapter(supportFragmentManager, mModeFragments)
        vpMode.adapter = mDeviceModeAdapter
        vpMode.addOnPageChangeListener(this@DeviceSetModeActivity)
        // With four pages and a limit of four, every preset fragment stays alive while the user
        // swipes.
        vpMode.offscreenPageLimit = mModeFragments.size

        initViewPagerPoint(mModeFragments)
    }

    /**
     * Rebuilds the whole dot row so it always has one dot per page; safe to call again after the
     * DIY page is added.
     */
    private fun initViewPagerPoint(modeFragments: List<DeviceModeFragment>) {
        mLlModePoint.removeAllViews()
        for (i in modeFragments.indices) {
            val view = View(this)
            view.setBackgroundResource(R.drawable.def_point_bg)
            val layoutParams = mLlModePoint.layoutParams
            val lp = ViewGroup.MarginLayoutParams(layoutParams)
            // The first dot has no left margin and the rest 10dp, so the dots sit 10dp apart and
            // each is 8dp square.
            val marginLeft = if (i == 0) 0f else 10f
            lp.setMargins(DisplayUtils.dip2px(marginLeft).toInt(), 0, 0, 0)
            val l = LinearLayout.LayoutParams(lp)
            l.width = DisplayUtils.dip2px(8f).toInt()
            l.height = DisplayUtils.dip2px(8f).toInt()
            view.layoutParams = l
            //添加view到布局中
            mLlModePoint.addView(view)
            // Highlights the dot of the page currently shown, so a rebuild keeps the selection
            // visible.
            if (i == vpMode.currentItem) view.setBackgroundResource(R.drawable.sel_point_bg)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Resets every dot, then highlights the selected one; it relies on the dot count matching the
     * page count, which initViewPagerPoint keeps.
     */
    override fun onPageSelected(position: Int) {
        for (i in 0 until mLlModePoint.childCount) {
            mLlModePoint.getChildAt(i).setBackgroundResource(R.drawable.def_point_bg)
        }
        mLlModePoint.getChildAt(position).setBackgroundResource(R.drawable.sel_point_bg)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onDestroy() {
        // Clearing the subscriptions stops RxBus callbacks from touching views of a destroyed
        // activity.
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.clear()
        }
        // Leaving this screen also disconnects the device whose MAC is stored in preferences.
        BleManager.instance.disConnectDevice(SharePreferencesUtils.getString(this@DeviceSetModeActivity, KeyConst.KEY_DEVICE_MAC).toString())
        super.onDestroy()
    }

}
