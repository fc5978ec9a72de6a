/*
 * Shows the signed-in user's devices as swipeable pages under a title bar with menu and message
 * buttons. initView sets up the pager with one placeholder page, hooks up pull-to-refresh, asks
 * the view model for device data and subscribes to RxBus Bundles that change the title or show the
 * message red dot. The live-data observer set up in createViewModel rebuilds one
 * DeviceDataFragment per device, plus a matching name list that onPageSelected reads for the
 * title. Data is requested again on pull-to-refresh and whenever the fragment is shown after being
 * hidden. onDestroyView drops the subscription and deletes each known device's "mode" preference.
 */
package com.bradavan.business.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.beautyinstrument.util.SharePreferencesUtils
import com.bradavan.business.R
import com.bradavan.business.R2
import com.bradavan.business.adapter.DevicePagerAdapter
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.repository.viewmodel.impl.DeviceDataViewModelImpl
import com.bradavan.business.result.DeviceDataResult
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.bean.User
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil
import com.bradavan.lib_common.view.NewCustomSwipeLayout

import io.reactivex.disposables.CompositeDisposable

class MainFragment : BaseTitlebarFragment<DeviceDataViewModelImpl>(), ViewPager.OnPageChangeListener {


    @BindView(R2.id.iv_right)
    lateinit var mIvRight: ImageView

    @BindView(R2.id.iv_back)
    lateinit var mIvLeft: ImageView

    @BindView(R2.id.iv_red_dot)
    lateinit var mIvRedDot: ImageView

    @BindView(R2.id.tv_title)
    lateinit var mTvTitle: TextView

    /**
     * Devices from the last SUCCESS response, stored before the emptiness check, so it may be null
     * or empty. onDestroyView reads it to find which preferences to remove.
     */
    private var mDeviceDataList: List<DeviceDataResult.DataBean.DevicesBean>? = null

    /**
     * Same list instance handed to the adapter each time. It is cleared and refilled in place on
     * every non-empty success.
     */
    private lateinit var mDevicePageFragmentList: MutableList<DeviceDataFragment>

    private lateinit var mDevicePagerAdapter: DevicePagerAdapter

    /**
     * Device names in the same order as the pages, so one pager position indexes both lists.
     */
    private var mDeviceNameList: MutableList<String>? = null

    private var mCurrentUser: User? = null

    /**
     * Holds the RxBus subscription so onDestroyView can dispose it.
     */
    private lateinit var mCompositeDisposable: CompositeDisposable

    /**
     * One Bundle reused for every outgoing RxBus post, so it is cleared before each fill.
     */
    private lateinit var mBundle: Bundle

