/*
 * Runs a settings screen for a DIY mode on a Bluetooth device: a total duration chosen from a
 * picker, plus up to six rotation frequencies. initView shows the locally saved DiyModeBean,
 * subscribes to RxBus for device replies and then asks the device for its current parameters. A
 * type-3 reply overwrites the display and infers the duration from which frequency pairs are
 * non-zero. Saving reads the displayed texts back into the bean, stores it, writes a hex command
 * and raises isSetDiyParams. The next type-3 reply then stores the command body, sets the result
 * and closes the screen. Rows 5 and 6 are shown for the second and third duration choices;
 * mCorrectDuration, isSetDiyParams and mDiyParamsCmd are the state shared between clicks and bus
 * callbacks.
 */
package com.bradavan.business.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bradavan.beautyinstrument.util.BinaryUtils
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.beautyinstrument.util.SharePreferencesUtils
import com.bradavan.business.R
import com.bradavan.business.constatnt.DeviceCmdConst
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.manager.BleManager
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.bean.DiyModeBean
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_diy_mode.*

/**
 * DIY模式设置界面
 */
@Route(path = "/diymode/act")
class DIYModeActivity : BaseActivity<BaseViewModel>() {


    override fun getLayoutResID(): Int {
        return R.layout.activity_diy_mode
    }

    // No view model is used; all state lives in this activity's fields.
    override fun createViewModel(): BaseViewModel? {
        return null
    }

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView
    @BindView(R.id.tv_right)
    lateinit var mTvRight: TextView

    // Holds the locally stored bean from DiyModeBean.getDiyMode(), or null. Saving creates a fresh
    // bean when it is null.
    private var mDiyModeBean: DiyModeBean? = null

    override fun initView(savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.diy_mode)
        mTvRight.setText(R.string.save)

        // When getDiyMode() returns null, the let block is skipped and every view keeps its layout
        // text.
        mDiyModeBean = DiyModeBean.getDiyMode()
        mDiyModeBean?.let {

            // The stored duration is in seconds and is compared as a string with modeDurationList.
            // A value matching none of the three entries leaves the total-time text unchanged.
            // mCorrectDuration is not set here, so saving still needs a device reply or a picker
            // choice.
            val duration = it.mode_total_duration.toString()
            when (duration) {
                modeDurationList[0] -> tv_mode_total_time.text = modeTimeList[0]
                modeDurationList[1] -> tv_mode_total_time.text = modeTimeList[1]
                modeDurationList[2] -> tv_mode_total_time.text = modeTimeList[2]
            }

            //缓存频率
            tv_mode_frequency1.text = it.mode_duratrion1_frequency.toString() + FREQUENCY_SUFFIX
            tv_mode_frequency2.text = it.mode_duratrion2_frequency.toString() + FREQUENCY_SUFFIX
            tv_mode_frequency3.text = it.mode_duratrion3_frequency.toString() + FREQUENCY_SUFFIX
            tv_mode_frequency4.text = it.mode_duratrion4_frequency.toString() + FREQUENCY_SUFFIX
            // The else branch covers the third duration and any stored value that matched nothing
            // above, so both extra rows are shown.
            when (duration) {
                modeDurationList[0] -> {
                    ll_mode_frequency5.visibility = View.GONE
                    ll_mode_frequency6.visibility = View.GONE
                }
                modeDurationList[1] -> {
                    ll_mode_frequency5.visibility = View.VISIBLE
                    tv_mode_frequency5.text = it.mode_duratrion5_frequency.toString() + FREQUENCY_SUFFIX
                    ll_mode_frequency6.visibility = View.GONE
                }
                else -> {
                    ll_mode_frequency5.visibility = View.VISIBLE
                    tv_mode_frequency5.text = it.mode_duratrion5_frequency.toString() + FREQUENCY_SUFFIX
                    ll_mode_frequency6.visibility = View.VISIBLE
                    tv_mode_frequency6.text = it.mode_duratrion6_frequency.toString() + FREQUENCY_SUFFIX
                }
            }
        }


