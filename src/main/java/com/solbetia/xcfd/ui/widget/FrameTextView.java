/*
 * TextView that centers its text and draws a rounded outline with a 2 dp corner radius around its
 * full bounds, in the same colour as the text once setColor is called.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.solbetia.xcfd.util.DensityUtils;

/**
 * Describe: 带有外框的TextView
 */

public class FrameTextView extends TextView {

    private final int radius = DensityUtils.dp2px(2);
    private Paint framePaint;
    private RectF rectF;

    public FrameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FrameTextView(Context context) {
        this(context, null);
    }

    public FrameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setWillNotDraw(false);
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(Color.BLACK);
        // Stroke style with the default stroke width draws a thin hairline outline rather than a
        // filled box.
        framePaint.setStyle(Paint.Style.STROKE);
        setGravity(Gravity.CENTER);
        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is drawn first, so the outline sits on top of it.
        super.onDraw(canvas);
        rectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, radius, radius, framePaint);
    }

    public void setColor(int color) {
        // Sets the outline and text colour together; before this the outline is black and the text
        // keeps its own colour.
        framePaint.setColor(color);
        this.setTextColor(color);
    }
}
