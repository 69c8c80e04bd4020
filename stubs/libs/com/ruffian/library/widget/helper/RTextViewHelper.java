/* Stand-in for RWidgetHelper's RTextViewHelper (not served by any registry): state colours, corners, ripple and shadow of an RTextView. */
package com.ruffian.library.widget.helper;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.TextView;

public class RTextViewHelper {
    private static final int[][] STATES = {{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}};
    private final TextView view;
    private float corner;
    private Integer bgNormal, bgPressed, bgUnable, textNormal, textPressed, textUnable;
    private boolean ripple;
    private int rippleColor, shadowColor, shadowRadius, shadowDy;

    public RTextViewHelper(TextView view) {
        this.view = view;
    }

    public void setCornerRadius(float radius) {
        corner = radius;
        updateBackground();
    }

    public void setBackgroundColorNormal(int color) {
        bgNormal = color;
        updateBackground();
    }

    public void setBackgroundColorPressed(int color) {
        bgPressed = color;
        updateBackground();
    }

    public void setBackgroundColorUnable(int color) {
        bgUnable = color;
        updateBackground();
    }

    public void setUseRipple(boolean useRipple) {
        ripple = useRipple;
        updateBackground();
    }

    public void setRippleColor(int color) {
        rippleColor = color;
        updateBackground();
    }

    public void setTextColorNormal(int color) {
        textNormal = color;
        updateText();
    }

    public void setTextColorPressed(int color) {
        textPressed = color;
        updateText();
    }

    public void setTextColorUnable(int color) {
        textUnable = color;
        updateText();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        updateShadow();
    }

    public void setShadowRadius(int radius) {
        shadowRadius = radius;
        updateShadow();
    }

    public void setShadowDy(int dy) {
        // This stub stores the offset but draws nothing with it, while the library shifts the
        // shadow down by it.
        shadowDy = dy;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    private static int or(Integer v, Integer normal) {
        return v != null ? v : normal;
    }

    private GradientDrawable shape(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(corner);
        return d;
    }

    /** Nothing is drawn until a background colour is set, so a layout's own background stays. */
    private void updateBackground() {
        if (bgNormal == null) return;
        StateListDrawable s = new StateListDrawable();
        s.addState(STATES[0], shape(or(bgUnable, bgNormal)));
        s.addState(STATES[1], shape(or(bgPressed, bgNormal)));
        s.addState(STATES[2], shape(bgNormal));
        Drawable bg = ripple ? new RippleDrawable(ColorStateList.valueOf(rippleColor), s, null) : s;
        view.setBackground(bg);
    }

    private void updateText() {
        if (textNormal == null) return;
        view.setTextColor(new ColorStateList(STATES, new int[]{or(textUnable, textNormal), or(textPressed, textNormal), textNormal}));
    }

    /** The shadow is the view's elevation shadow, cast by the rounded background's outline. */
    private void updateShadow() {
        view.setElevation(shadowRadius);
        if (Build.VERSION.SDK_INT >= 28) {
            view.setOutlineAmbientShadowColor(shadowColor);
            view.setOutlineSpotShadowColor(shadowColor);
        }
    }
}
