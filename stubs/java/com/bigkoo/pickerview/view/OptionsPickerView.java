// Stand-in for Android-PickerView's option picker (com.bigkoo.pickerview.view.OptionsPickerView); not served: a
// dialog with the platform NumberPicker over the items; confirming hands the chosen index to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private final NumberPicker mPicker;
    private final AlertDialog mDialog;

    public OptionsPickerView(Context context, final OnOptionsSelectListener listener, int contentTextSize) {
        mPicker = new NumberPicker(context);
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            mPicker.setTextSize(contentTextSize * context.getResources().getDisplayMetrics().scaledDensity);
        }
        mDialog = new AlertDialog.Builder(context)
                .setView(mPicker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // options2 and options3 are always 0 here because there is one column; the
                        // library passes the positions of its second and third wheels.
                        listener.onOptionsSelect(mPicker.getValue(), 0, 0, mPicker);
                    }
                })
                .create();
    }

    public void setPicker(List<T> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(Math.max(0, labels.length - 1));
        mPicker.setDisplayedValues(labels.length > 0 ? labels : null);
        mPicker.setWrapSelectorWheel(false);
        mPicker.setValue(0);
    }

    public void show() {
        mDialog.show();
    }
}
