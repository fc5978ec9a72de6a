/*
 * Hooks a PopupDialog up to three text options: two choices and a cancel entry. Each is found by
 * id, stored in the dialog's fields and given a debouncing click listener that forwards to the
 * dialog's shared onViewClicked. That method has to branch on the view it is given. unbind clears
 * all three fields and listeners exactly once, using the views kept in this class.
 */
package com.bradavan.lib_common.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.lib_common.R;

public final class PopupDialog_ViewBinding implements Unbinder {
  private PopupDialog target;

  private View mOption1View;

  private View mOption2View;

  private View mCancelView;

  @UiThread
  public PopupDialog_ViewBinding(PopupDialog target, View view) {
    this.target = target;

    View view1;
    // Throws if tv_option1 is missing, and names mTvOption1 in the message.
    view1 = Utils.findRequiredView(view, R.id.tv_option1, "field 'mTvOption1' and method 'onViewClicked'");
    target.mTvOption1 = Utils.castView(view1, R.id.tv_option1, "field 'mTvOption1'", TextView.class);
    mOption1View = view1;
    // The same forwarding listener is attached to all three options, so a tap on any of them
    // reaches one handler, and rapid repeats are filtered.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view1 = Utils.findRequiredView(view, R.id.tv_option2, "field 'mTvOption2' and method 'onViewClicked'");
    target.mTvOption2 = Utils.castView(view1, R.id.tv_option2, "field 'mTvOption2'", TextView.class);
    mOption2View = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view1 = Utils.findRequiredView(view, R.id.tv_cancel, "field 'mTvCancel' and method 'onViewClicked'");
    target.mTvCancel = Utils.castView(view1, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
    mCancelView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PopupDialog target = this.target;
    // Once target is null, further calls are rejected instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvOption1 = null;
    target.mTvOption2 = null;
    target.mTvCancel = null;

    // Removing each listener keeps the option views from holding the dialog after unbinding.
    mOption1View.setOnClickListener(null);
    mOption1View = null;
    mOption2View.setOnClickListener(null);
    mOption2View = null;
    mCancelView.setOnClickListener(null);
    mCancelView = null;
  }
}
