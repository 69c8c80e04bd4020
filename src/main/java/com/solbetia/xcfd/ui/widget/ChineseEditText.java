/*
 * An edit text that accepts only characters in the range U+4E00 to U+9FA5 and underscores. An
 * input filter removes every other character from inserted text. A length filter already set on
 * the view is kept and runs after it, and any other existing filters are replaced.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.regex.Pattern;

import skin.support.widget.SkinCompatEditText;

public class ChineseEditText extends SkinCompatEditText {

    /**
     * Matches zero or more characters from that range or underscores, so an empty sequence matches
     * too.
     */
    public String chinesePattern = "[\\u4e00-\\u9fa5_]{0,}";

    public ChineseEditText(Context context) {
        this(context, null);
    }

    public ChineseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // If there are several length filters, the last one found is the one kept.
        InputFilter.LengthFilter lengthFilter = null;
        InputFilter[] inputFilters = getFilters();
        if (inputFilters != null && inputFilters.length > 0) {
            for (InputFilter filter : inputFilters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    lengthFilter = (InputFilter.LengthFilter) filter;
                }
            }
        }

        // A reused buffer that is emptied at the start of each call with non-matching input.
        final StringBuilder sb = new StringBuilder();
        InputFilter chineseFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (TextUtils.isEmpty(source)) {
                    return "";
                }
                // Returning null keeps fully matching input as typed. Otherwise each character is
                // tested alone and only matches are kept, so "a中b" becomes "中".
                if (!isChineseText(source)) {
                    if (sb.length() > 0) {
                        sb.delete(0, sb.length());
                    }
                    for (int i = 0; i < source.length(); i++) {
                        CharSequence input = source.subSequence(i, i + 1);
                        if (!TextUtils.isEmpty(source) && isChineseText(input)) {
                            sb.append(input);
                        }
                    }
                    return sb.toString();
                } else {
                    return null;
                }
            }
        };

        if (lengthFilter != null) {
            // The character filter runs before the length filter, so the length limit counts only
            // the characters that were kept.
            setFilters(new InputFilter[]{chineseFilter, lengthFilter});
        } else {
            setFilters(new InputFilter[]{chineseFilter});
        }

    }


    public boolean isChineseText(CharSequence cs) {
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(chinesePattern);
        java.util.regex.Matcher matcher = pattern.matcher(cs);
        return matcher.matches();
    }

}
