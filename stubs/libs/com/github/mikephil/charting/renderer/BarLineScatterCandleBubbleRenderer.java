/* Stand-in for MPAndroidChart's BarLineScatterCandleBubbleRenderer (not served by any registry). */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {
    protected XBounds mXBounds = new XBounds();

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** The crossing highlight lines of a data set through a pixel position. */
    protected void drawHighlightLines(Canvas c, float x, float y, IBarLineScatterCandleBubbleDataSet<?> set) {
        // No dash path effect is set, unlike the library, which dashes highlight lines with the
        // data set's highlight dash effect.
        mHighlightPaint.setColor(set.getHighLightColor());
        mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
        if (set.isVerticalHighlightIndicatorEnabled()) {
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
        }
    }

    /** Indices of the visible entries (one more on each side), cut by the animation's x phase. */
    protected class XBounds {
        public int min;
        public int max;
        public int range;

        public void set(BarLineScatterCandleBubbleDataProvider chart, IBarLineScatterCandleBubbleDataSet<?> dataSet) {
            float phaseX = Math.max(0f, Math.min(1f, mAnimator.getPhaseX()));
            min = Math.max(0, dataSet.getEntryIndex(chart.getLowestVisibleX(), DataSet.Rounding.DOWN));
            max = Math.max(0, dataSet.getEntryIndex(chart.getHighestVisibleX(), DataSet.Rounding.UP));
            range = (int) ((max - min) * phaseX);
        }
    }
}
