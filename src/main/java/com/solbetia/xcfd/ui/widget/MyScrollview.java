/*
 * Scroll view that leaves horizontal drags to its children. Each down event stores its position,
 * and later moves are measured against it.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view that lets horizontal drags go to its children and takes only vertical ones.
 */
public class MyScrollview extends ScrollView {
    private float downX, downY;

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            // When the drag has moved more sideways than up or down, the scroll view does not
            // intercept, so the child keeps the gesture.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
