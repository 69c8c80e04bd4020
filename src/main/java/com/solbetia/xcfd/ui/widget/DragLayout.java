/*
 * Side drawer layout: the first child is a menu behind, the second a main panel that the user
 * drags right by up to range pixels to reveal it. A ViewDragHelper receives touches, clamps the
 * panel's left edge to 0..range and settles it after release. Each position change runs
 * dispatchDragState, which turns the offset into a 0..1 fraction that scales, fades and slides the
 * menu, tilts and shrinks the panel, darkens the background and notifies a DragListener. Sizes
 * from onSizeChanged must exist before layout or dragging use range.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solbetia.xcfd.Constants;

/**
 * Describe: 实现侧边拖拽视图
 */

public class DragLayout extends FrameLayout {

    private ViewGroup leftView;
    private ViewGroup mainView;
    /**
     * Open offset of the main panel in pixels, set in onSizeChanged; the panel's left edge is kept
     * within 0..range.
     */
    private int range;
    private int width;
    private int height;
    private ViewDragHelper dragHelper;
    /**
     * Last status seen by dispatchDragState, compared with the new one so onOpen or onClose fire
     * only on a change; onLayout also reads it to keep an open drawer open.
     */
    private Status status = Status.CLOSE;
    DragListener dragListener;

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface DragListener{
        void onOpen();
        void onClose();
        void onDraging(float percent);
    }