        // Must exist before the subscription below is added to it and before onDestroy clears it.
        mCompositeDisposable = CompositeDisposable()
        val disposable = RxBus.getInstance()?.toObservable(Bundle::class.java)?.subscribe(
            Consumer {
                if (it.getInt(KeyConst.KEY_BLE_DATA_TYPE) == 3) {
                    // The view updates are posted to the main thread. The isSetDiyParams block
                    // after this post runs on whatever thread the bus delivers on.
                    runOnUiThread {
                        // BleManager hands the type-3 payload over as bytes: frequency n is the
                        // big-endian pair at 2n-2, the same layout the save command writes.
                        val params = it.getByteArray(KeyConst.KEY_DEVICE_MODE) ?: ByteArray(0)
                        // Returns 0 when the payload is too short for pair n, so a 4-byte payload
                        // yields frequencies 1 and 2 and zeros for 3 to 6. For example, if
                        // byteToInt gives 0x7D and 0x00 for pair 1, the result is 0x7D00 = 32000.
                        val frequency = { n: Int -> if (params.size < 2 * n) 0 else
                            (BinaryUtils.byteToInt(params[2 * n - 2]) shl 8) or BinaryUtils.byteToInt(params[2 * n - 1]) }
                        val mode_duratrion1_frequency = frequency(1)
                        val mode_duratrion2_frequency = frequency(2)
                        val mode_duratrion3_frequency = frequency(3)
                        val mode_duratrion4_frequency = frequency(4)
                        val mode_duratrion5_frequency = frequency(5)
                        val mode_duratrion6_frequency = frequency(6)

                        // A zero first pair is treated as the device having no DIY values. All six
                        // rows then show the default_text placeholder, even if later pairs are
                        // non-zero.
                        if (mode_duratrion1_frequency == 0) {
                            tv_mode_frequency1.text = getString(R.string.default_text)
                            tv_mode_frequency2.text = getString(R.string.default_text)
                            tv_mode_frequency3.text = getString(R.string.default_text)
                            tv_mode_frequency4.text = getString(R.string.default_text)
                            tv_mode_frequency5.text = getString(R.string.default_text)
                            tv_mode_frequency6.text = getString(R.string.default_text)
                        } else {
                            tv_mode_frequency1.text = if (mode_duratrion1_frequency == 0) getString(R.string.default_text) else
                                mode_duratrion1_frequency.toString() + FREQUENCY_SUFFIX

                            // Zero pairs after the first are shown individually as the
                            // placeholder, which the save check rejects while that row is
                            // required.
                            tv_mode_frequency2.text = if (mode_duratrion2_frequency == 0) getString(R.string.default_text) else
                                mode_duratrion2_frequency.toString() + FREQUENCY_SUFFIX

                            tv_mode_frequency3.text = if (mode_duratrion3_frequency == 0) getString(R.string.default_text) else
                                mode_duratrion3_frequency.toString() + FREQUENCY_SUFFIX

                            tv_mode_frequency4.text = if (mode_duratrion4_frequency == 0) getString(R.string.default_text) else
                                mode_duratrion4_frequency.toString() + FREQUENCY_SUFFIX

                            tv_mode_frequency5.text = if (mode_duratrion5_frequency == 0) getString(R.string.default_text) else
                                mode_duratrion5_frequency.toString() + FREQUENCY_SUFFIX

                            tv_mode_frequency6.text = if (mode_duratrion6_frequency == 0) getString(R.string.default_text) else
                                mode_duratrion6_frequency.toString() + FREQUENCY_SUFFIX
                        }

                        // The duration is derived from the pairs. Pairs 5 and 6 both non-zero
                        // select index 2; only 5 non-zero selects index 1; 5 zero selects index 0
                        // even if 6 is non-zero. For example, frequencies 20000, 22000, 24000,
                        // 26000, 28000, 0 give index 1, with row 5 shown and row 6 hidden.
                        if (mode_duratrion1_frequency != 0) {
                            if (mode_duratrion5_frequency != 0) {
                                if (mode_duratrion6_frequency != 0) {
                                    ll_mode_frequency5.visibility = View.VISIBLE
                                    ll_mode_frequency6.visibility = View.VISIBLE
                                    mCorrectDuration = modeDurationList[2]
                                    tv_mode_total_time.text = modeTimeList[2]
                                } else {
                                    ll_mode_frequency5.visibility = View.VISIBLE
                                    ll_mode_frequency6.visibility = View.GONE
                                    mCorrectDuration = modeDurationList[1]
                                    tv_mode_total_time.text = modeTimeList[1]
                                }
                            } else {
                                ll_mode_frequency5.visibility = View.GONE
                                ll_mode_frequency6.visibility = View.GONE
                                mCorrectDuration = modeDurationList[0]
                                tv_mode_total_time.text = modeTimeList[0]
                            }
                        } else {
                            // mCorrectDuration keeps its previous value here, so a duration picked
                            // earlier still passes the save check.
                            tv_mode_total_time.text = getString(R.string.default_text)
                        }
                    }

                    // Any type-3 event that arrives after a save command counts as confirmation;
                    // its payload is not compared with the command sent.
                    if (isSetDiyParams) {
                        isSetDiyParams = false
                        // Only the six hex groups are stored, without the command prefix.
                        SharePreferencesUtils.putString(this, KeyConst.KEY_DEVICE_DIY_MODE_CMD,mDiyParamsCmd.removePrefix(DeviceCmdConst.SETTING_DIY_PARAMS_PREFIX))
                        ToastUtil.showToast(R.string.save_success)
                        setResult(DeviceSetModeActivity.RESULT_DIY_CODE)
                        finish()
                    }
                }
            }, Consumer {
                // Errors are only printed. Under RxJava rules an error ends this subscription, so
                // later replies would no longer reach this screen.
                it.printStackTrace()
            }
        )

