/* Stand-in for MPAndroidChart's ChartAnimator (not served by any registry). */
package com.github.mikephil.charting.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/** Animates the drawing phases from 0 to 1; the chart redraws on each update. */
public class ChartAnimator {
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;
    private final ValueAnimator.AnimatorUpdateListener mListener;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public void animateX(int durationMillis) {
        animate("phaseX", durationMillis);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        // In this stub both animators call the listener. MPAndroidChart attaches it only to the
        // longer-running one, so that each frame is invalidated once.
        animate("phaseX", durationMillisX);
        animate("phaseY", durationMillisY);
    }

    private void animate(String phase, int durationMillis) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, phase, 0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(mListener);
        animator.start();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = phase;
    }
}
