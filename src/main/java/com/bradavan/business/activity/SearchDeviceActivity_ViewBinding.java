/*
 * Connects SearchDeviceActivity to its layout. The constructor finds views in source, stores them
 * in the activity's fields, and sends debounced clicks on the back icon and on the right-hand text
 * to the same onViewClick, which tells them apart by the view passed in. unbind undoes all of this
 * and may run only once.
 */
package com.bradavan.business.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.business.R;

/**
 * ButterKnife binding of SearchDeviceActivity: its @BindView fields and @OnClick handler, ids by R name.
 */
public final class SearchDeviceActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null here marks the binding as already cleared.
   */
  private SearchDeviceActivity target;

  /**
   * Kept only so that unbind can detach the listener from the back view.
   */
  private View ivBackView;

  private View tvRightView;

  @UiThread
  public SearchDeviceActivity_ViewBinding(final SearchDeviceActivity target, View source) {
    this.target = target;

    View view;
    // Throws if tv_title is absent or is not a TextView, and the quoted text names the field in
    // that error.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClick'");
    // The one view found for tv_right is both stored as mTvRight and given the click listener.
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SearchDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvRight = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
