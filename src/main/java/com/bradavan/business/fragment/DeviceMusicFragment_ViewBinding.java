/*
 * Sends debounced clicks on tv_play_music to DeviceMusicFragment.onViewClick. No fields are bound,
 * so unbind only detaches that one listener.
 */
package com.bradavan.business.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.business.R;

/**
 * ButterKnife binding of DeviceMusicFragment: its @BindView fields and @OnClick handler, ids by R name.
 */
public final class DeviceMusicFragment_ViewBinding implements Unbinder {
  private DeviceMusicFragment target;

  /**
   * Kept only so that unbind can remove its listener.
   */
  private View tvPlayMusicView;

  @UiThread
  public DeviceMusicFragment_ViewBinding(final DeviceMusicFragment target, View source) {
    this.target = target;

    View view;
    // Throws if tv_play_music is absent, so the fragment's layout must contain it before binding.
    view = Utils.findRequiredView(source, R.id.tv_play_music, "method 'onViewClick'");
    tvPlayMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceMusicFragment target = this.target;
    // A repeated unbind throws here rather than reaching tvPlayMusicView, which the first call
    // left null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    tvPlayMusicView.setOnClickListener(null);
    tvPlayMusicView = null;
  }
}
