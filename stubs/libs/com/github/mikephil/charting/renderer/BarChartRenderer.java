/* Stand-in for MPAndroidChart's BarChartRenderer (not served by any registry). */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Bars from 0 to each y, the data's bar width wide, centred on x. Bar highlights are not drawn. */
public class BarChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected BarDataProvider mChart;
    protected Paint mShadowPaint;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mShadowPaint = new Paint();
        mShadowPaint.setColor(Color.rgb(215, 215, 215));
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        for (BarDataSet set : data.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set, data.getBarWidth() / 2f);
            }
        }
    }

    protected void drawDataSet(Canvas c, BarDataSet set, float halfWidth) {
        mXBounds.set(mChart, set);
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
            BarEntry e = set.getEntryForIndex(j);
            float[] p = {e.getX() - halfWidth, e.getY() * mAnimator.getPhaseY(), e.getX() + halfWidth, 0f};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            if (mChart.isDrawBarShadowEnabled()) {
                // The shadow always uses this fixed grey, unlike the library, which paints it in
                // the data set's bar shadow colour.
                c.drawRect(p[0], mViewPortHandler.contentTop(), p[2], mViewPortHandler.contentBottom(), mShadowPaint);
            }
            mRenderPaint.setColor(set.getColor(j));
            // Each entry is one rectangle up to its total y; the library draws each value of a
            // stacked entry as its own segment.
            c.drawRect(p[0], Math.min(p[1], p[3]), p[2], Math.max(p[1], p[3]), mRenderPaint);
        }
    }
}
