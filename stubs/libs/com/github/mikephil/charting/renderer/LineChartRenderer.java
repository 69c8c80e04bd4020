/* Stand-in for MPAndroidChart's LineChartRenderer (not served by any registry). */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Lines (straight or cubic), their fill down to the content's bottom, and their circles. */
public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected LineDataProvider mChart;
    protected Paint mCirclePaintInner;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    /** Pixel positions (x, y pairs) of the visible entries. */
    protected float[] getPixelPoints(ILineDataSet set) {
        mXBounds.set(mChart, set);
        float[] pts = new float[(mXBounds.range + 1) * 2];
        for (int i = 0; i <= mXBounds.range; i++) {
            Entry e = set.getEntryForIndex(mXBounds.min + i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    protected void drawDataSet(Canvas c, ILineDataSet set) {
        float[] pts = getPixelPoints(set);
        int count = pts.length / 2;
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        float intensity = set.getCubicIntensity();
        for (int i = 1; i < count; i++) {
            // Only CUBIC_BEZIER curves; STEPPED and HORIZONTAL_BEZIER sets are joined with
            // straight lines here, unlike the library, which draws steps and horizontal curves for
            // them.
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                int prev2 = Math.max(i - 2, 0);
                int next = Math.min(i + 1, count - 1);
                path.cubicTo(pts[(i - 1) * 2] + (pts[i * 2] - pts[prev2 * 2]) * intensity,
                        pts[(i - 1) * 2 + 1] + (pts[i * 2 + 1] - pts[prev2 * 2 + 1]) * intensity,
                        pts[i * 2] - (pts[next * 2] - pts[(i - 1) * 2]) * intensity,
                        pts[i * 2 + 1] - (pts[next * 2 + 1] - pts[(i - 1) * 2 + 1]) * intensity,
                        pts[i * 2], pts[i * 2 + 1]);
            } else {
                path.lineTo(pts[i * 2], pts[i * 2 + 1]);
            }
        }
        if (set.isDrawFilledEnabled() && count > 1) {
            Path fill = new Path(path);
            // The fill always reaches the content's bottom, unlike the library, which fills to the
            // position the data set's fill formatter gives.
            fill.lineTo(pts[(count - 1) * 2], mViewPortHandler.contentBottom());
            fill.lineTo(pts[0], mViewPortHandler.contentBottom());
            fill.close();
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getFillColor());
            mRenderPaint.setAlpha(set.getFillAlpha());
            c.drawPath(fill, mRenderPaint);
            mRenderPaint.setAlpha(255);
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(set.getLineWidth());
        // The whole line takes the set's first colour, unlike the library, which colours each
        // segment by its entry when the set has several colours.
        mRenderPaint.setColor(set.getColor());
        c.drawPath(path, mRenderPaint);
    }

    /** The circles of the sets that draw them. */
    @Override
    public void drawExtras(Canvas c) {
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (!set.isVisible() || !set.isDrawCirclesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            float[] pts = getPixelPoints(set);
            mCirclePaintInner.setColor(set.getCircleHoleColor());
            for (int i = 0; i < pts.length; i += 2) {
                if (!mViewPortHandler.isInBounds(pts[i], pts[i + 1])) {
                    continue;
                }
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getCircleColor(mXBounds.min + i / 2));
                c.drawCircle(pts[i], pts[i + 1], set.getCircleRadius(), mRenderPaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    c.drawCircle(pts[i], pts[i + 1], set.getCircleHoleRadius(), mCirclePaintInner);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            Entry e = set == null || !set.isHighlightEnabled() ? null : set.getEntryForXValue(high.getX());
            if (e == null) {
                continue;
            }
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            high.setDraw((float) pix.x, (float) pix.y);
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }
    }

    /** Nothing is cached off-screen here, so there is nothing to free. */
    public void releaseBitmap() {
    }
}
