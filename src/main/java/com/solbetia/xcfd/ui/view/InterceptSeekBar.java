/*
 * A SeekBar that keeps scrolling parents from taking over a drag. On each move it asks the parent
 * chain not to intercept touch events, lifts that request on up or cancel, and always hands the
 * event to the normal SeekBar handling.
 */
package com.solbetia.xcfd.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptSeekBar extends AppCompatSeekBar {
    public InterceptSeekBar(Context context) {
        super(context);
    }

    public InterceptSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Without this, an enclosing scroll view or pager could claim the gesture partway
                // through and cancel the drag.
                getParent().requestDisallowInterceptTouchEvent(true);

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

        }
        return super.onTouchEvent(event);

    }
}
