/*
 * Wires an AskDialog to its inflated layout by finding the title, content, two buttons and two
 * layouts by id and storing them in the dialog's fields. Clicks on cancel and confirm both go to
 * the dialog's one onViewClicked method, which must tell them apart by the view it receives.
 * unbind undoes this once: it clears the fields and detaches both listeners. The two button views
 * are kept in this class so that unbind can still reach them after the dialog's own fields are
 * cleared.
 */
package com.bradavan.lib_common.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.lib_common.R;

public final class AskDialog_ViewBinding implements Unbinder {
  private AskDialog target;

  private View mCancelView;

  private View mConfirmView;

  @UiThread
  public AskDialog_ViewBinding(AskDialog target, View view) {
    this.target = target;

    View view1;
    // Each required lookup throws if the id is absent from the layout or the view has the wrong
    // type, and the quoted text names the field in that error.
    target.mTvDialogTitle = Utils.findRequiredViewAsType(view, R.id.tv_dialog_title, "field 'mTvDialogTitle'", TextView.class);
    target.mTvDialogContent = Utils.findRequiredViewAsType(view, R.id.tv_dialog_content, "field 'mTvDialogContent'", TextView.class);
    // Looked up as a plain View first so that one reference serves the typed field, the stored
    // view and the click listener.
    view1 = Utils.findRequiredView(view, R.id.btn_cancel, "field 'mBtnCancel' and method 'onViewClicked'");
    target.mBtnCancel = Utils.castView(view1, R.id.btn_cancel, "field 'mBtnCancel'", TextView.class);
    mCancelView = view1;
    // The debouncing listener drops a rapid repeat tap instead of passing it to the dialog twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view1 = Utils.findRequiredView(view, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onViewClicked'");
    target.mBtnConfirm = Utils.castView(view1, R.id.btn_confirm, "field 'mBtnConfirm'", TextView.class);
    mConfirmView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mBtnLayout = Utils.findRequiredViewAsType(view, R.id.btn_layout, "field 'mBtnLayout'", LinearLayout.class);
    target.mDialogLayout = Utils.findRequiredViewAsType(view, R.id.dialog_layout, "field 'mDialogLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AskDialog target = this.target;
    // A second unbind fails here before it can touch fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDialogTitle = null;
    target.mTvDialogContent = null;
    target.mBtnCancel = null;
    target.mBtnConfirm = null;
    target.mBtnLayout = null;
    target.mDialogLayout = null;

    // Detaching the listener stops the view from keeping a reference to the dialog after
    // unbinding.
    mCancelView.setOnClickListener(null);
    mCancelView = null;
    mConfirmView.setOnClickListener(null);
    mConfirmView = null;
  }
}
