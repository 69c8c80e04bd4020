/*
 * Extends BorderLayout with its own corner radii and gradient direction. The parent layout
 * supplies shaderColors and calls these two hooks.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.blankj.utilcode.util.SizeUtils;

public class NewDiscoveryBorderLayout extends BorderLayout {
    public NewDiscoveryBorderLayout(@NonNull Context context) {
        super(context);
    }

    public NewDiscoveryBorderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NewDiscoveryBorderLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float[] buildRadii(int mStrokeWidth, int w, int h, int mBorderType) {
        // The passed-in sizes are ignored and the live width is read instead. The first four
        // values are zero. Each of the last four pairs is half the width horizontally and 25dp
        // vertically.
        return new float[]{0,0,0,0,
                getWidth()/2f, SizeUtils.dp2px(25), getWidth()/2f, SizeUtils.dp2px(25)
        };
    }

    @Override
    protected LinearGradient getShaderLinearGradient() {
        int mWidth = getMeasuredWidth();
        int mHeight = getMeasuredHeight();
        // The gradient runs diagonally from bottom-left (0, height) to top-right (width, 0). With
        // null positions the colors are spread evenly, and CLAMP repeats the end colors past the
        // line.
        return new LinearGradient(0, mHeight, mWidth, 0, shaderColors, null, Shader.TileMode.CLAMP);
    }
}
