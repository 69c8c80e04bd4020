/*
 * A classic footer whose background is painted with the skin's container background colour. The
 * colour is set once in the constructor and again whenever the skin library calls applySkin, so
 * the footer follows skin switches without being rebuilt.
 */
package com.solbetia.xcfd.ui.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.solbetia.app.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SmartRefreshFooter extends ClassicsFooter implements SkinCompatSupportable {
    public SmartRefreshFooter(Context context) {
        this(context, null);
    }

    public SmartRefreshFooter(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SmartRefreshFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // Runs after the super constructor, so the skin colour replaces any background the parent
        // set.
        applyBackground();
    }

    private void init() {

    }

    protected void applyBackground() {
        setBackgroundColor(getSkinColor(R.color.container_bg_skin));
    }

    @ColorInt
    protected int getSkinColor(@ColorRes int colorRes) {
        // A 0 id yields transparent instead of a failed lookup.
        if (colorRes == 0) {
            return Color.TRANSPARENT;
        }
        // In layout preview, the colour comes from plain resources.
        if (isInEditMode()) {
            return ContextCompat.getColor(getContext(), colorRes);
        }
        // At runtime, the colour is resolved through the skin library, so the active skin's value
        // is returned.
        return SkinCompatResources.getColor(getContext(), colorRes);
    }

    @Override
    public void applySkin() {
        applyBackground();
    }

}
