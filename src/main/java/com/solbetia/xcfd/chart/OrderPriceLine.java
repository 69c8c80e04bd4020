/*
 * Draws and edits a pending-order price on a MasterChart, working in that chart's coordinates and
 * taking its touch events and canvas through onTouchEvent and draw. updatePriceY copies the price
 * from the chart's current limit line, and startDrag and stopDrag switch editing on and off. While
 * editing, a press near the line grabs it and stops chart panning, and each move converts the
 * finger's y back to a price on the right axis.
 */
package com.solbetia.xcfd.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

/**
 * The pending-order layer of a MasterChart: a price line that starts at the latest price and,
 * while dragging is on, follows the finger vertically to pick the order price.
 */
class OrderPriceLine {
    private final MasterChart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DashPathEffect dash = new DashPathEffect(new float[]{10f, 10f}, 0f);
    private final RectF box = new RectF();
    private final float touchRange = DensityUtils.dp2px(15.0F);
    /**
     * Held as a value rather than a pixel position, so the line stays on its price when the chart
     * is scrolled or rescaled.
     */
    private float price;
    private boolean dragEnabled;
    private boolean dragging;

    OrderPriceLine(MasterChart chart) {
        this.chart = chart;
        paint.setTextSize(DensityUtils.dp2px(9.0F));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Puts the line back at the latest price. */
    void updatePriceY() {
        LimitLine last = chart.getLimitLine();
        if (last != null) {
            price = last.getLimit();
        }
        chart.invalidate();
    }

    void startDrag() {
        dragEnabled = true;
        chart.invalidate();
    }

    void stopDrag() {
        dragEnabled = false;
        dragging = false;
        chart.invalidate();
    }

    private float priceY() {
        return (float) chart.getPixelForValues(0, price, YAxis.AxisDependency.RIGHT).y;
    }

    void onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press grabs the line only within touchRange, 15 dp, above or below it.
                dragging = Math.abs(event.getY() - priceY()) <= touchRange;
                if (dragging) {
                    // The chart does not pan while the line is held; its touch listener allows drag again on release.
                    chart.setDragEnabled(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    RectF content = chart.getContentRect();
                    // The finger's y is clamped to the content, so the picked price stays within
                    // the visible axis range.
                    float y = Math.max(content.top, Math.min(event.getY(), content.bottom));
                    price = (float) chart.getValuesByTouchPoint(0, y, YAxis.AxisDependency.RIGHT).y;
                    chart.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
    }

    void draw(Canvas canvas) {
        // Zero means no price has been set, for example before updatePriceY has found a limit
        // line.
        if (price == 0) {
            return;
        }
        RectF content = chart.getContentRect();
        float y = priceY();
        if (y < content.top || y > content.bottom) {
            return;
        }
        paint.setColor(chart.themeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dragging ? 2f : 1f);
        paint.setPathEffect(dash);
        canvas.drawLine(content.left, y, content.right, y, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        float half = paint.getTextSize() / 2f + DensityUtils.dp2px(2.0F);
        // The price box sits in the markerOffset-wide strip to the right of the content.
        box.set(content.right, y - half, content.right + chart.markerOffset, y + half);
        canvas.drawRoundRect(box, chart.roundRadius, chart.roundRadius, paint);
        paint.setColor(Color.WHITE);
        // Adding a third of the text size to y roughly centres the digits on the line.
        canvas.drawText(NumberFormatUtil.formatDecimal(chart.getPrecision(), price), box.centerX(), y + paint.getTextSize() / 3f, paint);
    }
}
