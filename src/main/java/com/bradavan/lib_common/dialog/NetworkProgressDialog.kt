/*
 * Shows a centered "loading" dialog with an optional string-resource message and caller-chosen
 * cancel rules. newInstance packs the message id and two flags into the fragment arguments.
 * onCreateView inflates and binds the layout, then initView reads those arguments into the fields
 * and applies back-key cancelability. onStart, which runs later, sizes the window to half the
 * screen width and sets outside-touch cancelling from the same fields. onDestroyView releases the
 * view bindings.
 */
package com.bradavan.lib_common.dialog

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.bradavan.lib_common.R

import kotlin.jvm.JvmOverloads

class NetworkProgressDialog : DialogFragment() {

    /**
     * Assigned in onCreateView and released in onDestroyView, so it is valid only while the view
     * exists.
     */
    lateinit var unbinder: Unbinder
    @BindView(R.id.tv_progress)
    lateinit var mProgressText : TextView
    /**
     * Both stay false until initView copies the argument values in.
     */
    var dialogCancelable: Boolean = false
    var dialogCancelOnOutside: Boolean = false

    companion object {
        /**
         * Used only as Bundle keys, written by newInstance and read by initView, so the two must
         * match.
         */
        var MSGID = "msgId"
            private set
        var CANCELABLE = "Cancelable"
            private set
        var CANCELONOUTSIDE = "CanceledOnTouchOutside"
            private set

        /**
         * A message id of -1 means keep the layout's own text. newInstance() with no arguments
         * gives a dialog with default text, cancelable by back key and by outside touch.
         */
        @JvmOverloads
        fun newInstance(@StringRes msgResId : Int = -1,isReturnKey : Boolean = true,isOutside : Boolean = true): NetworkProgressDialog {
            val netProgressDialog = NetworkProgressDialog();
            val args = Bundle()
            args.putInt(MSGID,msgResId)
            args.putBoolean(CANCELABLE,isReturnKey)
            args.putBoolean(CANCELONOUTSIDE,isOutside)
            netProgressDialog.arguments = args
            return netProgressDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.CustomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view : View = inflater.inflate(R.layout.dialog_network,container,false)
        unbinder = ButterKnife.bind(this,view)
        initView()
        return view
    }

    private fun initView() {
        // Requires arguments to be set, as newInstance does; otherwise the !! throws.
        val arguments = arguments!!
        val resId = arguments.getInt(MSGID)
        dialogCancelable = arguments.getBoolean(CANCELABLE)
        dialogCancelOnOutside = arguments.getBoolean(CANCELONOUTSIDE);
        // Only -1 skips the text; any other value is passed to setText as a resource id.
        if (resId != -1){
            mProgressText.setText(resId)
        }
        this.isCancelable = dialogCancelable                          //控制能不能返回
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if(dialog != null){
            val displayMetrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // For example, a 1080-pixel-wide screen gives a 540-pixel dialog, with height fitting
            // the content.
            dialog.window!!.setLayout((displayMetrics.widthPixels * 0.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            // onStart runs after initView, so this flag already holds the argument value. Turning it on
            // would make the dialog cancelable too, so it is on only for a cancelable dialog.
            dialog.setCanceledOnTouchOutside(dialogCancelable && dialogCancelOnOutside)             //控制能不能取消
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

}
