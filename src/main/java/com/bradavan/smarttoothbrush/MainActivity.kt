/*
 * Runs the app's main screen, with a bottom tab bar over four fragments, a side drawer whose
 * header shows the current user, and handling for app-wide RxBus events. initView sets everything
 * up once. onResume refreshes the drawer header, and onDestroy clears the RxJava subscriptions and
 * unregisters the message callback that initView registered. A drawer tap is only recorded in
 * onNavigationItemSelected; the navigation itself runs in onDrawerClosed. A token-expiry callback
 * logs the user out and opens the login screen.
 */
package com.bradavan.smarttoothbrush

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.account.repository.viewmodel.impl.AccountViewModelImpl
import com.bradavan.beautyinstrument.util.ActivityStack
import com.bradavan.beautyinstrument.util.GlideUtil
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.fragment.AchievementFragment
import com.bradavan.business.fragment.DeviceFragment
import com.bradavan.business.fragment.IntegralFragment
import com.bradavan.business.fragment.MainFragment
import com.bradavan.business.fragment.WebFragment
import com.bradavan.business.manager.BleManager
import com.bradavan.dtcloud.UserManager
import com.bradavan.dtcloud.push.DTIUserMessageCallback
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.base.TabEntity
import com.bradavan.lib_common.bean.User
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.util.LocationUtil
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.StringUtils
import com.bradavan.lib_common.util.ToastUtil
import com.bradavan.lib_common.util.UrlUtil
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.barlibrary.ImmersionBar
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_main.*

