/*
 * A linear layout that fits system windows. On API 20 and above it writes the left, top and right
 * insets into systemInsets and hands only the bottom inset on to the default handling.
 */
package com.solbetia.xcfd.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.WindowInsets;

import skin.support.widget.SkinCompatLinearLayout;

public class FitWindowLinearLayout extends SkinCompatLinearLayout {

    /**
     * Indices 0 to 2 take left, top and right values; index 3 is never written here.
     */
    int[] systemInsets = new int[4];

    public FitWindowLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFitsSystemWindows(true);
    }

    public FitWindowLinearLayout(Context context) {
        this(context, null);
    }

    public FitWindowLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            systemInsets[0] = insets.getSystemWindowInsetLeft(); // left
            systemInsets[1] = insets.getSystemWindowInsetTop(); // top
            systemInsets[2] = insets.getSystemWindowInsetRight(); // right
            // Left, top and right are zeroed before the default handling runs, so that handling
            // can pad only the bottom edge.
            insets = insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
            return super.onApplyWindowInsets(insets);
        } else {
            // Below API 20 the insets are returned unchanged.
            return insets;
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            systemInsets[0] = insets.left;
            systemInsets[1] = insets.top;
            systemInsets[2] = insets.right;
        }
        // The default handling runs on every API level, using the same rectangle the fields were
        // read from.
        return super.fitSystemWindows(insets);
    }
}
