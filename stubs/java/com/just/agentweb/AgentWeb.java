// Stand-in for AgentWeb (com.just.agentweb): a small android.webkit.WebView host with the builder members the app calls.
package com.just.agentweb;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class AgentWeb {

    /** Only STRICT_CHECK is used; the JS-bridge flaw it guards against exists below API 17 only. */
    public enum SecurityType { STRICT_CHECK }

    private final WebView mWebView;
    private final WebCreator mWebCreator;
    private final WebLifeCycle mWebLifeCycle;

    private AgentWeb(WebView webView) {
        mWebView = webView;
        mWebCreator = new WebCreator();
        mWebLifeCycle = new WebLifeCycle();
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.getActivity());
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    /** Goes one page back in the history; false when there is none. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void clearWebCache() {
        // Only the WebView cache is cleared here; the library's clearWebCache also clears history,
        // form data and the WebView cache folders.
        mWebView.clearCache(true);
    }

    public final class WebCreator {
        public WebView getWebView() {
            return mWebView;
        }
    }

    public final class WebLifeCycle {
        public void onResume() {
            mWebView.onResume();
            mWebView.resumeTimers();
        }

        public void onPause() {
            mWebView.onPause();
            mWebView.pauseTimers();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) parent.removeView(mWebView);
            mWebView.destroy();
        }
    }

    /** One builder for every step of the chain: parent, indicator, clients, then go(url). */
    public static final class Builder {
        private final Context mContext;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private int mIndicatorColor;
        private boolean mIndicator;
        private WebViewClient mWebViewClient;
        private WebChromeClient mWebChromeClient;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultIndicator(int color) {
            mIndicator = true;
            mIndicatorColor = color;
            return this;
        }

        public Builder setSecurityType(SecurityType securityType) {
            // The type is ignored here, whereas the library uses it when it checks the objects
            // added as JavaScript interfaces.
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            mWebViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            mWebChromeClient = client;
            return this;
        }

        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        /** Builds the WebView inside the parent and loads url. */
        public AgentWeb go(String url) {
            FrameLayout frame = new FrameLayout(mContext);
            WebView webView = new WebView(mContext);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            ProgressBar bar = null;
            if (mIndicator) {
                bar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.setProgressTintList(ColorStateList.valueOf(mIndicatorColor));
                int height = (int) (3 * mContext.getResources().getDisplayMetrics().density);
                frame.addView(bar, new FrameLayout.LayoutParams(-1, height));
            }
            mParent.addView(frame, mLayoutParams);
            webView.setWebViewClient(mWebViewClient != null ? mWebViewClient : new WebViewClient());
            webView.setWebChromeClient(new IndicatorClient(bar, mWebChromeClient));
            if (url != null && !url.isEmpty()) {
                webView.loadUrl(url);
            }
            return new AgentWeb(webView);
        }
    }

    /** Drives the progress bar and hands the calls the app overrides on to its own client. */
    private static final class IndicatorClient extends WebChromeClient {
        /**
         * Only progress and file-chooser calls reach the app's client here, so overrides such as
         * onReceivedTitle are never called; the library passes the client's other callbacks
         * through as well.
         */
        private final ProgressBar mBar;
        private final WebChromeClient mClient;

        IndicatorClient(ProgressBar bar, WebChromeClient client) {
            mBar = bar;
            mClient = client;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mBar != null) {
                mBar.setProgress(newProgress);
                mBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
            if (mClient != null) mClient.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            return mClient != null && mClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }
}
