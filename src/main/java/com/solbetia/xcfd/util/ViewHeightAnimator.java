/*
 * Animates a view's height to a target value through a ViewAnimWrapper, using a lazily created
 * shared instance.
 */
package com.solbetia.xcfd.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.solbetia.xcfd.ui.widget.ViewAnimWrapper;

public class ViewHeightAnimator {

    private static ViewHeightAnimator instance;
    private boolean animating = false;

    public static ViewHeightAnimator getInstance() {
        if (instance == null) {
            synchronized (ViewHeightAnimator.class) {
                if (instance == null)
                    instance = new ViewHeightAnimator();
            }
        }
        return instance;
    }

    public ObjectAnimator animateHeight(View v, final int height, long duration) {
        if (v == null)
            return null;
        final ViewAnimWrapper wrapper = new ViewAnimWrapper(v);
        // With a single value, ObjectAnimator starts from the wrapper's current "height" and ends
        // at the target, reading and writing it through the wrapper's getter and setter by
        // reflection.
        ObjectAnimator anim = ObjectAnimator.ofInt(wrapper, "height", height).setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Writes the target once more at the end so the view finishes at exactly the
                // requested height.
                wrapper.setHeight(height);
            }
        });
        anim.start();
        return anim;
    }

    public ObjectAnimator animateHeightDefault(View v, final int height) {
        // Uses a fixed 500 ms duration; like animateHeight, it returns null for a null view.
        return animateHeight(v, height, 500);
    }

}
