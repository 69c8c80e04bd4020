package com.solbetia.xcfd.nim.text;

import android.text.SpannableString;

/**
 * Builds the base span of a chat text, which SpanHelper then links; null text gives an empty one.
 */
public class TextSpanBuilder {

    public static SpannableString build(String text) {
        // Null becomes an empty span, so callers never get null.
        return new SpannableString(text == null ? "" : text);
    }
}
