/*
 * Shows a picker with two text options and a cancel entry, placed at the bottom of the screen and
 * stretched to full width. newInstance stores the two labels in the arguments. onCreate reads them
 * back, and onCreateView removes the title, makes the window background transparent and writes the
 * labels into the bound views. Clicks go through onViewClicked. The two options call the listener,
 * and cancel dismisses the dialog. The listener is kept only in a field, not in the arguments, so
 * the caller sets it after creating the dialog.
 */
package com.bradavan.lib_common.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.bradavan.lib_common.R

/**
 * 操作选择Dialog
 */
class PopupDialog : DialogFragment() {
    /**
     * The bound views are valid only between ButterKnife.bind in onCreateView and unbind in
     * onDestroyView.
     */
    @BindView(R.id.tv_option1)
    lateinit var mTvOption1: TextView
    @BindView(R.id.tv_option2)
    lateinit var mTvOption2: TextView
    @BindView(R.id.tv_cancel)
    lateinit var mTvCancel: TextView
    /**
     * There are callbacks only for the two options, and cancel has none.
     */
    interface OnDialogListener{
        fun selectOption1()
        fun selectOption2()
    }

    /**
     * 供外部设置的监听器
     */
    var mOnDialogListener: OnDialogListener? = null
    /**
     * These stay null when no arguments were set, and the labels are then set to null.
     */
    private var mOption1: String? = null
    private var mOption2: String? = null
    lateinit var unbinder: Unbinder


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
        val args = arguments
        if (args != null) {
            mOption1 = args.getString("option1")
            mOption2 = args.getString("option2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Dropping the title and clearing the background lets the inflated layout draw the whole
        // visible dialog.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val view = inflater.inflate(R.layout.dialog_popup_picker, container, false)
        unbinder = ButterKnife.bind(this, view)
        //动态设置选项名称
        mTvOption1.text = mOption1
        mTvOption2.text = mOption2
        return view
    }

    override fun onStart() {
        super.onStart()
        //获取屏幕宽高
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val window = dialog!!.window
        //宽度铺满屏幕，显示在底部
        window!!.setLayout(metrics.widthPixels*1, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

    /**
     * Picking an option does not dismiss the dialog, and without a listener it does nothing, so
     * the caller closes it if needed.
     */
    @OnClick(R.id.tv_option1, R.id.tv_option2, R.id.tv_cancel)
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.tv_option1 -> if (mOnDialogListener != null) {
                mOnDialogListener!!.selectOption1()
            }
            R.id.tv_option2 -> if (mOnDialogListener != null) {
                mOnDialogListener!!.selectOption2()
            }
            R.id.tv_cancel -> dismiss()
        }
    }

    /**
     * This has the same effect as assigning mOnDialogListener directly.
     */
    fun setOnDialogListener(onDialogListener: OnDialogListener) {
        mOnDialogListener = onDialogListener
    }

    companion object {
        /**
         * 生成新实例
         * @param option1 第一个条目文字
         * @param option2 第二个条目文字
         */
        fun newInstance(option1: String, option2: String): PopupDialog {
            val dialog = PopupDialog()
            val bundle = Bundle()
            bundle.putString("option1", option1)
            bundle.putString("option2", option2)
            dialog.arguments = bundle
            return dialog
        }
    }
}
