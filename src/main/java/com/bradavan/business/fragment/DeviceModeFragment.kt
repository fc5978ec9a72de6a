/*
 * Shows one device mode's title, description and duration from the fragment arguments, and lets
 * the user apply that mode or toggle music for it through BleManager. newInstance packs four
 * strings into the arguments, and initView reads them, formats the duration and subscribes to
 * RxBus Bundle events. The tag passed in is compared with the mode named in those events and, on
 * the use button, matched against DeviceCmdConst mode values to choose the command written.
 * isMusicOpen follows the music button and changes only through the two update methods and the
 * pause branch of the subscription.
 */
package com.bradavan.business.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.business.R
import com.bradavan.business.constatnt.DeviceCmdConst
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.manager.BleManager
import com.bradavan.lib_common.base.BaseFragment
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 设备模式的详情页面
 *
 */
class DeviceModeFragment : BaseFragment<BaseViewModel>() {

    @BindView(R.id.tv_mode_title)
    lateinit var mTvModeTitle: TextView
    @BindView(R.id.tv_mode_detail)
    lateinit var mTvModeDetail: TextView
    @BindView(R.id.tv_mode_time)
    lateinit var mTvModeTime: TextView

    /**
     * Holds the RxBus subscription made in initView.
     */
    private lateinit var mCompositeDisposable: CompositeDisposable

    /**
     * Compared with the tag in set-mode-success events and with DeviceCmdConst mode values on the
     * use button.
     */
    private  var mTag:String? = ""

    /**
     * True while the music button shows its open state; a pause command is sent only while this is
     * true.
     */
    private  var isMusicOpen = false

