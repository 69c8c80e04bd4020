package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager nested in another scrolling parent: once a drag is more horizontal than vertical, the
 * parent is kept from taking it.
 */
public class NestedViewPager extends ViewPager {
    private float downX, downY;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Decided again on every move, before the parent's next intercept check. A drag that
            // turns mostly vertical gives interception back to the parent.
            getParent().requestDisallowInterceptTouchEvent(Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY));
        }
        return super.dispatchTouchEvent(ev);
    }
}
