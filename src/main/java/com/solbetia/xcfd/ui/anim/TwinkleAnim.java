package com.solbetia.xcfd.ui.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Makes a view blink by fading it out and back in, endlessly, until its animation is cleared.
 */
public class TwinkleAnim {

    public static void animStart(View view) {
        if (view == null) return;
        // Alpha never drops below 20%, so the view never vanishes. Each leg lasts 500 ms, and
        // reversing makes one full blink take one second.
        AlphaAnimation twinkle = new AlphaAnimation(1f, 0.2f);
        twinkle.setDuration(500);
        twinkle.setRepeatCount(Animation.INFINITE);
        twinkle.setRepeatMode(Animation.REVERSE);
        view.startAnimation(twinkle);
    }
}
