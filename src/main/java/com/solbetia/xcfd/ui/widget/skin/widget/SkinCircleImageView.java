/*
 * Extends CircleImageView so that its border and circle background colors follow the active skin.
 * The constructor reads the two color resource ids from the CircleImageView styleable, then calls
 * applySkin. For each color, applyColors uses the attribute's id if there is one. Otherwise, while
 * useDefaultColors is true, it falls back to a fixed skin color resource that is re-resolved on
 * every call.
 */
package com.solbetia.xcfd.ui.widget.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.CircleImageView;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinCircleImageView extends CircleImageView implements SkinCompatSupportable {

    /**
     * Read through isDefaultColorEnabled; it starts true, which turns on the fallback colors when
     * an attribute is absent.
     */
    protected boolean useDefaultColors = true;
    protected int borderColorResId;
    protected int defBorderColor;
    protected int circleBackgroundResId;
    protected int defCircleBackgroundColor;
    protected boolean useDefaultBackground = true;

    public SkinCircleImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderColorResId = array.getResourceId(0, 0);
        circleBackgroundResId = array.getResourceId(3, 0);
        array.recycle();
        // Colors are resolved once at construction; later skin switches call applySkin again.
        applySkin();
    }

    public SkinCircleImageView(Context context) {
        this(context, null);
    }

    public SkinCircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void applyColors() {
        // An explicit attribute wins. Without one, the border falls back to
        // R.color.item_division_skin, and to nothing when defaults are disabled.
        if (borderColorResId != 0) {
            borderColor = resolveColor(borderColorResId);
        } else if (isDefaultColorEnabled()) {
            borderColor = getDefBorderColor();
        }

        if (circleBackgroundResId != 0) {
            circleBackgroundColor = resolveColor(circleBackgroundResId);
        } else if (isDefaultColorEnabled()) {
            // The stored default is refreshed and applied as the circle background color.
            circleBackgroundColor = getDefCircleBackgroundColor();
        }
    }

    /**
     * Re-resolves the default on each call and caches it in defBorderColor, so the cached value
     * matches the current skin after a switch.
     */
    public int getDefBorderColor() {
        defBorderColor = resolveColor(R.color.item_division_skin);
        return defBorderColor;
    }

    public int getDefCircleBackgroundColor() {
        defCircleBackgroundColor = resolveColor(R.color.container_bg_skin);
        return defCircleBackgroundColor;
    }

    /**
     * Subclasses can override this to stop the fallback colors from being applied.
     */
    public boolean isDefaultColorEnabled() {
        return useDefaultColors;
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
        // Only the color fields are updated here; no invalidate is issued in this class.
        applyColors();
    }
}
