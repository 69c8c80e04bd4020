/*
 * Draws a horizontal bar: a rounded track, a rounded fill up to the value's share of the width,
 * then tick lines on top. The value is clamped to 0 to 1, and the fill uses the warning colour
 * from 0.8 up. All four colours are read from the skin in the constructor and again whenever
 * refreshSkin is called.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;

/**
 * Rounded bar filled to a value between 0 and 1, with tick marks at each tenth. The fill turns
 * red from 0.8 up. Colours follow the skin; refreshSkin re-reads them.
 */
public class ScaleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float value;
    private int trackColor, fillColor, warnColor, tickColor;

    public ScaleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshSkin();
    }

    public void setValue(float value) {
        // Values outside the range are clamped, so -0.5 draws as empty and 1.5 as full.
        this.value = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public void refreshSkin() {
        trackColor = SkinManager.getSkinColor(getContext(), R.color.item_division_skin);
        fillColor = SkinManager.getSkinColor(getContext(), R.color.theme_color);
        warnColor = SkinManager.getSkinColor(getContext(), R.color.red_skin);
        tickColor = SkinManager.getSkinColor(getContext(), R.color.container_bg_skin);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(trackColor);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        if (value > 0) {
            // 0.8 already uses the warning colour; 0.79 uses the normal fill.
            paint.setColor(value >= 0.8f ? warnColor : fillColor);
            // The fill is never narrower than the bar's height, so a small value still shows as a
            // full round cap: at width 200, height 20 and value 0.05, 10 becomes 20.
            rect.set(0, 0, Math.max(h, w * value), h);
            canvas.drawRoundRect(rect, r, r, paint);
        }
        paint.setColor(tickColor);
        // Tick lines are a sixth of the height thick, but never under one pixel.
        paint.setStrokeWidth(Math.max(1f, h / 6f));
        // Nine ticks sit at 10% to 90% and are drawn over the fill, so they also split the filled
        // part.
        for (int i = 1; i < 10; i++) {
            canvas.drawLine(w * i / 10f, 0, w * i / 10f, h, paint);
        }
    }
}
