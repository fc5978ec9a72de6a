/*
 * A confirm/cancel dialog fragment. A newInstance factory puts the title, content and button
 * labels into the arguments bundle, and onCreate reads them back into fields. onCreateView then
 * inflates the layout, binds its views with ButterKnife and fills in the texts and button colours,
 * and onStart sizes the window to three quarters of the screen width. Button clicks go to the
 * registered OnDialogListener, so one must be set before either button is tapped, and
 * onDestroyView releases the bindings.
 */
package com.bradavan.lib_common.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.bradavan.lib_common.R
import com.bradavan.lib_common.base.BaseApplication

/**
 * @Description: 询问对话框
 */
class AskDialog : DialogFragment() {

    /**
     * These four texts come from the arguments bundle in onCreate and stay null when their key was
     * not put.
     */
    private var mDialogTitle: String? = null
    private var mDialogContent: String? = null
    private var mPositiveBtnText: String? = null
    private var mNegativeBtnText: String? = null
    private var mOnDialogListener: OnDialogListener? = null

    /**
     * Property view of the same field that setOnDialogListener writes; JvmName gives its setter a
     * different JVM name so it does not clash with that method's signature.
     */
    var onDialogListener: OnDialogListener?
        get() = mOnDialogListener
        @JvmName("onDialogListener") set(listener) { mOnDialogListener = listener }

    // ButterKnife框架空间绑定----
    lateinit var unbinder: Unbinder
    @BindView(R.id.tv_dialog_title)
    lateinit var mTvDialogTitle: TextView
    @BindView(R.id.tv_dialog_content)
    lateinit var mTvDialogContent: TextView
    @BindView(R.id.btn_layout)
    lateinit var mBtnLayout: LinearLayout
    @BindView(R.id.btn_confirm)
    lateinit var mBtnConfirm: TextView
    @BindView(R.id.btn_cancel)
    lateinit var mBtnCancel: TextView
    @BindView(R.id.dialog_layout)
    lateinit var mDialogLayout: LinearLayout


    /**
     * 创建dialog
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so that CustomDialog applies
        // to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
        // 获取标题内容与提示语
        val bundle = arguments
        // Without arguments, as when the fragment is built with the plain constructor, all texts
        // stay null and the views show empty.
        if (bundle != null) {
            mDialogTitle = bundle.getString("title")
            mDialogContent = bundle.getString("content")
            mPositiveBtnText = bundle.getString("positiveText")
            mNegativeBtnText = bundle.getString("negativeText")
        }
    }

    /**
     * 加载布局
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 去掉头部标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_ask, null, false)
        // Binding must come before the lines below, which read the lateinit views.
        unbinder = ButterKnife.bind(this, view)

        mTvDialogTitle.text = mDialogTitle
        mTvDialogContent.text = mDialogContent
        mBtnConfirm.text = mPositiveBtnText
        mBtnConfirm.setTextColor(BaseApplication.getInstance().resources.getColor(R.color.btn_positive_color))
        mBtnCancel.text = mNegativeBtnText
        mBtnCancel.setTextColor(BaseApplication.getInstance().resources.getColor(R.color.btn_negative_color))
        return view
    }

    /**
     * 设置对话框宽度
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Example: a 1080 px wide screen gives an 810 px wide dialog, while the height wraps
            // the content.
            val displayMetrics = DisplayMetrics()
            val mWindowManager = activity!!.windowManager
            mWindowManager.defaultDisplay.getMetrics(displayMetrics)
            //对话框的宽度:屏幕宽度*0.75
            dialog.window!!.setLayout((displayMetrics.widthPixels * 0.75).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            // Taps outside the dialog do not dismiss it; this call does not affect the back key.
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    // ButterKnife框架释放资源
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references bound in onCreateView so the fragment does not keep a
        // destroyed view.
        unbinder.unbind()
    }

    // Butterknifer固定模版：单击事件
    @OnClick(R.id.btn_confirm, R.id.btn_cancel)
    fun onViewClicked(view: View) {
        // The dialog is not dismissed here; closing it is left to the listener or the caller.
        when (view.getId()) {
            R.id.btn_confirm ->     // 回调
                mOnDialogListener!!.onConfirm()
            R.id.btn_cancel ->
                // 回调
                mOnDialogListener!!.onCancel()
        }
    }

    /**
     * 回调接口, 必须传递该值,否则会报空指针异常
     *
     * @param onDialogListener
     */
    fun setOnDialogListener(onDialogListener: OnDialogListener) {
        mOnDialogListener = onDialogListener
    }

    interface OnDialogListener {
        /**
         * 确定
         */
        fun onConfirm()

        /**
         * 取消
         */
        fun onCancel()
    }

    companion object {
        val TAG = "AskDialog"

        /**
         * 创建弹窗实例
         *
         * @param title
         * @param content
         * @return
         */
        fun newInstance(title: String, content: String): AskDialog {
            // The button labels default to the app's confirm and cancel strings.
            val askDialog = AskDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("content", content)
            bundle.putString("positiveText", BaseApplication.getInstance().resources.getString(R.string.confirm))
            bundle.putString("negativeText", BaseApplication.getInstance().resources.getString(R.string.cancel))
            // Kept as arguments so the texts survive fragment recreation and are read back in
            // onCreate.
            askDialog.arguments = bundle
            return askDialog
        }

        /**
         * 创建弹窗实例
         *
         * @param title
         * @param content
         * @param positiveText
         * @param negativeText
         * @return
         */
        fun newInstance(title: String, content: String, positiveText: String, negativeText: String): AskDialog {
            // Uses the same bundle keys as the two-argument factory, with labels chosen by the
            // caller.
            val askDialog = AskDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("content", content)
            bundle.putString("positiveText", positiveText)
            bundle.putString("negativeText", negativeText)
            askDialog.arguments = bundle
            return askDialog
        }
    }
}
