/*
 * Makes a finger landing on the app bar stop any fling still moving it. On each intercepted
 * ACTION_DOWN it reaches by reflection into a private mScroller field, aborts it if it is an
 * OverScroller, and then lets the inherited interception decide as usual.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class FixAppBarBehavior extends AppBarLayout.Behavior {
    public FixAppBarBehavior() {

    }

    public FixAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return abortFlingOnTouch(parent, child, ev);
    }

    public boolean abortFlingOnTouch(CoordinatorLayout parent, AppBarLayout appBarLayout, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Object o = getPrivateField(this, "mScroller");
            if (o != null && o instanceof OverScroller) {
                ((OverScroller) o).abortAnimation();
            }
        }
        return super.onInterceptTouchEvent(parent, appBarLayout, ev);
    }



    /**
     * The field is looked up two classes above the runtime class, so a subclass of this class
     * would search one level lower. Any exception yields null, which skips the abort and leaves
     * touch handling otherwise unchanged.
     */
    private Object getPrivateField (Object target, String fieldName) {
        Object value = null;
        try {
            Field field = target.getClass().getSuperclass().getSuperclass().getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(target);
        } catch (Exception e) {
            // field not accessible: fall back to null
        }
        return value;
    }
}
