/*
 * Extends BorderLayout so that its colors follow the active skin. The constructor reads color
 * resource ids from the BorderLayout styleable by index and stores them. applySkin runs at the end
 * of construction and again whenever the library switches skins. It resolves each nonzero id
 * through SkinCompatResources into the inherited color fields, then invalidates so the new colors
 * are drawn.
 */
package com.solbetia.xcfd.ui.widget.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.BorderLayout;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinBorderLayout extends BorderLayout implements SkinCompatSupportable {

    /**
     * Each id stays 0 when its attribute is absent and feeds one inherited field in updateColors
     * under a different name; for example leftBorderResId feeds fillColor and topBorderResId feeds
     * borderColor.
     */
    public int leftBorderResId;
    public int topBorderResId;
    public int rightBorderResId;
    private int gradientStartResId;
    private int gradientEndResId;
    private int solidResId;// 背景颜色


    public SkinBorderLayout(Context context) {
        this(context, null);
    }

    public SkinBorderLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBorderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indices are positions in R.styleable.BorderLayout. The array is recycled before
        // applySkin, which needs only the stored ids.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderLayout);
        solidResId = a.getResourceId(2, 0);
        leftBorderResId = a.getResourceId(0, 0);
        topBorderResId = a.getResourceId(4, 0);
        rightBorderResId = a.getResourceId(7, 0);
        gradientStartResId = a.getResourceId(11, 0);
        gradientEndResId = a.getResourceId(12, 0);
        a.recycle();
        applySkin();
    }

    /**
     * An id of 0 leaves the inherited value untouched, so colors the superclass set from literal
     * attribute values survive a skin switch.
     */
    private void updateColors() {
        if (solidResId != 0) {
            disabledColor = resolveColor(solidResId);
        }
        if (leftBorderResId != 0) {
            fillColor = resolveColor(leftBorderResId);
        }
        if (topBorderResId != 0) {
            borderColor = resolveColor(topBorderResId);
        }
        if (rightBorderResId != 0) {
            pressedColor = resolveColor(rightBorderResId);
        }
        if (gradientStartResId != 0) {
            gradientStart = resolveColor(gradientStartResId);
        }
        if (gradientEndResId != 0) {
            gradientEnd = resolveColor(gradientEndResId);
        }
        // The gradient is replaced only when both ends are nonzero. A resolved fully transparent
        // color (0) counts as unset, so start 0xFF102030 with end 0 leaves shaderColors as it was.
        if (gradientStart != 0 && gradientEnd != 0) {
            shaderColors = new int[]{gradientStart, gradientEnd};
        }
    }

    @ColorInt
    protected int resolveColor(@ColorRes int colorResId) {
        if (colorResId == 0) {
            return 0;
        } else {
            return SkinCompatResources.getColor(getContext(), colorResId);
        }
    }

    @Override
    public void applySkin() {
        // Only fields change in updateColors, so invalidate is what makes the view redraw with
        // them.
        updateColors();
        invalidate();
    }
}
