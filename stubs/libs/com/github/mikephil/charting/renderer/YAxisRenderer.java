/* Stand-in for MPAndroidChart's YAxisRenderer (not served by any registry). */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {
    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
    }

    @Override
    public void computeAxis(float min, float max, boolean inverted) {
        // The inverted argument is ignored: the bottom edge always gives min and the top edge
        // gives max, read whenever the content is taller than 10 px. MPAndroidChart reads them
        // only when zoomed in, and swaps them when inverted is set.
        if (mViewPortHandler.contentHeight() > 10) {
            min = (float) mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom()).y;
            max = (float) mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop()).y;
        }
        computeAxisValues(min, max);
    }

    protected float[] getTransformedPositions() {
        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            positions[i * 2 + 1] = mYAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(positions);
        return positions;
    }

    /** Outside the content, or inside it, on the axis' side. */
    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        boolean right = mYAxis.getAxisDependency() == YAxis.AxisDependency.RIGHT;
        boolean alignLeft = right == (mYAxis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        mAxisLabelPaint.setTextAlign(alignLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float x = (right ? mViewPortHandler.contentRight() : mViewPortHandler.contentLeft())
                + (alignLeft ? mYAxis.getXOffset() : -mYAxis.getXOffset());
        float offset = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2.5f + mYAxis.getYOffset();
        drawYLabels(c, x, getTransformedPositions(), offset);
    }

    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        int to = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount : mYAxis.mEntryCount - 1;
        // This always starts from entry 0, while MPAndroidChart also drops the bottom entry when
        // its draw-bottom-entry setting is off.
        for (int i = 0; i < to; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        setupGridPaint();
        float[] positions = getTransformedPositions();
        Path path = new Path();
        for (int i = 1; i < positions.length; i += 2) {
            path.moveTo(mViewPortHandler.contentLeft(), positions[i]);
            path.lineTo(mViewPortHandler.contentRight(), positions[i]);
        }
        // No zero line is drawn in this stub, unlike the library, which adds one when the axis'
        // zero line is enabled.
        c.drawPath(path, mGridPaint);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        setupAxisLinePaint();
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mViewPortHandler.contentRight() : mViewPortHandler.contentLeft();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    /** Each enabled limit line across the content, and its label above or below it. */
    public void renderLimitLines(Canvas c) {
        for (LimitLine l : mYAxis.getLimitLines()) {
            if (!l.isEnabled()) {
                continue;
            }
            float[] pts = {0f, l.getLimit()};
            mTrans.pointValuesToPixel(pts);
            float y = pts[1];
            int saveId = c.save();
            c.clipRect(mViewPortHandler.getContentRect());
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            Path path = new Path();
            path.moveTo(mViewPortHandler.contentLeft(), y);
            path.lineTo(mViewPortHandler.contentRight(), y);
            c.drawPath(path, mLimitLinePaint);
            c.restoreToCount(saveId);
            String label = l.getLabel();
            if (label == null || label.isEmpty()) {
                continue;
            }
            mLimitLinePaint.setStyle(l.getTextStyle());
            mLimitLinePaint.setPathEffect(null);
            mLimitLinePaint.setColor(l.getTextColor());
            mLimitLinePaint.setStrokeWidth(0.5f);
            mLimitLinePaint.setTextSize(l.getTextSize());
            LimitLine.LimitLabelPosition position = l.getLabelPosition();
            boolean right = position == LimitLine.LimitLabelPosition.RIGHT_TOP || position == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = position == LimitLine.LimitLabelPosition.LEFT_TOP || position == LimitLine.LimitLabelPosition.RIGHT_TOP;
            float yOffset = l.getLineWidth() + l.getYOffset();
            mLimitLinePaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            // The x offset here is only the limit line's own offset, whereas MPAndroidChart adds a
            // further 4 dp to it.
            c.drawText(label, right ? mViewPortHandler.contentRight() - l.getXOffset() : mViewPortHandler.contentLeft() + l.getXOffset(),
                    top ? y - yOffset : y + yOffset + Utils.calcTextHeight(mLimitLinePaint, label), mLimitLinePaint);
        }
    }
}
