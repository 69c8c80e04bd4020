/*
 * Wraps a GestureController around this view and relays the scroll and tap events it reports to
 * one externally set GestureCallback. Each relay method in the inner callback except onTouchUp
 * returns early while the screen is locked, and any event is dropped when no listener is set. The
 * lock flag and listener are read on each event, so both can be changed at any time after
 * construction.
 */
package com.solbetia.xcfd.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view that forwards the gestures recognised by its {@link GestureController}
 * to a {@link GestureCallback}, unless the screen is locked.
 */
public class GestureView extends View {

    private static final String TAG = "GestureView";

    /**
     * Created by each constructor through initGestureDetector; protected so subclasses can use the
     * same controller.
     */
    protected GestureController gestureDetector;
    /**
     * Null until setOnGestureListener is called; setting null again silences all events.
     */
    private GestureCallback listener = null;

    /**
     * Checked before the listener by every relay method but onTouchUp, so a locked gesture is
     * discarded, not queued.
     */
    private boolean screenLocked = false;

    public GestureView(Context context) {
        super(context);
        initGestureDetector();
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }

    /**
     * Passes this view to the controller and installs the relay callback; because all three
     * constructors call it, the controller exists as soon as the view does.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureController(getContext(), this);
        gestureDetector.setCallback(new GestureCallback() {
            @Override
            public void onSeekScroll(float scrollX, float totalX) {
                if (screenLocked)
                    return;
                if (listener != null) {
                    listener.onSeekScroll(scrollX, totalX);
                }
            }

            @Override
            public void onVolumeScroll(float start, float percent) {
                if (screenLocked)
                    return;
                if (listener != null) {
                    listener.onVolumeScroll(start, percent);
                }
            }

            @Override
            public void onBrightnessScroll(float start, float percent) {
                if (screenLocked)
                    return;
                if (listener != null) {
                    listener.onBrightnessScroll(start, percent);
                }
            }

            @Override
            public void onSingleTap() {
                if (screenLocked)
                    return;
                if (listener != null) {
                    listener.onSingleTap();
                }
            }

            // Forwarded even while the screen is locked
            @Override
            public void onTouchUp() {
                if (listener != null) {
                    listener.onTouchUp();
                }
            }

            @Override
            public void onDoubleTap() {
                if (screenLocked)
                    return;
                if (listener != null) {
                    listener.onDoubleTap();
                }
            }
        });
    }

    public void setScreenLockStatus(boolean locked) {
        screenLocked = locked;
    }

    public void setOnGestureListener(GestureCallback listener) {
        this.listener = listener;
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the view also gives up its layout space.
     */
    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Empty implementations of every callback method, so a caller can extend this and override
     * only the events it needs.
     */
    public static class GestureTapListener implements GestureCallback {

        @Override
        public void onSeekScroll(float scrollX, float totalX) {
        }

        @Override
        public void onVolumeScroll(float start, float percent) {

        }

        @Override
        public void onBrightnessScroll(float start, float percent) {

        }

        @Override
        public void onSingleTap() {

        }

        @Override
        public void onTouchUp() {

        }

        @Override
        public void onDoubleTap() {

        }
    }

    /**
     * Arguments reach the listener exactly as the controller reports them.
     */
    public interface GestureCallback {
        void onSeekScroll(float scrollX, float totalX);

        void onVolumeScroll(float start, float percent);

        void onBrightnessScroll(float start, float percent);

        void onSingleTap();

        void onTouchUp();

        void onDoubleTap();
    }
}
