/*
 * Wraps RecyclerView so that its background follows the active skin. SkinCompatBackgroundHelper
 * reads the background attributes at construction. setBackgroundResource reports each later id to
 * the helper, and applySkin lets the helper reload the recorded background from the current skin.
 */
package com.solbetia.xcfd.ui.widget.skin.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinRecycleView extends RecyclerView implements SkinCompatSupportable {
    private SkinCompatBackgroundHelper backgroundHelper;

    public SkinRecycleView(Context context) {
        this(context, null);
    }

    public SkinRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unlike the other widgets, the constructor does not call applySkin itself.
        backgroundHelper = new SkinCompatBackgroundHelper(this);
        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        // The superclass applies the background first; the helper then records the id for later
        // skin switches.
        super.setBackgroundResource(resid);
        if (backgroundHelper != null) {
            backgroundHelper.onSetBackgroundResource(resid);
        }
    }

    @Override
    public void applySkin() {
        // The null check covers setters that run from the superclass constructor before the helper
        // is assigned.
        if (backgroundHelper != null) {
            backgroundHelper.applySkin();
        }
    }
}
