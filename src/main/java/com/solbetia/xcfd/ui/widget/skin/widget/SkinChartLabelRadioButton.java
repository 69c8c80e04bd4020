/*
 * Extends ChartLabelRadioButton so that its indicator color, background and text attributes follow
 * the active skin. The indicator color id is read from the widget's own styleable. The background
 * and text attributes are tracked by the library's SkinCompatBackgroundHelper and
 * SkinCompatTextHelper. The setter overrides report resource ids to those helpers, so that
 * applySkin can reload the same resources from the new skin.
 */
package com.solbetia.xcfd.ui.widget.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.ChartLabelRadioButton;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.SkinCompatTextHelper;

public class SkinChartLabelRadioButton extends ChartLabelRadioButton implements SkinCompatSupportable {
    /**
     * Helpers stay null until the constructor body assigns them, which is why every use checks for
     * null.
     */
    private SkinCompatBackgroundHelper backgroundHelper;
    private SkinCompatTextHelper textHelper;

    /**
     * The id is 0 when the attribute is absent, and applyTextColor then keeps the superclass's
     * indicatorColor.
     */
    private int textColorResId;

    public SkinChartLabelRadioButton(Context context) {
        this(context, null);
    }

    public SkinChartLabelRadioButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinChartLabelRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not passed to the superclass; it reaches only the two helpers below.
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChartLabelRadioButton);
        textColorResId = a.getResourceId(1, 0);
        a.recycle();

        // The helpers are created after super returns. Setter overrides called from the superclass
        // constructor therefore see null fields, which the null checks skip.
        backgroundHelper = new SkinCompatBackgroundHelper(this);
        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);

        textHelper = SkinCompatTextHelper.create(this);
        textHelper.loadFromAttributes(attrs, defStyleAttr);
        applySkin();
    }

    private void applyTextColor() {
        // The text color id resolves into indicatorColor; id 0 leaves it unchanged.
        if (textColorResId != 0) {
            indicatorColor = resolveColor(textColorResId);
        }
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        // The superclass applies the background first, then the helper records the id so that a
        // skin switch can reload it.
        super.setBackgroundResource(resid);
        if (backgroundHelper != null) {
            backgroundHelper.onSetBackgroundResource(resid);
        }
    }

    @Override
    public void setTextAppearance(int resId) {
        // Routes through the two-argument form so the text helper is notified exactly once.
        setTextAppearance(getContext(), resId);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (textHelper != null) {
            textHelper.onSetTextAppearance(context, resId);
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(@DrawableRes int start, @DrawableRes int top,
                                                                @DrawableRes int end, @DrawableRes int bottom) {
        // The same pattern applies to both compound-drawable setters: apply, then let the text
        // helper remember the ids for reskinning.
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        if (textHelper != null) {
            textHelper.onSetCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        if (textHelper != null) {
            textHelper.onSetCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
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
        // Order: indicator color first, then background, then text attributes; each helper is
        // skipped if construction has not assigned it yet.
        applyTextColor();
        if (backgroundHelper != null) {
            backgroundHelper.applySkin();
        }
        if (textHelper != null) {
            textHelper.applySkin();
        }
    }
}