@Route(path = "/main/act")
class MainActivity : BaseActivity<AccountViewModelImpl>(), OnTabSelectListener,
        NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {

    /**
     * 记录fragmentTab选择的角标
     */
    private var mPage: Int = 0
    // Time in milliseconds of the back press that last showed the exit toast. It starts at zero,
    // so the first press always shows the toast, because currentTime - 0 > 2000.
    private var lastClickTime: Long = 0
    // Created in initView and used there to request the three runtime permissions as one combined
    // result.
    private lateinit var mRxPermissions: RxPermissions
    private var mBundle: Bundle? = null
    // The drawer header views are bound by initHeadLayout and filled by updateUserInfo, so
    // updateUserInfo needs initHeadLayout to have run first or the lateinit access throws.
    private lateinit var mIvUserHead: ImageView
    private lateinit var mTvNickName: TextView
    // Taken from the application once in initView. The header, the message-page URLs and the
    // token-expiry logout all work on this same object.
    private var mCurrentUser: User? = null
    //已选中的侧滑列表项
    private var mPressMenuItem: MenuItem? = null
    /**
     * 存储fragment的集合
     */
    private lateinit var mFragmentList: ArrayList<Fragment>
    /**
     * 定义一个数组获取底部tab的名称
     */
    private val mIconTitle: Array<String>
        get() = resources.getStringArray(R.array.tab_title)
    /**
     * 底部未选中的图片数据
     */
    private val mIconUnselectIds = intArrayOf(R.mipmap.ic_home, R.mipmap.ic_equipment,
            R.mipmap.ic_mission, R.mipmap.ic_shopping_def)
    /**
     * 底部已选中的图片数据
     */
    private val mIconSelectIds = intArrayOf(
            R.mipmap.ic_home_select, R.mipmap.ic_equipment_select,
            R.mipmap.ic_mission_select, R.mipmap.ic_shopping_select)

    /**
     * 存储tabEntity的集合
     */
    private lateinit var mTabEntityList: ArrayList<CustomTabEntity>

    // Holds the permission and RxBus subscriptions so onDestroy can clear them together.
    private lateinit var mCompositeDisposable: CompositeDisposable

    // Both parameters are ignored; ImmersionBar is applied with its default setup to this
    // activity.
    override fun initImmersionBar(layoutResId: Int, isDarkFont: Boolean) {
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar?.init()
    }

    // Gets the activity-scoped view model and observes the push id upload result, which is only
    // logged for each status. The upload itself is started from initView through mViewModel.
    override fun createViewModel(): AccountViewModelImpl? {
        val viewModel = ViewModelProviders.of(this).get(AccountViewModelImpl::class.java)
        viewModel.uploadJPushIdLiveData.observe(this, Observer { baseResult ->
            run {
                // A null result or an unlisted status matches no branch and logs nothing.
                when (baseResult?.status) {
                    NetStateConst.SUCCESS -> {
                        LogUtil.e(baseResult?.data?.errmsg.toString())
                    }
                    NetStateConst.FAILED -> {
                        LogUtil.e(baseResult?.data?.errmsg.toString())
                    }
                    NetStateConst.EXCEPTION -> {
                        LogUtil.e(getString(R.string.upload_jpushid_exception))
                    }
                }
            }
        })
        return viewModel
    }

    @SuppressLint("CheckResult")
    override fun initView(savedInstanceState: Bundle?) {
        //打印更新位置
        LogUtil.e("${LocationUtil.getLocation(this)[0]},${LocationUtil.getLocation(this)[1]}")
        // 设置列表项字体颜色
        val colorStateList = resources.getColorStateList(R.color.navigation_menu_item_color)
        nv_menu.itemTextColor = colorStateList // 设置列表项字体颜色
        nv_menu.itemIconTintList = colorStateList // 设置列表项图标颜色
        nv_menu.setNavigationItemSelectedListener(this)  // 设置侧滑框的点击监听
        // Locked closed, so the user cannot swipe the drawer open; only the "open_slidelayout"
        // event below opens it in code.
        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawerlayout.addDrawerListener(this);
        mCurrentUser = BaseApplication.getInstance().getCurrentUser()
        // Must exist before the permission and RxBus subscriptions below are added to it.
        mCompositeDisposable = CompositeDisposable()
        mRxPermissions = RxPermissions(this)
        initHeadLayout()
        initTabLayout()

        //获取权限
        val disposable: Disposable = mRxPermissions.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        ).subscribe({ grant ->
            if (!grant) {
                // The request emits one combined boolean, which is false if any of the three
                // permissions is refused, so a refusal gives a single toast.
                ToastUtil.showToast(R.string.please_give_permission)
            }
        }, { throwable ->
            throwable.printStackTrace()
        })
        mCompositeDisposable.add(disposable)

        // 监听RxBus事件
        RxBus.getInstance()?.toObservable(Bundle::class.java)?.subscribe({ bundle ->
            when (bundle?.getString(KeyConst.KEY_RXBUS_TYPE)) {
                "jump_achievement" -> {
                    // Pushes the achievement fragment into fl_container, the same way the drawer's
                    // achievement item does.
                    addFragmentStack(AchievementFragment.newInstance(), R.id.fl_container)
                }
                "jump_mission" -> {
                    // The mission id is read under the same key as the event type. A null or blank
                    // id shows a no-data toast instead of opening the web activity.
                    val missionId = bundle.getString("jump_mission")
                    if (!missionId.isNullOrBlank()) {
                        ARouter.getInstance().build("/web/act")
                                .withString(KeyConst.KEY_URL, UrlUtil.addUidAndTokenNoQT(AppConst.TASK_URL + missionId))
                                .navigation()
                    } else {
                        ToastUtil.showToast(R.string.no_data)
                    }
                }
                "hide_tab" -> {
                    if (bundle.getBoolean("hide_tab")) {
                        // GONE rather than INVISIBLE, so the tab bar also gives up its layout
                        // space.
                        app_tab_layout.visibility = View.GONE
                    } else {
                        app_tab_layout.visibility = View.VISIBLE
                    }
                }
                "open_slidelayout" -> {
                    val isOpen = bundle.getBoolean("open_slidelayout")
                    if (isOpen) {
                        // A false flag does nothing; this event never closes the drawer.
                        drawerlayout.openDrawer(nv_menu)
                    }
                }
            }
        }, { throwable ->
            throwable.printStackTrace()
        })?.let {
            // Added only when RxBus.getInstance() returned non-null; otherwise no event listener
            // exists.
            mCompositeDisposable.add(it)
        }

        // 上传JPushId
        mViewModel?.requestUploadJPushId(JPushInterface.getRegistrationID(this))
        // Paired with the unregister call in onDestroy; both use the same field instance.
        UserManager.registerUserMessageCallback(mDTIUserMessageCallback)
    }

    //初始化自定义头部布局
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun initHeadLayout() {
        // Uses the navigation view's first header, which must contain both views looked up below.
        val headerView = nv_menu.getHeaderView(0)
        mIvUserHead = headerView.findViewById(R.id.iv_userhead_menu)
        mTvNickName = headerView.findViewById(R.id.tv_nickname)
        // The avatar opens the personal centre at once while the drawer closes, unlike menu items,
        // which wait for the close.
        mIvUserHead.setOnClickListener {
            drawerlayout.closeDrawer(nv_menu)
            ARouter.getInstance().build("/personal_center/act").navigation()
        }
    }

    // Loads the avatar with a default placeholder, and shows the nickname or default text when it
    // is empty. It runs on every resume, so changes to mCurrentUser's fields appear when the
    // screen returns.
    fun updateUserInfo() {
        GlideUtil.displayHeadImg(mCurrentUser?.userHead, R.mipmap.default_userhead, mIvUserHead)
        mTvNickName.text = if (StringUtils.isEmpty(mCurrentUser?.nickName))
            getString(R.string.default_text) else mCurrentUser?.nickName
    }

    override fun onDestroy() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.clear()
        }
        // Releases the BLE manager's listener and unregisters the message callback before the base
        // class is torn down.
        BleManager.instance.releaseListener()
        UserManager.unregisterUserMessageCallback(mDTIUserMessageCallback)
        super.onDestroy()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onResume() {
        super.onResume()
        LogUtil.e("onResume")
        updateUserInfo()
    }

    override fun onPause() {
        super.onPause()
        LogUtil.e("onPause")
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_main
    }

    // Builds one tab per entry of the tab_title array, pairing title i with the icons at index i;
    // for example, i = 2 gets ic_mission_select and ic_mission. The icon arrays have four entries,
    // matching the four fragments added below in tab order. setTabData then lets the tab layout
    // swap these fragments inside fragment_container.
    private fun initTabLayout() {
        mTabEntityList = ArrayList<CustomTabEntity>()
        for (i in 0..(mIconTitle.size - 1)) {
            mTabEntityList.add(TabEntity(mIconTitle[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }
        mFragmentList = ArrayList<Fragment>()
        mFragmentList.add(MainFragment.newInstance())
        mFragmentList.add(DeviceFragment.newInstance())
        // Both web tabs reuse WebFragment with different base URLs, each given uid and token by
        // UrlUtil.addUidAndToken.
        mFragmentList.add(WebFragment.newInstance(UrlUtil.addUidAndToken(AppConst.MISSION_URL)))
        mFragmentList.add(WebFragment.newInstance(UrlUtil.addUidAndToken(AppConst.SHOP_URL)))

        app_tab_layout.setTabData(mTabEntityList, this, R.id.fragment_container, mFragmentList)
        app_tab_layout.setOnTabSelectListener(this)
    }

    // Unchecks whatever item was checked, checks the tapped one and starts an animated close. The
    // item is remembered for onDrawerClosed, and returning true keeps it shown as selected.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerlayout.closeDrawer(nv_menu, true)
        mPressMenuItem = item
        val menuView = nv_menu.menu
        val size = menuView.size()
        for (index in 0 until size) {
            if (menuView.getItem(index).isChecked) {
                menuView.getItem(index).isChecked = false
            }
        }
        item.isChecked = true
        return true
    }


    override fun onTabSelect(position: Int) {
        // Stores the selected tab index; reselecting a tab does nothing.
        mPage = position
    }

    override fun onTabReselect(position: Int) {
    }

    // Navigation from the side menu waits until the drawer has fully closed. The target is
    // the item onNavigationItemSelected stored since the last close; it acts once.
    override fun onDrawerClosed(p0: View) {
        val itemId = mPressMenuItem?.itemId
        // For example, tapping coupon stores that item. When the drawer closes, its id is read
        // here, the field is cleared, and COUPON_URL opens in the web activity.
        mPressMenuItem = null
        when (itemId) {
            R.id.order -> {
                ARouter.getInstance().build("/web/act")
                        .withString(KeyConst.KEY_URL, UrlUtil.addUidAndToken(AppConst.MY_ORDER_URL))
                        .navigation()
            }
            // The integral and achievement items stack a fragment in fl_container; the other items
            // open the web activity through ARouter.
            R.id.integral -> {
                addFragmentStack(IntegralFragment.newInstance(), R.id.fl_container)
            }
            R.id.coupon -> {
                ARouter.getInstance().build("/web/act")
                        .withString(KeyConst.KEY_URL, UrlUtil.addUidAndToken(AppConst.COUPON_URL))
                        .navigation()
            }
            R.id.achievement -> {
                addFragmentStack(AchievementFragment.newInstance(), R.id.fl_container)
            }
            R.id.question -> {
                // The question, contact and user_guide items build the same message page from
                // SHOP_URL, differing only in type 1, 2 or 3. Their uid and token come straight
                // from mCurrentUser rather than from UrlUtil.
                ARouter.getInstance().build("/web/act")
                        .withString(KeyConst.KEY_URL,
                                "${AppConst.SHOP_URL}message?uid=${mCurrentUser?.uid}&token=${mCurrentUser?.token}&type=1")
                        .navigation()
            }
            R.id.contact -> {
                ARouter.getInstance().build("/web/act")
                        .withString(KeyConst.KEY_URL,
                                "${AppConst.SHOP_URL}message?uid=${mCurrentUser?.uid}&token=${mCurrentUser?.token}&type=2")
                        .navigation()
            }
            R.id.user_guide -> {
                ARouter.getInstance().build("/web/act")
                        .withString(KeyConst.KEY_URL, "${AppConst.SHOP_URL}message?uid=${mCurrentUser?.uid}&token=${mCurrentUser?.token}&type=3")
                        .navigation()
            }
        }
    }

    override fun onDrawerOpened(p0: View) {
    }

    override fun onDrawerSlide(p0: View, p1: Float) {
    }

    override fun onDrawerStateChanged(p0: Int) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // If the fragment back stack has entries, one is popped. Otherwise two presses within 2000
        // ms finish the activity. A press at t=10000 shows the toast; a second press at t=11500 (a
        // 1500 ms gap) finishes, while one at t=12500 (a 2500 ms gap) shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听退出键
            if (supportFragmentManager.getBackStackEntryCount() != 0) {
                supportFragmentManager.popBackStack()
            } else {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime > 2000) {
                    lastClickTime = currentTime
                    ToastUtil.showToast(R.string.back_to_exit)
                } else {
                    finish()
                }
            }
            // super.onKeyDown is not called for the back key, so the back press is handled only by
            // the branches above.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    // Kept as a field so the very same instance is passed to register and unregister.
    private val mDTIUserMessageCallback = object : DTIUserMessageCallback {
        // On token expiry, the user is logged out as the personal centre's logout does, all
        // stacked activities are finished, then the login screen is opened and the logout
        // message shown.
        override fun onTokenHasExpired(s: String, s1: String) {
            mCurrentUser?.isLogin = false
            User.save(mCurrentUser)
            BaseApplication.getInstance().setCurrentUser(null)
            // Runs before the login route is built, so the newly started login screen is not among
            // the finished activities.
            ActivityStack.finishAll()
            ARouter.getInstance().build("/login/act").navigation()
            ToastUtil.showToast(getString(R.string.logout_desc))
        }

        // Other user messages are ignored.
        override fun onReceivedMessage(p0: String?) {
        }
    }
}
