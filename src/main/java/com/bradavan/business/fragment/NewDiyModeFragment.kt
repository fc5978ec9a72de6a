/*
 * Builds an editor where the user stacks step windows, each with a duration, a mode and a
 * strength, and keeps their choices in three parallel lists indexed by step id. initView creates
 * the lists and then calls addStep twice. Each addStep inflates a window, wires one shared click
 * listener to its controls and appends default entries to every list. mTotalSeconds tracks the sum
 * of durations and is checked against TOTAL_TIME both when adding a step and when picking a
 * duration. The save click only logs the total and the three lists.
 */
package com.bradavan.business.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.business.R
import com.bradavan.business.R2
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.util.ToastUtil

class NewDiyModeFragment : BaseTitlebarFragment<BaseViewModel>() {

    @BindView(R2.id.iv_back)
    lateinit var mIvBack: ImageView

    @BindView(R2.id.tv_right)
    lateinit var mTvRight: TextView

    @BindView(R2.id.tv_title)
    lateinit var mTvTitle: TextView

    /**
     * Holds one strength command string per step window, in step order; index i belongs to the
     * window tagged i.
     */
    private lateinit var mStrengthList: MutableList<String>
    private lateinit var mModeList: MutableList<String>
    /**
     * Cap in seconds on the summed durations. With 60-second default steps, two initial windows
     * give 120, two adds reach 240, and a fifth add fails because 240 + 60 > 240.
     */
    private val TOTAL_TIME = 240

    /**
     * Labels pair by index with the seconds in mCorrectDurationList, so picker option 0 means 30
     * seconds and option 1 means 60.
     */
    private  val mDurationStrList = arrayListOf("0.5分钟", "1分钟")
    val mCorrectDurationList = arrayListOf(30, 60)

    /**
     * Index order matches the clean, whitening and sensitive frames, and weak, middle and strong
     * for mStrengthCmd.
     */
    private val mModeCmd = arrayOf("0x01", "0x02", "0x03")
    private val mStrengthCmd = arrayOf("0x01", "0x02", "0x03")

    //按钮显示parentLayout,关闭按钮
    private lateinit var mStepViewMap: SparseArray<View>
    /**
     * Keyed by step id; SparseArray keeps keys sorted, so index size() - 1 is always the newest
     * window's close icon.
     */
    private lateinit var mCloseViewMap: SparseArray<View>

    private lateinit var mLlStepView: LinearLayout

    /**
     * Id for the next window, which also equals the number of windows and the size of each list.
     * It serves as view tag, map key, list index and, plus one, the displayed step number.
     */
    private var mItemId: Int = 0
    private lateinit var mDurationList: MutableList<Int>
    /**
     * Kept equal to the sum of mDurationList; every change to that list adjusts this total to
     * match.
     */
    var mTotalSeconds: Int = 0

    /**
     * Number of windows created on open, so the screen starts at 120 seconds.
     */
    private val DEFAULT_WINDOW_NUM = 2

