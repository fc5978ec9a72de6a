/*
 * Connects NewPwdFragment's title, back icon and submit button using Butter Knife. The title is
 * written into the fragment's mTvTitle. Both clickable views forward taps to target.onViewClick
 * through debounced listeners and are kept here for later cleanup. unbind clears the field and the
 * listeners in a single permitted call.
 */
package com.bradavan.account.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.account.R;

public final class NewPwdFragment_ViewBinding implements Unbinder {
  private NewPwdFragment target;

  private View ivBack;

  private View btnSubmit;

  @UiThread
  public NewPwdFragment_ViewBinding(final NewPwdFragment target, View source) {
    this.target = target;

    View view;
    // Fails with IllegalStateException if tv_title is absent or is not a TextView.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The description string appears in the exception if btn_submit is missing from the given
    // root.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClick'");
    btnSubmit = view;
    // Debouncing stops one quick double tap from reaching onViewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Captured before this.target is nulled, so the fragment field below can still be reset.
    NewPwdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;

    // Removing the listener stops the view from keeping the fragment reachable through the
    // anonymous class.
    ivBack.setOnClickListener(null);
    ivBack = null;
    btnSubmit.setOnClickListener(null);
    btnSubmit = null;
  }
}
