/*
 * Shows a web page, named by an intent extra, inside an AgentWeb view and lets the page call into
 * this activity through JavaScript. It also answers the page's file-upload requests with a chosen
 * image. initView reads the URL and builds the view, and the chrome client routes each chooser
 * request to one of two handlers. Each handler parks the page's callback in a field and starts a
 * chooser, and onActivityResult later finds the picked Uri and hands it back, compressing it on an
 * IO thread on the newer path. Lifecycle calls reach AgentWeb only once it exists, and onDestroy
 * drops pending Rx work.
 */
package com.bradavan.business.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.business.IntentUtil
import com.bradavan.business.R
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.util.FileUtil
import com.bradavan.lib_common.util.ToastUtil
import com.gyf.barlibrary.ImmersionBar
import com.just.agentweb.AgentWeb
import com.luck.picture.lib.compress.Luban
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Opened through ARouter at this path, and the caller must put the page address under
 * KeyConst.KEY_URL.
 */
@Route(path = "/web/act")
class WebActivity : BaseActivity<BaseViewModel>() {
    private var mUrl: String = ""
    private lateinit var mWebView: WebView
    private lateinit var mAgentWeb: AgentWeb
    /**
     * Callback for the single-Uri chooser path, held from openFileChooserImpl until
     * onActivityResult answers it and sets this back to null.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Callback for the array chooser path, used by onShowFileChooser; it is reset to null after a
     * denial, a cancel or a failed compression.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * The three request codes tell onActivityResult whether a result belongs to the old chooser,
     * the newer chooser or the payment screen.
     */
    private val FILECHOOSER_REQUEST_CODE = 17
    private val FILECHOOSER_REQUEST_CODE_FOR_ANDROID_5 = 18
    private val REQUEST_PAY_CODE = 19
    private lateinit var mRxPermissions: RxPermissions
    /**
     * Holds the permission and compression subscriptions so that onDestroy can dispose of them
     * together.
     */
    private lateinit var mCompositeDisposable: CompositeDisposable

    override fun getLayoutResID(): Int {
        return R.layout.activity_web
    }

    public override fun initView(savedInstanceState: Bundle?) {
        mCompositeDisposable = CompositeDisposable()
        mRxPermissions = RxPermissions(this)
        // A missing extra throws here, while an empty string builds no web view, which is why the
        // lifecycle methods check whether mAgentWeb is initialized.
        mUrl = (intent.getStringExtra(KeyConst.KEY_URL)!!)
        if (mUrl.isNotEmpty())
            showWebView(mUrl)
    }

