/*
 * A dialog fragment with a title, one text field and confirm and cancel buttons, which passes the
 * trimmed input to a listener. A factory method packs the texts into the arguments bundle,
 * onCreate reads them back, and onCreateView inflates and binds the views, then fills them. If
 * setEditTextType was called, onCreateView also applies a length limit and, for the numeric kinds,
 * a number keyboard. onStart sizes the window, and button clicks go to OnDialogListener, which
 * must be set before either button is tapped.
 */
package com.bradavan.lib_common.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.DialogFragment
import android.text.InputFilter
import android.text.InputType
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.bradavan.lib_common.R
import com.bradavan.lib_common.R2
import com.bradavan.lib_common.base.BaseApplication

class EditDialog : DialogFragment(){


    /**
     * Each value picks the maximum length, and for all but the nickname a numeric input type, in
     * onCreateView; the nickname keeps the layout's input type.
     */
    enum class EditTextType{
        EDIT_TYPE_NICKNAME,//昵称
        EDIT_TYPE_HEIGHT,//身高
        EDIT_TYPE_AGE,//年龄
        EDIT_TYPE_TIME_REMIND,//时间提醒
        EDIT_TYPE_CALORIE_REMIND//卡路里提醒
    }

    @BindView(R2.id.btn_layout)
    lateinit var mBtnLayout: LinearLayout
    @BindView(R2.id.dialog_layout)
    lateinit var mDialogLayout: LinearLayout
    @BindView(R2.id.tv_dialog_title)
    lateinit var mTvDialogTitle: TextView
    @BindView(R2.id.etv_dialog_input)
    lateinit var mEtvDialogInput: EditText
    @BindView(R2.id.btn_confirm)
    lateinit var mBtnConfirm: TextView
    @BindView(R2.id.btn_cancel)
    lateinit var mBtnCancel: TextView

    /**
     * Stays null unless setEditTextType is called, in which case the field's filters and input
     * type are left as the layout defines them.
     */
    private var mEditTextType:EditTextType? = null
    private var mDialogTitle: String? = null
    private var mDialogHint: String? = null
    private var mPositiveBtnText: String? = null
    private var mNegativeBtnText: String? = null
    lateinit var unbinder:Unbinder
    /**
     * 自定义Dialog点击回调
     */
    private var mOnDialogListener: OnDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, for it to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
        // These keys match those written by newInstance; with no arguments every text stays null
        // and the views are given null.
        val bundle = arguments
        if (bundle != null) {
            mDialogTitle = bundle.getString("title")
            mDialogHint = bundle.getString("hint")
            mPositiveBtnText = bundle.getString("positiveText")
            mNegativeBtnText = bundle.getString("negativeText")
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before content is added, so this comes before
        // inflation.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var view = inflater.inflate(R.layout.dialog_edit,null,false)
        unbinder = ButterKnife.bind(this,view)
        mTvDialogTitle.text = mDialogTitle
        mEtvDialogInput.hint = mDialogHint
        // Setting filters replaces any filters from the layout; for example, EDIT_TYPE_AGE caps
        // input at two digits, so 99 is the largest age, while EDIT_TYPE_CALORIE_REMIND allows up
        // to 9999.
        if(mEditTextType!=null){
            when(mEditTextType!!){
                EditTextType.EDIT_TYPE_NICKNAME -> {
                    mEtvDialogInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5) )
                }
                EditTextType.EDIT_TYPE_HEIGHT -> {
                    mEtvDialogInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3) )
                    mEtvDialogInput.inputType = InputType.TYPE_CLASS_NUMBER
                }
                EditTextType.EDIT_TYPE_AGE ->{
                    mEtvDialogInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2) )
                    mEtvDialogInput.inputType = InputType.TYPE_CLASS_NUMBER
                }
                EditTextType.EDIT_TYPE_TIME_REMIND ->{
                    mEtvDialogInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3) )
                    mEtvDialogInput.inputType = InputType.TYPE_CLASS_NUMBER
                }
                EditTextType.EDIT_TYPE_CALORIE_REMIND ->{
                    mEtvDialogInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4) )
                    mEtvDialogInput.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }
        }
        mBtnConfirm.text = mPositiveBtnText
        // Button colours come from the application's resources rather than this fragment's
        // context.
        mBtnConfirm.setTextColor(BaseApplication.getInstance().resources.getColor(R.color.btn_positive_color))
        mBtnCancel.text = mNegativeBtnText
        mBtnCancel.setTextColor(BaseApplication.getInstance().resources.getColor(R.color.btn_negative_color))

        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            // The width is three quarters of the screen, so a 1080-pixel-wide display gives an
            // 810-pixel dialog, while the height wraps the content.
            dialog.window?.setLayout((dm.widthPixels * 0.75).toInt(),ViewGroup.LayoutParams.WRAP_CONTENT )
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the bound views once the view hierarchy is gone; the lateinit view fields must
        // not be used after this.
        unbinder.unbind()
    }

    @OnClick(R2.id.btn_confirm, R2.id.btn_cancel)
    fun onViewClicked(view: View) {
        when (view.id) {
            // The ids are compared against R while the binding uses R2, which resolve to the same
            // ids at run time.
            R.id.btn_confirm -> {

                // Input is trimmed, so "  Tom " arrives as "Tom"; the dialog is not dismissed
                // here, so the listener must dismiss it if it should close.
                mOnDialogListener!!.onConfirm(mEtvDialogInput.text.toString().trim())
            }
            R.id.btn_cancel -> mOnDialogListener!!.onCancel()
        }
    }

    override fun dismiss() {
        // Hides the soft keyboard using the input field's window token before closing, so the view
        // and context must still exist when this is called.
        val imm = this.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEtvDialogInput.windowToken, 0)
        super.dismiss()
    }


    fun setOnDialogListener(onDialogListener: OnDialogListener) {
        this.mOnDialogListener = onDialogListener
    }

    /**
     * Must be called before onCreateView runs, because the type is read only there and is not
     * stored in the arguments.
     */
    fun setEditTextType(type:EditTextType){
        mEditTextType = type
    }

    interface OnDialogListener {
        fun onConfirm(text:String)
        fun onCancel()
    }

    companion object {
        val TAG = "EditDialog"

        /**
         * Button labels default to the app's confirm and cancel string resources.
         */
        fun newInstance(title: String, hint: String): EditDialog {
            val args = Bundle()
            val fragment = EditDialog()
            args.putString("title", title)
            args.putString("hint", hint)
            args.putString("positiveText", BaseApplication.getInstance().resources.getString(R.string.confirm))
            args.putString("negativeText", BaseApplication.getInstance().resources.getString(R.string.cancel))
            fragment.arguments = args
            return fragment
        }

        /**
         * The caller supplies all four texts, which onCreate reads back under the same keys.
         */
        fun newInstance(title: String, hint: String, positiveText: String, negativeText: String): EditDialog {
            val args = Bundle()
            val fragment = EditDialog()
            args.putString("title", title)
            args.putString("hint", hint)
            args.putString("positiveText", positiveText)
            args.putString("negativeText", negativeText)
            fragment.arguments = args
            return fragment
        }
    }
}
