/*
 * Wraps ViewPager so that its background follows the active skin through
 * SkinCompatBackgroundHelper. The helper exists only when the two-argument constructor runs
 * outside edit mode. In that case setBackgroundResource records ids with it and applySkin reloads
 * them. Otherwise both calls skip the helper.
 */
package com.solbetia.xcfd.ui.widget.skin.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinViewPager extends ViewPager implements SkinCompatSupportable {

    private SkinCompatBackgroundHelper backgroundHelper;

    public SkinViewPager(@NonNull Context context) {
        // This constructor leaves backgroundHelper null, so the view keeps its background across
        // skin switches.
        super(context);
    }

    public SkinViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no helper is created, so the preview uses plain resources.
        if (!isInEditMode()) {
            backgroundHelper = new SkinCompatBackgroundHelper(this);
            backgroundHelper.loadFromAttributes(attrs, 0);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // The superclass applies the background first; the helper is then told the id so that a
        // later applySkin can reload it.
        super.setBackgroundResource(resid);
        if (backgroundHelper != null) {
            if (isInEditMode()) {
                super.setBackgroundResource(resid);
            }
            backgroundHelper.onSetBackgroundResource(resid);
        }
    }

    @Override
    public void applySkin() {
        // Does nothing when no helper was created, as with the one-argument constructor or in edit
        // mode.
        if (backgroundHelper != null) {
            backgroundHelper.applySkin();
        }
    }
}
