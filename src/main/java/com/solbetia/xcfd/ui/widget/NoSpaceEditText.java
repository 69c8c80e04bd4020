/*
 * An EditText whose input filters are replaced with a filter that rejects a lone space or newline.
 * Any length limit already set, for example from XML, is kept after it.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.solbetia.app.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatEditText;

public class NoSpaceEditText extends SkinCompatEditText {

    public NoSpaceEditText(Context context) {
        this(context, null);
    }

    public NoSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isSkinEnabled always returns false, so these skin colors are never applied here.
        if (isSkinEnabled()) {
            setHintTextColor(resolveColor(R.color.txt_b2b2b2_skin));
            setTextColor(resolveColor(R.color.txt_333_skin));
        }
        InputFilter[] filters = getFilters();
        InputFilter.LengthFilter lengthFilter = null;
        // Scans the existing filters and keeps only the last LengthFilter found. Every other
        // existing filter is dropped by the setFilters call below.
        if (filters != null && filters.length > 0) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    lengthFilter = (InputFilter.LengthFilter) filter;
                }
            }
        }
        InputFilter spaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Only input that is exactly one space or exactly one newline is rejected. A
                // pasted "a b" differs from " " as a whole, so it passes unchanged. Returning ""
                // discards the input, and null accepts it as typed.
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };
        // The space filter runs before the length limit in both cases.
        if (lengthFilter != null) {
            setFilters(new InputFilter[] {spaceFilter, lengthFilter});
        } else {
            setFilters(new InputFilter[] {spaceFilter});
        }
    }

    @ColorInt
    protected int resolveColor(@ColorRes int colorRes) {
        // A resource id of 0 yields color 0 instead of a lookup.
        if (colorRes == 0) {
            return 0;
        }
        return SkinCompatResources.getColor(getContext(), colorRes);
    }

    private boolean isSkinEnabled() {
        return false;
    }
}
