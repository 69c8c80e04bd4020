/*
 * Provides a RecyclerView divider whose line and gap colors come from the active skin. The
 * constructors set which dividers are drawn and optional side insets, then call applySkinColors.
 * That call resolves R.color.item_division_skin for the line and R.color.item_skin for the gap.
 * The decoration does not implement the library's skin callback, so applySkinColors must be called
 * again after a skin switch.
 */
package com.solbetia.xcfd.ui.widget.skin.widget;

import android.content.Context;
import android.support.annotation.ColorInt;

import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;

/**
 * RecycleView分割线
 */

public class SkinDividerDecoration extends DividerDecoration {

    public SkinDividerDecoration(Context content) {
        // Defaults: draw before the first item, not after the last, and inset both sides.
        this(content, true, false, true, true);

    }

    /**
     * Both insets use AppConfig.cornerRadiusPx, so a skipped side gets no inset from this
     * constructor.
     */
    public SkinDividerDecoration(Context content, boolean isDrawFirst, boolean isDrawLast, boolean applyLeftInset, boolean applyRightInset) {
        setDrawFirst(isDrawFirst);
        setDrawLast(isDrawLast);
        if (applyLeftInset) {
            setLeftInset(AppConfig.cornerRadiusPx);
        }
        if (applyRightInset) {
            setRightInset(AppConfig.cornerRadiusPx);
        }
        applySkinColors(content);
    }

    public void applySkinColors(Context context) {
        // The gap color comes from item_skin; applyGapColor adds the divider line color.
        applyGapColor(context, SkinManager.getSkinColor(context, R.color.item_skin));
    }

    public void applyGapColor(Context context, @ColorInt int gapColor) {
        applyColors(context, SkinManager.getSkinColor(context, R.color.item_division_skin), gapColor);
    }

    public void applyColors(Context context, @ColorInt int color, @ColorInt int gapColor) {
        // A null context is rejected with IllegalArgumentException before either color is set.
        if (context == null) {
            throw new IllegalArgumentException("上下文为空");
        }
        this.setColor(color);
        this.setGapColor(gapColor);
    }
}