    public enum Status{
         OPEN,CLOSE,DRAGING
    }
    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A sensitivity of 0.5 doubles the touch slop the helper needs before it starts a drag.
        dragHelper = ViewDragHelper.create(this, 0.5f, callBack);
    }

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void dispatchDragState() {
        // Fraction of the way open: with range 810, a left edge of 405 gives 0.5, which below
        // scales the menu to 0.9, sets alpha 0.6 and translationX -405, and tilts the panel -2.5
        // degrees at scale 0.975.
        float percent = mainView.getLeft() * 1.0f / range;

        Status preStatus = status;
        // Status is refreshed even with no listener, so a later transition is measured from the
        // true last state.
        status = getStatus();
        if (dragListener != null) {
            // onDraging fires on every position change, including the fully open and fully closed
            // ends.
            dragListener.onDraging(percent);
            if (preStatus!=status){
                if (status == Status.CLOSE) {
                    dragListener.onClose();
                } else if (status == Status.OPEN) {
                    dragListener.onOpen();
                }
            }
        }
        // modify left view
        leftView.setScaleX(evaluate(percent, 0.8f, 1f));
        leftView.setScaleY(evaluate(percent, 0.8f, 1f));
        leftView.setAlpha(evaluate(percent, 0.2f, 1f));
        leftView.setTranslationX(evaluate(percent, -range, 0));

        // composited motion
        mainView.setRotationY(evaluate(percent, 0, -5));
        mainView.setScaleX(evaluate(percent, 1f, 0.95f));
        mainView.setScaleY(evaluate(percent, 1f, 0.95f));

        // modify background color
        getBackground().setColorFilter((Integer) evaluateColor(percent, Color.BLACK, Color.TRANSPARENT), PorterDuff.Mode.SRC_OVER);
    }

    /**
     * Linear interpolation: fraction 0 returns startValue, 1 returns endValue, and values outside
     * 0..1 extrapolate.
     */
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }

    /**
     * Interpolates each ARGB channel separately, truncating toward zero; from Color.BLACK to
     * Color.TRANSPARENT at 0.5 the alpha becomes 255 + (int)(-127.5) = 128 with colour channels 0,
     * so the background filter is black when closed and fades to clear as the drawer opens.
     */
    public Object evaluateColor(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        return (int) (startA + (int) (fraction * (endA - startA))) << 24 |
                (int) (startR + (int) (fraction * (endR - startR))) << 16 |
                (int) (startG + (int) (fraction * (endG - startG))) << 8 |
                (int) (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * Exact comparisons: only a left edge of exactly 0 or exactly range counts as closed or open;
     * any other offset is DRAGING.
     */
    public Status getStatus() {
        int left = mainView.getLeft();
        if (left == 0) {
          return Status.CLOSE;
        } else if (left == range) {
          return Status.OPEN;
        }
      return Status.DRAGING;
    }

    public void open(boolean isSmooth) {
        if (isSmooth) {
            // smoothSlideViewTo returns true while movement is still needed; posting an animation
            // frame then drives computeScroll, which keeps settling frame by frame, and each step
            // reaches onViewPositionChanged.
            if (dragHelper.smoothSlideViewTo(mainView, range, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Without smoothing the main view is placed directly, and the drag state is dispatched.
            leftView.layout(0, 0, width, height);
            mainView.layout(range, 0, width + range, height);
            dispatchDragState();
        }
    }

    public void open() {
        open(true);
    }

    public void close() {
        close(true);
    }

    public void close(boolean isSmooth) {
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(mainView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Unlike open(false), the menu is not laid out again; dispatchDragState with a zero
            // offset returns it to scale 0.8, alpha 0.2 and translation -range.
            mainView.layout(0, 0, width, height);
            dispatchDragState();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires this child order: index 0 is the menu and index 1 the main panel, both
        // ViewGroups; the panel must also be a MyRelativeLayout or the cast throws
        // ClassCastException.
        leftView = (ViewGroup) getChildAt(0);
        mainView = (ViewGroup) getChildAt(1);
       ((MyRelativeLayout) mainView).setDragLayout(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // get width and height after layout complete
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // get distance
        if (leftView.getMeasuredWidth() == width){
            // When the menu is as wide as the layout, the panel opens three quarters of the width,
            // so 1080 px gives range 810; otherwise range equals the menu's measured width.
            range = (int) (width * 0.75f);
        }else{
            range = leftView.getMeasuredWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The left view starts off screen to the left, one range wide, and a layout pass keeps
        // an open drawer open and otherwise resets both children to the closed position.
        if (status == Status.OPEN) {
            open(false);
            return;
        }
        leftView.layout(-range, 0, 0, height);
        mainView.layout(0, 0, width, height);
        // Clears scale, alpha and rotation left by a previous drag.
        viewRest();
    }

    private void viewRest() {
        leftView.setScaleY(1);
        leftView.setScaleX(1);
        leftView.setAlpha(1);
        mainView.setScaleY(1);
        mainView.setScaleX(1);
        mainView.setAlpha(1);
        mainView.setRotationY(0);
    }

    @Override
    public void computeScroll() {
        // Runs during each draw; while the settle started by open or close is still moving,
        // another frame is requested until it stops.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the global ViewPager flag is set, the layout never intercepts and leaves the
        // gesture to its children; otherwise the helper decides whether a drag has begun.
        if (Constants.isViewPagerTouch) {
            return false;
        } else {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture so the helper sees the
        // move and up events.
        return true;
    }

    ViewDragHelper.Callback callBack = new ViewDragHelper.Callback() {
        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper capture a drag even when it starts on a clickable
            // child.
            return range;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either child, with any pointer, may be captured.
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == mainView) {
                if (left < 0) {
                    left = 0;
                }
                if (left > range) {
                    left = range;
                }
            } else if (child == leftView) {
                // The menu may move left of its origin but never right of it.
                if (left > 0) {
                    left = 0;
                }
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == leftView) {
                // When the menu itself is dragged, its movement dx is applied to the main panel
                // instead, clamped to 0..range.
                left = mainView.getLeft() + dx;
                left = fixLeft(left);
                mainView.layout(left, 0, left + width, height);
            }
            // The menu is pinned back to the layout origin after every move; its on-screen
            // position comes only from the translationX set in dispatchDragState.
            leftView.layout(0, 0, width, height);
            dispatchDragState();
            invalidate();
        }

        private int fixLeft(int left) {
            if (left < 0) {
                left = 0;
            }
            if (left > range) {
                left = range;
            }
            return left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A rightward fling opens and a leftward one closes regardless of position; with zero
            // velocity the panel opens only past half the range, so with range 810 a left edge of
            // 500 opens while 405 closes.
            if (xvel > 0) {
                open();
            } else if (xvel < 0) {
                close();
            } else {
                // check current position
                if (mainView.getLeft() > (range / 2)) {
                    open();
                } else {
                    close();
                }
            }
        }
    };
}
