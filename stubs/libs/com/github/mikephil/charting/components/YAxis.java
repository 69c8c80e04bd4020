/* Stand-in for MPAndroidChart's YAxis (not served by any registry). */
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public enum AxisDependency { LEFT, RIGHT }

    private boolean mDrawTopYLabelEntry = true;
    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private final AxisDependency mAxisDependency;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    /** Space above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public float getSpaceTop() {
        return mSpacePercentTop;
    }

    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    public float getSpaceBottom() {
        return mSpacePercentBottom;
    }

    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled() && mPosition == YAxisLabelPosition.OUTSIDE_CHART;
    }

    /** Width of the widest label plus the x offset on both sides. */
    public float getRequiredWidthSpace(Paint p) {
        // Unlike the library, no minimum or maximum width is applied to the result.
        p.setTextSize(mTextSize);
        float width = 0f;
        for (int i = 0; i < mEntryCount; i++) {
            width = Math.max(width, Utils.calcTextWidth(p, getFormattedLabel(i)));
        }
        return width + mXOffset * 2f;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        if (dataMin > dataMax) {
            dataMin = dataMax = 0f;
        }
        if (dataMin == dataMax) {
            dataMax += 1f;
            dataMin -= 1f;
        }
        // The library keeps a minimum or maximum that the app set on the axis; this stub always
        // derives both ends from the data.
        float range = dataMax - dataMin;
        mAxisMinimum = dataMin - range / 100f * mSpacePercentBottom;
        mAxisMaximum = dataMax + range / 100f * mSpacePercentTop;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
}
