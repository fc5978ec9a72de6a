/*
 * Lets the user build a custom device program as a list of step windows, each with a duration of
 * 30 or 60 seconds, a mode code and a strength code, with a 240-second cap on the total. Three
 * parallel lists and mTotalSeconds mirror the windows by position. Window ids double as list
 * indexes because windows are only ever removed from the end. On start the screen shows one
 * default window, subscribes to RxBus bundles and asks the device over BLE for its stored
 * parameters; a non-empty report replaces every window. Saving encodes the windows as up to eight
 * hex groups and writes them to the device, and the next non-empty report closes the screen with a
 * result code.
 */
package com.bradavan.business.activity

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bradavan.beautyinstrument.util.BinaryUtils
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.business.R
import com.bradavan.business.constatnt.DeviceCmdConst
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.manager.BleManager
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Registered with ARouter under this path, so other screens can open it by route string.
 */
@Route(path = "/newdiymode/act")
class NewDiyModeActivity: BaseActivity<BaseViewModel>() {

    /**
     * Number of mode/strength groups in one save command. Each group stands for 30 seconds, so 240
     * / 30 = 8, and the time cap keeps the group count within this size.
     */
    private val TOTAL_STEP = 8

    /**
     * Upper limit in seconds for the sum of all window durations, checked both when a window is
     * added and when a duration is changed.
     */
    val TOTAL_TIME = 240

    @BindView(R.id.iv_back)
    lateinit var mIvBack: ImageView

    @BindView(R.id.tv_right)
    lateinit var mTvRight: TextView

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView

    private lateinit var mLlStepView: LinearLayout

    /**
     * Id given to the next window and equal to the current window count. Ids run from 0 to mItemId
     * - 1 with no gaps, and each id is the index of that window's entries in the three lists.
     */
    private var mItemId = 0

    /**
     * Window views keyed by id; removeStepWindow uses it to find the view to detach.
     */
    private lateinit var mStepViewMap: SparseArray<View>

    /**
     * Delete icons keyed by id. Because keys are contiguous from 0, key size() - 1 is the last
     * window's icon: addStepWindow hides the previous last icon, and removeStepWindow shows the
     * new last one.
     */
    private lateinit var mCloseViewMap: SparseArray<View>

    /**
     * Seconds per window, 30 or 60, indexed by window id; mTotalSeconds is kept equal to its sum.
     */
    private lateinit var mDurationList: MutableList<Int>

    /**
     * Mode code per window as two-character hex text, written straight into the save command.
     */
    private lateinit var mModeList: MutableList<String>

    /**
     * Strength code per window, in the same two-character form as the mode codes.
     */
    private lateinit var mStrengthList: MutableList<String>

    /**
     * Labels for the duration picker; index i matches mCorrectDurationList[i], so the picker's
     * option index selects the seconds value.
     */
    private val mDurationStrList = arrayListOf("0.5分钟", "1分钟")

    /**
     * The two allowed durations in seconds. Index 1 (60 s) is the default for new windows and is
     * sent as two repeated groups on save.
     */
    val mCorrectDurationList = arrayListOf(30, 60)

    /**
     * Running total of mDurationList, compared with TOTAL_TIME before any add or duration change.
     */
    var mTotalSeconds = 0

    /**
     * Mode codes in the order of the clean, whitening and sensitive buttons. A code outside this
     * array highlights no button but is still stored in mModeList.
     */
    private val mModeCmd = arrayOf("01", "02", "03")

    /**
     * Strength codes in the order of the weak, middle and strong buttons, handled the same way as
     * the mode codes.
     */
    private val mStrengthCmd = arrayOf("01", "02", "03")

    private val DEFAULT_WINDOW_NUM = 2

    private lateinit var mCompositeDisposable: CompositeDisposable

    /**
     * Stays true from a save until a non-empty report arrives; an all-zero report leaves it set.
     */
    private var isSetDiyParams = false

