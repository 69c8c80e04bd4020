/* Stand-in for MPAndroidChart's CandleStickChartRenderer (not served by any registry). */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Each candle: a shadow line from low to high and a body from open to close. */
public class CandleStickChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected CandleDataProvider mChart;

    public CandleStickChartRenderer(CandleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (CandleDataSet set : mChart.getCandleData().getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    private static int pick(int color, int fallback) {
        return color == CandleDataSet.COLOR_SKIP ? fallback : color;
    }

    protected void drawDataSet(Canvas c, CandleDataSet set) {
        float phaseY = mAnimator.getPhaseY();
        float space = set.getBarSpace();
        mXBounds.set(mChart, set);
        // A body is always drawn; the library's option to draw open and close ticks in place of
        // the body (setShowCandleBar false) is not followed.
        mRenderPaint.setStrokeWidth(set.getShadowWidth());
        for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
            CandleEntry e = set.getEntryForIndex(j);
            float open = e.getOpen() * phaseY;
            float close = e.getClose() * phaseY;
            float[] p = {e.getX() - 0.5f + space, open, e.getX() + 0.5f - space, close,
                    e.getX(), e.getHigh() * phaseY, e.getX(), e.getLow() * phaseY};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            int color;
            Paint.Style style;
            if (open > close) {
                color = pick(set.getDecreasingColor(), set.getColor(j));
                style = set.getDecreasingPaintStyle();
            } else if (open < close) {
                color = pick(set.getIncreasingColor(), set.getColor(j));
                style = set.getIncreasingPaintStyle();
            } else {
                color = pick(set.getNeutralColor(), set.getColor(j));
                style = Paint.Style.STROKE;
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            // When the shadow is not the candle's colour, this takes the set's colour at the
            // index, unlike the library, which uses the data set's own shadow colour when one is
            // set.
            mRenderPaint.setColor(set.getShadowColorSameAsCandle() ? color : set.getColor(j));
            c.drawLine(p[4], p[5], p[6], p[7], mRenderPaint);
            mRenderPaint.setColor(color);
            mRenderPaint.setStyle(style);
            float top = Math.min(p[1], p[3]);
            float bottom = Math.max(p[1], p[3]);
            if (bottom - top < 1f) {
                c.drawLine(p[0], top, p[2], top, mRenderPaint);
            } else {
                c.drawRect(p[0], top, p[2], bottom, mRenderPaint);
            }
        }
    }

    /** At the middle of the candle's high and low. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        CandleData data = mChart.getCandleData();
        for (Highlight high : indices) {
            CandleDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            CandleEntry e = set == null || !set.isHighlightEnabled() ? null : set.getEntryForXValue(high.getX());
            if (e == null) {
                continue;
            }
            float y = (e.getLow() + e.getHigh()) / 2f * mAnimator.getPhaseY();
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), y);
            high.setDraw((float) pix.x, (float) pix.y);
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }
    }
}
