/*
 * Builds a 450 ms circular reveal or hide animation centred at (x, y) on the given view and
 * returns it unstarted for the caller to start.
 */
package com.solbetia.xcfd.ui.animation;

import android.animation.Animator;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

public class RevealAnimUtils {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Animator createCircularRevealAnimator(@NonNull View view, int x, int y, boolean hide) {
        // Uses the view's diagonal, for example 500 for a 300×400 view, which reaches every corner
        // from any centre inside the view. Before layout the size is 0, so the radius is 0.
        float endRadius = (float) Math.hypot(view.getHeight(), view.getWidth());
        Animator mAnimator;
        if (hide) {
            //view不可见
            mAnimator = ViewAnimationUtils.createCircularReveal(view, x, y, endRadius, 0);
        } else {
            mAnimator = ViewAnimationUtils.createCircularReveal(view, x, y, 0, endRadius);
        }
        mAnimator.setDuration(450);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return mAnimator;
    }
}