    companion object {
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun initView(view: View, savedInstanceState: Bundle?) {
        mIvLeft.setBackgroundResource(R.mipmap.ic_meum)
        mIvRight.setBackgroundResource(R.mipmap.nav_news)
        mCurrentUser = BaseApplication.instance.getCurrentUser()
        // set data to page
        mDevicePageFragmentList = mutableListOf()
        mDevicePagerAdapter = DevicePagerAdapter(childFragmentManager)
        getView()!!.findViewById<ViewPager>(R.id.vp_device).adapter = mDevicePagerAdapter
        // Placeholder page with an empty name and default text, so the pager shows something
        // before the first response arrives.
        var data = DeviceDataFragment.newInstance("",
                getString(R.string.default_text), getString(R.string.default_text), getString(R.string.default_text),
                getString(R.string.default_text), getString(R.string.default_text), getString(R.string.default_text),
                getString(R.string.default_text))

        mDevicePageFragmentList.add(data)
        mDevicePagerAdapter.setData(mDevicePageFragmentList)
        mDeviceNameList = mutableListOf()
        getView()!!.findViewById<ViewPager>(R.id.vp_device).addOnPageChangeListener(this)
        // Pull-to-refresh only issues the request. The spinner is stopped by the HIDELOADING state
        // in the observer.
        getView()!!.findViewById<NewCustomSwipeLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            mViewModel?.requestGetDeviceData()
        }
        mViewModel?.requestGetDeviceData()
        mBundle = Bundle()
        mCompositeDisposable = CompositeDisposable()
        // Receives every Bundle posted on the bus and acts only on the two types it knows. Other
        // types are ignored. An error is printed, and under RxJava rules it also ends this
        // subscription.
        var disposable = RxBus.getInstance()?.toObservable(Bundle::class.java)?.subscribe({
            when (it.getString(KeyConst.KEY_RXBUS_TYPE)) {
                "device_page_title" -> {
                    val title = it.getString("device_page_title")
                    mTvTitle.setText(title)
                }

                "msg_red_dot" -> {
                    mIvRedDot.visibility = View.VISIBLE
                }
            }
        }, {
            it.printStackTrace()
        })
        // The bus instance is reached with safe calls, so the subscription can be null and is then
        // not tracked.
        if (disposable != null) {
            mCompositeDisposable.add(disposable)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refreshes when the fragment becomes visible again after being hidden, so pages reflect
        // changes made elsewhere.
        if (!hidden) {
            mViewModel?.requestGetDeviceData()
        }
    }

    override fun onDestroyView() {
        // Disposes the subscription before the view goes away, so later bus events cannot touch
        // unbound views. Then each device's mac + "mode" key is removed.
        mCompositeDisposable.clear()
        if (mDeviceDataList != null) {
            for (value in mDeviceDataList!!) {
                SharePreferencesUtils.remove(mActivity, value.mac + "mode")
            }
        }
        super.onDestroyView()
    }

    override fun createViewModel(): DeviceDataViewModelImpl? {
        // The view model is scoped to this fragment, and the observer is tied to the fragment's
        // lifecycle.
        val viewModel: DeviceDataViewModelImpl = ViewModelProviders.of(this).get(DeviceDataViewModelImpl::class.java)
        viewModel.getDeviceDataLiveData().observe(this, Observer {
            when (it?.status) {
                NetStateConst.LOADING -> {

                }
                NetStateConst.HIDELOADING -> {
                    // Stops the refresh spinner. This needs the view to exist.
                    getView()!!.findViewById<NewCustomSwipeLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                }
                NetStateConst.SUCCESS -> {
                    val deviceData = it?.data?.data
                    mDeviceDataList = deviceData?.devices
                    // A null or empty device list leaves the current pages as they are. On the
                    // first load that means the placeholder stays.
                    if (!mDeviceDataList.isNullOrEmpty()) {
                        mDevicePageFragmentList.clear()
                        mDeviceNameList?.clear()
                        mDeviceDataList?.forEach {
                            var deviceName = it.device_name
                            var useTime = it.use_time
                            val workMode = it.work_mode
                            // Task percent, task name, medal and task id come from the response,
                            // not the device, so every page shows the same values.
                            var doneTaskPercent = deviceData?.user_task?.finished_percent
                            // A battery value saved locally under mac + KEY_DEVICE_BATTERY wins
                            // over the server's value. For example, a saved "80" with a server
                            // value of "60" shows 80.
                            val battery = if (SharePreferencesUtils.getString(mActivity, it.mac + KeyConst.KEY_DEVICE_BATTERY) == null) {
                                it.battery
                            } else {
                                SharePreferencesUtils.getString(mActivity, it.mac + KeyConst.KEY_DEVICE_BATTERY)
                            }
                            val lifeTime = it.remain_life_time
                            val newMission = deviceData?.new_task?.task_name
                            val medal = deviceData?.user_medal?.medal_name
                            val mac = it.mac
                            val taskId = deviceData?.new_task?.id
                            val deviceDataFragment = DeviceDataFragment.newInstance(deviceName, useTime, workMode,
                                    doneTaskPercent, battery, lifeTime, newMission, medal, mac, taskId)
                            // A null name becomes "" so the name list stays the same length as the
                            // page list.
                            mDeviceNameList?.add(it.device_name ?: "")
                            mDevicePageFragmentList.add(deviceDataFragment)
                        }
                        // The same list instance is passed again after being refilled.
                        mDevicePagerAdapter.setData(mDevicePageFragmentList)
                    }
                }
                NetStateConst.FAILED -> {
                    // The server's error message from the response is shown as a toast.
                    ToastUtil.showToast(it?.data?.errmsg)
                }
                NetStateConst.EXCEPTION -> {
                    ToastUtil.showToast(R.string.get_devices_exception)
                }
            }
        })
        return viewModel
    }

    /**
     * Both title-bar icons route here and are told apart by view id.
     */
    @OnClick(R2.id.iv_back, R2.id.iv_right)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                mBundle.clear()
                // Asks RxBus subscribers listening for "open_slidelayout" to open the side layout,
                // with the flag set to true.
                mBundle.putString(KeyConst.KEY_RXBUS_TYPE, "open_slidelayout")
                mBundle.putBoolean("open_slidelayout", true)
                RxBus.getInstance()?.post(mBundle)
            }

            R.id.iv_right -> {
                // Hides the red dot that the "msg_red_dot" bus event showed, then opens the
                // "/msg/act" route through ARouter.
                mIvRedDot.visibility = View.GONE
                ARouter.getInstance().build("/msg/act").navigation()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // The title follows the selected page's device name. For example, with devices A, B and C,
        // selecting position 1 shows B. "1" is shown only while the name list is null.
        mTvTitle.text = mDeviceNameList?.get(position) ?: "1"
    }

}
