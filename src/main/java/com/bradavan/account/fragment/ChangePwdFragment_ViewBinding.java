/*
 * Wires ChangePwdFragment's layout using Butter Knife. It fills the fragment's mTvTitle and
 * mTvRight fields, and it routes clicks on the right-hand text, the back icon and the confirm
 * button to target.onViewClick. The three clickable views are stored here and are used only by
 * unbind, which detaches their listeners and clears the fragment fields. The constructor must be
 * given the fragment's inflated root, and unbind may be called once.
 */
package com.bradavan.account.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.account.R;

public final class ChangePwdFragment_ViewBinding implements Unbinder {
  private ChangePwdFragment target;

  private View tvRightView;

  private View ivBack;

  private View btnComfirm;

  @UiThread
  public ChangePwdFragment_ViewBinding(final ChangePwdFragment target, View source) {
    // Stored so unbind can null the fragment's fields and can tell whether it has already run.
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // Looks up tv_right once for both the field and the click binding; a missing id throws with
    // this combined description.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClick'");
    // Casts the same view to TextView, failing immediately if the layout uses a different widget
    // type.
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_comfirm, "method 'onViewClick'");
    btnComfirm = view;
    // Like the other two, this listener ignores a click that comes before the debounce resets.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing it, because this.target is nulled first but
    // the fragment's fields still need resetting.
    ChangePwdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvRight = null;

    // Detaching the listeners keeps views that outlive this binding from calling back into the
    // fragment.
    tvRightView.setOnClickListener(null);
    tvRightView = null;
    ivBack.setOnClickListener(null);
    ivBack = null;
    btnComfirm.setOnClickListener(null);
    btnComfirm = null;
  }
}
