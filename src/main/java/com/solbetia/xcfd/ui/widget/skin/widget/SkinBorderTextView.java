/*
 * Extends BorderTextView so that its fill, border, pressed, disabled and gradient colors follow
 * the active skin. The constructor keeps the color resource ids read from the BorderTextView
 * styleable. applySkin, at construction and on each skin switch, resolves the nonzero ids into the
 * inherited color fields and invalidates.
 */
package com.solbetia.xcfd.ui.widget.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.BorderTextView;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinBorderTextView extends BorderTextView implements SkinCompatSupportable {
    /**
     * Each id is 0 when its attribute is absent. Each feeds an inherited field with a different
     * name: left goes to fillColor, top to borderColor, right to pressedColor, and solid to
     * disabledColor.
     */
    public int leftBorderResId;
    public int topBorderResId;
    public int rightBorderResId;
    int gradientStartResId;
    int gradientEndResId;
    /**
     * Resolved gradient ends are kept here and start at 0, so no gradient is built until both ids
     * are set and resolve to nonzero colors.
     */
    int gradientStartColor;
    int gradientEndColor;
    private int solidResId;// 背景颜色


    public SkinBorderTextView(Context context) {
        this(context, null);
    }

    public SkinBorderTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBorderTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indices are positions in R.styleable.BorderTextView and differ from BorderLayout's,
        // so they cannot be copied between the two classes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderTextView);
        solidResId = a.getResourceId(3, 0);
        leftBorderResId = a.getResourceId(0, 0);
        topBorderResId = a.getResourceId(5, 0);
        rightBorderResId = a.getResourceId(8, 0);
        gradientStartResId = a.getResourceId(11, 0);
        gradientEndResId = a.getResourceId(12, 0);
        a.recycle();
        applySkin();
    }

    /**
     * Runs on every skin switch. An id of 0 skips its field, so a color from a literal attribute
     * value stays fixed.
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
            gradientStartColor = resolveColor(gradientStartResId);
        }
        if (gradientEndResId != 0) {
            gradientEndColor = resolveColor(gradientEndResId);
        }
        // Both ends must be nonzero. If the end id is absent, gradientEndColor stays 0 and
        // shaderColors keeps the superclass's value.
        if (gradientStartColor != 0 && gradientEndColor != 0) {
            shaderColors = new int[]{gradientStartColor, gradientEndColor};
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
        // invalidate is needed because updateColors only writes fields.
        updateColors();
        invalidate();
    }
}
