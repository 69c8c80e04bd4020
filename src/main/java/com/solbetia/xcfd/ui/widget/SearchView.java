package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The support library's search view, always expanded, for the search screens' title bars.
 */
public class SearchView extends android.support.v7.widget.SearchView {

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the query field open instead of starting collapsed to an icon.
        setIconifiedByDefault(false);
    }

    /** The text field the query is typed into. */
    public TextView getQueryTextView() {
        // Found by the appcompat layout's own id for the field.
        return findViewById(android.support.v7.appcompat.R.id.search_src_text);
    }
}
