/*
 * Shows one device's usage data on a single page and reports page visibility and taps through
 * RxBus. The values are strings that newInstance puts into the arguments bundle, and initView
 * reads them back under the same KeyConst keys. A mode saved for the device's MAC in shared
 * preferences takes priority over the passed mode code. Events are sent by filling the shared
 * mBundle with a KEY_RXBUS_TYPE entry and any data, then posting it.
 */
package com.bradavan.business.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import butterknife.OnClick
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.beautyinstrument.util.SharePreferencesUtils
import com.bradavan.business.R
import com.bradavan.business.constatnt.KeyConst.KEY_DEVICE_ACHIEVEMENT
import com.bradavan.business.constatnt.KeyConst.KEY_DEVICE_BRUSH_HEAD_DAY
import com.bradavan.business.constatnt.KeyConst.KEY_DEVICE_COMPLETE_PERCENT
import com.bradavan.business.constatnt.KeyConst.KEY_DEVICE_DURATION
import com.bradavan.business.constatnt.KeyConst.KEY_DEVICE_ELECTRICITY_PERCENT
import com.bradavan.business.constatnt.KeyConst.KEY_DEVICE_MAC
import com.bradavan.business.constatnt.KeyConst.KEY_DEVICE_MODE
import com.bradavan.business.constatnt.KeyConst.KEY_DEVICE_NAME
import com.bradavan.business.constatnt.KeyConst.KEY_DEVICE_NEW_MISSION
import com.bradavan.business.constatnt.KeyConst.KEY_RXBUS_TYPE
import com.bradavan.business.constatnt.KeyConst.KEY_TASK_ID
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.base.BaseFragment
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.view.CustomProgressbar

class DeviceDataFragment : BaseFragment<BaseViewModel>() {
    /**
     * One bundle is reused for every RxBus post. Each sender clears it first, so keys from an
     * earlier event do not carry over into the next one.
     */
    private var mBundle = Bundle()
    override fun getLayoutResId(): Int {
        return R.layout.fragment_device_data
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val instance = BaseApplication.getInstance()
        val displayMetrics = instance.resources.displayMetrics
        LogUtil.e("displayMetrics:$displayMetrics")
        // The duration string is turned into whole minutes with integer division. For example,
        // "150" gives 150 / 60 = 2, shown as "2分钟". Nothing is written when the value is null or
        // equals the default_text placeholder, so the layout's own text stays in place.
        var duration = arguments?.getString(KEY_DEVICE_DURATION)
        if (duration != null && duration != getString(R.string.default_text)) {
            view!!.findViewById<TextView>(R.id.tv_brush_time).text =
                    ((duration.toInt() / 60).toString() + "分钟")
        }
        // The saved mode is stored under this page's MAC plus "mode".
        var deviceMac = arguments?.getString(KEY_DEVICE_MAC)
        // The key is built by string concatenation, so a null MAC yields the key "nullmode". The
        // check below still skips the saved value in that case because it requires a non-empty
        // MAC.
        var savedMode = SharePreferencesUtils.getString(mActivity, deviceMac + "mode")
        // A mode saved for this device wins over the mode code passed in the arguments
        if(deviceMac != null && deviceMac.isNotEmpty() && savedMode != null && savedMode.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.tv_brush_mode).text = savedMode
        } else {
            // Codes "0" to "6" are swapped for display labels. Any other code is shown unchanged,
            // and a missing code sets the text to null.
            var mode = arguments?.getString(KEY_DEVICE_MODE)
            if (mode != null) {
                when (mode) {
                    "1" -> mode = "清洁模式"
                    "2" -> mode = "美白模式"
                    "3" -> mode = "敏感模式"
                    "4" -> mode = "自定义模式"
                    "5" -> mode = "智能季节"
                    "6" -> mode = "用户手动模式"
                    "0"-> mode = "无"
                }
            }
            view!!.findViewById<TextView>(R.id.tv_brush_mode).text = mode
        }

