/*
 * Binds NewDiyModeActivity. The title, back image and right text are stored on the activity.
 * Clicks on back, mode name, right text and add go through debounced listeners to onViewClick.
 * unbind works once and clears the fields and the listeners.
 */
package com.bradavan.business.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.business.R;

/**
 * ButterKnife binding of NewDiyModeActivity: its @BindView fields and @OnClick handler, ids by R name.
 */
public final class NewDiyModeActivity_ViewBinding implements Unbinder {
  private NewDiyModeActivity target;

  private View ivBackView;

  private View tvModeNameView;

  private View tvRightView;

  private View btnAddView;

  @UiThread
  public NewDiyModeActivity_ViewBinding(final NewDiyModeActivity target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // Here the back button is also a field, cast to ImageView, so a different view type at iv_back
    // throws.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClick'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // tv_mode_name only gets a listener; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.tv_mode_name, "method 'onViewClick'");
    tvModeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClick'");
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // btn_add is likewise a click target only.
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onViewClick'");
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    NewDiyModeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // mIvBack is nulled along with the other fields because this screen stores it on the activity.
    target.mIvBack = null;
    target.mTvRight = null;
    target.mTvTitle = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvModeNameView.setOnClickListener(null);
    tvModeNameView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
