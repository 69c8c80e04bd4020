/*
 * Clips the canvas to a rounded rectangle of the view's current size before the image view draws.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;

/**
 * Image view whose picture is clipped to rounded corners (radius 4dp).
 */
public class RoundImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private final float radius = DensityUtils.dp2px(4f);

    public RoundImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shape is rebuilt on every draw from the current width and height, so resizes are
        // followed; reset clears the previous shape first.
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
