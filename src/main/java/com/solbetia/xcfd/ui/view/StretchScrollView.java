/*
 * A ScrollView whose single child can be pulled past the top or bottom edge by half the finger
 * distance, then animates back on release. onLayout records the child's resting position.
 * dispatchTouchEvent decides from the scroll position which pulls are allowed and moves the child
 * with layout(). The child snaps back on up, or as soon as the touch leaves the view's vertical
 * bounds.
 */
package com.solbetia.xcfd.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class StretchScrollView extends ScrollView {
    private View child;
    private float downY;
    /**
     * This is the child's resting position, refreshed on every layout; stretch offsets and the
     * reset are measured from it.
     */
    private Rect originalRect = new Rect();
    private boolean canPullDown = false;
    private boolean canPullUp = false;
    private boolean stretched = false;

    public StretchScrollView(Context context) {
        super(context);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.getChildCount() > 0) {
            // Only the first child is tracked; with no children, touches pass through unchanged.
            child = this.getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (child == null) return;

        originalRect.set(child.getLeft(),
                child.getTop(),
                child.getRight(),
                child.getBottom());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (child == null) {
            return super.dispatchTouchEvent(ev);
        }

        // A touch outside the view's height ends any stretch and is consumed without reaching the
        // ScrollView.
        if (ev.getY() >= this.getHeight() || ev.getY() <= 0) {
            if (stretched) {
                resetPosition();
            }
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canPullDown = isAtTop();
                canPullUp = isAtBottom();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPullDown || canPullUp) {
                    int moveY = (int) (ev.getY() - downY);
                    // When both flags are true, as with content shorter than the view, a drag in
                    // either direction moves the child.
                    if ((canPullDown && moveY > 0) || (canPullUp && moveY < 0) || (canPullUp && canPullDown)) {
                        // The pull is damped to half the drag, e.g. a 120px drag moves the child
                        // 60px.
                        int offset = (int) (moveY * 0.5f);
                        child.layout(originalRect.left,
                                originalRect.top + offset,
                                originalRect.right,
                                originalRect.bottom + offset);
                        stretched = true;
                    }
                } else {
                    // Until an edge is reached, the start point follows the finger, so a stretch
                    // begins from zero instead of jumping by the distance already scrolled.
                    downY = ev.getY();
                    canPullDown = isAtTop();
                    canPullUp = isAtBottom();
                }
                break;
            case MotionEvent.ACTION_UP:
                resetPosition();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void resetPosition() {
        if (!stretched) return;
        // The start value is read before the child is moved back. The child returns to rest at
        // once, and only its drawing glides over 300 ms.
        TranslateAnimation ta = new TranslateAnimation(0, 0, child.getTop(), originalRect.top);
        ta.setDuration(300);
        child.startAnimation(ta);
        child.layout(originalRect.left,
                originalRect.top,
                originalRect.right,
                originalRect.bottom);
        canPullDown = false;
        canPullUp = false;
        stretched = false;
    }

    private boolean isAtTop() {
        // True at scroll 0, or when the content ends above the viewport's bottom, e.g. an 800px
        // child in a 1000px view.
        return getScrollY() == 0 || child.getHeight() < getHeight() + getScrollY();
    }


    private boolean isAtBottom() {
        return child.getHeight() <= getHeight() + getScrollY();
    }


}
