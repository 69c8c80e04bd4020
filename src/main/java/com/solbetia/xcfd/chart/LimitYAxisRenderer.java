/*
 * Replaces limit-line drawing on the y axis. Each enabled limit is converted to a pixel y, clamped
 * to the content area and drawn as a stroked path with the line's own dash effect. A labelled
 * limit also gets a filled rounded box, from the content's right edge to the chart's right edge,
 * with the label centred in the text colour.
 */
package com.solbetia.xcfd.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Y axis renderer drawing each limit line dashed across the content, with its label in a rounded
 * box of the line's colour in the strip right of the content (kept inside the content's height).
 */
public class LimitYAxisRenderer extends YAxisRenderer {
    /**
     * Corner radius of the label boxes; at the default of zero the corners are square.
     */
    private float roundRadius;
    private final RectF box = new RectF();

    public LimitYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    @Override
    public void renderLimitLines(Canvas c) {
        for (LimitLine l : mYAxis.getLimitLines()) {
            if (!l.isEnabled()) {
                continue;
            }
            float[] pts = {0f, l.getLimit()};
            mTrans.pointValuesToPixel(pts);
            // Clamping pins a limit outside the visible range to the top or bottom edge instead of
            // letting it vanish.
            float y = Math.max(mViewPortHandler.contentTop(), Math.min(pts[1], mViewPortHandler.contentBottom()));
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            Path path = new Path();
            path.moveTo(mViewPortHandler.contentLeft(), y);
            path.lineTo(mViewPortHandler.contentRight(), y);
            c.drawPath(path, mLimitLinePaint);
            String label = l.getLabel();
            if (label == null || label.isEmpty()) {
                continue;
            }
            // The same paint serves both line and label, so the dash effect and stroke style must
            // be cleared before the box is filled.
            mLimitLinePaint.setPathEffect(null);
            mLimitLinePaint.setStyle(Paint.Style.FILL);
            mLimitLinePaint.setTextSize(l.getTextSize());
            mLimitLinePaint.setTextAlign(Paint.Align.CENTER);
            float textHalf = Utils.calcTextHeight(mLimitLinePaint, label) / 2f;
            float half = textHalf + Utils.convertDpToPixel(2f);
            box.set(mViewPortHandler.contentRight(), y - half, mViewPortHandler.getChartWidth(), y + half);
            c.drawRoundRect(box, roundRadius, roundRadius, mLimitLinePaint);
            mLimitLinePaint.setColor(l.getTextColor());
            // A baseline at y plus half the text height centres the text on the line, which is
            // also the middle of the box.
            c.drawText(label, box.centerX(), y + textHalf, mLimitLinePaint);
        }
    }
}
