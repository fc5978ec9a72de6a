/*
 * Connects DeviceSetModeActivity to its layout. The constructor stores the mode ViewPager, the
 * title, the page-point LinearLayout and the right text on the activity. Clicks on back, the right
 * text and the DIY mode button go through debounced listeners to onViewClick. unbind may run once;
 * it nulls those fields and detaches the three listeners.
 */
package com.bradavan.business.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.business.R;

/**
 * ButterKnife binding of DeviceSetModeActivity: its @BindView fields and @OnClick handler, ids by R name.
 */
public final class DeviceSetModeActivity_ViewBinding implements Unbinder {
  private DeviceSetModeActivity target;

  private View ivBackView;

  private View tvRightView;

  private View btnDiyModeView;

  @UiThread
  public DeviceSetModeActivity_ViewBinding(final DeviceSetModeActivity target, View source) {
    this.target = target;

    View view;
    // vp_mode must be a ViewPager and ll_mode_point a LinearLayout, or the typed lookup throws.
    target.vpMode = Utils.findRequiredViewAsType(source, R.id.vp_mode, "field 'vpMode'", ViewPager.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mLlModePoint = Utils.findRequiredViewAsType(source, R.id.ll_mode_point, "field 'mLlModePoint'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // One lookup serves both the mTvRight field and the click listener.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClick'");
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_diy_mode, "method 'onViewClick'");
    btnDiyModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceSetModeActivity target = this.target;
    // target is null only after unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpMode = null;
    target.mTvTitle = null;
    target.mTvRight = null;
    target.mLlModePoint = null;

    // Listeners are removed through the kept views, because the activity holds no field for the
    // back or DIY buttons.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
    btnDiyModeView.setOnClickListener(null);
    btnDiyModeView = null;
  }
}
