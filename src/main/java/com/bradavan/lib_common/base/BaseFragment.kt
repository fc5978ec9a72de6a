/*
 * Provides a generic base fragment whose lifecycle inflates the subclass layout and binds its
 * views, then creates the view model and calls initView once the view exists. onAttach casts the
 * host context to BaseActivity, so a host of any other type makes attach throw a
 * ClassCastException. The root view is made clickable so touches do not fall through to fragments
 * stacked beneath it. It is drawn on a hardware layer from view creation until the view is
 * destroyed.
 */
package com.bradavan.lib_common.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.Unbinder

/**
 * Fragment基类
 */
abstract class BaseFragment<T : BaseViewModel> : Fragment() {

    val TAG = this.javaClass.simpleName
    @get:JvmName("mActivity")
    protected lateinit var mActivity: BaseActivity<*>
    var mContext: Context? = null
        protected set
    @get:JvmName("mViewModel")
    protected var mViewModel: T? = null

    protected fun getMActivity(): BaseActivity<*> = mActivity

    protected fun getMViewModel(): T? = mViewModel

    protected var mUnbinder: Unbinder? = null

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    protected abstract fun initView(view: View, savedInstanceState: Bundle?)

    protected abstract fun createViewModel(): T?

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
        mActivity = context as BaseActivity<*>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the view to the fragment manager.
        val view = inflater.inflate(getLayoutResId(), container, false)
        mUnbinder = ButterKnife.bind(this, view)
        view.isClickable = true
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // onViewCreated runs each time the view is rebuilt, for example when the fragment returns
        // from the back stack, so each rebuild gets a fresh view model.
        mViewModel = createViewModel()
        initView(view, savedInstanceState)
    }

    /**
     * Does nothing here; subclasses override it to reload their content.
     */
    open fun refresh() {

    }

    override fun onDestroy() {
        super.onDestroy()
        mUnbinder?.unbind()
    }

    /**
     * 启动新的Activity
     *
     * @param clazz 要启动的Activity的Class对象
     */
    fun startActivity(clazz: Class<*>) {
        // Unlike BaseActivity's version, this accepts any class and uses the host activity as the
        // context.
        startActivity(Intent(activity, clazz))
    }

    /**
     * 启动新的Activity
     *
     * @param clazz  要启动的Activity的Class对象
     * @param bundle 携带的参数
     */
    fun startActivity(clazz: Class<*>, bundle: Bundle) {
        val intent = Intent(activity, clazz)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun onDestroyView() {
        // The layer is reset before super so the view still exists when it is changed.
        getView()?.setLayerType(View.LAYER_TYPE_NONE, null)
        super.onDestroyView()
    }
}
