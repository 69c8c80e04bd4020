/*
 * Extends IndicatedTabStrip so that its text, indicator and underline colors and its background
 * follow the active skin. The constructor reads four color resource ids from the IndicatedTabStrip
 * styleable. It also lets SkinCompatBackgroundHelper load the background attributes, and then
 * calls applySkin. Each applySkin resolves the nonzero ids into the inherited fields and reapplies
 * the skinned background.
 */
package com.solbetia.xcfd.ui.widget.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinIndicatedTabStrip extends IndicatedTabStrip implements SkinCompatSupportable {

    /**
     * Each id feeds an inherited field with a different name: indicatorResId goes to
     * normalTextColor, selectedIndicatorResId to selectedTextColor, tabBackgroundResId to
     * indicatorColor, and dividerResId to underlineColor.
     */
    protected int indicatorResId;
    protected int selectedIndicatorResId;
    protected int tabBackgroundResId;
    protected int dividerResId;
    private SkinCompatBackgroundHelper backgroundHelper;

    public SkinIndicatedTabStrip(@NonNull Context context) {
        this(context, null);
    }

    public SkinIndicatedTabStrip(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinIndicatedTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indices are positions in R.styleable.IndicatedTabStrip; an absent attribute gives 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IndicatedTabStrip);
        indicatorResId = array.getResourceId(7, 0);
        selectedIndicatorResId = array.getResourceId(11, 0);
        tabBackgroundResId = array.getResourceId(0, 0);
        dividerResId = array.getResourceId(9, 0);
        array.recycle();
        // The helper is assigned before applySkin below, so the first pass also skins the
        // background.
        backgroundHelper = new SkinCompatBackgroundHelper(this);
        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);
        applySkin();
    }

    private void applyTabStyles() {

        // An id of 0 keeps the superclass's value for that field.
        if (indicatorResId != 0) {
            normalTextColor = resolveColor(indicatorResId);
        }
        if (selectedIndicatorResId != 0) {
            selectedTextColor = resolveColor(selectedIndicatorResId);
        }
        if (tabBackgroundResId != 0) {
            indicatorColor = resolveColor(tabBackgroundResId);
        }
        if (dividerResId != 0) {
            underlineColor = resolveColor(dividerResId);
        }

        // Guards against applySkin running before the helper is assigned.
        if (backgroundHelper != null) {
            backgroundHelper.applySkin();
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
        // Only fields and the background change here; no invalidate is issued in this class.
        applyTabStyles();
    }
}
