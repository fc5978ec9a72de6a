/*
 * Binds DeviceModeFragment's three mode texts (title, detail and time) and sends debounced clicks
 * on btn_mode_use and btn_music_mode to the same onViewClick. The constructor has to run before
 * the fragment reads those fields. unbind nulls the fields and removes both listeners, and after
 * that the fields cannot be used.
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
 * ButterKnife binding of DeviceModeFragment: its @BindView fields and @OnClick handler, ids by R name.
 */
public final class DeviceModeFragment_ViewBinding implements Unbinder {
  private DeviceModeFragment target;

  /**
   * The button views are kept here rather than in the fragment, because only their listeners need
   * undoing.
   */
  private View btnModeUseView;

  private View btnMusicModeView;

  @UiThread
  public DeviceModeFragment_ViewBinding(final DeviceModeFragment target, View source) {
    this.target = target;

    View view;
    // Throws if tv_mode_title is missing or is not a TextView, and names mTvModeTitle in the
    // error.
    target.mTvModeTitle = Utils.findRequiredViewAsType(source, R.id.tv_mode_title, "field 'mTvModeTitle'", TextView.class);
    target.mTvModeDetail = Utils.findRequiredViewAsType(source, R.id.tv_mode_detail, "field 'mTvModeDetail'", TextView.class);
    target.mTvModeTime = Utils.findRequiredViewAsType(source, R.id.tv_mode_time, "field 'mTvModeTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_mode_use, "method 'onViewClick'");
    btnModeUseView = view;
    // The debouncing listener drops any debounced click that arrives before the main thread
    // enables clicks again, so a quick double tap runs onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_music_mode, "method 'onViewClick'");
    btnMusicModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvModeTitle = null;
    target.mTvModeDetail = null;
    target.mTvModeTime = null;

    btnModeUseView.setOnClickListener(null);
    btnModeUseView = null;
    btnMusicModeView.setOnClickListener(null);
    btnMusicModeView = null;
  }
}
