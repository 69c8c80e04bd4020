/*
 * Extends the library's line renderer with drawing done after the lines. For every visible data
 * set, each on-screen point whose x value has articles attached gets a filled circle above it, in
 * the set's colour, showing how many articles there are. The circle's bounds are stored with the
 * article list so touch code can find which icon was hit. When data labels are on, a point
 * carrying data also gets that value, with two decimals, written just above it.
 */
package com.solbetia.xcfd.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.util.SimpleArrayMap;
import android.util.SparseArray;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.solbetia.xcfd.model.ProductSimpleArticles;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.List;

/**
 * Line renderer that marks the points of an ArticleLineDataSet that have articles with a round
 * icon, remembering each icon's rect for hit tests, and, when enabled, writes the value carried
 * in an entry's data above that point.
 */
public class ChartRenderer extends LineChartRenderer {
    /**
     * Cleared and refilled on every drawExtras pass, so it holds only the icons drawn in the last
     * frame.
     */
    private final SimpleArrayMap<RectF, List<ProductSimpleArticles.ProductSimple>> articleRects = new SimpleArrayMap<>();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawDataLabels;

    public ChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setTextSize(Utils.convertDpToPixel(11f));
    }

    /** Turns the labels of entries carrying data on or off. */
    public ChartRenderer setEnabled(boolean enabled) {
        drawDataLabels = enabled;
        return this;
    }

    public SimpleArrayMap<RectF, List<ProductSimpleArticles.ProductSimple>> getArticleRects() {
        return articleRects;
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
        articleRects.clear();
        float radius = Utils.convertDpToPixel(7f);
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            SparseArray<List<ProductSimpleArticles.ProductSimple>> articles =
                    set instanceof ArticleLineDataSet ? ((ArticleLineDataSet) set).getArticleMap() : null;
            float[] pts = getPixelPoints(set);
            for (int i = 0; i < pts.length; i += 2) {
                float x = pts[i], y = pts[i + 1];
                if (!mViewPortHandler.isInBounds(x, y)) continue;
                // Pair i/2 of pts is taken as the entry at mXBounds.min + i/2; for example, index
                // 6 is the entry three past mXBounds.min.
                Entry e = set.getEntryForIndex(mXBounds.min + i / 2);
                // Articles are keyed by the entry's x value truncated to int.
                List<ProductSimpleArticles.ProductSimple> list = articles == null ? null : articles.get((int) e.getX());
                if (list != null && !list.isEmpty()) {
                    markPaint.setColor(set.getColor());
                    c.drawCircle(x, y - radius * 2, radius, markPaint);
                    markPaint.setColor(Color.WHITE);
                    // Shifting the baseline by half of ascent plus descent centres the count text
                    // vertically in the circle.
                    c.drawText(String.valueOf(list.size()), x, y - radius * 2 - (markPaint.ascent() + markPaint.descent()) / 2, markPaint);
                    // The rect spans from one to three radii above the point, around the circle
                    // drawn two radii up; a 14 px radius gives top y - 42 and bottom y - 14.
                    articleRects.put(new RectF(x - radius, y - radius * 3, x + radius, y - radius), list);
                }
                if (drawDataLabels && e.getData() != null) {
                    markPaint.setColor(set.getValueTextColor());
                    c.drawText(NumberFormatUtil.formatDecimal(2, e.getData()), x, y - set.getCircleRadius() - markPaint.descent() - radius / 2, markPaint);
                }
            }
        }
    }
}