    private val REQUEST_OPEN_MUSIC = 1
    companion object {
        /**
         * Bundle keys that newInstance writes and initView reads, so both sides must use the same
         * names.
         */
        private var MODE_TITLE = "mode_title"
        private var MODE_DETAIL = "mode_detail"
        private var MODE_TIME = "mode_time"
        private var MODE_TAG = "mode_tag"

        /**
         * 传递参数到fragment中
         */
        fun newInstance(modeTitle: String, modeDetail: String, modeTime: String, modeTag: String): DeviceModeFragment {
            val fragment = DeviceModeFragment()
            val bundle = Bundle()
            bundle.putString(MODE_TITLE, modeTitle)
            bundle.putString(MODE_DETAIL, modeDetail)
            bundle.putString(MODE_TIME, modeTime)
            bundle.putString(MODE_TAG, modeTag)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_device_mode
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val arguments = arguments
        if (arguments != null) {
            mTvModeTitle.text = arguments.getString(MODE_TITLE)
            mTvModeDetail.text = arguments.getString(MODE_DETAIL)
            // A duration without "分" is read as whole seconds and split into minutes and
            // zero-padded seconds, so "125" gives 2 and "05" for the device_diy_mode_time format.
            // A value that already contains it, or null, is shown unchanged.
            val modeTime = arguments.getString(MODE_TIME)
            if (modeTime != null && !modeTime.contains("分")) {
                val minute = Integer.parseInt(modeTime) / 60
                val second = Integer.parseInt(modeTime) % 60
                val s = String.format(getString(R.string.device_diy_mode_time), minute.toString(), if (second < 10) "0$second" else second.toString())
                mTvModeTime.text = s
            } else {
                mTvModeTime.text = modeTime
            }
           mTag = arguments.getString(MODE_TAG)
            mCompositeDisposable = CompositeDisposable()
            // Each event names its type under KEY_RXBUS_TYPE; only set-mode-success and open-music
            // events are acted on, and the rest are ignored.
            RxBus.getInstance()?.toObservable(Bundle::class.java)?.let {
                it.subscribe(Consumer<Bundle> { t ->
                    val rxBusFlag = t.getString(KeyConst.KEY_RXBUS_TYPE)
                    if(rxBusFlag == KeyConst.KEY_SET_MODE_SUCCESS){
                        val modeTag = t.getString(KeyConst.KEY_SET_MODE_SUCCESS)
                        // Only the page whose tag matches the accepted mode switches to the used
                        // state; every other page shows its use button again and closes its music
                        // button.
                        if(mTag==modeTag){
                            view!!.findViewById<Button>(R.id.btn_mode_use).visibility = View.INVISIBLE
                            view!!.findViewById<LinearLayout>(R.id.ll_used_mode).visibility = View.VISIBLE
                            view!!.findViewById<Button>(R.id.btn_mode_used).text = String.format(getString(R.string.used_mode_placeholder), "该")
                            if(t.getBoolean(KeyConst.KEY_UPDATE_MUSIC_BTN_UI)){
                                updateOpenMusicUI()
                            }else{
                                updateCloseMusicUI()
                            }
                            ToastUtil.showToast(R.string.setting_success)
                        }else{
                            view!!.findViewById<Button>(R.id.btn_mode_use).visibility = View.VISIBLE
                            updateCloseMusicUI()
                            view!!.findViewById<LinearLayout>(R.id.ll_used_mode).visibility = View.INVISIBLE
                        }

                    }else if(rxBusFlag == KeyConst.KEY_IS_OPEN_MUSIC){
                        val isOpenMusic = t.getBoolean(KeyConst.KEY_IS_OPEN_MUSIC)
                        // If music is reported as not open while this page shows it open, the
                        // device is told to pause and the button reverts; otherwise nothing is
                        // sent.
                        if(!isOpenMusic){
                            if(isMusicOpen){
                                BleManager.instance.writeDatatoDevice(DeviceCmdConst.PAUSE_MUSIC)
                                updateCloseMusicUI()
                                isMusicOpen = false
                            }
                        }
                    }
                },
                        Consumer {
                            it.printStackTrace()
                        })?.let {
                    // The subscription is kept so onDestroyView can clear it.
                    mCompositeDisposable.add(it)
                }
            }


        }


    }
    /**
     * 更新模式时长显示
     */
    fun  changeModeTime(time : String){
        // Shows the given text unchanged, without the seconds formatting done in initView.
        val tvModeTime = view!!.findViewById<TextView>(R.id.tv_mode_time)
        tvModeTime.text= time
    }




    @OnClick(R.id.btn_mode_use,R.id.btn_music_mode)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.btn_mode_use -> {
                // startSetMode runs first; when mTag matches none of the five mode values, no
                // command is written and setModeCompleted is called instead.
                BleManager.instance.startSetMode()
                when(mTag){
                    DeviceCmdConst.MODE_SMART_SEASON->
                        BleManager.instance.writeDatatoDevice(DeviceCmdConst.MODE_SMART_SEASON)
                    DeviceCmdConst.MODE_BEAUTY->
                        BleManager.instance.writeDatatoDevice(DeviceCmdConst.MODE_BEAUTY)
                    DeviceCmdConst.MODE_CLEAN->
                        BleManager.instance.writeDatatoDevice(DeviceCmdConst.MODE_CLEAN)
                    DeviceCmdConst.MODE_SENSITIVE->
                        BleManager.instance.writeDatatoDevice(DeviceCmdConst.MODE_SENSITIVE)
                    DeviceCmdConst.MODE_DIY->
                        BleManager.instance.writeDatatoDevice(DeviceCmdConst.MODE_DIY)
                    else ->
                        BleManager.instance.setModeCompleted()
                }
            }
            R.id.btn_music_mode->{
                // When music is closed, the button switches to open before the "/setmusic/act"
                // route is opened, so isMusicOpen is already true there; a later open-music event
                // with false resets it.
                if(isMusicOpen){
                    BleManager.instance.writeDatatoDevice(DeviceCmdConst.PAUSE_MUSIC)
                    updateCloseMusicUI()
                }else{
                    updateOpenMusicUI()
                    ARouter.getInstance().build("/setmusic/act").navigation()

                }
            }
        }
    }



    /**
     * 更新打开音乐图片
     */
    fun updateOpenMusicUI(){
        // The open look and flag must change together, because the click handler and the pause
        // branch read isMusicOpen to decide what to send.
        view!!.findViewById<Button>(R.id.btn_music_mode).setBackgroundResource(R.mipmap.btn_set_mode)
        view!!.findViewById<Button>(R.id.btn_music_mode).setText(R.string.music_mode_open)
        view!!.findViewById<Button>(R.id.btn_music_mode).setTextColor(resources.getColor(R.color.black))
        isMusicOpen = true
    }

    /**
     * 更新关闭音乐图片
     */
    fun updateCloseMusicUI(){
        view!!.findViewById<Button>(R.id.btn_music_mode).setBackgroundResource(R.mipmap.kuang)
        view!!.findViewById<Button>(R.id.btn_music_mode).setText(R.string.music_mode_close)
        view!!.findViewById<Button>(R.id.btn_music_mode).setTextColor(resources.getColor(R.color.button_main_color))
        isMusicOpen = false
    }


    /**
     * No view model is used here.
     */
    override fun createViewModel(): BaseViewModel? {
        return null
    }


    // The subscription is made with the view in initView, so it ends with the view.
    override fun onDestroyView() {
        super.onDestroyView()
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.clear()
        }
    }

}
