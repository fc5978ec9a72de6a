/*
 * Provides a generic base screen that locks portrait orientation, applies a custom display
 * density, inflates the subclass layout and binds its views, registers itself with ActivityStack,
 * and then creates the view model and status bar setup before handing control to initView.
 * Subclasses supply the layout id, the view model and the view setup, and onCreate calls them in a
 * fixed order, so initView can rely on both bound views and mViewModel. onDestroy undoes the stack
 * registration, the status bar setup and the view binding. Touch dispatch hides the soft keyboard
 * when a press lands outside the focused EditText. Other helpers wrap loading dialogs, activity
 * launches and fragment transactions, and every transaction is committed allowing state loss.
 */
package com.bradavan.lib_common.base

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.annotation.RequiresApi
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import butterknife.ButterKnife
import butterknife.Unbinder

import com.bradavan.beautyinstrument.util.ActivityStack
import com.bradavan.beautyinstrument.util.DisplayUtils
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.lib_common.R
import com.bradavan.lib_common.dialog.NetworkProgressDialog
import com.bradavan.lib_common.util.Utils
import com.gyf.barlibrary.ImmersionBar

/**
 * Activity基类
 */
abstract class BaseActivity<T : BaseViewModel> : AppCompatActivity() {

    /**
     * Evaluated on the runtime subclass, so log lines carry the concrete screen's name.
     */
    var TAG = this.javaClass.simpleName
    /**
     * Stays null until onCreate calls createViewModel, and stays null if that returns null; only
     * subclasses can assign it.
     */
    var mViewModel: T? = null
        protected set
    protected var mImmersionBar: ImmersionBar? = null

    private var mUnbinder: Unbinder? = null
    /**
     * Holds the dialog most recently created by showLoadingDialog, which dismisses it before
     * creating the next one.
     */
    private var mNetworkProgressDialog: NetworkProgressDialog? = null


