/*
 * A LinearLayout used as the floating window's root view. It records the raw Y of each press and
 * forwards every touch event to the attached FloatWindowImpl so the window can be dragged. Once a
 * vertical move passes the touch slop, it takes the gesture away from its children.
 */
package com.solbetia.xcfd.ui.widget.windowfloat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.solbetia.topholdlib.ui.widget.floats.FloatWindowImpl;

public class FloatLinearlayout extends LinearLayout {

    private int touchDownY;
    private int touchSlop;
    private FloatWindowImpl floatWindow;

    public FloatLinearlayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FloatLinearlayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FloatLinearlayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw Y is in screen coordinates, so moving the window does not skew the distance.
        // Example: with a slop of 8 px, a press at 500 and a move to 510 gives 10 > 8, so the
        // gesture is intercepted and the child, such as the list, receives a cancel. Horizontal
        // movement alone never intercepts.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs((int) ev.getRawY() - touchDownY) > touchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // dispatchTouchEvent runs before onInterceptTouchEvent, so touchDownY is set before
            // any move is compared with it.
            touchDownY = (int) ev.getRawY();
        }
        if (floatWindow != null) {
            // The window sees every event, whether or not a child later consumes it.
            floatWindow.handleTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Until this is called, touches are handled only as a normal layout.
     */
    public void setWindowImpl(FloatWindowImpl floatWindow) {
        this.floatWindow = floatWindow;
    }
}
