/*
 * Connects an EditDialog to its layout by finding the title, text input, cancel and confirm
 * buttons and two layouts by id and assigning them to the dialog's fields. Both buttons report
 * taps to the same onViewClicked method, so the dialog must branch on the clicked view. unbind may
 * run only once; it nulls every bound field and removes both click listeners. The two button views
 * are held here so that unbind can still detach them after the dialog's fields are cleared.
 */
package com.bradavan.lib_common.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradavan.lib_common.R;

public final class EditDialog_ViewBinding implements Unbinder {
  private EditDialog target;

  private View mCancelView;

  private View mConfirmView;

  @UiThread
  public EditDialog_ViewBinding(EditDialog target, View view) {
    this.target = target;

    View view1;
    target.mTvDialogTitle = Utils.findRequiredViewAsType(view, R.id.tv_dialog_title, "field 'mTvDialogTitle'", TextView.class);
    // The input must be an EditText; any other view type with this id makes the lookup throw, and
    // the quoted field name appears in that error.
    target.mEtvDialogInput = Utils.findRequiredViewAsType(view, R.id.etv_dialog_input, "field 'mEtvDialogInput'", EditText.class);
    // Fetched untyped first because the same view is reused for the field, the stored reference
    // and the listener.
    view1 = Utils.findRequiredView(view, R.id.btn_cancel, "field 'mBtnCancel' and method 'onViewClicked'");
    target.mBtnCancel = Utils.castView(view1, R.id.btn_cancel, "field 'mBtnCancel'", TextView.class);
    mCancelView = view1;
    // Debouncing keeps a quick double tap from calling onViewClicked twice.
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
    EditDialog target = this.target;
    // Throws if unbind is called twice, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDialogTitle = null;
    target.mEtvDialogInput = null;
    target.mBtnCancel = null;
    target.mBtnConfirm = null;
    target.mBtnLayout = null;
    target.mDialogLayout = null;

    // Clearing the listener releases the anonymous class that refers back to the dialog.
    mCancelView.setOnClickListener(null);
    mCancelView = null;
    mConfirmView.setOnClickListener(null);
    mConfirmView = null;
  }
}
