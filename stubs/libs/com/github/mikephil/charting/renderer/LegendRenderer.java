/* Stand-in for MPAndroidChart's LegendRenderer (not served by any registry). */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** Lays the legend's entries out in rows (wrapped to the width when asked) and draws their forms and labels. */
public class LegendRenderer extends Renderer {
    protected Legend mLegend;
    protected Paint mLegendLabelPaint;
    protected Paint mLegendFormPaint;

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler);
        mLegend = legend;
        mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendLabelPaint.setTextAlign(Paint.Align.LEFT);
        mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
    }

    /** Unless the legend has custom entries, one entry per data set: its label and colour. */
    public void computeLegend(ChartData<?> data) {
        if (mLegend.isLegendCustom() || data == null) {
            return;
        }
        List<LegendEntry> entries = new ArrayList<>();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<?> set = data.getDataSetByIndex(i);
            // Every set gives exactly one entry with the DEFAULT form and the set's first colour,
            // unlike the library, which takes the set's own form, form size and line width and
            // gives one entry per colour when a set has several colours.
            entries.add(new LegendEntry(set.getLabel(), Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, set.getColor()));
        }
        mLegend.setEntries(entries);
    }

    private float formSize(LegendEntry e) {
        return Float.isNaN(e.formSize) ? mLegend.getFormSize() : Utils.convertDpToPixel(e.formSize);
    }

    private float entryWidth(LegendEntry e) {
        float width = e.form == Legend.LegendForm.NONE ? 0f : formSize(e) + mLegend.getFormToTextSpace();
        return width + (e.label == null ? 0f : mLegendLabelPaint.measureText(e.label));
    }

    public void renderLegend(Canvas c) {
        LegendEntry[] entries = mLegend.getEntries();
        if (!mLegend.isEnabled() || entries == null || entries.length == 0) {
            return;
        }
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        boolean inside = mLegend.isDrawInsideEnabled();
        float left = inside ? mViewPortHandler.contentLeft() : 0f;
        float right = inside ? mViewPortHandler.contentRight() : mViewPortHandler.getChartWidth();
        float maxWidth = right - left - 2 * mLegend.getXOffset();
        float space = mLegend.getXEntrySpace();

        List<Integer> lineStarts = new ArrayList<>();
        List<Float> lineWidths = new ArrayList<>();
        float width = 0f;
        for (int i = 0; i < entries.length; i++) {
            float w = entryWidth(entries[i]);
            boolean newLine = i == 0 || mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL
                    || (mLegend.isWordWrapEnabled() && width + space + w > maxWidth);
            if (newLine) {
                if (i > 0) {
                    lineWidths.add(width);
                }
                lineStarts.add(i);
                width = w;
            } else {
                width += space + w;
            }
        }
        lineWidths.add(width);
        lineStarts.add(entries.length);

        float totalHeight = lineHeight * lineWidths.size();
        float top;
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                top = (inside ? mViewPortHandler.contentTop() : 0f) + mLegend.getYOffset();
                break;
            case BOTTOM:
                top = (inside ? mViewPortHandler.contentBottom() : mViewPortHandler.getChartHeight()) - mLegend.getYOffset() - totalHeight;
                break;
            default:
                top = (mViewPortHandler.getChartHeight() - totalHeight) / 2f;
        }
        for (int line = 0; line < lineWidths.size(); line++) {
            float x;
            switch (mLegend.getHorizontalAlignment()) {
                case RIGHT:
                    x = right - mLegend.getXOffset() - lineWidths.get(line);
                    break;
                case CENTER:
                    x = left + (right - left - lineWidths.get(line)) / 2f;
                    break;
                default:
                    x = left + mLegend.getXOffset();
            }
            float baseline = top + line * lineHeight - fm.ascent;
            float middle = top + line * lineHeight + lineHeight / 2f;
            for (int i = lineStarts.get(line); i < lineStarts.get(line + 1); i++) {
                LegendEntry e = entries[i];
                if (e.form != Legend.LegendForm.NONE) {
                    float size = formSize(e);
                    mLegendFormPaint.setColor(e.formColor);
                    // Any form other than CIRCLE is filled as a square here, including LINE, EMPTY
                    // and DEFAULT, unlike the library, which draws LINE as a line, leaves EMPTY
                    // blank and replaces DEFAULT with the legend's own form.
                    if (e.form == Legend.LegendForm.CIRCLE) {
                        c.drawCircle(x + size / 2f, middle, size / 2f, mLegendFormPaint);
                    } else {
                        c.drawRect(x, middle - size / 2f, x + size, middle + size / 2f, mLegendFormPaint);
                    }
                    x += size + mLegend.getFormToTextSpace();
                }
                if (e.label != null) {
                    c.drawText(e.label, x, baseline, mLegendLabelPaint);
                    x += mLegendLabelPaint.measureText(e.label);
                }
                x += space;
            }
        }
    }
}
