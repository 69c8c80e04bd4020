/*
 * Adapter with empty animation start and repeat handlers, so subclasses implement only
 * onAnimationEnd.
 */
package com.solbetia.xcfd.callback;

import android.view.animation.Animation;

public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
