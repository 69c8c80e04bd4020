/*
 * Replaces the chart library's legend drawing with a simple row layout. Entries are packed left to
 * right into rows, and a new row starts when word wrap is on and the next entry would pass the
 * content width. Each row is placed against the right or left edge of the content. Rows stack
 * downward from the content top, one text line high, and each entry draws a filled circle and its
 * label in its form colour.
 */
package com.solbetia.xcfd.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the legend in rows at the top of the content (right or left aligned, wrapped to its width),
 * each label in its entry's colour; nothing while the chart has no entries.
 */
public class ChartLegendRenderer extends LegendRenderer {
    private final Chart<?> chart;

    public ChartLegendRenderer(Chart<?> chart, ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler, legend);
        this.chart = chart;
    }

    /**
     * Width taken by an entry's form plus the gap before its text. An entry's own size in dp
     * overrides the legend default, and a NONE form takes no room.
     */
    private float formSize(LegendEntry e) {
        if (e.form == Legend.LegendForm.NONE) {
            return 0f;
        }
        return (Float.isNaN(e.formSize) ? mLegend.getFormSize() : Utils.convertDpToPixel(e.formSize)) + mLegend.getFormToTextSpace();
    }

    private float width(LegendEntry e) {
        return formSize(e) + (e.label == null ? 0f : mLegendLabelPaint.measureText(e.label));
    }

    @Override
    public void renderLegend(Canvas c) {
        LegendEntry[] entries = mLegend.getEntries();
        if (!mLegend.isEnabled() || entries == null || chart.getData() == null || chart.getData().getEntryCount() == 0) {
            return;
        }
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float left = mViewPortHandler.contentLeft() + mLegend.getXOffset();
        float right = mViewPortHandler.contentRight() - mLegend.getXOffset();
        float space = mLegend.getXEntrySpace();
        float top = mViewPortHandler.contentTop() + mLegend.getYOffset();
        for (int start = 0, end; start < entries.length; start = end, top += lineHeight) {
            float rowWidth = width(entries[start]);
            for (end = start + 1; end < entries.length; end++) {
                float w = space + width(entries[end]);
                // The first entry of a row is always placed, even when it is wider than the
                // content, so a row is never empty; without word wrap every entry goes into one
                // row.
                if (mLegend.isWordWrapEnabled() && rowWidth + w > right - left) {
                    break;
                }
                rowWidth += w;
            }
            float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? right - rowWidth : left;
            for (int i = start; i < end; i++) {
                LegendEntry e = entries[i];
                mLegendFormPaint.setColor(e.formColor);
                mLegendLabelPaint.setColor(e.formColor);
                float size = formSize(e);
                if (size > 0) {
                    // The circle's diameter is the form size without the form-to-text gap; for
                    // example, an 8 px form plus a 5 px gap gives formSize 13 and r = (13 - 5) / 2
                    // = 4.
                    float r = (size - mLegend.getFormToTextSpace()) / 2f;
                    c.drawCircle(x + r, top + lineHeight / 2f, r, mLegendFormPaint);
                }
                if (e.label != null) {
                    c.drawText(e.label, x + size, top - fm.ascent, mLegendLabelPaint);
                }
                x += width(e) + space;
            }
        }
    }
}