    override fun getLayoutResID(): Int {
       return R.layout.fragment_new_diy_mode
    }

    /**
     * No view model is used; all state lives in this activity's fields.
     */
    override fun createViewModel(): BaseViewModel? {
        return null
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The containers are created before the first addStepWindow call, which needs them, and
        // the bus subscription is in place before the parameter query is written.
        mTvTitle.setText(R.string.diy_mode)

        mTvRight.setText(R.string.save)

        mStepViewMap = SparseArray<View>()

        mCloseViewMap = SparseArray<View>()

        mDurationList = ArrayList()

        mModeList = ArrayList()

        mStrengthList = ArrayList()

        mLlStepView = findViewById(R.id.ll_step_total_window)

        // Starts with one 60-second window at the first mode and strength, which the device report
        // may later replace.
        addStepWindow(mCorrectDurationList[1], mModeCmd[0], mStrengthCmd[0])

        //添加事件监听器
        mCompositeDisposable = CompositeDisposable()
        // Receives BLE data bundles on the main thread, because the handler changes views.
        val disposable = RxBus.getInstance()?.toObservable(Bundle::class.java)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ bundle: Bundle ->
                    val dataType = bundle.getInt(KeyConst.KEY_BLE_DATA_TYPE)
                    // Only bundles with data type 0x03 are read as stored parameters; other types
                    // are ignored here.
                    if (dataType == 0x03) {
                        val deviceModeArray = bundle.getByteArray(KeyConst.KEY_DEVICE_MODE)
                        LogUtil.e("返回的自定义参数为：${BinaryUtils.bytesToHexString(deviceModeArray)}")
                        // A missing or all-zero array leaves the current windows untouched.
                        if (deviceModeArray != null && isSettedDiyMode(deviceModeArray)) {
                            mLlStepView.apply {
                                // childCount is read once when the range is built, and
                                // removeStepWindow always takes the last window, so this loop
                                // empties the container and brings mItemId and mTotalSeconds back
                                // to 0.
                                for (i in 0 until childCount) {
                                    removeStepWindow()
                                }
                            }
                            mDurationList.clear()
                            mModeList.clear()
                            mStrengthList.clear()
                            val stepList = ArrayList<Int>()
                            val modeList = ArrayList<String>()
                            val strengthList = ArrayList<String>()
                            // Reads the array as (mode, strength) byte pairs, each pair being one
                            // 30-second group. An identical non-zero pair right after a 30-second
                            // step upgrades that step to 60 seconds instead of adding a new one.
                            // Example: 01 02, 01 02, 01 02, 03 01, 00 00 gives steps [60, 30, 30],
                            // modes [01, 01, 03] and strengths [02, 02, 01].
                            for (i in 0 until deviceModeArray.size step 2) {
                                //与上一组相同的非零参数合并为一段较长的时间
                                if (i != 0 && deviceModeArray[i] != 0.toByte() && deviceModeArray[i - 2] != 0.toByte()
                                        && deviceModeArray[i] == deviceModeArray[i - 2]
                                        && deviceModeArray[i + 1] != 0.toByte() && deviceModeArray[i - 1] != 0.toByte()
                                        && deviceModeArray[i + 1] == deviceModeArray[i - 1]
                                        && stepList.get(stepList.size - 1) != mCorrectDurationList[1]) {
                                    // On a merge only the duration changes; modeList and
                                    // strengthList keep one entry per step.
                                    stepList.removeAt(stepList.size - 1)
                                    stepList.add(mCorrectDurationList[1])
                                } else if (deviceModeArray[i] != 0.toByte() && deviceModeArray[i + 1] != 0.toByte()) {
                                    stepList.add(mCorrectDurationList[0])
                                    // Prefixing "0" rebuilds the two-character code form, so a
                                    // value of 1 from byteToInt gives "01".
                                    modeList.add("0" + BinaryUtils.byteToInt(deviceModeArray[i]))
                                    strengthList.add("0" + BinaryUtils.byteToInt(deviceModeArray[i + 1]))
                                }
                            }
                            LogUtil.d(stepList)
                            LogUtil.d(modeList)
                            LogUtil.d(strengthList)

                            // Rebuilding through addStepWindow sets ids, lists and mTotalSeconds
                            // the same way a manual add does, and it hides the first window's
                            // delete icon.
                            stepList.forEachIndexed { index, duration ->
                                addStepWindow(duration, modeList.get(index), strengthList.get(index))
                            }
                            // The flag is set by a save, so the next non-empty parameter report
                            // after a save closes the screen with RESULT_DIY_CODE.
                            if (isSetDiyParams) {
                                isSetDiyParams = false
                                ToastUtil.showToast(R.string.save_success)
                                setResult(DeviceSetModeActivity.RESULT_DIY_CODE)
                                finish()
                            }
                        }
                    }
                }) { e ->
                    LogUtil.e("蓝牙回数据发生异常")
                    // The error only gets logged; in RxJava an error ends the subscription, so no
                    // later reports reach this handler.
                    e.printStackTrace()
                }
        // RxBus.getInstance() is nullable here, and in that case nothing is subscribed.
        if (disposable != null) {
            mCompositeDisposable.add(disposable)
        }

        //获取设备之前设置过的模式
        BleManager.instance.writeDatatoDevice(DeviceCmdConst.GET_DIY_MODE_PARAM)
    }

    override fun onDestroy() {
        // clear disposes the bus subscription so it no longer calls into this finished activity.
        if (!mCompositeDisposable.isDisposed)
            mCompositeDisposable.clear()
        super.onDestroy()
    }

    @OnClick(R.id.iv_back, R.id.tv_mode_name, R.id.tv_right, R.id.btn_add)
    fun onViewClick(view: View) {
        when (view.id) {
            R.id.iv_back -> finish()
            R.id.btn_add -> {
                // New windows are always 60 seconds, so adding is refused once the total is above
                // 180: 4 × 60 = 240 blocks it, and so does 3 × 60 + 30 = 210, which would reach
                // 270.
                if (mTotalSeconds + mCorrectDurationList[1] > TOTAL_TIME) {
                    ToastUtil.showToast(R.string.duration_alarm)
                    return
                }
                addStepWindow(mCorrectDurationList[1], mModeCmd[0], mStrengthCmd[0])
            }
            // Only logs the three lists.
            R.id.tv_mode_name -> {
                LogUtil.d(mDurationList)
                LogUtil.d(mModeList)
                LogUtil.d(mStrengthList)
            }
            R.id.tv_right -> {
                //组成蓝牙发送指令
                val sendBleDataBuilder = StringBuilder()
                // Counts the 30-second groups written so far.
                var i = 0
                // A 60-second window is written as its mode and strength pair twice, a 30-second
                // window once. Windows (60, 01, 02) and (30, 03, 01) give 0102 0102 0301 with i =
                // 3.
                mDurationList.forEachIndexed { index, it ->
                    if (it == mCorrectDurationList[1]) {
                        sendBleDataBuilder.append(mModeList[index])
                        sendBleDataBuilder.append(mStrengthList[index])
                        i++
                    }
                    sendBleDataBuilder.append(mModeList[index])
                    sendBleDataBuilder.append(mStrengthList[index])
                    i++
                }
                //补全总共8组
                for (j in i until TOTAL_STEP) {
                    sendBleDataBuilder.append("0000")
                }
                val sendBleData = DeviceCmdConst.SETTING_DIY_PARAMS_PREFIX + sendBleDataBuilder.toString()
                BleManager.instance.writeDatatoDevice(sendBleData)
                // The screen stays open until the device's next non-empty report arrives.
                isSetDiyParams = true
                ToastUtil.showToast("点击了保存")
            }
        }
    }

    /**
     * 添加时间窗口
     */
    private fun addStepWindow(seconds: Int, mode: String, strength: String) {
        // Builds the window for id mItemId, wires its controls, and then appends its values to the
        // three lists and mTotalSeconds. Any seconds value other than 30 is labelled as the
        // 60-second option.
        val windowStepView = View.inflate(this@NewDiyModeActivity, R.layout.window_step, null) as LinearLayout
        // The tag holds the id fixed at creation; the click listener reads it back to know which
        // list index to change.
        windowStepView.tag = mItemId
        // Key size() - 1 is the current last window, whose delete icon is hidden before the new
        // window becomes last.
        if (mCloseViewMap.size() > 1) {
            //隐藏前一个窗口的删除按钮
            mCloseViewMap[mCloseViewMap.size() - 1].visibility = View.GONE
        }

        val ivClose = windowStepView.findViewById<ImageView>(R.id.iv_close)
        val tvStep = windowStepView.findViewById<TextView>(R.id.tv_step)
        val tvDuration = windowStepView.findViewById<TextView>(R.id.tv_duration)

        val llMode = windowStepView.findViewById<LinearLayout>(R.id.ll_mode)
        val flClean = windowStepView.findViewById<FrameLayout>(R.id.fl_clean)
        val flWhitening = windowStepView.findViewById<FrameLayout>(R.id.fl_whitening)
        val flSensitive = windowStepView.findViewById<FrameLayout>(R.id.fl_sensitive)
        val tvClean = windowStepView.findViewById<TextView>(R.id.tv_clean)
        val tvWhitening = windowStepView.findViewById<TextView>(R.id.tv_whitening)
        val tvSensitive = windowStepView.findViewById<TextView>(R.id.tv_sensitive)

        val llStrength = windowStepView.findViewById<LinearLayout>(R.id.ll_strength)
        val flWeak = windowStepView.findViewById<FrameLayout>(R.id.fl_weak)
        val flMiddle = windowStepView.findViewById<FrameLayout>(R.id.fl_middle)
        val flStrong = windowStepView.findViewById<FrameLayout>(R.id.fl_strong)
        val tvWeak = windowStepView.findViewById<TextView>(R.id.tv_weak)
        val tvMiddle = windowStepView.findViewById<TextView>(R.id.tv_middle)
        val tvStrong = windowStepView.findViewById<TextView>(R.id.tv_strong)

        ivClose.tag = mItemId
        // Stored again later in this method under the same key, which replaces the entry.
        mCloseViewMap.append(mItemId, ivClose)
        // Step labels are 1-based, so id 0 shows step 1.
        tvStep.text = String.format(getString(R.string.step_num), mItemId + 1)
        tvDuration.text = String.format(getString(R.string.duration_placeholder), if (seconds == mCorrectDurationList[0]) mDurationStrList[0] else mDurationStrList[1])

        //选择弹窗
        val showOneOptionPicker = { listData :List<String>, windowId: Int ->
            val optionsPickerView = OptionsPickerBuilder(this@NewDiyModeActivity, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    // Checks the cap with this window's old duration taken out. If the total is
                    // 240 and this window is 30 seconds, choosing 60 gives 270 and is refused,
                    // while choosing 30 again gives 240 and is accepted.
                    if (mTotalSeconds - mDurationList[windowId] + mCorrectDurationList[options1] > TOTAL_TIME) {
                        ToastUtil.showToast(R.string.duration_alarm)
                        return
                    }
                    tvDuration.text = String.format(getString(R.string.duration_placeholder), listData[options1])
                    //更新集合中的时间
                    if (mDurationList.size > windowId) {
                        LogUtil.e("$mTotalSeconds")
                        LogUtil.e("${mDurationList[windowId]}")
                        // The old duration is subtracted here, and the `when` below adds the new
                        // one, keeping mTotalSeconds equal to the list sum.
                        mTotalSeconds -= mDurationList[windowId]
                        LogUtil.e("$mTotalSeconds")
                        mDurationList[windowId] = mCorrectDurationList[options1]
                    } else {
                        mDurationList.add(mCorrectDurationList[options1])
                    }
                    // Adds the newly chosen seconds back, matching whichever of the two allowed
                    // values was picked.
                    when (mCorrectDurationList[options1]) {
                        mCorrectDurationList[0] -> {
                            mTotalSeconds += mCorrectDurationList[0]
                            LogUtil.e("$mTotalSeconds")
                        }
                        mCorrectDurationList[1] -> {
                            mTotalSeconds += mCorrectDurationList[1]
                            LogUtil.e("$mTotalSeconds")
                        }
                    }
                }
            }).setLineSpacingMultiplier(2f)
                    .setContentTextSize(20)
                    .build<String>()
            optionsPickerView.setPicker(listData)
            optionsPickerView.show()
        }

        //重置模式状态
        val resetModeState = {
            for (i in 1 until llMode.childCount) {
                // Every child from index 1 on is cast to a FrameLayout whose first child is a
                // TextView; index 0 is skipped.
                val resetFrameLayout = llMode.getChildAt(i) as FrameLayout
                val resetTextView = resetFrameLayout.getChildAt(0) as TextView
                resetTextView.setBackgroundResource(0)
                resetTextView.setTextColor(resources.getColor(R.color.white))
            }
        }

        //重置强度状态
        val resetStrengthState = {
            for (i in 1 until llStrength.childCount) {
                val resetFrameLayout = llStrength.getChildAt(i) as FrameLayout
                val resetTextView = resetFrameLayout.getChildAt(0) as TextView
                resetTextView.setBackgroundResource(0)
                resetTextView.setTextColor(resources.getColor(R.color.white))
            }
        }

        //选中模式按钮并更新集合中的模式
        val selectModeButton = { id: Int, code: String ->
            when (code) {
                // Clears every button before highlighting the chosen one. While addStepWindow
                // runs, the id equals the list size, so only the view changes and the list entry
                // comes from the append further down.
                mModeCmd[0] -> {
                    resetModeState()
                    tvClean.setBackgroundResource(R.drawable.shape_yellow)
                    tvClean.setTextColor(resources.getColor(R.color.black))
                    if (mModeList.size > id) {
                        mModeList[id] = mModeCmd[0]
                    }
                }
                mModeCmd[1] -> {
                    resetModeState()
                    tvWhitening.setBackgroundResource(R.drawable.shape_yellow)
                    tvWhitening.setTextColor(resources.getColor(R.color.black))
                    if (mModeList.size > id) {
                        mModeList[id] = mModeCmd[1]
                    }
                }
                mModeCmd[2] -> {
                    resetModeState()
                    tvSensitive.setBackgroundResource(R.drawable.shape_yellow)
                    tvSensitive.setTextColor(resources.getColor(R.color.black))
                    if (mModeList.size > id) {
                        mModeList[id] = mModeCmd[2]
                    }
                }
            }
        }

        //选中强度按钮并更新集合中的强度
        val selectStrengthButton = { id: Int, code: String ->
            when (code) {
                // Same pattern as the mode buttons, applied to the strength row and mStrengthList.
                mStrengthCmd[0] -> {
                    resetStrengthState()
                    tvWeak.setBackgroundResource(R.drawable.shape_yellow)
                    tvWeak.setTextColor(resources.getColor(R.color.black))
                    if (mStrengthList.size > id) {
                        mStrengthList[id] = mStrengthCmd[0]
                    }
                }
                mStrengthCmd[1] -> {
                    resetStrengthState()
                    tvMiddle.setBackgroundResource(R.drawable.shape_yellow)
                    tvMiddle.setTextColor(resources.getColor(R.color.black))
                    if (mStrengthList.size > id) {
                        mStrengthList[id] = mStrengthCmd[1]
                    }
                }
                mStrengthCmd[2] -> {
                    resetStrengthState()
                    tvStrong.setBackgroundResource(R.drawable.shape_yellow)
                    tvStrong.setTextColor(resources.getColor(R.color.black))
                    if (mStrengthList.size > id) {
                        mStrengthList[id] = mStrengthCmd[2]
                    }
                }
            }
        }

        // One listener serves all controls of this window and reads the id from the window tag at
        // click time.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val windowId = windowStepView.tag as Int
                when (v.id) {
                    R.id.iv_close -> {
                        // Removes the last window, not necessarily the one clicked; earlier
                        // windows have their icons hidden by addStepWindow.
                        removeStepWindow()
                    }
                    R.id.tv_duration -> {
                        showOneOptionPicker(mDurationStrList, windowId)
                    }
                    R.id.fl_clean -> {
                        selectModeButton(windowId, mModeCmd[0])
                    }
                    R.id.fl_whitening -> {
                        selectModeButton(windowId, mModeCmd[1])
                    }
                    R.id.fl_sensitive -> {
                        selectModeButton(windowId, mModeCmd[2])
                    }
                    R.id.fl_weak -> {
                        selectStrengthButton(windowId, mStrengthCmd[0])
                    }
                    R.id.fl_middle -> {
                        selectStrengthButton(windowId, mStrengthCmd[1])
                    }
                    R.id.fl_strong -> {
                        selectStrengthButton(windowId, mStrengthCmd[2])
                    }
                }
            }
        }
        ivClose.setOnClickListener(listener)
        tvDuration.setOnClickListener(listener)
        flClean.setOnClickListener(listener)
        flWhitening.setOnClickListener(listener)
        flSensitive.setOnClickListener(listener)
        flWeak.setOnClickListener(listener)
        flMiddle.setOnClickListener(listener)
        flStrong.setOnClickListener(listener)

        // The maps are filled before the buttons are selected and the lists are appended, and
        // mItemId moves on only after all of these steps.
        mStepViewMap.append(mItemId, windowStepView)
        mCloseViewMap.append(mItemId, ivClose)

        //显示要显示的模式和等级
        selectModeButton.invoke(mItemId, mode)
        selectStrengthButton.invoke(mItemId, strength)

        mLlStepView.addView(windowStepView)
        mDurationList.add(seconds)
        mModeList.add(mode)
        mStrengthList.add(strength)
        // Keeps mTotalSeconds equal to the sum of mDurationList.
        mTotalSeconds += seconds
        mItemId++
        if (mCloseViewMap.size() == 1) {
            //只有一个窗口时隐藏删除按钮
            mCloseViewMap[0].visibility = View.GONE
        }
    }

    /**
     * 删除自定义的时间
     */
    fun removeStepWindow() {
        // Decrementing first turns mItemId into the last window's id, which is also its index in
        // the lists, so ids stay contiguous after removal.
        mItemId--
        LogUtil.e("现在窗口id为：${mItemId}")
        mLlStepView.removeView(mStepViewMap[mItemId])
        mStepViewMap.remove(mItemId)
        mCloseViewMap.remove(mItemId)
        // Shows the new last window's delete icon; with one window left, that icon stays hidden.
        if (mCloseViewMap.size() > 1) {
            mCloseViewMap[mCloseViewMap.size() - 1].visibility = View.VISIBLE
        }
        // The duration is read before removeAt, so the total drops by exactly this window's
        // seconds.
        mTotalSeconds -= mDurationList[mItemId]
        mDurationList.removeAt(mItemId)
        mModeList.removeAt(mItemId)
        mStrengthList.removeAt(mItemId)
    }

    /**
     * Returns true as soon as any byte is non-zero; a null or all-zero array counts as no stored
     * program.
     */
    private fun isSettedDiyMode(params: ByteArray?):Boolean {
        if (null != params) {
            params.forEach {
                if (it != 0.toByte()) {
                    return true
                }
            }
        }
        return false
    }
}
