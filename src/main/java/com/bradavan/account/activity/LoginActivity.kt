/*
 * Drives the login screen: password login, WeChat and QQ third-party login, and links to the
 * register and forgotten-password fragments. Taps in onViewClick start each flow. Password and
 * third-party requests go to the view model, whose two LiveData streams are observed in
 * createViewModel; on success they fill and save the current User, open the main screen and
 * finish. WeChat profile data arrives as an RxBus bundle subscribed in initView. QQ returns
 * through onActivityResult to a listener that stores the token, fetches the profile and sends the
 * same third-party request. The location read in initView goes with every request, and a layout
 * listener scrolls the form above the keyboard.
 */
package com.bradavan.account.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.account.R
import com.bradavan.account.Util
import com.bradavan.account.bean.QQInfoBean
import com.bradavan.account.bean.WXInfoBean
import com.bradavan.account.constant.KeyConst
import com.bradavan.account.constant.SexConst
import com.bradavan.account.fragment.ForgetPwdFragment
import com.bradavan.account.fragment.RegisterFragment
import com.bradavan.account.repository.viewmodel.impl.AccountViewModelImpl
import com.bradavan.account.result.LoginResult
import com.bradavan.beautyinstrument.util.AES256Cipher
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.bean.User
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.util.LocationUtil
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil
import com.google.gson.Gson
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

@Route(path = "/login/act")
class LoginActivity : BaseActivity<AccountViewModelImpl>() {

    /**
     * Filled from the input fields on each login tap; both success handlers read userName again
     * and store it encoded.
     */
    private var userName = ""
    private var pwd = ""

    /**
     * Created in initView and used by the QQ login, token and profile steps; every call on it is
     * null-safe.
     */
    private var mTencent: Tencent? = null

    /**
     * Scroll offset applied to the root view; it accumulates across layout passes while the
     * keyboard is up and resets to 0 when it is hidden.
     */
    private var scrollToPosition: Int = 0

    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var mQQLoginListener: IUiListener

    // 第三方登录用户信息
    private var mInfo: UserInfo? = null

    /**
     * Set once from LocationUtil in initView and sent unchanged with every login request; they
     * stay 0.0 until then.
     */
    private var mLongitude: Double = 0.0
    private var mLatitude: Double = 0.0

    override fun getLayoutResID(): Int {
        return R.layout.activity_login
    }

    override fun createViewModel(): AccountViewModelImpl? {
        val viewModel = ViewModelProviders.of(this@LoginActivity).get(AccountViewModelImpl::class.java)
        // Observers are bound to this activity's lifecycle, so they deliver only while it is
        // active and are removed on destroy.
        viewModel.loginLiveData.observe(this, object : Observer<NetResource<LoginResult>> {
            override fun onChanged(loginResultNetResource: NetResource<LoginResult>?) {
                // Each status maps to one UI action; a null resource or an unlisted status does
                // nothing.
                when (loginResultNetResource?.status) {
                    NetStateConst.LOADING -> showLoadingDialog(R.string.loading_text, true, false)
                    NetStateConst.HIDELOADING -> closeLoadingDialog()
                    NetStateConst.SUCCESS -> {
                        ToastUtil.showToast(getString(R.string.login_success))
                        // Reuses the user the application already holds, so fields not set below
                        // keep their stored values.
                        var currentUser: User? = BaseApplication.instance.currentUser
                        if (currentUser == null) {
                            currentUser = User()
                        }
                        // Encodes the name captured at the last login tap, not anything from the
                        // response.
                        currentUser.userName = AES256Cipher.AES_Encode(userName)
                        // When a field is absent, toString on the nullable value stores the text
                        // "null", not an empty string; a missing avatar stays null.
                        currentUser.uid = loginResultNetResource?.data?.data?.uid.toString()
                        currentUser.token = loginResultNetResource?.data?.data?.token.toString()
                        currentUser.userHead = loginResultNetResource?.data?.data?.image
                        currentUser.nickName = loginResultNetResource?.data?.data?.nickname.toString()
                        currentUser.isLogin = true
                        currentUser.isThirdLogin = false
                        // The user is saved and set on the application before navigating, so the
                        // main screen reads the new login state.
                        User.save(currentUser)
                        BaseApplication.instance.currentUser = currentUser
                        ARouter.getInstance().build("/main/act").navigation()
                        finish()
                    }
                    // The server's error message is shown as-is; the exception case shows a fixed
                    // string instead.
                    NetStateConst.FAILED -> ToastUtil.showToast(loginResultNetResource?.data?.errmsg)
                    NetStateConst.EXCEPTION -> ToastUtil.showToast(R.string.login_exception)
                }
            }
        })


        // Same flow as password login, except that isThirdLogin is true and the avatar path may be
        // prefixed.
        viewModel.thirdLoginLiveData.observe(this, object : Observer<NetResource<LoginResult>> {
            override fun onChanged(loginResultNetResource: NetResource<LoginResult>?) {
                when (loginResultNetResource?.status) {
                    NetStateConst.LOADING -> showLoadingDialog(R.string.loading_text, true, false)
                    NetStateConst.HIDELOADING -> closeLoadingDialog()
                    NetStateConst.SUCCESS -> {
                        ToastUtil.showToast(getString(R.string.login_success))
                        val currentUser: User = BaseApplication.instance.currentUser ?: User()
                        // Third-party login has no typed name, so this encodes whatever userName
                        // holds: the text from the last password login tap, or its initial value.
                        currentUser.userName = AES256Cipher.AES_Encode(userName)
                        currentUser.uid = loginResultNetResource?.data?.data?.uid.toString()
                        currentUser.token = loginResultNetResource?.data?.data?.token.toString()
                        val userHead = loginResultNetResource?.data?.data?.image
                        // Image values that already contain "http", and missing or empty ones, are
                        // kept as they are. Anything else is treated as a path relative to APP_BASE_URL.
                        if (userHead.isNullOrEmpty() || userHead.contains("http")) {
                            currentUser.userHead = userHead
                        } else {
                            currentUser.userHead = AppConst.APP_BASE_URL + userHead
                        }
                        currentUser.nickName = loginResultNetResource?.data?.data?.nickname.toString()
                        currentUser.isLogin = true
                        currentUser.isThirdLogin = true
                        User.save(currentUser)
                        BaseApplication.instance.currentUser = currentUser
                        ARouter.getInstance().build("/main/act").navigation()
                        finish()
                    }
                    NetStateConst.FAILED -> ToastUtil.showToast(loginResultNetResource?.data?.errmsg)
                    NetStateConst.EXCEPTION -> ToastUtil.showToast(R.string.login_exception)
                }
            }
        })
        return viewModel
    }

