/*
 * Binds ForgetPwdFragment's title and three buttons using Butter Knife. The TextView is assigned
 * into the fragment's mTvTitle. The back, get-code and next views are stored locally, and each
 * gets a debounced listener that hands the tapped view to target.onViewClick, which must branch on
 * the view id. unbind reverses both the field assignment and the listeners, and it throws if
 * called again.
 */
package com.bradavan.account.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.account.R;

public final class ForgetPwdFragment_ViewBinding implements Unbinder {
  private ForgetPwdFragment target;

  private View ivBack;

  private View btnGetVcode;

  private View btnNext;

  @UiThread
  public ForgetPwdFragment_ViewBinding(final ForgetPwdFragment target, View source) {
    // Stays non-null until unbind runs; that makes the one-time check in unbind work.
    this.target = target;

    View view;
    // Throws if tv_title is missing or is not a TextView, so a layout mismatch shows up at bind
    // time.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Only the listener needs this view; the fragment receives no field for it.
    view = Utils.findRequiredView(source, R.id.btn_get_vcode, "method 'onViewClick'");
    btnGetVcode = view;
    // Rapid repeat taps on this button are filtered by the debouncing listener before onViewClick
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onViewClick'");
    btnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the fragment reachable for field clearing after this.target is set to
    // null.
    ForgetPwdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;

    // Listeners are removed before the references are dropped, so the views stop forwarding taps
    // to the fragment.
    ivBack.setOnClickListener(null);
    ivBack = null;
    btnGetVcode.setOnClickListener(null);
    btnGetVcode = null;
    btnNext.setOnClickListener(null);
    btnNext = null;
  }
}
