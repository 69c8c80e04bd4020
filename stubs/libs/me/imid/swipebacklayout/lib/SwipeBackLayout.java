/* Stand-in for SwipeBackLayout's SwipeBackLayout (not served by any registry): dragging the content from the left edge past a third of the width finishes the activity. */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws no edge shadow or dimming scrim, unlike the library's layout, which paints both behind the
 * dragged content.
 */
public class SwipeBackLayout extends FrameLayout {
    private final ViewDragHelper drag;
    private Activity activity;
    private View content;

    public SwipeBackLayout(Activity a) {
        super(a);
        drag = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                if (content != null) drag.captureChildView(content, pointerId);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Ignores the fling velocity xvel; the library also finishes after a rightward
                // fling that ends below its distance threshold.
                drag.settleCapturedViewAt(child.getLeft() > getWidth() / 3 ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                if (left >= getWidth() && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        drag.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** Moves the activity's content view into this layout, which takes its place in the decor. */
    public void attachToActivity(Activity a) {
        activity = a;
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (drag.continueSettling(true)) postInvalidateOnAnimation();
    }
}
