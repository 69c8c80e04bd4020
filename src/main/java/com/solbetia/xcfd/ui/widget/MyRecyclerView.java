package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Recycler view for use inside a scroll view: it takes the full height of its rows and leaves the
 * scrolling to the parent.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST with a huge size lets every row be measured in full. The value is shifted by 2
        // because the top two bits of a MeasureSpec hold the mode.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
