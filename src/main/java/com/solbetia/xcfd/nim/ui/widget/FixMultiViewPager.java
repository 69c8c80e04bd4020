/*
 * ViewPager that logs and swallows IllegalArgumentException from touch interception instead of
 * letting it propagate.
 */
package com.solbetia.xcfd.nim.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solbetia.xcfd.util.Logger;

public class FixMultiViewPager extends ViewPager {
    private final static String tag = FixMultiViewPager.class.getSimpleName();
    public FixMultiViewPager(Context context) {
        super(context);
    }

    public FixMultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ViewPager may throw on multi-touch pointer events; ignore them
            Logger.logError(tag, "onInterceptTouchEvent() ", e);
            // Returning false leaves the event unintercepted, so child views still receive it.
            return false;
        }
    }
}