    override fun initView(savedInstanceState: Bundle?) {
        val location = LocationUtil.getLocation(this)
        mLongitude = location[0]
        mLatitude = location[1]

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

        // A saved, logged-in user skips this screen. finish() does not return from initView, so
        // the subscription and scroll listener below are still set up.
        val currentUser = BaseApplication.instance.currentUser
        if (currentUser != null && currentUser.isLogin) {
            ARouter.getInstance().build("/main/act").navigation()
            finish()
        }

        mCompositeDisposable = CompositeDisposable()
        
        // Handles only Bundle events whose type key is "wechat_info". The profile is read under
        // the same key and sent as a third-party login with channel code "2"; a missing profile
        // shows an error toast. Events are delivered on the main thread, so the handler can use
        // the view model and show toasts.
        val disposable: Disposable? = RxBus.instance?.toObservable(Bundle::class.java)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ bundle ->
                    if ("wechat_info" == bundle.getString(KeyConst.KEY_RXBUS_TYPE)) {
                        val weChatData = bundle.getParcelable<WXInfoBean>("wechat_info")
                        if (weChatData != null) {
                            mViewModel?.requestThirdLogin(weChatData.nickname, weChatData.sex.toString(), weChatData.headimgurl, "2", weChatData.openid, mLongitude, mLatitude)
                        } else {
                            ToastUtil.showToast(R.string.get_wxinfo_exception)
                        }
                    }
                }) { throwable -> throwable.printStackTrace() }
        // The chain yields null when RxBus.instance is null; otherwise the subscription is kept so
        // onDestroy can dispose it.
        if (disposable != null) {
            mCompositeDisposable.add(disposable)
        }
        autoScrollView(ll_login, etv_pwd)
    }


    private fun autoScrollView(root: View, scrollToView: View) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                val r = Rect()
                root.getWindowVisibleDisplayFrame(r)

                // Height hidden below the visible frame. Example: root height 1920 and visible
                // bottom 1100 give 820, which is taken as the keyboard.
                val rootInvisibleHeight = root.getRootView().getHeight() - r.bottom

                if (rootInvisibleHeight > 150) {
                    // if more than 150 pixels, its probably a keyboard...

                    val location = IntArray(2)
                    scrollToView.getLocationInWindow(location)

                    // scrollToView's bottom on screen
                    val scrollViewDeltaHeight = location[1] + scrollToView.getHeight() - r.bottom
                    val padding = 100
                    scrollToPosition += scrollViewDeltaHeight + padding
                } else {
                    scrollToPosition = 0
                }

                // Runs on every layout pass, so hiding the keyboard brings the form back to 0.
                root.scrollTo(0, scrollToPosition)
            }
        })
    }

    override fun onDestroy() {
        // Disposes the RxBus subscription before teardown, so a late bundle cannot start a
        // request.
        mCompositeDisposable.clear()
        super.onDestroy()
    }

    override fun initImmersionBar(layoutResId: Int, isDarkFont: Boolean) {
        // Ignores the passed id and always anchors the bar to the login layout.
        super.initImmersionBar(R.id.ll_login, isDarkFont)
    }

    @OnClick(R.id.btn_login, R.id.tv_register, R.id.tv_forget_pwd, R.id.ll_wechat_login, R.id.ll_qq_login)
    fun onViewClick(view: View) {
        when (view.id) {
            // Both field texts are stored before the request because the success handler reads
            // userName.
            R.id.btn_login -> {
                userName = etv_username.text.toString()
                pwd = etv_pwd.text.toString()
                mViewModel?.requestLogin(userName, pwd, mLongitude, mLatitude)
            }
            // Fragments are stacked into the container only when a view model exists.
            R.id.tv_register ->
                if (mViewModel != null) {
                    addFragmentStack(RegisterFragment.newInstance(), R.id.fl_contrainer)
                }
            R.id.tv_forget_pwd ->
                if (mViewModel != null) {
                    addFragmentStack(ForgetPwdFragment.newInstance(), R.id.fl_contrainer)
                }
            // Only sends the authorisation request. The flow continues when a wechat_info bundle
            // reaches the RxBus subscription in initView.
            R.id.ll_wechat_login -> if (isWechatAppInstalled(this)) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                val msgApi = BaseApplication.instance.wxApi
                msgApi?.sendReq(req)
            } else {
                ToastUtil.showToast(getString(R.string.please_install_wechat))
            }
            R.id.ll_qq_login -> {
                // Each tap replaces the listener, and onActivityResult hands the SDK result to the
                // current one.
                mQQLoginListener = object : IUiListener {
                    override fun onComplete(o: Any?) {
                        // A null or empty reply shows a failure dialog and stops before any token
                        // is stored.
                        if (o == null) {
                            Util.showResultDialog(this@LoginActivity, "返回为空", "登录失败")
                            return
                        }
                        val jsonResponse = o as JSONObject
                        if (jsonResponse.length() == 0) {
                            Util.showResultDialog(this@LoginActivity, "返回为空", "登录失败")
                            return
                        }
                        initOpenidAndToken(jsonResponse)

                        updateUserInfo()
                    }

                    override fun onError(uiError: UiError?) {

                    }

                    override fun onCancel() {

                    }
                }
                mTencent?.login(this, getString(R.string.app_name), mQQLoginListener)
            }
            else -> {
            }
        }

    }

    /**
     * getString throws if its key is missing, and the catch absorbs it. The token and openid are
     * set only when all three values are present and non-empty; otherwise the Tencent session is
     * left unchanged.
     */
    fun initOpenidAndToken(jsonObject: JSONObject) {
        try {
            val token = jsonObject.getString("access_token")
            val expires = jsonObject.getString("expires_in")
            val openId = jsonObject.getString("openid")
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent?.setAccessToken(token, expires)
                mTencent?.openId = openId
            }
        } catch (e: Exception) {
        }

    }

    private fun updateUserInfo() {
        // Continues only when the Tencent session is valid, which depends on the token set by
        // initOpenidAndToken.
        if (mTencent != null && mTencent!!.isSessionValid) {
            val listener = object : IUiListener {

                override fun onComplete(response: Any) {
                    val json = response as JSONObject
                    // Adds the openid to the response object itself, so the Gson parse below,
                    // which reads the same object, fills QQInfoBean.openId.
                    json.put("openId",mTencent?.openId)
                    val info = json.toString()
                    LogUtil.e("qq信息：" + info)
                    val qqInfoBean = Gson().fromJson(response.toString(), QQInfoBean::class.java)
                    // A gender equal to "男" maps to MALE; any other value, including a missing
                    // one, maps to FEMALE. Channel code "3" is sent with the QQ request.
                    mViewModel?.requestThirdLogin(qqInfoBean.nickname, if (qqInfoBean.gender == "男") SexConst.MALE else SexConst.FEMALE,
                            qqInfoBean.figureurl_2,"3", qqInfoBean.openId, mLongitude, mLatitude)
                }

                override fun onError(e: UiError) {

                }

                override fun onCancel() {
                }
            }
            // Built from the current QQ token, so it depends on initOpenidAndToken having run
            // first.
            mInfo = UserInfo(this, mTencent?.qqToken)
            mInfo?.getUserInfo(listener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ login returns through this callback, and the SDK passes the result to
        // mQQLoginListener, which exists once the QQ button has been tapped.
        if (::mQQLoginListener.isInitialized) Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener)
    }

    /**
     * Asks the WeChat API first, then falls back to scanning installed packages for the WeChat
     * package name, ignoring case. With no API answer and no match it returns false.
     */
    private fun isWechatAppInstalled(context: Context): Boolean {
        val msgApi = BaseApplication.instance.wxApi
        if (msgApi != null && msgApi.isWXAppInstalled) {
            return true
        }
        val packageManager = context.packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn.equals("com.tencent.mm", ignoreCase = true)) {
                    return true
                }
            }
        }

        return false
    }
}
