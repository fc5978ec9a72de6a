/*
 * The constructor fills mTitlebar and mTvTitle from source and then attaches the two click
 * listeners, and unbind, which is allowed once, reverses all four. Because both clicks share
 * onViewClick, the fragment tells them apart by the view passed in.
 */
package com.bradavan.business.fragment;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.business.R;

/**
 * Binds the points page title bar and title; back and exchange both go to onViewClick.
 */
public final class IntegralFragment_ViewBinding implements Unbinder {
  private IntegralFragment target;

  private View viewIvBack;

  private View viewBtnExchange;

  @UiThread
  public IntegralFragment_ViewBinding(final IntegralFragment target, View source) {
    this.target = target;

    View view;
    // Throws unless ll_titlebar exists and is a ConstraintLayout, so changing that view's type in
    // the layout breaks binding.
    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.ll_titlebar, "field 'mTitlebar'", ConstraintLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Looked up only for its listener, because the fragment has no field for btn_exchange.
    view = Utils.findRequiredView(source, R.id.btn_exchange, "method 'onViewClick'");
    viewBtnExchange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    IntegralFragment target = this.target;
    // A null target means unbind already ran, and throwing stops a second pass from dereferencing
    // the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
    target.mTvTitle = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewBtnExchange.setOnClickListener(null);
    viewBtnExchange = null;
  }
}