    override fun initImmersionBar(layoutResId: Int, isDarkFont: Boolean) {
        mImmersionBar = ImmersionBar.with(this)
            .statusBarDarkFont(isDarkFont)
            .keyboardEnable(true)

        // The let block returns the same builder, so init runs whether or not the layout has a
        // title_view to pad the status bar around.
        val viewTitle = mImmersionBar?.let {
            val titleBarView = findViewById<View>(R.id.title_view)
            if (titleBarView != null) {
                it.titleBar(titleBarView)
            }
            it
        }
        viewTitle?.init()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun showWebView(url: String) {
        // AgentWeb fills ll_web, shows a progress bar in the theme color, uses the two clients
        // below and starts loading the url; the WebView it made is then read back from webCreator.
        mAgentWeb = AgentWeb.with(this)//传入context
            //传入AgentWeb 的父控件
            .setAgentWebParent(findViewById<LinearLayout>(R.id.ll_web), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // 进度条
            .useDefaultIndicator(resources.getColor(R.color.main_theme_color))

            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setWebViewClient(webViewClient)
            .setWebChromeClient(mWebChromeClient)
            .createAgentWeb()
            .ready()
            .go(url)

        mWebView = mAgentWeb.webCreator.webView
        mWebView.setBackgroundColor(resources.getColor(R.color.black))
        // If the page has history, Back steps back inside the page and consumes the key; otherwise
        // false lets the activity handle Back as usual.
        mWebView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event != null &&
                    event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_BACK
                ) {
                    if (mWebView.canGoBack()) {
                        mAgentWeb.back()
                        return true
                    }
                }
                return false
            }
        })

        val webSettings = mWebView.settings

        // With a wide viewport and overview mode, the page is laid out at its own viewport width
        // and zoomed out to fit the screen.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.allowContentAccess = true // 是否可访问Content Provider的资源
        // File URLs may load, but script from a file URL may read neither other files nor other
        // origins.
        webSettings.allowFileAccess = true    // 是否可访问本地文件
        webSettings.allowFileAccessFromFileURLs = false     // 是否允许通过file url加载的Javascript读取本地文件
        webSettings.allowUniversalAccessFromFileURLs = false     // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)

        // 开启 JavaScript 支持
        webSettings.javaScriptEnabled = true
        // 开启 DOM storage API 功能
        webSettings.domStorageEnabled = true
        // The same activity is exposed under two names, so the page can call CheckOrderId and
        // goBack on either object.
        mWebView.addJavascriptInterface(this@WebActivity, "DTCJSObject")
        mWebView.addJavascriptInterface(this@WebActivity, "WebView")
    }

    /**
     * Called by page script; opens the payment screen with the order id and an order-entry flag,
     * and its result arrives under REQUEST_PAY_CODE.
     */
    @JavascriptInterface
    fun CheckOrderId(orderId: String) {
        Log.i(TAG, "orderId:$orderId")

        //进入到支付页面
        ARouter.getInstance()
            .build("/pay/act")
            .withString(KeyConst.KEY_ORDER_ID, orderId)
            .withBoolean(KeyConst.KEY_IS_ORDER_ENTRY, true)
            .navigation(this@WebActivity, REQUEST_PAY_CODE)
    }

    @JavascriptInterface
    fun goBack() {
        // Bridge methods are not called on the UI thread, so the history check and finish are
        // posted to the web view; with history left, the call does nothing.
        mWebView.post(Runnable {
            if (!mWebView.canGoBack()) {
                finish()
            }
        })
    }

    /**
     * This older path asks for no permission before starting the chooser.
     */
    private fun openFileChooserImpl(uploadMsg: ValueCallback<Uri>) {
        mUploadMessage = uploadMsg
        val i = IntentUtil.createImageChooserIntent("photo")
        startActivityForResult(i, FILECHOOSER_REQUEST_CODE)
    }

    private fun openFileChooserImplForAndroid5(uploadMsg: ValueCallback<Array<Uri>>) {
        mUploadCallbackAboveL = uploadMsg
        // The chooser starts only after CAMERA is granted.
        val disposable = mRxPermissions
            .request(Manifest.permission.CAMERA)
            .subscribe ({ aBoolean ->
                if (aBoolean) {
                    val intent = IntentUtil.createImageChooserIntent("photo")
                    startActivityForResult(intent, FILECHOOSER_REQUEST_CODE_FOR_ANDROID_5)
                } else {
                    ToastUtil.showToast(R.string.please_grant_camera)
                    // The page waits for an answer before it opens another chooser.
                    mUploadCallbackAboveL?.onReceiveValue(emptyArray<Uri>())
                    mUploadCallbackAboveL = null
                }
            }, { throwable ->
                throwable.printStackTrace()
            })
        mCompositeDisposable.add(disposable)
    }

    /**
     * All three openFileChooser forms lead to the single-Uri path, and onShowFileChooser leads to
     * the array path.
     */
    private val mWebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        // 旧版 WebView 的文件选择回调
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            openFileChooserImpl(uploadMsg)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            openFileChooserImpl(uploadMsg)
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            openFileChooserImpl(uploadMsg)
        }

        override fun onShowFileChooser(
            webView: WebView,
            uploadMsg: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            openFileChooserImplForAndroid5(uploadMsg)
            // Returning true tells WebView that the callback will be answered later, by the
            // permission handler or onActivityResult.
            return true
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null && (!url.startsWith("http:") && !url.startsWith("https:"))) {
                return false
            }
            view?.loadUrl(url)
            return true
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // 默认实现取消加载，不接受无效证书
            super.onReceivedSslError(view, handler, error)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d(TAG, "onPageStarted url===$url")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(TAG, "onPageFinished url===$url")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Old path: the Uri returned in the intent is preferred, IntentUtil.imageUri is the
        // fallback, and a cancel answers with null. The field is cleared whatever the result code.
        if (requestCode == FILECHOOSER_REQUEST_CODE) {
            if (null == mUploadMessage) {
                return
            }
            if (resultCode == Activity.RESULT_OK) {
                var result: Uri?
                result = data?.data
                if (result != null) {
                    mUploadMessage?.onReceiveValue(result)
                } else {
                    result = IntentUtil.imageUri
                    if (result != null) {
                        mUploadMessage?.onReceiveValue(result)
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mUploadMessage?.onReceiveValue(null)
            }
            mUploadMessage = null
        } else if (requestCode == FILECHOOSER_REQUEST_CODE_FOR_ANDROID_5) {
            if (null == mUploadCallbackAboveL) {
                return
            }
            if (resultCode == Activity.RESULT_OK) {
                // As on the old path, a Uri returned in the intent is preferred over
                // IntentUtil.imageUri.
                var result: Uri? = data?.data
                if (result == null) {
                    result = IntentUtil.imageUri
                }

                // 处理压缩
                if (result != null) {
                    // The Uri is turned into a File by a helper chosen by SDK level, with Nougat
                    // (API 24) as the boundary.
                    val imgFile = when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                            FileUtil.uri2FileAfterNougat(this, result)
                        }
                        else -> {
                            FileUtil.uri2FileBeforeNougat(this, result)
                        }
                    }
                    LogUtil.e("Luban压缩前照片体积：${imgFile!!.length()}")
                    LogUtil.e("Luban压缩前照片路径：${imgFile.path}")
                    // Luban compresses the file on the IO scheduler into the app's external DCIM
                    // directory, and only the first output file is used; its Uri reaches the page
                    // as a one-element array.
                    val disposable = Single.create<Uri> { emitter ->
                        var file: File? = null
                        val list = Luban.with(this@WebActivity)
                            .load(imgFile)
                            .setTargetDir(BaseApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.path)
                            .get()
                        if (list != null) {
                            if (list.isNotEmpty()) {
                                file = list[0]
                            }
                        }
                        if (file != null) {
                            LogUtil.e("Luban压缩后照片路径：${file.path}")
                            LogUtil.e("Luban压缩后照片体积：${file.length()}")
                            emitter.onSuccess(Uri.fromFile(file))
                        } else {
                            // The toast is posted to the UI thread because this block runs on an
                            // IO thread.
                            this@WebActivity.runOnUiThread {
                                ToastUtil.showToast("上传图片失败")
                            }
                            mUploadCallbackAboveL?.onReceiveValue(emptyArray<Uri>())
                            mUploadCallbackAboveL = null
                        }
                    }
                        .subscribeOn(Schedulers.io())
                        .subscribe ({ uri ->
                            mUploadCallbackAboveL?.onReceiveValue(arrayOf(uri))
                        } ,{ throwable ->
                            throwable.printStackTrace()
                            // On an error, the page gets an empty array so it can start another
                            // upload.
                            mUploadCallbackAboveL?.onReceiveValue(emptyArray<Uri>())
                            mUploadCallbackAboveL = null
                        })
                    mCompositeDisposable.add(disposable)
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On a cancel, the page gets an empty array, so it is not left waiting on this
                // chooser.
                mUploadCallbackAboveL?.onReceiveValue(emptyArray<Uri>())
                mUploadCallbackAboveL = null
            }
        } else if(requestCode == REQUEST_PAY_CODE) {
            // Once the payment screen returns, with any result code, the page is reloaded.
            mWebView.reload()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Without a URL no web view is made, so there is nothing to resume, pause or destroy.
    override fun onResume() {
        super.onResume()
        if (::mAgentWeb.isInitialized) mAgentWeb.webLifeCycle.onResume()
    }

    override fun onPause() {
        super.onPause()
        if (::mAgentWeb.isInitialized) mAgentWeb.webLifeCycle.onPause()
    }

    /**
     * The web cache is cleared and the web lifecycle destroyed before super, and clear() disposes
     * of pending subscriptions so that no compression result arrives after destroy.
     */
    override fun onDestroy() {
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.clearWebCache()
            mAgentWeb.webLifeCycle.onDestroy()
        }
        mCompositeDisposable.clear()
        super.onDestroy()
    }

    override fun createViewModel(): BaseViewModel? {
        return null
    }
}
