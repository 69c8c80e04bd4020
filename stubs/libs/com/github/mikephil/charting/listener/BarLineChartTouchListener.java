/* Stand-in for MPAndroidChart's BarLineChartTouchListener (not served by any registry). */
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Drag (with deceleration), pinch zoom, highlight on tap or on drag when there is nothing to pan,
 * and the gesture listener's calls. Works on the chart's touch matrix.
 */
public class BarLineChartTouchListener extends ChartTouchListener<BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>> {
    private Matrix mMatrix;
    private final Matrix mSavedMatrix = new Matrix();
    private final MPPointF mTouchStartPoint = new MPPointF();
    private final MPPointF mTouchPointCenter = new MPPointF();
    private float mSavedDist = 1f;
    private final float mDragTriggerDist;
    private final float mMinScalePointerDistance;
    private VelocityTracker mVelocityTracker;
    private long mDecelerationLastTime;
    private final MPPointF mDecelerationCurrentPoint = new MPPointF();
    private final MPPointF mDecelerationVelocity = new MPPointF();

    public BarLineChartTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart,
                                     Matrix touchMatrix, float dragTriggerDistance) {
        super(chart);
        mMatrix = touchMatrix;
        mDragTriggerDist = Utils.convertDpToPixel(dragTriggerDistance);
        mMinScalePointerDistance = Utils.convertDpToPixel(3.5f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        if (mTouchMode == NONE) {
            mGestureDetector.onTouchEvent(event);
        }
        if (!mChart.isDragEnabled() && !mChart.isScaleXEnabled() && !mChart.isScaleYEnabled()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                stopDeceleration();
                saveTouchStart(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2 && (mChart.isScaleXEnabled() || mChart.isScaleYEnabled())) {
                    setParentScroll(false);
                    saveTouchStart(event);
                    mSavedDist = spacing(event);
                    if (mSavedDist > 10f) {
                        // MPAndroidChart enters pinch mode only when pinch zoom is enabled, and
                        // otherwise zooms just along the axis with the wider finger spread; this
                        // stub always enters pinch mode and scales both enabled axes by the same
                        // ratio.
                        mTouchMode = PINCH_ZOOM;
                    }
                    mTouchPointCenter.x = (event.getX(0) + event.getX(1)) / 2f;
                    mTouchPointCenter.y = (event.getY(0) + event.getY(1)) / 2f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == DRAG) {
                    setParentScroll(false);
                    performDrag(event);
                } else if (mTouchMode == PINCH_ZOOM) {
                    setParentScroll(false);
                    performZoom(event);
                } else if (mTouchMode == NONE && mChart.isDragEnabled() && Math.hypot(event.getX() - mTouchStartPoint.x,
                        event.getY() - mTouchStartPoint.y) > mDragTriggerDist) {
                    mLastGesture = ChartGesture.DRAG;
                    if (!mChart.isFullyZoomedOut() || !mChart.hasNoDragOffset()) {
                        mTouchMode = DRAG;
                    } else if (mChart.isHighlightPerDragEnabled()) {
                        Highlight h = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
                        if (h != null && !h.equalTo(mLastHighlighted)) {
                            mChart.highlightValue(h, true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Unlike MPAndroidChart, this stub sets no maximum fling velocity, so the computed
                // speed is not capped.
                mVelocityTracker.computeCurrentVelocity(1000);
                float minFling = ViewConfiguration.get(mChart.getContext()).getScaledMinimumFlingVelocity();
                if (mTouchMode == DRAG && mChart.isDragDecelerationEnabled()
                        && (Math.abs(mVelocityTracker.getXVelocity()) > minFling || Math.abs(mVelocityTracker.getYVelocity()) > minFling)) {
                    mDecelerationLastTime = AnimationUtils.currentAnimationTimeMillis();
                    mDecelerationCurrentPoint.x = event.getX();
                    mDecelerationCurrentPoint.y = event.getY();
                    mDecelerationVelocity.x = mVelocityTracker.getXVelocity();
                    mDecelerationVelocity.y = mVelocityTracker.getYVelocity();
                    mChart.postInvalidateOnAnimation();
                }
                if (mTouchMode == PINCH_ZOOM) {
                    mChart.calculateOffsets();
                    mChart.postInvalidate();
                }
                mTouchMode = NONE;
                setParentScroll(true);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                endAction(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // MPAndroidChart also removes the lifted pointer from the velocity tracker here;
                // this stub only changes the mode.
                mTouchMode = POST_ZOOM;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = NONE;
                endAction(event);
                break;
        }
        mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, true);
        return true;
    }

    private void setParentScroll(boolean allowed) {
        ViewParent parent = mChart.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!allowed);
        }
    }

    private void saveTouchStart(MotionEvent event) {
        mSavedMatrix.set(mMatrix);
        mTouchStartPoint.x = event.getX();
        mTouchStartPoint.y = event.getY();
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void performDrag(MotionEvent event) {
        mLastGesture = ChartGesture.DRAG;
        // Unlike MPAndroidChart, this stub neither flips the drag on an inverted axis nor zeroes
        // the movement along an axis whose drag is disabled.
        float dX = event.getX() - mTouchStartPoint.x;
        float dY = event.getY() - mTouchStartPoint.y;
        mMatrix.set(mSavedMatrix);
        mMatrix.postTranslate(dX, dY);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartTranslate(event, dX, dY);
        }
    }

    private void performZoom(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float dist = spacing(event);
        if (dist <= mMinScalePointerDistance) {
            return;
        }
        mLastGesture = ChartGesture.PINCH_ZOOM;
        float scale = dist / mSavedDist;
        float scaleX = mChart.isScaleXEnabled() ? scale : 1f;
        float scaleY = mChart.isScaleYEnabled() ? scale : 1f;
        ViewPortHandler h = mChart.getViewPortHandler();
        // MPAndroidChart first checks that the viewport can still zoom in or out along each axis
        // and scales only then; this stub scales without that check.
        mMatrix.set(mSavedMatrix);
        // The touch matrix works in content coordinates: from the content's left and bottom edges.
        mMatrix.postScale(scaleX, scaleY, mTouchPointCenter.x - h.contentLeft(), mTouchPointCenter.y - h.contentBottom());
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartScale(event, scaleX, scaleY);
        }
    }

    public void stopDeceleration() {
        mDecelerationVelocity.x = 0f;
        mDecelerationVelocity.y = 0f;
    }

    /** One step of the drag's deceleration; the chart calls this while it redraws. */
    public void computeScroll() {
        if (mDecelerationVelocity.x == 0f && mDecelerationVelocity.y == 0f) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        float coef = mChart.getDragDecelerationFrictionCoef();
        mDecelerationVelocity.x *= coef;
        mDecelerationVelocity.y *= coef;
        float timeInterval = (now - mDecelerationLastTime) / 1000f;
        mSavedMatrix.set(mMatrix);
        mTouchStartPoint.x = mDecelerationCurrentPoint.x;
        mTouchStartPoint.y = mDecelerationCurrentPoint.y;
        mDecelerationCurrentPoint.x += mDecelerationVelocity.x * timeInterval;
        mDecelerationCurrentPoint.y += mDecelerationVelocity.y * timeInterval;
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, mDecelerationCurrentPoint.x, mDecelerationCurrentPoint.y, 0);
        performDrag(event);
        event.recycle();
        mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, false);
        mDecelerationLastTime = now;
        if (Math.abs(mDecelerationVelocity.x) >= 0.01 || Math.abs(mDecelerationVelocity.y) >= 0.01) {
            mChart.postInvalidateOnAnimation();
        } else {
            mChart.calculateOffsets();
            mChart.postInvalidate();
            stopDeceleration();
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartDoubleTapped(e);
        }
        if (mChart.isDoubleTapToZoomEnabled() && mChart.getData() != null && mChart.getData().getEntryCount() > 0) {
            ViewPortHandler h = mChart.getViewPortHandler();
            Matrix zoomed = new Matrix(h.getMatrixTouch());
            zoomed.postScale(mChart.isScaleXEnabled() ? 1.4f : 1f, mChart.isScaleYEnabled() ? 1.4f : 1f,
                    e.getX() - h.contentLeft(), e.getY() - h.contentBottom());
            h.refresh(zoomed, mChart, true);
        }
        return super.onDoubleTap(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        if (!mChart.isHighlightPerTapEnabled()) {
            return false;
        }
        performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY()));
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartFling(e1, e2, velocityX, velocityY);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
