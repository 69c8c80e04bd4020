package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The main page inside a DragLayout: while the side menu is open it keeps touches from its
 * children, and a tap on it closes the menu.
 */
public class MyRelativeLayout extends RelativeLayout {
    private DragLayout dragLayout;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragLayout(DragLayout dragLayout) {
        this.dragLayout = dragLayout;
    }

    private boolean menuOpen() {
        // Any status other than CLOSE counts as open.
        return dragLayout != null && dragLayout.getStatus() != DragLayout.Status.CLOSE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting routes the rest of the gesture to onTouchEvent, so children receive none of
        // it.
        return menuOpen() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!menuOpen()) return super.onTouchEvent(event);
        // Closes only on lift. Returning true from the down keeps the rest of the gesture arriving
        // here.
        if (event.getAction() == MotionEvent.ACTION_UP) dragLayout.close();
        return true;
    }
}
