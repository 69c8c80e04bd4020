/*
 * Lays out the content child across the row and the menu child just beyond its right edge, then
 * reveals the menu by scrolling the whole layout sideways, with scrollX running from 0 (shut) to
 * the menu width (open). onInterceptTouchEvent takes a gesture only once it moves sideways past
 * the touch slop, onTouchEvent follows the finger, and letting go or openMenu animates scrollX to
 * one of the two ends. At least one child is needed, as measuring reads child 0.
 */
package com.solbetia.topholdlib.ui.widget.swipeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row whose first child is the content and whose second child is a menu kept off its right edge;
 * dragging the row left (or openMenu) reveals the menu, and letting go snaps it open or shut.
 */
public class EasySwipeMenuLayout extends ViewGroup {
    /**
     * Smallest horizontal move counted as a swipe, so taps still reach the children.
     */
    private final int touchSlop;
    private float downX, lastX;
    private boolean dragging;

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int menuWidth() {
        // With no menu child the width is 0, so dragging and openMenu keep the row shut.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        View content = getChildAt(0);
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(content.getMeasuredHeight(), heightMeasureSpec));
        if (getChildCount() > 1) {
            // The menu is measured again at its own natural width and at the row's full height.
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        getChildAt(0).layout(0, 0, width, b - t);
        // Placed past the right edge, so it only comes into view as scrollX grows.
        if (getChildCount() > 1) getChildAt(1).layout(width, 0, width + menuWidth(), b - t);
    }

    /** Opens the right-hand menu (the only one this row has), sliding when smooth. */
    public void openMenu(boolean right, boolean smooth) {
        // Passing false scrolls back to 0, closing the menu.
        scrollMenu(right ? menuWidth() : 0, smooth);
    }

    private void scrollMenu(int x, boolean smooth) {
        if (!smooth) {
            scrollTo(x, 0);
            return;
        }
        // Animates from the current scroll position over 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        animator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            // Once swiping, the parent list is kept from scrolling for the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX; e.g. scrollX 0, last x 300 and now 260
                // gives 40, then clamped to 0..menu width.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open when more than half the menu shows; with a 160-pixel menu, a scroll
                // of 90 opens and 80 shuts.
                scrollMenu(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, true);
                return true;
            default:
                // A down event reaching here resets the reference point for later moves.
                lastX = ev.getX();
                return true;
        }
    }
}
