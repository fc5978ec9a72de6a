/*
 * Binds PayActivity's title and four clickable views found under a root view, sending every click
 * to onViewClick, and undoes all of it in unbind. The one-argument constructor uses the activity's
 * window decor view as that root. Each lookup throws when its id is missing, so the layout must
 * hold all five ids.
 */
package com.galsavia.pay;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  private View ivBack;

  private View ivSelectWechatPay;

  private View ivSelectAliPay;

  private View btnPay;

  @UiThread
  public PayActivity_ViewBinding(PayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    View view;
    // The lookup also checks the view's type, so tv_title must be a TextView.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBack = view;
    // Butter Knife's debouncing listener ignores clicks arriving too soon after one it handled, so
    // a quick double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_wechat_pay, "method 'onViewClick'");
    ivSelectWechatPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_ali_pay, "method 'onViewClick'");
    ivSelectAliPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pay, "method 'onViewClick'");
    btnPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail at the check above instead of touching
    // cleared fields.
    this.target = null;

    target.mTvTitle = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous classes.
    ivBack.setOnClickListener(null);
    ivBack = null;
    ivSelectWechatPay.setOnClickListener(null);
    ivSelectWechatPay = null;
    ivSelectAliPay.setOnClickListener(null);
    ivSelectAliPay = null;
    btnPay.setOnClickListener(null);
    btnPay = null;
  }
}
