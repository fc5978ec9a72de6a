/*
 * Binds PersonalCenterActivity to its layout using Butter Knife. The title TextView is written
 * straight into the activity's mTvTitle field. Seven clickable views are stored here, and each
 * gets a listener that passes the tapped view to target.onViewClick. Those stored references exist
 * so that unbind can detach the listeners. unbind also nulls mTvTitle and this.target, after which
 * the instance cannot be reused.
 */
package com.bradavan.account.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.account.R;

public final class PersonalCenterActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null value to detect a repeated call.
   */
  private PersonalCenterActivity target;

  /**
   * Kept so unbind can remove the listener, because the activity has no field for this view.
   */
  private View ivBack;

  private View llUserhead;

  private View llNickname;

  private View llSex;

  private View llBirthday;

  private View llChangePwd;

  private View btnLogout;

  @UiThread
  public PersonalCenterActivity_ViewBinding(PersonalCenterActivity target) {
    // Resolves ids from the window's decor view, so the content layout must already be attached to
    // the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalCenterActivity_ViewBinding(final PersonalCenterActivity target, View source) {
    this.target = target;

    View view;
    // Finds and casts in one step, throwing if the id is absent or the view is not a TextView; the
    // assignment requires mTvTitle to be accessible from this package.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // The description string appears in the exception message if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBack = view;
    // Taps that come too close to a previous click are filtered out before doClick, so onViewClick
    // sees one call per quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_userhead, "method 'onViewClick'");
    llUserhead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nickname, "method 'onViewClick'");
    llNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sex, "method 'onViewClick'");
    llSex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_birthday, "method 'onViewClick'");
    llBirthday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_change_pwd, "method 'onViewClick'");
    llChangePwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onViewClick'");
    btnLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies the field into a local before clearing it, so the activity's own fields can still be
    // nulled below.
    PersonalCenterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Stops the activity from holding a view reference after the binding is released.
    target.mTvTitle = null;

    // Detaching listeners removes the only path by which these views reach the activity.
    ivBack.setOnClickListener(null);
    ivBack = null;
    llUserhead.setOnClickListener(null);
    llUserhead = null;
    llNickname.setOnClickListener(null);
    llNickname = null;
    llSex.setOnClickListener(null);
    llSex = null;
    llBirthday.setOnClickListener(null);
    llBirthday = null;
    llChangePwd.setOnClickListener(null);
    llChangePwd = null;
    btnLogout.setOnClickListener(null);
    btnLogout = null;
  }
}
