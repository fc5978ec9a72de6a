/*
 * Binds ChangeNickNameFragment's title, right-hand text and back button using Butter Knife,
 * against a root view the caller supplies. The right-hand text is both a TextView field on the
 * fragment and a click source. Both it and the back button forward taps to target.onViewClick.
 * unbind clears the fragment fields and the listeners once; a second call throws.
 */
package com.bradavan.account.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.account.R;

public final class ChangeNickNameFragment_ViewBinding implements Unbinder {
  private ChangeNickNameFragment target;

  private View tvRightView;

  private View ivBack;

  @UiThread
  public ChangeNickNameFragment_ViewBinding(final ChangeNickNameFragment target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // One lookup serves both the field and the listener, and the description names both uses so an
    // error about a missing id covers each.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClick'");
    // Throws if the view found for tv_right is not a TextView.
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    // Stored as a plain View only so unbind can remove its listener.
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChangeNickNameFragment target = this.target;
    // Guards against a second unbind, which would otherwise dereference null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvRight = null;

    tvRightView.setOnClickListener(null);
    tvRightView = null;
    ivBack.setOnClickListener(null);
    ivBack = null;
  }
}
