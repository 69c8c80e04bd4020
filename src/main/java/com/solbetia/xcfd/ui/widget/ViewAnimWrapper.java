package com.solbetia.xcfd.ui.widget;

import android.view.View;

/**
 * Gives a view a "height" property that an ObjectAnimator can drive through its layout params.
 */
public class ViewAnimWrapper {
    private final View view;

    public ViewAnimWrapper(View view) {
        this.view = view;
    }

    public int getHeight() {
        // The view must already have layout params.
        return view.getLayoutParams().height;
    }

    public void setHeight(int height) {
        view.getLayoutParams().height = height;
        // The new height takes effect only after a relayout.
        view.requestLayout();
    }
}
