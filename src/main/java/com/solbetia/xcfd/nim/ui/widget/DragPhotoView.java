/*
 * Custom image view that passes every touch to a ScaleGestureDetector first. While more than one
 * pointer is down or the view is zoomed, the event is consumed and the drag logic skipped.
 * Otherwise a downward move past the touch slop starts a drag that moves and shrinks the view, and
 * release chooses between the exit callback and an animated return. Events the drag does not
 * consume go to the ImageView's own handling, which keeps clicks and long presses working.
 */
package com.solbetia.xcfd.nim.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Full-screen photo that can be pinched to zoom (scale, 1 to 3) and, at scale 1, dragged: a drag
 * down shrinks it with the finger, and letting go past a sixth of its height calls the exit
 * listener, otherwise it springs back. Taps and long presses work as on any view.
 */
public class DragPhotoView extends AppCompatImageView {
    /**
     * Shared by the pinch and drag code: any value other than exactly 1 disables dragging.
     */
    public float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    private OnExitListener exitListener;

    public DragPhotoView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running scale by the gesture's factor and clamps the result, so
                // pinching out by 1.5 from 2.5 gives 3, and pinching in never goes below 1.
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setOnExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // A drag's shrink writes scaleX and scaleY but not scale, so scale stays 1 during a drag
        // and the drag keeps receiving events.
        if (event.getPointerCount() > 1 || scale != 1f) {
            // When a second finger lands, the base handler gets a copy turned into ACTION_CANCEL,
            // which ends any pending click or long press; the copy is recycled afterwards.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        // Adding the translation turns the view-relative touch point into one fixed to the parent,
        // so dx and dy measure finger travel since ACTION_DOWN even after the view has moved.
        float dx = event.getX() + getTranslationX() - downX;
        float dy = event.getY() + getTranslationY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only on a move that goes downward past the slop and is more
                // vertical than horizontal; cancelLongPress stops a long press from firing
                // mid-drag.
                if (!dragging && dy > touchSlop && dy > Math.abs(dx)) {
                    dragging = true;
                    cancelLongPress();
                }
                if (dragging) {
                    // Size falls linearly with downward travel and stops at half: dy of a quarter
                    // of the height gives 0.75, half the height or more gives 0.5, and upward
                    // travel keeps 1.
                    float shrink = 1 - Math.min(Math.max(dy, 0) / getHeight(), 0.5f);
                    setTranslationX(dx);
                    setTranslationY(dy);
                    setScaleX(shrink);
                    setScaleY(shrink);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Exit needs dy beyond a sixth of the height, e.g. over 200 px on a view 1200
                    // px tall; with no listener set, the view always springs back.
                    if (dy > getHeight() / 6f && exitListener != null) {
                        exitListener.onExit(this, getTranslationX(), getTranslationY(), getWidth(), getHeight());
                    } else {
                        animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(200).start();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnExitListener {
        void onExit(DragPhotoView view, float translateX, float translateY, float width, float height);
    }
}