        // RxBus.getInstance() may return null, in which case there is no subscription to track.
        disposable?.apply {
            mCompositeDisposable.add(this)
        }
        // The request is written after subscribing, so the type-3 reply it triggers finds the
        // handler already in place.
        BleManager.instance.writeDatatoDevice(DeviceCmdConst.GET_DIY_MODE_PARAM)
    }

    private lateinit var mCompositeDisposable: CompositeDisposable

    override fun onDestroy() {
        // Clearing disposes the bus subscription, so replies that arrive later do not touch views
        // of a destroyed activity.
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.clear()
        }
        super.onDestroy()
    }

    private val SECOND_SUFFIX = "秒"
    // Appended to each displayed frequency and stripped again when saving. The label text is
    // therefore what gets parsed back into numbers.
    internal val FREQUENCY_SUFFIX = "转"

    @OnClick(
        R.id.iv_back, R.id.tv_right, R.id.ll_mode_name, R.id.ll_mode_total_time,
        R.id.ll_mode_frequency1, R.id.ll_mode_frequency2, R.id.ll_mode_frequency3,
        R.id.ll_mode_frequency4, R.id.ll_mode_frequency5, R.id.ll_mode_frequency6
    )
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.tv_right -> {//点击保存,保存预设置的DIY参数到了本地和发送协议给设备.
                if (mDiyModeBean == null) {
                    mDiyModeBean = DiyModeBean()
                }
                // mCorrectDuration holds plain seconds from modeDurationList, so removeSuffix at
                // the assignment below leaves it unchanged.
                val correctDuration = mCorrectDuration
                val frequency1 = tv_mode_frequency1.text.toString()
                val frequency2 = tv_mode_frequency2.text.toString()
                val frequency3 = tv_mode_frequency3.text.toString()
                val frequency4 = tv_mode_frequency4.text.toString()
                val frequency5 = tv_mode_frequency5.text.toString()
                val frequency6 = tv_mode_frequency6.text.toString()

                // Rows 1 to 4 are required for every duration; rows 5 and 6 are checked further
                // down, only for durations that show them.
                if (correctDuration.isEmpty() ||
                    correctDuration == getString(R.string.default_text) ||
                    frequency1 == getString(R.string.default_text) ||
                    frequency2 == getString(R.string.default_text) ||
                    frequency3 == getString(R.string.default_text) ||
                    frequency4 == getString(R.string.default_text)
                ) {
                    ToastUtil.showToast(R.string.please_write_info_to_save)
                    return
                }


                mDiyModeBean?.mode_total_duration = correctDuration.removeSuffix(SECOND_SUFFIX).toInt()
                mDiyModeBean?.mode_duratrion1_frequency = frequency1.removeSuffix(FREQUENCY_SUFFIX).toInt()
                mDiyModeBean?.mode_duratrion2_frequency = frequency2.removeSuffix(FREQUENCY_SUFFIX).toInt()
                mDiyModeBean?.mode_duratrion3_frequency = frequency3.removeSuffix(FREQUENCY_SUFFIX).toInt()
                mDiyModeBean?.mode_duratrion4_frequency = frequency4.removeSuffix(FREQUENCY_SUFFIX).toInt()
                // Frequencies 1 to 4 are already written into the in-memory bean at this point. A
                // return from a rejected row 5 or 6 leaves them changed but unsaved.
                if (correctDuration == modeDurationList[1]) {
                    if (frequency5 == getString(R.string.default_text)) {
                        ToastUtil.showToast(R.string.please_write_info_to_save)
                        return
                    }
                    mDiyModeBean?.mode_duratrion5_frequency = frequency5.removeSuffix(FREQUENCY_SUFFIX).toInt()
                    mDiyModeBean?.mode_duratrion6_frequency = 0
                } else if (correctDuration == modeDurationList[2]) {
                    if (frequency5 == getString(R.string.default_text) ||
                        frequency6 == getString(R.string.default_text)
                    ) {
                        ToastUtil.showToast(R.string.please_write_info_to_save)
                        return
                    }
                    mDiyModeBean?.mode_duratrion5_frequency = frequency5.removeSuffix(FREQUENCY_SUFFIX).toInt()
                    mDiyModeBean?.mode_duratrion6_frequency = frequency6.removeSuffix(FREQUENCY_SUFFIX).toInt()
                } else {
                    mDiyModeBean?.mode_duratrion5_frequency = 0
                    mDiyModeBean?.mode_duratrion6_frequency = 0
                }

                // The bean is stored locally before the command is sent. The screen closes only
                // when a device reply arrives afterwards.
                DiyModeBean.saveMode(mDiyModeBean)
                sendDiyParamsCmdToDevice(mDiyModeBean!!)
            }
            R.id.ll_mode_total_time -> {
                showTimeOptionPicker()
            }
            R.id.ll_mode_frequency1 -> {
                showOptionPicker(frequencyList, tv_mode_frequency1)
            }
            R.id.ll_mode_frequency2 -> {
                showOptionPicker(frequencyList, tv_mode_frequency2)
            }
            R.id.ll_mode_frequency3 -> {
                showOptionPicker(frequencyList, tv_mode_frequency3)
            }
            R.id.ll_mode_frequency4 -> {
                showOptionPicker(frequencyList, tv_mode_frequency4)
            }
            R.id.ll_mode_frequency5 -> {
                showOptionPicker(frequencyList, tv_mode_frequency5)
            }
            R.id.ll_mode_frequency6 -> {
                showOptionPicker(frequencyList, tv_mode_frequency6)
            }
        }
    }

    /**
     * 发送DIY参数命令："EEEE1408" + 6组频率（十六进制），未使用的时段填 "0000"
     */
    private fun sendDiyParamsCmdToDevice(diyModeBean: DiyModeBean) {

        // Groups 1 to 4 are always encoded. Groups 5 and 6 follow mCorrectDuration rather than the
        // bean's own values.
        val mode_duratrion1_frequency = getFrequencyCmd(diyModeBean.mode_duratrion1_frequency)
        val mode_duratrion2_frequency = getFrequencyCmd(diyModeBean.mode_duratrion2_frequency)
        val mode_duratrion3_frequency = getFrequencyCmd(diyModeBean.mode_duratrion3_frequency)
        val mode_duratrion4_frequency = getFrequencyCmd(diyModeBean.mode_duratrion4_frequency)

        val mode_duratrion5_frequency: String
        val mode_duratrion6_frequency: String
        when(mCorrectDuration){
            modeDurationList[1] ->{
                LogUtil.e("diyModeBean.mode_duratrion5_frequency"+diyModeBean.mode_duratrion5_frequency)

                mode_duratrion5_frequency = getFrequencyCmd(diyModeBean.mode_duratrion5_frequency)
                mode_duratrion6_frequency = "0000"
            }
            modeDurationList[2] ->{
                LogUtil.e("diyModeBean.mode_duratrion5_frequency"+diyModeBean.mode_duratrion5_frequency)
                LogUtil.e("diyModeBean.mode_duratrion6_frequency"+diyModeBean.mode_duratrion6_frequency)
                mode_duratrion5_frequency = getFrequencyCmd(diyModeBean.mode_duratrion5_frequency)
                mode_duratrion6_frequency = getFrequencyCmd(diyModeBean.mode_duratrion6_frequency)
            }
            else ->{
                mode_duratrion5_frequency = "0000"
                mode_duratrion6_frequency = "0000"
            }
        }

        // The command is the prefix followed by six four-character groups. For example,
        // frequencies 20000 and 32000 encode as "4e20" and "7d00", and each unused row adds
        // "0000".
        mDiyParamsCmd =
            DeviceCmdConst.SETTING_DIY_PARAMS_PREFIX + mode_duratrion1_frequency + mode_duratrion2_frequency + mode_duratrion3_frequency +
                    mode_duratrion4_frequency + mode_duratrion5_frequency + mode_duratrion6_frequency

        LogUtil.e("diy模式设置参数byte数据："+mDiyParamsCmd)
        BleManager.instance.writeDatatoDevice(mDiyParamsCmd)
        // The flag is raised after the write. The bus handler uses it to treat the next type-3
        // reply as the save result.
        isSetDiyParams = true
    }


    // Set by sendDiyParamsCmdToDevice and cleared by the first type-3 reply that follows.
    internal var isSetDiyParams = false
    // Holds the full last command sent; the bus handler strips the prefix before storing it.
    internal var mDiyParamsCmd = ""
    // Lowercase hex is padded to four characters only when it has exactly two digits; other
    // lengths pass through as they are. Every frequencyList value, from 20000 to 42000 (0x4E20 to
    // 0xA410), already has four digits.
    fun getFrequencyCmd(data: Int): String {
        var frequency = data.toString(16)
        if (frequency.length == 2) {
            frequency = "00$frequency"
        }
        return frequency
    }

    private lateinit var mOptionsPickerView: OptionsPickerView<String>
    // The code indexes entries 0 to 2, so the array needs at least three entries. Their order
    // decides which of rows 5 and 6 are shown.
    internal val modeTimeList: List<String> by lazy { resources.getStringArray(R.array.mode_duration).toList() }
    // Each entry is turned into total seconds. An entry such as "3分30秒" loses "秒", splits on "分"
    // into 3 and 30, and gives 3 * 60 + 30 = 210. An entry without "分" would fail at time[1].
    internal val modeDurationList: List<String> by lazy {
        val modeDurationList = mutableListOf<String>()
        modeTimeList.forEach {
            val time = it.removeSuffix(SECOND_SUFFIX).split("分")
            modeDurationList.add((time[0].toInt() * 60 + time[1].toInt()).toString())
        }
        return@lazy modeDurationList
    }

    private fun showTimeOptionPicker() {
        mOptionsPickerView = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {


                val itemTime = modeTimeList[options1]
                tv_mode_total_time.text = itemTime
                // indexOf returns the first equal label, which matches options1 unless the array
                // holds duplicate labels.
                mCorrectDuration = modeDurationList[modeTimeList.indexOf(itemTime)]
                LogUtil.e("选择时间为："+mCorrectDuration)
                // Hidden rows keep their text. Saving ignores them because the shorter durations
                // write zero for rows 5 and 6.
                when {
                    itemTime == modeTimeList[0] -> {
                        ll_mode_frequency5.visibility = View.GONE
                        ll_mode_frequency6.visibility = View.GONE

                    }
                    itemTime == modeTimeList[1] -> {
                        ll_mode_frequency5.visibility = View.VISIBLE
                        ll_mode_frequency6.visibility = View.GONE
                    }
                    else -> {
                        ll_mode_frequency5.visibility = View.VISIBLE
                        ll_mode_frequency6.visibility = View.VISIBLE
                    }
                }

            }
        }).build()
        // A single column is set, so only options1 carries a meaningful index.
        mOptionsPickerView.setPicker(modeTimeList)
        mOptionsPickerView.show()
    }

    // Twelve choices, from 20000 to 42000 in steps of 2000, each with the frequency suffix.
    private val frequencyList by lazy {
        (20000..42000 step 2000).toList().map { it.toString() + FREQUENCY_SUFFIX }
    }

    internal var mCorrectDuration = ""

    // The picker is rebuilt on each call, replacing the previous one. The chosen label, suffix
    // included, goes straight into the TextView that saving later parses.
    private fun showOptionPicker(optionList: List<String>, textView: TextView) {
        mOptionsPickerView = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                val item = optionList[options1]
                textView.text = item
            }
        }).build()
        mOptionsPickerView.setPicker(optionList)
        mOptionsPickerView.show()
    }
}
