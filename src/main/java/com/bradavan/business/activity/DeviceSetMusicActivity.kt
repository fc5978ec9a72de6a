/*
 * Drives a music-playback screen for a Bluetooth device. A list of track names, transport buttons
 * and play-mode buttons each become hex command strings written through BleManager. Device replies
 * arrive as Bundles on RxBus: type-1 replies carry play state and mode and update the controls,
 * and type-6 replies confirm a song selection. The isSetMusic flag links the two sides: sendCmd
 * sets it, and only the first type-1 reply after that is applied, after which the flag is cleared.
 * Selection state in mLastItemClickPos and mSongPosCmd is shared by the list click handler, the
 * cycle/sort/exit buttons and the type-6 check.
 */
package com.bradavan.business.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bradavan.beautyinstrument.util.BinaryUtils
import com.bradavan.beautyinstrument.util.SharePreferencesUtils
import com.bradavan.business.R
import com.bradavan.business.adapter.MusicAdapter
import com.bradavan.business.constatnt.DeviceCmdConst
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.manager.BleManager
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_device_music.*

@Route(path = "/setmusic/act")
class DeviceSetMusicActivity : BaseActivity<BaseViewModel>() {
    // Returns null, so the base activity receives no view model for this screen.
    override fun createViewModel(): BaseViewModel? {
        return null
    }

    override fun getLayoutResID(): Int = R.layout.activity_device_music

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView
    @BindView(R.id.tv_cycle)
    lateinit var mTvCycle: TextView
    @BindView(R.id.tv_sort)
    lateinit var mTvSort: TextView
    @BindView(R.id.tv_exit)
    lateinit var mTvExit: TextView
    private lateinit var mMusicAdapter: MusicAdapter

    override fun initView(savedInstanceState: Bundle?) {
        mTvTitle.text = SharePreferencesUtils.getString(this, KeyConst.KEY_DEVICE_NAME)

        // The adapter is built before initBus because type-6 replies read mMusicAdapter, and the
        // bus subscription exists before the first PLAY_MUSIC is written so its reply can be
        // received.
        initRecyclerView()
        initBus()
        // Sent through sendCmd, so isSetMusic is true and the first type-1 reply sets the
        // play/pause and mode controls.
        sendCmd(DeviceCmdConst.PLAY_MUSIC)
    }

