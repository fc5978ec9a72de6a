/*
 * Wires DeviceDataFragment to its layout through clicks only. Both rl_new_mission and
 * rl_my_achievement call onViewClick with the tapped view, so the fragment picks the action by
 * that view. No view fields are set, so unbind only detaches the two listeners and drops the two
 * stored views.
 */
package com.bradavan.business.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.business.R;

/**
 * ButterKnife binding of DeviceDataFragment: its @BindView fields and @OnClick handler, ids by R name.
 */
public final class DeviceDataFragment_ViewBinding implements Unbinder {
  private DeviceDataFragment target;

  private View rlNewMissionView;

  private View rlMyAchievementView;

  @UiThread
  public DeviceDataFragment_ViewBinding(final DeviceDataFragment target, View source) {
    this.target = target;

    View view;
    // Throws if rl_new_mission is missing from source, and the quoted text names the handler in
    // the error.
    view = Utils.findRequiredView(source, R.id.rl_new_mission, "method 'onViewClick'");
    rlNewMissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_my_achievement, "method 'onViewClick'");
    rlMyAchievementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceDataFragment target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on fields the
    // first call set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    rlNewMissionView.setOnClickListener(null);
    rlNewMissionView = null;
    rlMyAchievementView.setOnClickListener(null);
    rlMyAchievementView = null;
  }
}
