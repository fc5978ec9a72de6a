/*
 * Binds RegisterFragment's layout using Butter Knife, with the same shape as the
 * forgotten-password binding. The title TextView goes into the fragment's mTvTitle. The back,
 * get-code and next views are stored here, and each gets a debounced listener that forwards the
 * tapped view to target.onViewClick. unbind must follow construction exactly once; it clears the
 * field and the listeners, and it throws on a repeat call.
 */
package com.bradavan.account.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.account.R;

public final class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  private View ivBack;

  private View btnGetVcode;

  private View btnNext;

  /**
   * Ids are resolved only under the supplied source, so it must be the fragment's inflated root.
   */
  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    // Casting happens during lookup, so a non-TextView at tv_title throws here instead of later at
    // first use.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_get_vcode, "method 'onViewClick'");
    btnGetVcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // This view is held only so its listener can be detached in unbind.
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
    // Using a local lets the fragment's field be cleared after the guard field has been reset to
    // null.
    RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
    btnGetVcode.setOnClickListener(null);
    btnGetVcode = null;
    btnNext.setOnClickListener(null);
    btnNext = null;
  }
}
