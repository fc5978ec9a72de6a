/*
 * Connects DIYModeActivity to its layout. The constructor stores the title and right text views on
 * the activity. It then attaches debounced click listeners to the back button, the right text, the
 * mode name row, the total time row and six frequency rows, and each listener calls
 * target.onViewClick with the clicked view. Every view that has a listener is also kept in a field
 * here, so unbind can detach it. unbind may run only once; it clears the activity's fields and
 * these references.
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
 * ButterKnife binding of DIYModeActivity: its @BindView fields and @OnClick handler, ids by R name.
 */
public final class DIYModeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as the already-unbound marker.
   */
  private DIYModeActivity target;

  /**
   * Kept only so unbind can remove the listener; the activity has no field for the back button.
   */
  private View ivBackView;

  private View tvRightView;

  private View llModeNameView;

  private View llModeTotalTimeView;

  private View llModeFrequency1View;

  private View llModeFrequency2View;

  private View llModeFrequency3View;

  private View llModeFrequency4View;

  private View llModeFrequency5View;

  private View llModeFrequency6View;

  /**
   * source must contain every id used here; findRequiredView throws when one is missing, and its
   * message names the field or method.
   */
  @UiThread
  public DIYModeActivity_ViewBinding(final DIYModeActivity target, View source) {
    this.target = target;

    View view;
    // Looks the view up and casts it to TextView; a view of another type at tv_title makes this
    // throw.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBackView = view;
    // DebouncingOnClickListener ignores further clicks until its reset is posted, so a quick
    // double tap calls onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // tv_right is both a field and a click target, so one lookup is cast and stored and also gets
    // the listener.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClick'");
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mode_name, "method 'onViewClick'");
    llModeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mode_total_time, "method 'onViewClick'");
    llModeTotalTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The six frequency rows all go to the same onViewClick, which receives the clicked view and
    // can tell the rows apart by its id.
    view = Utils.findRequiredView(source, R.id.ll_mode_frequency1, "method 'onViewClick'");
    llModeFrequency1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mode_frequency2, "method 'onViewClick'");
    llModeFrequency2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mode_frequency3, "method 'onViewClick'");
    llModeFrequency3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mode_frequency4, "method 'onViewClick'");
    llModeFrequency4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mode_frequency5, "method 'onViewClick'");
    llModeFrequency5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mode_frequency6, "method 'onViewClick'");
    llModeFrequency6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DIYModeActivity target = this.target;
    // A second unbind throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity fields means code running after unbind sees null rather than a detached
    // view.
    target.mTvTitle = null;
    target.mTvRight = null;

    // Removing each listener drops the reference from the view back to the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
    llModeNameView.setOnClickListener(null);
    llModeNameView = null;
    llModeTotalTimeView.setOnClickListener(null);
    llModeTotalTimeView = null;
    llModeFrequency1View.setOnClickListener(null);
    llModeFrequency1View = null;
    llModeFrequency2View.setOnClickListener(null);
    llModeFrequency2View = null;
    llModeFrequency3View.setOnClickListener(null);
    llModeFrequency3View = null;
    llModeFrequency4View.setOnClickListener(null);
    llModeFrequency4View = null;
    llModeFrequency5View.setOnClickListener(null);
    llModeFrequency5View = null;
    llModeFrequency6View.setOnClickListener(null);
    llModeFrequency6View = null;
  }
}
