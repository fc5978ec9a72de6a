// Stand-in for RichText (com.zzhoujay.richtext): shows an HTML text in a TextView through android.text.Html.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public final class RichText {
    private final String mSource;

    private RichText(String source) {
        mSource = source;
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    /** Ties the text to its owner (a screen); nothing here outlives the call, so there is nothing to release. */
    public RichText bind(Object tag) {
        return this;
    }

    /** Releases what was bound to the owner; here there is nothing. */
    public static void clear(Object tag) {
    }

    public RichText into(TextView textView) {
        textView.setText(mSource == null ? "" : Html.fromHtml(mSource));
        return this;
    }
}
