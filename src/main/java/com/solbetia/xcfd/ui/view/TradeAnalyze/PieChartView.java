package com.solbetia.xcfd.ui.view.TradeAnalyze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring chart: each slice takes its share of the total, starting at the top and going clockwise.
 * Every slice's name and extra label sit outside the ring beside its middle, labelPadding away,
 * joined to the ring by a line when the slice asks for one. Sizes are in dp.
 */
public class PieChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private List<PieSlice> slices = new ArrayList<>();
    private float innerRadius, labelPadding;

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setInnerRadius(float dp) {
        innerRadius = dp * density;
        invalidate();
    }

    public void setLabelPadding(float dp) {
        labelPadding = dp * density;
        invalidate();
    }

    public void setData(List<PieSlice> slices) {
        this.slices = slices;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (PieSlice slice : slices) total += slice.value;
        // No slices, or a total of zero or less, draws nothing. This also keeps the sweep below
        // from dividing by zero.
        if (total <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Room kept for label text: eight digits wide at the 11sp size.
        float textWidth = paint.measureText("00000000");
        // Horizontally, each side keeps labelPadding plus the label width. Vertically, it keeps
        // labelPadding plus two text lines for the name and the extra label.
        float outer = Math.min(cx - labelPadding - textWidth, cy - labelPadding - 2 * paint.getFontSpacing());
        // The hole gives way when the labels leave less room than it needs, so at least half the
        // radius stays ring.
        float ring = Math.max(1, outer - Math.min(innerRadius, outer / 2));
        // A stroke is centred on its path, so the arc runs through the middle of the ring. With
        // outer 100 and ring 40, mid is 80 and the stroke covers 60 to 100.
        float mid = outer - ring / 2;
        oval.set(cx - mid, cy - mid, cx + mid, cy + mid);
        // -90 degrees is twelve o'clock, and canvas angles grow clockwise.
        float start = -90;
        for (PieSlice slice : slices) {
            float sweep = 360 * slice.value / total;
            // Set again for each slice because drawLabel leaves the paint in fill style with a 1dp
            // stroke.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(slice.color);
            canvas.drawArc(oval, start, sweep, false, paint);
            drawLabel(canvas, slice, Math.toRadians(start + sweep / 2), cx, cy, outer);
            start += sweep;
        }
    }

    private void drawLabel(Canvas canvas, PieSlice slice, double angle, float cx, float cy, float outer) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        float x = cx + (outer + labelPadding) * cos, y = cy + (outer + labelPadding) * sin;
        paint.setStrokeWidth(density);
        // Drawn in the slice colour at 1dp, while the style is still STROKE.
        if (slice.hasLine) canvas.drawLine(cx + outer * cos, cy + outer * sin, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        // Labels on the right half grow rightward and those on the left grow leftward, so text
        // runs away from the ring.
        paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
        canvas.drawText(slice.label == null ? "" : slice.label, x, y, paint);
        if (slice.extraLabel != null) canvas.drawText(slice.extraLabel, x, y + paint.getFontSpacing(), paint);
    }
}
