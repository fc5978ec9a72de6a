// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary.ImmersionBar): a transparent status bar that the title bar view is padded under.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {
    /** Title bars already padded, so that a second init does not pad them twice. */
    private static final Map<View, Boolean> sPaddedTitleBars = new WeakHashMap<>();

    private final Activity mActivity;
    private boolean mDarkFont;
    private boolean mKeyboardEnable;
    private boolean mFitsSystemWindows;
    private View mTitleBar;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        mDarkFont = isDarkFont;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar titleBar(View view) {
        mTitleBar = view;
        return this;
    }

    public void init() {
        if (mActivity == null) {
            return;
        }
        Window window = mActivity.getWindow();
        // Below API 21 nothing is made translucent here; the library sets FLAG_TRANSLUCENT_STATUS
        // on KitKat and adds its own status bar view.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Dark font comes only from the API 23 light-status-bar flag here; the library also sets
        // it on MIUI and Flyme.
        if (mDarkFont && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (mKeyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (mFitsSystemWindows) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
        if (mTitleBar != null && !sPaddedTitleBars.containsKey(mTitleBar)) {
            sPaddedTitleBars.put(mTitleBar, true);
            int statusBarHeight = statusBarHeight();
            ViewGroup.LayoutParams lp = mTitleBar.getLayoutParams();
            if (lp != null && lp.height > 0) {
                lp.height += statusBarHeight;
            }
            mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop() + statusBarHeight,
                    mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
        }
    }

    /** Nothing is held beyond the views, so there is nothing to release. */
    public void destroy() {
    }

    private int statusBarHeight() {
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }
}