    // Gate for type-1 replies: true after every sendCmd and false once one reply has been applied,
    // so later status reports are ignored until the next command.
    internal var isSetMusic = true
    private fun initBus() {
        // A fresh container that onDestroy clears, which ends the bus subscription.
        mCompositeDisposable = CompositeDisposable()
        val disposable = RxBus.getInstance()?.toObservable(Bundle::class.java)?.subscribe(Consumer<Bundle> { t ->
            when (t?.getInt(KeyConst.KEY_BLE_DATA_TYPE)) {
                1 -> {
                    // The flag is cleared on the bus thread at once while updateUI runs later on
                    // the UI thread, so a second reply arriving in between is already dropped.
                    if (isSetMusic) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                val playState = t.getInt(KeyConst.KEY_DEVICE_MUSIC_STATE)
                                val playMode = t.getInt(KeyConst.KEY_DEVICE_MUSIC_MODE)
                                updateUI(playState, playMode)
                            }
                        })
                        isSetMusic = false
                    }
                }
                // Type 6 echoes a selected song; its byte payload as a hex string is compared with
                // mSongPosCmd, so only the reply matching the last picked row shows the toast.
                6 -> {
                    val from = BinaryUtils.bytesToHexString(t.getByteArray(KeyConst.KEY_MUSIC))
                    if (from == mSongPosCmd) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                // The track name is read when the Runnable runs, using
                                // mLastItemClickPos as it stands at that moment.
                                ToastUtil.showToast("正在播放：" + mMusicAdapter.getItem(mLastItemClickPos))
                            }
                        })
                    }
                }
            }
        }, Consumer<Throwable> { t -> t.printStackTrace() })

        // With the safe calls above, a null subscription is simply not added.
        disposable?.let { mCompositeDisposable?.add(it) }

    }

    private var mCompositeDisposable: CompositeDisposable? = null
    // Row index of the current song; written by a list click and reset by the exit button.
    internal var mLastItemClickPos = -1
    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        rv_music.layoutManager = linearLayoutManager

        // Track names come from the mode_music string array; each row position maps to the device
        // song number position + 1.
        val musics = resources.getStringArray(R.array.mode_music).toList()


        mMusicAdapter = MusicAdapter(R.layout.item_music)
        mMusicAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The previous row is un-highlighted first; the safe calls let this pass when that
                // row's views are not found.
                if (mLastItemClickPos >= 0) {
                    adapter?.getViewByPosition(rv_music, mLastItemClickPos, R.id.cstl_item)?.background = resources.getDrawable(R.color.transparent)
                    (adapter?.getViewByPosition(rv_music, mLastItemClickPos, R.id.tv_sort) as TextView?)?.setTextColor(resources.getColor(R.color.white))
                    (adapter?.getViewByPosition(rv_music, mLastItemClickPos, R.id.tv_music_name) as TextView?)?.setTextColor(resources.getColor(R.color.white))
                }

                // The new row gets the button_main_color background and black text.
                adapter?.getViewByPosition(rv_music, position, R.id.cstl_item)?.background = resources.getDrawable(R.color.button_main_color)
                (adapter?.getViewByPosition(rv_music, position, R.id.tv_sort) as TextView).setTextColor(resources.getColor(R.color.black))
                (adapter?.getViewByPosition(rv_music, position, R.id.tv_music_name) as TextView).setTextColor(resources.getColor(R.color.black))

                // Picking a song puts the exit button back to its ic_off icon.
                mTvExit.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.ic_off), null, null)
                // -1 is the "nothing selected" value checked by tv_cycle, tv_sort and tv_exit.
                mLastItemClickPos = position
                // The 1-based list position as two hex digits, e.g. position 2 gives "03" and
                // position 10 gives "0b". Type-6 replies are matched against this value.
                mSongPosCmd = String.format("%02x", position + 1)
                isMusicOpen = true
                // Written directly rather than through sendCmd, so isSetMusic keeps its value;
                // e.g. position 0 sends SEL_SONG followed by "01".
                BleManager.instance.writeDatatoDevice(DeviceCmdConst.SEL_SONG + mSongPosCmd)
            }
        }
        mMusicAdapter.setNewData(musics)
        rv_music.adapter = mMusicAdapter
    }

    override fun onDestroy() {
        // Disposing the bus subscription stops later replies from reaching the UI code of a
        // finished activity.
        mCompositeDisposable?.clear()
        super.onDestroy()
    }

    // Last mode applied from a reply, one of "01", "03" or "05"; empty until a type-1 reply with
    // mode 1, 3 or 5 is applied.
    private var mCurrentMode = ""
    // Each mode command is this prefix plus a two-digit code, e.g. SET_MUSIC_CMD + RANDOM_PLAY
    // gives "EEEE050103".
    private val SET_MUSIC_CMD = "EEEE0501"//EEEE05010X--设置播放模式
    val FULL_CYCLE = "00"//全部循环
    val SINGLE_CYCLE = "01"//单曲循环
    val RANDOM_PLAY = "03"//随机播放
    val SORT_PLAY = "05"//顺序播放

    // Playing state from the last applied status reply; it picks pause or play for the toggle
    // button.
    private var isPlay = false
    private var isMusicOpen = false
    @OnClick(R.id.iv_back, R.id.tv_last_music, R.id.tv_next_music, R.id.tv_play_or_pause, R.id.tv_play_mode,
            R.id.tv_cycle, R.id.tv_sort, R.id.tv_exit)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                val bundle = Bundle()
                bundle.putString(KeyConst.KEY_RXBUS_TYPE, KeyConst.KEY_IS_OPEN_MUSIC)
                // Lets subscribers know whether a song was started from this screen; isMusicOpen is
                // true after a list pick and false after exit.
                bundle.putBoolean(KeyConst.KEY_IS_OPEN_MUSIC, isMusicOpen)
                RxBus.getInstance()?.post(bundle)
                finish()
            }
            R.id.tv_last_music -> sendCmd(DeviceCmdConst.LAST_MUSIC)
            R.id.tv_next_music -> sendCmd(DeviceCmdConst.NEXT_MUSIC)
            // The button's icon and isPlay change only when the device's reply is applied in
            // updateUI.
            R.id.tv_play_or_pause -> {
                if (isPlay) {
                    sendCmd(DeviceCmdConst.PAUSE_MUSIC)
                } else {
                    sendCmd(DeviceCmdConst.PLAY_MUSIC)
                }
            }
            // Steps sort → random → single → sort; while mCurrentMode is still empty no command is
            // sent.
            R.id.tv_play_mode -> {
                if (mCurrentMode == SORT_PLAY) {
                    sendCmd(SET_MUSIC_CMD + RANDOM_PLAY)
                } else if (mCurrentMode == RANDOM_PLAY) {
                    sendCmd(SET_MUSIC_CMD + SINGLE_CYCLE)
                } else if (mCurrentMode == SINGLE_CYCLE) {
                    sendCmd(SET_MUSIC_CMD + SORT_PLAY)
                }
            }
            R.id.tv_cycle -> {
                if (mLastItemClickPos < 0) {//未选择歌曲
                    return
                }
                // The icons change at once, but mCurrentMode changes only when a following type-1
                // reply is applied.
                mTvCycle.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.ic_xunhuan1), null, null)
                mTvSort.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.ic_cycle), null, null)
                sendCmd(SET_MUSIC_CMD + SINGLE_CYCLE)
            }
            R.id.tv_sort -> {
                if (mLastItemClickPos < 0) {//未选择歌曲
                    return
                }
                // Swaps the two icons the other way round from tv_cycle before asking for sort
                // play.
                mTvCycle.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.ic_loop), null, null)
                mTvSort.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.ic_danqu1), null, null)
                sendCmd(SET_MUSIC_CMD + SORT_PLAY)
            }
            R.id.tv_exit -> {
                if (mLastItemClickPos < 0) {//未选择歌曲
                    return
                }
                // The highlight is cleared while mLastItemClickPos still holds the old row; it is
                // reset to -1 only at the end.
                mMusicAdapter.getViewByPosition(rv_music, mLastItemClickPos, R.id.cstl_item)?.background = resources.getDrawable(R.color.transparent)
                (mMusicAdapter.getViewByPosition(rv_music, mLastItemClickPos, R.id.tv_sort) as TextView?)?.setTextColor(resources.getColor(R.color.white))
                (mMusicAdapter.getViewByPosition(rv_music, mLastItemClickPos, R.id.tv_music_name) as TextView?)?.setTextColor(resources.getColor(R.color.white))

                // Exit shows ic_off_sel while cycle and sort return to ic_loop and ic_cycle, the
                // same icons a sort click leaves on tv_cycle and a cycle click leaves on tv_sort.
                mTvExit.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.ic_off_sel), null, null)
                mTvCycle.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.ic_loop), null, null)
                mTvSort.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.ic_cycle), null, null)
                isMusicOpen = false
                // The pause frame, sent directly, so isSetMusic is left unchanged.
                BleManager.instance.writeDatatoDevice(DeviceCmdConst.PAUSE_MUSIC)
                mLastItemClickPos = -1
            }
        }
    }

    // Two hex digits of the last picked song; "00" until a row is clicked, so before any pick
    // type-6 payloads are compared with "00".
    internal var mSongPosCmd = "00"
    // Play state 0 means playing and shows the pause icon, 1 means paused and shows the play icon,
    // and any other value leaves the button unchanged.
    internal fun updateUI(playState: Int, playMode: Int) {
        when (playState) {
            0 -> {//开始播放
                isPlay = true
                val drawable: Drawable = resources.getDrawable(R.mipmap.ic_pause)
                (findViewById(R.id.tv_play_or_pause) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            }
            1 -> {//暂停播放
                isPlay = false
                val drawable: Drawable = resources.getDrawable(R.mipmap.ic_play)
                (findViewById(R.id.tv_play_or_pause) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            }
            else -> {}
        }

        // Mode codes 1, 3 and 5 match SINGLE_CYCLE, RANDOM_PLAY and SORT_PLAY and are kept; 0 and
        // 2 make the screen request sort play, and 4 requests random play. Those requests go
        // through sendCmd and re-arm isSetMusic, so the next reply is applied: a reply with mode 4
        // sends "EEEE050103", and a following reply with mode 3 shows the random icon.
        when (playMode) {
            0 -> sendCmd(SET_MUSIC_CMD + SORT_PLAY)//顺序循环
            1 -> {//单曲循环
                mCurrentMode = SINGLE_CYCLE
                ToastUtil.showToast(R.string.single_cycle)
            }
            2 -> sendCmd(SET_MUSIC_CMD + SORT_PLAY)//顺序循环
            3 -> {//随机播放
                mCurrentMode = RANDOM_PLAY
                val drawable: Drawable = resources.getDrawable(R.mipmap.ic_random)
                (findViewById(R.id.tv_play_mode) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                (findViewById(R.id.tv_play_mode) as TextView).setText(R.string.play_random)
            }
            4 -> sendCmd(SET_MUSIC_CMD + RANDOM_PLAY)//随机播放
            5 -> {//顺序播放
                mCurrentMode = SORT_PLAY
                ToastUtil.showToast(R.string.play_sort)
            }
            else -> {}
        }
    }

    // Every command sent here re-arms isSetMusic before the write, so the next type-1 reply
    // updates the screen; song selection and the exit pause write directly and leave the flag
    // alone.
    fun sendCmd(data: String) {
        isSetMusic = true
        BleManager.instance.writeDatatoDevice(data)
    }
}
