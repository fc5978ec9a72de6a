/*
 * Connects the login screen's views to LoginActivity using Butter Knife. The constructor looks up
 * five views under the given root and stores each one. It gives each view a click listener that
 * passes the tapped view to target.onViewClick, which has to tell them apart by id. unbind undoes
 * this by clearing the listeners and references, and it can run only once per instance.
 */
package com.bradavan.account.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.account.R;

public final class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; the null check in unbind relies on it being null
   * afterwards.
   */
  private LoginActivity target;

  /**
   * Kept only so unbind can detach the listener later, because the activity gets no field for this
   * view.
   */
  private View btnLogin;

  private View tvRegister;

  private View tvForgetPwd;

  private View llWechatLogin;

  private View llQqLogin;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root so ids anywhere in the activity's content resolve,
    // which means the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException with the quoted description if the layout has no such id, so a
    // missing view fails when binding rather than when clicked.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClick'");
    btnLogin = view;
    // The debouncing listener drops a click that follows another too quickly, so a fast double tap
    // reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'onViewClick'");
    tvRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "method 'onViewClick'");
    tvForgetPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_wechat_login, "method 'onViewClick'");
    llWechatLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_qq_login, "method 'onViewClick'");
    llQqLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here instead of operating on views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener drops the view's hold on the anonymous class and, through it, on the
    // activity.
    btnLogin.setOnClickListener(null);
    btnLogin = null;
    tvRegister.setOnClickListener(null);
    tvRegister = null;
    tvForgetPwd.setOnClickListener(null);
    tvForgetPwd = null;
    llWechatLogin.setOnClickListener(null);
    llWechatLogin = null;
    llQqLogin.setOnClickListener(null);
    llQqLogin = null;
  }
}