    @LayoutRes
    protected abstract fun getLayoutResID(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    protected abstract fun createViewModel(): T?


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //禁止横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        LogUtil.e(this.javaClass.simpleName)

        DisplayUtils.setCustomDensity(this, BaseApplication.getInstance())
        LogUtil.e("displayMetrics:" + BaseApplication.getInstance().resources.displayMetrics)

        // The layout must be set before ButterKnife.bind, or the bound fields would find no views.
        setContentView(getLayoutResID())
        mUnbinder = ButterKnife.bind(this)
        ActivityStack.addActivity(this)
        // Created after binding and before initView, so initView sees both the views and the
        // model.
        mViewModel = createViewModel()
        // initImmersionBar looks up the title bar by id, so it also needs the content view in
        // place.
        initImmersionBar()
        initView(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addActivity in onCreate, so the stack drops this screen once it is destroyed.
        ActivityStack.removeActivity(this)
        mImmersionBar?.destroy()
        mUnbinder?.unbind()
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard(view: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when this reports an active input method; in that case view
        // must be non-null, because its window token is read.
        val isOpen = imm.isActive // isOpen若返回true，则表示输入法打开

        Log.d(TAG, "hideKeyboard: $isOpen")
        if (isOpen) {
            imm.hideSoftInputFromWindow(view!!.windowToken, 0);
        }
    }

    /**
     * 屏幕输入框，点击屏幕任何地方隐藏键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // Only a press-down runs the keyboard check, then dispatches normally; other actions go
        // straight to the window and fall back to onTouchEvent when no view consumes them.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                hideKeyboard(v)
            }
            return super.dispatchTouchEvent(ev)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * 判断点击的点是否落在view上
     *
     * @param v
     * @param event
     * @return
     */
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {

        // Only a focused EditText can trigger hiding. Example: at window position (100, 200) with
        // size 300x50, the box spans x 100–400 and y 200–250, so a press at (150, 220) returns
        // false and one at (50, 220) returns true. The comparisons are strict, so a press exactly
        // on an edge counts as outside.
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * 初始化沉浸式
     */
    protected open fun initImmersionBar(@IdRes layoutResId: Int = R.id.titlebar, isDarkFont: Boolean = false) {
        // Defaults to the view with id titlebar. keyboardEnable(true) lets the bar library adjust
        // the layout when the soft keyboard opens.
        mImmersionBar = ImmersionBar.with(this)
            .statusBarDarkFont(isDarkFont)
            .keyboardEnable(true)
        val view = findViewById<View>(layoutResId)
        // A layout without that id gets no title bar adjustment, but init still runs.
        view?.let {
            mImmersionBar!!.titleBar(it)
        }
        mImmersionBar?.init()
    }


    /**
     * 显示进度夹
     *
     * @param msgId    提示信息Id
     * @param isCancelable 能否被取消
     */
    fun showLoadingDialog(@StringRes msgId: Int, isCancelable: Boolean, isCancelOnOutside: Boolean) {
        // Dismissing first keeps a second call from stacking another dialog over the first.
        closeLoadingDialog()
        mNetworkProgressDialog = NetworkProgressDialog.newInstance(msgId, isCancelable, isCancelOnOutside)
        mNetworkProgressDialog!!.show(supportFragmentManager, "NetworkProgressDialog")
    }

    /**
     * 关闭进度夹
     */
    fun closeLoadingDialog() {
        mNetworkProgressDialog?.dismiss()
    }

    /**
     * 启动新的Activity
     *
     * @param clazz 要启动的Activity的Class对象
     */
    fun startActivity(clazz: Class<out BaseActivity<*>>) {
        startActivity(Intent(this, clazz))
    }

    /**
     * 启动新的Activity
     *
     * @param clazz  要启动的Activity的Class对象
     * @param bundle 携带的参数
     */
    fun startActivity(clazz: Class<out BaseActivity<*>>, bundle: Bundle) {
        val intent = Intent(this, clazz)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * 将Fragment添加到当前Activity
     *
     * @param fragment 需要绑定的fragment
     * @param frameId  fragment的父布局
     */
    protected fun addFragment(fragment: BaseFragment<T>, @IdRes frameId: Int) {
        // Not added to the back stack, so the back key does not undo this add. The tag is the
        // class's simple name, so two instances of one class share a tag.
        Utils.checkNotNull(fragment)
        supportFragmentManager.beginTransaction()
            .add(frameId, fragment, fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     * 将Fragment添加到当前Activity，以替换模式
     *
     * @param fragment 需要绑定的fragment
     * @param frameId  fragment的父布局
     */
    fun <B : BaseViewModel> replaceFragmentStack(fragment: BaseFragment<B>, @IdRes frameId: Int) {
        Utils.checkNotNull(fragment)
        val transaction = supportFragmentManager.beginTransaction()
        // Replacing removes whatever fragments are in frameId. Adding the transaction to the back
        // stack lets a pop bring them back.
        transaction.replace(frameId, fragment, fragment.javaClass.simpleName)
            .setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            .addToBackStack(fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     * 将Fragment添加到当前Activity，以叠加模式并加入回退栈
     *
     * @param fragment 需要绑定的fragment
     * @param frameId  fragment的父布局
     */
    fun <B : BaseViewModel> addFragmentStack(fragment: BaseFragment<B>, @IdRes frameId: Int) {
        Utils.checkNotNull(fragment)
        val transaction = supportFragmentManager.beginTransaction()
        // The previous fragments stay in the container beneath the new one. The animations are set
        // before add, so they apply to it.
        transaction.setCustomAnimations(
            R.anim.slide_right_in,
            R.anim.slide_left_out,
            R.anim.slide_left_in,
            R.anim.slide_right_out
        )
            .add(frameId, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    protected fun hideFragment(fragment: BaseFragment<BaseViewModel>) {
        Utils.checkNotNull(fragment)
        // Hiding keeps the fragment and its view alive, so showFragment can bring it back without
        // recreating it.
        supportFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss()
    }

    protected fun showFragment(fragment: BaseFragment<BaseViewModel>) {
        Utils.checkNotNull(fragment)
        supportFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
    }

    protected fun removeFragment(fragment: BaseFragment<BaseViewModel>) {
        Utils.checkNotNull(fragment)
        // Unlike hide, removal tears the fragment down.
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }

    protected fun popFragment() {
        // The last back stack entry is treated as the root. With two entries one is popped, but
        // with one or none the whole screen finishes instead.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }


    /**
     * 隐藏底部虚拟按键
     */
    protected fun hideBottomMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            val v = this.window.decorView
            v.systemUiVisibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            val decorView = window.decorView
            // Hides the navigation bar and lays content out full screen. Sticky immersive mode
            // lets a swipe reveal the bars briefly before they hide again.
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            decorView.systemUiVisibility = uiOptions
        }
    }

}
