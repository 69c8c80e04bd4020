package com.solbetia.xcfd.ui.animation;

import android.animation.ValueAnimator;
import android.view.View;

public class AlphaPulseAnimator {

    public static void startAlphaPulse(final View view) {
        // Alpha goes 0.8 down to 0.2 and back to 0.8 within 1500 ms, so each repeat begins where
        // the last one ended without a jump.
        final ValueAnimator animator = ValueAnimator
                .ofFloat(0.8f, 0.2f, 0.8f)
                .setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                view.setAlpha(val);
            }
        });
        // Repeats forever and the animator is never returned; it is cancelled when the view is
        // detached from its window and started again when the view is attached again.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!animator.isStarted()) {
                    animator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        animator.start();
    }
}
