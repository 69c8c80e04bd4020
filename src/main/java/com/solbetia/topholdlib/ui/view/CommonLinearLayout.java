package com.solbetia.topholdlib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The widget library's plain linear layout, the base of the app's own row layouts.
 */
public class CommonLinearLayout extends LinearLayout {

    public CommonLinearLayout(Context context) {
        super(context);
    }

    /**
     * Used when the layout is inflated from XML; the attributes go straight to LinearLayout.
     */
    public CommonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
