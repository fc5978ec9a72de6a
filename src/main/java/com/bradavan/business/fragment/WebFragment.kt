/*
 * Hosts a web page inside a titled fragment, using AgentWeb to build a WebView for the URL passed
 * in the fragment arguments. The WebViewClient keeps the shop and mission URLs in this view and
 * sends every other link to the "/web/act" route. After each page finishes, it posts a "hide_tab"
 * Bundle over RxBus that says whether the tab bar should show. An RxBus subscription reloads the
 * shop page on a "pay_success" event, and a JavaScript bridge lets the page open the "/pay/act"
 * route with an order id. Lifecycle callbacks forward to AgentWeb's web lifecycle.
 */
package com.bradavan.business.fragment

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.business.R
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.StringUtils
import com.bradavan.lib_common.util.ToastUtil
import com.bradavan.lib_common.util.UrlUtil
import com.gyf.barlibrary.ImmersionBar
import com.just.agentweb.AgentWeb

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class WebFragment : BaseTitlebarFragment<BaseViewModel>() {
    private lateinit var mAgentWeb: AgentWeb

    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var mBundle: Bundle
    /**
     * Only forwards progress to super; the visible progress bar comes from the default indicator
     * set in showWebView.
     */
    private val mWebChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Only exact matches stay in this view, so a shop URL with extra query parameters is
            // not equal and opens in a new screen.
            if (AppConst.SHOP_URL == url || AppConst.MISSION_URL == url) {
                if (url!!.startsWith("http:") || url.startsWith("https:")) {
                    view?.loadUrl(url)
                    return true
                }
                // A matching URL without an http or https scheme returns false, so the WebView
                // handles it itself.
                return false
            } else {
                // 其他链接在新的网页界面中打开
                ARouter.getInstance().build("/web/act")
                        .withString(KeyConst.KEY_URL, url).navigation()
                // Returning true stops this WebView from loading the link, so the current page
                // stays in place.
                return true
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
            // The request is cancelled, so a page with a certificate error is not loaded.
            handler?.cancel()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d(TAG, "onPageStarted url===" + url)

        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Home pages are compared with uid and token appended, the form in which they are
            // loaded. When one finishes, history is cleared so back cannot leave it, and hide_tab
            // false lets the tab bar show.
            if (UrlUtil.addUidAndToken(AppConst.SHOP_URL) == url || UrlUtil.addUidAndToken(AppConst.MISSION_URL) == url) {
                mWebView?.clearHistory()
                // One Bundle is reused for every post, so it is cleared first to drop keys from
                // the previous message.
                mBundle.clear()
                mBundle.putString(KeyConst.KEY_RXBUS_TYPE, "hide_tab")
                mBundle.putBoolean("hide_tab", false)
                RxBus.getInstance()?.post(mBundle)
            } else {
                // 打开了非商城和任务页面的网页时 隐藏 tabView
                mBundle.clear()
                mBundle.putString(KeyConst.KEY_RXBUS_TYPE, "hide_tab")
                mBundle.putBoolean("hide_tab", true)
                RxBus.getInstance()?.post(mBundle)

            }
            super.onPageFinished(view, url)
            Log.d(TAG, "onPageFinished url===" + url)

        }
    }

    companion object {
        /**
         * The URL is stored under KEY_URL, where initView and setUserVisibleHint read it back.
         */
        fun newInstance(url: String): WebFragment {
            val bundle = Bundle()
            bundle.putString(KeyConst.KEY_URL, url)
            val fragment = WebFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_web
    }

    /**
     * Set by showWebView; it stays null when no URL was shown.
     */
    internal var mWebView: WebView? = null
    internal var mUrl: String? = ""
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initImmersionBar(R.id.title_view, false, view)
        if (arguments != null) {
            mUrl = arguments?.getString(KeyConst.KEY_URL)

            // A null or empty URL leaves the page unloaded and skips showWebView.
            if (!StringUtils.isEmpty(mUrl)) {
                showWebView(mUrl)
            }
        }
        mBundle = Bundle()
        mCompositeDisposable = CompositeDisposable()
        // Every Bundle on the bus arrives here, but only "pay_success" is acted on, and only when
        // the URL does not contain the mission URL. The shop page is then loaded, and its history
        // is cleared 1000 ms later rather than at once.
        RxBus.getInstance()?.toObservable(Bundle::class.java)?.subscribe(Consumer<Bundle> { bundle ->
            when (bundle.getString(KeyConst.KEY_RXBUS_TYPE)) {
                "pay_success" -> if (!(mUrl?.contains(AppConst.MISSION_URL)!!)) {
                    mWebView?.loadUrl(UrlUtil.addUidAndToken(AppConst.SHOP_URL))
                    mWebView?.postDelayed(Runnable { mWebView?.clearHistory() }, 1000)
                }
            }
        }, Consumer<Throwable> { throwable -> throwable.printStackTrace() })?.run {
            // Adding the disposable lets onDestroyView end the subscription.
            mCompositeDisposable.add(this)
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mUrl = arguments?.getString(KeyConst.KEY_URL)
        // The shop page gets an immersion bar that fits system windows; every other URL gets the
        // default bar.
        if (mUrl?.contains(AppConst.SHOP_URL)!!) {
            mImmersionBar = ImmersionBar.with(this).fitsSystemWindows(true)
            mImmersionBar?.init()
        } else {
            mImmersionBar = ImmersionBar.with(this)
            mImmersionBar?.init()
        }

    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    private fun showWebView(url: String?) {
        // A null URL shows a toast and pops this fragment off the back stack.
        if (url == null) {
            ToastUtil.showToast("url为空！")
            activity?.supportFragmentManager?.popBackStack()
            return
        }
        // Needs the fragment view to exist, because the WebView is attached inside ll_web and
        // fills it.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(view!!.findViewById<LinearLayout>(R.id.ll_web),
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(resources.getColor(R.color.main_theme_color))
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebViewClient(webViewClient)
                .setWebChromeClient(mWebChromeClient)
                .createAgentWeb()
                .ready()
                .go(url)
        mWebView = mAgentWeb.webCreator.webView
        mWebView?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Back goes through web history while possible; returning false otherwise leaves
                // the back key to the host.
                if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView?.canGoBack()!!) {
                        mAgentWeb.back()
                        return true
                    }

                }
                return false
            }
        })
        // Page script sees this fragment as "DTCJSObject", and only methods marked
        // @JavascriptInterface can be called.
        mWebView?.addJavascriptInterface(this, "DTCJSObject")
    }

    /**
     * Called from page script with an order id, and opens the payment route with that id.
     */
    @JavascriptInterface
    fun CheckOrderId(orderId: String) {
        Log.i(TAG, "orderId:$orderId")
        ARouter.getInstance().build("/pay/act")
                .withString(KeyConst.KEY_ORDER_ID,orderId).navigation()
    }

    /**
     * No view model is used.
     */
    override fun createViewModel(): BaseViewModel? {
        return null
    }

    override fun onResume() {
        super.onResume()
        mAgentWeb.webLifeCycle.onResume()
        // The current page reloads every time the fragment resumes, not only the first time.
        mWebView?.reload()
    }

    override fun onPause() {
        super.onPause()
        mAgentWeb.webLifeCycle.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!mCompositeDisposable.isDisposed) {
            // clear disposes the subscriptions but keeps the container usable.
            mCompositeDisposable.clear()
        }
    }

    override fun onDestroy() {
        // The cache is cleared and AgentWeb is destroyed before super.onDestroy runs.
        mAgentWeb.clearWebCache()
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

}
