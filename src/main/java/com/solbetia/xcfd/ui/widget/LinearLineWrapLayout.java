/*
 * Measures and lays out its children in wrapping rows through a single place routine, run in
 * measure mode from onMeasure and in layout mode from onLayout. The layout pass reuses the sizes
 * measured in the measure pass, so both must see the same width and children to wrap at the same
 * points. The extra left and top spacing from the setters is added before every child, on top of
 * its own margins.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Places its children in rows, left to right, wrapping to a new row when one does not fit. Each
 * child is offset by the layout's own left and top spacing plus its own margins.
 */
public class LinearLineWrapLayout extends LinearLayout {
    /**
     * Extra space added to the left of every child; setting it triggers a new layout.
     */
    private int leftMargin;
    /**
     * Extra space added above every child, so it also adds to each row's height.
     */
    private int topMargin;

    public LinearLineWrapLayout(Context context) {
        super(context);
    }

    public LinearLineWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
        requestLayout();
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode, so the layout always fills the width
        // it is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = place(width, false);
        // The height needed by the rows is still bounded by the parent's height spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Measures (or lays out) the children in rows within width; returns the height they need. */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (!layout) {
                // Children may be as wide as the whole layout but have no height limit.
                measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            }
            // With spacing 10, no margins and a 50-wide child, the child takes 60 across; there is
            // no spacing on its right.
            int w = leftMargin + lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            int h = topMargin + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            // The x check keeps a child wider than the row on its own row instead of leaving that
            // row empty.
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                int cl = x + leftMargin + lp.leftMargin, ct = y + topMargin + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + getPaddingBottom();
    }
}
