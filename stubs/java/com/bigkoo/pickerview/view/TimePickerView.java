// Stand-in for Android-PickerView's date picker (com.bigkoo.pickerview.view.TimePickerView); not served: a dialog
// with the platform DatePicker inside the given range; confirming hands the chosen day to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Shows the platform DatePicker in an AlertDialog limited to the given range; OK clears the
 * Calendar first, so the listener gets midnight of the chosen day, and cancel calls nothing.
 */
public class TimePickerView {
    private final AlertDialog mDialog;

    public TimePickerView(Context context, final OnTimeSelectListener listener, String title, Calendar date,
                          Calendar startDate, Calendar endDate) {
        final DatePicker picker = new DatePicker(context);
        if (startDate != null) {
            picker.setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            picker.setMaxDate(endDate.getTimeInMillis());
        }
        Calendar shown = date != null ? date : Calendar.getInstance();
        picker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        mDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        listener.onTimeSelect(chosen.getTime(), picker);
                    }
                })
                .create();
    }

    public void show() {
        mDialog.show();
    }
}
