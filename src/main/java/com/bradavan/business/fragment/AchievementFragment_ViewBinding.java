/*
 * Ties AchievementFragment's title field to the tv_title view and sends debounced iv_back clicks
 * to onViewClick, while unbind clears both.
 */
package com.bradavan.business.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.business.R;

/**
 * Binds the achievement page title; back goes to onViewClick.
 */
public final class AchievementFragment_ViewBinding implements Unbinder {
  private AchievementFragment target;

  private View viewIvBack;

  @UiThread
  public AchievementFragment_ViewBinding(final AchievementFragment target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // No field takes iv_back, so the view is looked up only to receive the listener, and the
    // lookup throws if the layout lacks it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AchievementFragment target = this.target;
    // A second unbind finds target null and throws, instead of touching views that the first call
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