        // The completion percent is passed as the raw argument string, which may be null. How it
        // becomes a number is left to CustomProgressbar.
        view!!.findViewById<CustomProgressbar>(R.id.pb_mission)
            .setProgress(arguments?.getString(KEY_DEVICE_COMPLETE_PERCENT))
        view!!.findViewById<CustomProgressbar>(R.id.pb_mission).setText("%\n完成度")
        view!!.findViewById<CustomProgressbar>(R.id.pb_mission).setProgressColor(R.color.mission_progress_color)
        var electricity = arguments?.getString(KEY_DEVICE_ELECTRICITY_PERCENT)
        view!!.findViewById<CustomProgressbar>(R.id.pb_electricity)
            .setProgress(electricity)
        view!!.findViewById<CustomProgressbar>(R.id.pb_electricity).setText("%\n设备电量")
        // The color is set only for a real reading. A battery level of 20 or lower gets
        // delete_color, so "20" is drawn in that color and "21" in electricity_progress_color. A
        // null or placeholder value leaves the bar's default color.
        if(electricity != null && electricity != getString(R.string.default_text)){
            if (electricity.toInt() <=20){
                view!!.findViewById<CustomProgressbar>(R.id.pb_electricity).setProgressColor(R.color.delete_color)
            } else{
                view!!.findViewById<CustomProgressbar>(R.id.pb_electricity).setProgressColor(R.color.electricity_progress_color)
            }
        }
        view!!.findViewById<CustomProgressbar>(R.id.pb_remain_time)
            .setProgress(arguments?.getString(KEY_DEVICE_BRUSH_HEAD_DAY))
        view!!.findViewById<CustomProgressbar>(R.id.pb_remain_time).setText("天\n设备刷头")
        // Remaining brush-head days are measured against a total of 90. For example, 45 days would
        // fill about half of the bar.
        view!!.findViewById<CustomProgressbar>(R.id.pb_remain_time).setTotalProgress(90)
        view!!.findViewById<CustomProgressbar>(R.id.pb_remain_time).setProgressColor(R.color.brush_progress_color)
        view!!.findViewById<TextView>(R.id.tv_new_mission).text =
                arguments?.getString(KEY_DEVICE_NEW_MISSION)
        view!!.findViewById<TextView>(R.id.tv_achievement).text =
                arguments?.getString(KEY_DEVICE_ACHIEVEMENT)
    }

    /**
     * Each time the page becomes visible, it posts the device name. The same string
     * "device_page_title" serves as both the event type and the data key, so a receiver uses that
     * one name to read the title.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            mBundle.clear()
            mBundle.putString(KEY_RXBUS_TYPE, "device_page_title")
            mBundle.putString("device_page_title", arguments?.getString(KEY_DEVICE_NAME))
            RxBus.getInstance()?.post(mBundle)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * ButterKnife binds this handler to both rows. The mission row sends the task id from the
     * arguments, while the achievement row sends only its event type.
     */
    @OnClick(R.id.rl_new_mission, R.id.rl_my_achievement)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.rl_new_mission -> {
                mBundle.clear()
                mBundle.putString(KEY_RXBUS_TYPE, "jump_mission")
                mBundle.putString("jump_mission", arguments?.getString(KEY_TASK_ID))
                RxBus.getInstance()?.post(mBundle)
            }
            R.id.rl_my_achievement -> {
                mBundle.clear()
                mBundle.putString(KEY_RXBUS_TYPE, "jump_achievement")
                RxBus.getInstance()?.post(mBundle)
            }
        }

    }

    /**
     * No view model is created, so this fragment depends only on its arguments and shared
     * preferences.
     */
    override fun createViewModel(): BaseViewModel? {
        return null
    }

    companion object {
        /**
         * Every value is stored as a string under its KeyConst key, and null values are stored as
         * null. deviceMac and taskId default to an empty string, which makes initView ignore any
         * saved mode and fall back to the mode code.
         */
        fun newInstance(
            deviceName: String?,
            duration: String?,
            mode: String?,
            completePercent: String?,
            electricityPercent: String?,
            brushHeadDay: String?,
            newMission: String?,
            achievement: String?,
            deviceMac: String? = "",
            taskId: String? = ""
        ): DeviceDataFragment {
            val fragment = DeviceDataFragment()

            val bundle = Bundle()
            bundle.putString(KEY_DEVICE_NAME, deviceName)
            bundle.putString(KEY_DEVICE_DURATION, duration)
            bundle.putString(KEY_DEVICE_MODE, mode)
            bundle.putString(KEY_DEVICE_COMPLETE_PERCENT, completePercent)
            bundle.putString(KEY_DEVICE_ELECTRICITY_PERCENT, electricityPercent)
            bundle.putString(KEY_DEVICE_BRUSH_HEAD_DAY, brushHeadDay)
            bundle.putString(KEY_DEVICE_NEW_MISSION, newMission)
            bundle.putString(KEY_DEVICE_ACHIEVEMENT, achievement)
            bundle.putString(KEY_DEVICE_MAC, deviceMac)
            bundle.putString(KEY_TASK_ID, taskId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