    companion object {
        fun newInstance(): NewDiyModeFragment {
            return NewDiyModeFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_new_diy_mode
    }

    /**
     * The lists and maps must exist and mLlStepView must be found before the loop, because addStep
     * appends to all of them.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.diy_mode)
        mTvRight.setText(R.string.save)

        mStepViewMap = SparseArray()
        mCloseViewMap = SparseArray()
        mDurationList = ArrayList()
        mModeList = ArrayList()
        mStrengthList = ArrayList()

        mLlStepView = view.findViewById(R.id.ll_step_total_window)

        for (i in 0 until DEFAULT_WINDOW_NUM) {
            addStep()
        }
    }

    /**
     * ButterKnife needs the R2 ids in the annotation, while the when below compares against the
     * matching R ids at runtime.
     */
    @OnClick(R2.id.iv_back, R2.id.btn_add, R2.id.tv_right)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.btn_add -> {

                // Assumes a new step costs 60 seconds, which is the duration addStep seeds.
                if (mTotalSeconds + 60 > TOTAL_TIME) {
                    ToastUtil.showToast(R.string.duration_alarm)
                } else {
                    addStep()
                }

            }
            R.id.tv_right -> {
                LogUtil.d(mTotalSeconds.toString())
                LogUtil.d(mDurationList)
                LogUtil.d(mModeList)
                LogUtil.d(mStrengthList)

            }
        }
    }

    /**
     * Creates one step window and registers it under the current mItemId. Its close icon is stored
     * in mCloseViewMap, and its defaults go into the three lists. The listener's lambdas capture
     * this window's views, so each window handles its own clicks.
     */
    private fun addStep() {

        val llStepWindow = View.inflate(mContext, R.layout.window_step, null) as LinearLayout
        // The listener reads this tag as windowId at click time; it fixes the list index this
        // window edits.
        llStepWindow.setTag(mItemId)
        // Hides the previous newest window's close icon, so only the last window can be closed.
        if (mCloseViewMap.size() > 0) {
            val view = mCloseViewMap.get(mCloseViewMap.size() - 1)
            view!!.visibility = View.GONE
        }
        //关闭按钮
        var ivClose = llStepWindow.findViewById<ImageView>(R.id.iv_close)
        //步骤布局
        var tvStep = llStepWindow.findViewById<TextView>(R.id.tv_step)
        var tvDuration = llStepWindow.findViewById<TextView>(R.id.tv_duration)

        //模式
        var llMode = llStepWindow.findViewById<LinearLayout>(R.id.ll_mode)
        var flClean = llStepWindow.findViewById<FrameLayout>(R.id.fl_clean)
        var flWhitening = llStepWindow.findViewById<FrameLayout>(R.id.fl_whitening)
        var flSensitive = llStepWindow.findViewById<FrameLayout>(R.id.fl_sensitive)

        var tvClean = llStepWindow.findViewById<TextView>(R.id.tv_clean)
        var tvWhitening = llStepWindow.findViewById<TextView>(R.id.tv_whitening)
        var tvSensitive = llStepWindow.findViewById<TextView>(R.id.tv_sensitive)

        //强度
        var llStrength = llStepWindow.findViewById<LinearLayout>(R.id.ll_strength)
        var flWeak = llStepWindow.findViewById<FrameLayout>(R.id.fl_weak)
        var flMiddle = llStepWindow.findViewById<FrameLayout>(R.id.fl_middle)
        var flStrong = llStepWindow.findViewById<FrameLayout>(R.id.fl_strong)

        var tvWeak = llStepWindow.findViewById<TextView>(R.id.tv_weak)
        var tvMiddle = llStepWindow.findViewById<TextView>(R.id.tv_middle)
        var tvStrong = llStepWindow.findViewById<TextView>(R.id.tv_strong)

        ivClose.setTag(mItemId)
        mCloseViewMap.append(mItemId, ivClose)
        tvStep.setText(String.format(getString(R.string.step_num), (mItemId + 1)))
        tvDuration.setText(String.format(getString(R.string.duration_placeholder), "1分钟"))

        // Builds a fresh picker on each duration click. The total is first reduced by this
        // window's current duration and then tested with the chosen one. Example: four windows at
        // 240, choosing 30 seconds gives 240 - 60 + 30 = 210, which is accepted, and the total
        // becomes 210.
        val showOneOptionPicker = { list: List<String>, windowId: Int ->
            var pickerView: OptionsPickerView<String> =
                OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, options2, options3, v ->

                    val i = mTotalSeconds - mDurationList[windowId]
                    if (i + mCorrectDurationList[options1] > TOTAL_TIME) {
                        ToastUtil.showToast(R.string.duration_alarm)
                    } else {
                        tvDuration.setText(String.format(getString(R.string.duration_placeholder), list.get(options1)))
                        // A window created by addStep already has an entry, so the old seconds are
                        // subtracted and replaced. The add branch covers a list shorter than
                        // windowId.
                        when {
                            mDurationList.size > windowId -> {
                                LogUtil.e(mTotalSeconds.toString())
                                LogUtil.e(mDurationList.get(windowId).toString())
                                mTotalSeconds = mTotalSeconds - mDurationList.get(windowId)
                                LogUtil.e(mTotalSeconds.toString())
                                mDurationList.set(windowId, mCorrectDurationList[options1])
                            }
                            else -> {
                                mDurationList.add(mCorrectDurationList[options1])
                            }
                        }
                        // Both list values appear as cases, so whichever option was picked adds
                        // its seconds back to the total.
                        when (mCorrectDurationList[options1]) {
                            mCorrectDurationList[0] -> {
                                mTotalSeconds += mCorrectDurationList[0]
                                LogUtil.e(mTotalSeconds.toString())
                            }
                            mCorrectDurationList[1] -> {
                                mTotalSeconds += mCorrectDurationList[1]
                                LogUtil.e(mTotalSeconds.toString())
                            }
                        }
                    }
                }).setLineSpacingMultiplier(2.0F)
                    .setContentTextSize(20)
                    .build()

            pickerView.setPicker(list)//添加数据
            pickerView.show()
        }

        // Loop starts at child 1, so the row's first child is left alone. Every later child must
        // be a FrameLayout whose first child is a TextView, or the casts throw.
        var cleanModeState = {
            for (i in 1 until llMode.childCount) {
                val childAt = llMode.getChildAt(i) as FrameLayout
                val textView = childAt.getChildAt(0) as TextView
                textView.background = null
                textView.setTextColor(resources.getColor(R.color.white))
            }
        }

        var cleanStrengthState = {
            for (i in 1 until llStrength.childCount) {
                val frameLayout = llStrength.getChildAt(i) as FrameLayout
                val textView = frameLayout.getChildAt(0) as TextView
                textView.background = null
                textView.setTextColor(resources.getColor(R.color.white))
            }
        }

        // One listener serves all seven views of this window and branches on the clicked view's
        // id.
        var listener = View.OnClickListener { view ->
            var windowId = llStepWindow.tag as Int
            when (view.id) {
                // Only the newest window shows a close icon, so decrementing mItemId yields that
                // window's id. Its view, map entries, duration and list entries are then removed
                // at that index. Example: ids 0 to 2 with mItemId 3 leaves mItemId at 2, window 2
                // is removed, and the total falls from 180 to 120.
                R.id.iv_close -> {
                    mItemId = mItemId - 1
                    LogUtil.e("现在窗口id为：" + mItemId)
                    mLlStepView.removeView(mStepViewMap[mItemId])

                    mStepViewMap.remove(mItemId)
                    mCloseViewMap.remove(mItemId)
                    // The close icon is re-shown only when more than one window remains. After
                    // closing back to a single window, its icon stays hidden, so at least one step
                    // always exists.
                    if (mCloseViewMap.size() > 1) {
                        var view = mCloseViewMap.get(mCloseViewMap.size() - 1)
                        view!!.visibility = View.VISIBLE
                    }
                    mTotalSeconds = mTotalSeconds - mDurationList.get(mItemId)
                    mDurationList.removeAt(mItemId)
                    mModeList.removeAt(mItemId)
                    mStrengthList.removeAt(mItemId)
                }

                R.id.tv_duration -> {
                    showOneOptionPicker(mDurationStrList, windowId)
                }

                // Each option click clears the whole row's highlight, highlights the clicked label
                // and stores its command at windowId.
                R.id.fl_clean -> {
                    cleanModeState()
                    tvClean.setBackgroundResource(R.drawable.shape_yellow)
                    tvClean.setTextColor(resources.getColor(R.color.black))

                    when {
                        // addStep already seeded an entry at windowId, so this normally replaces
                        // it.
                        mModeList.size > windowId -> mModeList.set(windowId, mModeCmd[0])
                        else -> mModeList.add(mModeCmd[0])
                    }
                }
                R.id.fl_whitening -> {
                    cleanModeState()
                    tvWhitening.setBackgroundResource(R.drawable.shape_yellow)
                    tvWhitening.setTextColor(resources.getColor(R.color.black))

                    when {
                        mModeList.size > windowId -> mModeList.set(windowId, mModeCmd[1])
                        else -> mModeList.add(mModeCmd[1])
                    }
                }
                R.id.fl_sensitive -> {
                    cleanModeState()
                    tvSensitive.setBackgroundResource(R.drawable.shape_yellow)
                    tvSensitive.setTextColor(resources.getColor(R.color.black))

                    when {
                        mModeList.size > windowId -> mModeList.set(windowId, mModeCmd[2])
                        else -> mModeList.add(mModeCmd[2])
                    }
                }

                // The strength row follows the same highlight pattern as the mode row, storing
                // values from mStrengthCmd.
                R.id.fl_weak -> {
                    cleanStrengthState()
                    tvWeak.setBackgroundResource(R.drawable.shape_yellow)
                    tvWeak.setTextColor(resources.getColor(R.color.black))

                    when {
                        mStrengthList.size > windowId -> mStrengthList.set(windowId, mStrengthCmd[0])
                        else -> mStrengthList.add(mStrengthList.get(0))
                    }
                }
                R.id.fl_middle -> {
                    cleanStrengthState()
                    tvMiddle.setBackgroundResource(R.drawable.shape_yellow)
                    tvMiddle.setTextColor(resources.getColor(R.color.black))

                    when {
                        mStrengthList.size > windowId -> mStrengthList.set(windowId, mStrengthCmd[1])
                        else -> mStrengthList.add(mStrengthList.get(1))
                    }
                }
                R.id.fl_strong -> {
                    cleanStrengthState()
                    tvStrong.setBackgroundResource(R.drawable.shape_yellow)
                    tvStrong.setTextColor(resources.getColor(R.color.black))

                    when {
                        mStrengthList.size > windowId -> mStrengthList.set(windowId, mStrengthCmd[2])
                        else -> mStrengthList.add(mStrengthList.get(2))
                    }
                }
            }
        }
        // The close icon and duration label are wired here too, so closing and duration picking go
        // through the same windowId lookup.
        ivClose.setOnClickListener(listener)
        tvDuration.setOnClickListener(listener)

        flClean.setOnClickListener(listener)
        flWhitening.setOnClickListener(listener)
        flSensitive.setOnClickListener(listener)

        flWeak.setOnClickListener(listener)
        flMiddle.setOnClickListener(listener)
        flStrong.setOnClickListener(listener)

        // Lets the close branch find this window by id for removal.
        mStepViewMap.append(mItemId, llStepWindow)
        mCloseViewMap.append(mItemId, ivClose)

        mLlStepView.addView(llStepWindow)
        // These defaults match the "1分钟" label and index 0 of each command array. The += 60 below
        // keeps mTotalSeconds equal to the list sum.
        mDurationList.add(mCorrectDurationList[1])
        mModeList.add(mModeCmd[0])
        mStrengthList.add(mStrengthCmd[0])
        mTotalSeconds += 60
        // Incremented last, so every key and list index above used this window's id; afterwards
        // each list's size equals mItemId.
        ++mItemId
    }

    /**
     * The fragment supplies no ViewModel; all of its state lives in the fields above.
     */
    override fun createViewModel(): BaseViewModel? {
        return null
    }

}
