/*
 * Binds the one progress TextView of a NetworkProgressDialog by id and throws if the layout lacks
 * it. unbind nulls that field, and a second call throws IllegalStateException because the target
 * has already been cleared.
 */
package com.bradavan.lib_common.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradavan.lib_common.R;

public final class NetworkProgressDialog_ViewBinding implements Unbinder {
  private NetworkProgressDialog target;

  @UiThread
  public NetworkProgressDialog_ViewBinding(NetworkProgressDialog target, View view) {
    this.target = target;

    target.mProgressText = Utils.findRequiredViewAsType(view, R.id.tv_progress, "field 'mProgressText'", TextView.class);
  }

  @Override
  public void unbind() {
    NetworkProgressDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressText = null;
  }
}
