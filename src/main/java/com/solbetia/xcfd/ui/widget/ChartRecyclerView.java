/*
 * A RecyclerView whose interception of touch gestures can be switched off with setScrollEnable, so
 * that while it is off the child views keep getting the events.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChartRecyclerView extends RecyclerView {

    private boolean scrollEnabled = true;

    public ChartRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChartRecyclerView(Context context) {
        this(context, null);
    }

    public ChartRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The super call still runs while interception is off, so RecyclerView's own gesture
        // tracking stays current; only its result is hidden.
        return super.onInterceptTouchEvent(e) && scrollEnabled;
    }
}
