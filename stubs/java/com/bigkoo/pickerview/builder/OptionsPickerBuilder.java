// Stand-in for Android-PickerView's option picker builder (com.bigkoo.pickerview.builder.OptionsPickerBuilder); not served.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private int mContentTextSize = 18;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** The platform wheel keeps its own row spacing. */
    public OptionsPickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int contentTextSize) {
        mContentTextSize = contentTextSize;
        return this;
    }

    /**
     * Only the context, listener and text size reach the view, while the library builder hands its
     * whole option set to the view.
     */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(mContext, mListener, mContentTextSize);
    }
}
