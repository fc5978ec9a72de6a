/*
 * Fills MainFragment's red-dot image, title text and two side icons from the layout, and makes the
 * two icons clickable through onViewClick. Each icon is both a field and a click source, so one
 * lookup serves both. unbind nulls the four fields, then detaches the listeners, and throws if it
 * is called again.
 */
package com.bradavan.business.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.business.R;

/**
 * ButterKnife binding of MainFragment: its @BindView fields and @OnClick handler, ids by R name.
 */
public final class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  private View ivBackView;

  private View ivRightView;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    target.mIvRedDot = Utils.findRequiredViewAsType(source, R.id.iv_red_dot, "field 'mIvRedDot'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // The field mIvLeft is filled from iv_back, and the view found here is both cast to ImageView
    // and given the listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvLeft' and method 'onViewClick'");
    // castView throws if iv_back is not an ImageView, and names mIvLeft in the error.
    target.mIvLeft = Utils.castView(view, R.id.iv_back, "field 'mIvLeft'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'mIvRight' and method 'onViewClick'");
    target.mIvRight = Utils.castView(view, R.id.iv_right, "field 'mIvRight'", ImageView.class);
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The order of these nulls does not matter, since each reference is simply released.
    target.mIvRight = null;
    target.mIvLeft = null;
    target.mIvRedDot = null;
    target.mTvTitle = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
  }
}
