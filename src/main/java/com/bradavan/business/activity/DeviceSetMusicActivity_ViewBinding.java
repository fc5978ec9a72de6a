/*
 * Connects DeviceSetMusicActivity to its layout. It stores the title and the cycle, sort and exit
 * text views on the activity. It attaches debounced listeners to back, previous, next, play/pause,
 * play mode, cycle, sort and exit, and every one of them calls onViewClick with the tapped view.
 * Views that carry a listener are also kept here so unbind can detach them. unbind may be called
 * once and clears both the activity's four fields and these references.
 */
package com.bradavan.business.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.business.R;

/**
 * ButterKnife binding of DeviceSetMusicActivity: its @BindView fields and @OnClick handler, ids by R name.
 */
public final class DeviceSetMusicActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which uses null to reject a second call.
   */
  private DeviceSetMusicActivity target;

  private View ivBackView;

  /**
   * The previous, next, play/pause and play mode controls have no field on the activity, so these
   * references are the only way unbind reaches them.
   */
  private View tvLastMusicView;

  private View tvNextMusicView;

  private View tvPlayOrPauseView;

  private View tvPlayModeView;

  private View tvCycleView;

  private View tvSortView;

  private View tvExitView;

  /**
   * Every required id must be present in source; a missing one throws with the field or method
   * named in the message.
   */
  @UiThread
  public DeviceSetMusicActivity_ViewBinding(final DeviceSetMusicActivity target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_last_music, "method 'onViewClick'");
    tvLastMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next_music, "method 'onViewClick'");
    tvNextMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_play_or_pause, "method 'onViewClick'");
    tvPlayOrPauseView = view;
    // Debouncing keeps a quick double tap on play/pause from reaching onViewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_play_mode, "method 'onViewClick'");
    tvPlayModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // cycle, sort and exit are each both a field and a click target, so one lookup is cast, stored
    // and given the listener.
    view = Utils.findRequiredView(source, R.id.tv_cycle, "field 'mTvCycle' and method 'onViewClick'");
    target.mTvCycle = Utils.castView(view, R.id.tv_cycle, "field 'mTvCycle'", TextView.class);
    tvCycleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sort, "field 'mTvSort' and method 'onViewClick'");
    target.mTvSort = Utils.castView(view, R.id.tv_sort, "field 'mTvSort'", TextView.class);
    tvSortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit, "field 'mTvExit' and method 'onViewClick'");
    target.mTvExit = Utils.castView(view, R.id.tv_exit, "field 'mTvExit'", TextView.class);
    tvExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceSetMusicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the four activity fields first, then detaches all eight listeners set in the
    // constructor.
    target.mTvTitle = null;
    target.mTvCycle = null;
    target.mTvSort = null;
    target.mTvExit = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvLastMusicView.setOnClickListener(null);
    tvLastMusicView = null;
    tvNextMusicView.setOnClickListener(null);
    tvNextMusicView = null;
    tvPlayOrPauseView.setOnClickListener(null);
    tvPlayOrPauseView = null;
    tvPlayModeView.setOnClickListener(null);
    tvPlayModeView = null;
    tvCycleView.setOnClickListener(null);
    tvCycleView = null;
    tvSortView.setOnClickListener(null);
    tvSortView = null;
    tvExitView.setOnClickListener(null);
    tvExitView = null;
  }
}
