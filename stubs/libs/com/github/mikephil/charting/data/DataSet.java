/* Stand-in for MPAndroidChart's DataSet with its BaseDataSet (not served by any registry). */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entries sorted by x, held in the caller's own list (changes made through either show in both),
 * with their x and y range and the set's styling.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    public enum Rounding { UP, DOWN, CLOSEST }

    protected List<T> mValues;
    protected float mYMax;
    protected float mYMin;
    protected float mXMax;
    protected float mXMin;
    protected List<Integer> mColors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private final String mLabel;
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected boolean mHighlightEnabled = true;
    protected boolean mVisible = true;
    protected boolean mDrawValues = true;
    private int mValueTextColor = Color.BLACK;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mXMax = mYMax = -Float.MAX_VALUE;
        mXMin = mYMin = Float.MAX_VALUE;
        for (T e : mValues) {
            calcMinMax(e);
        }
    }

    protected void calcMinMax(T e) {
        mXMin = Math.min(mXMin, e.getX());
        mXMax = Math.max(mXMax, e.getX());
        calcMinMaxY(e);
    }

    protected void calcMinMaxY(T e) {
        mYMin = Math.min(mYMin, e.getY());
        mYMax = Math.max(mYMax, e.getY());
    }

    @Override
    public void calcMinMaxY(float fromX, float toX) {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        if (mValues.isEmpty()) {
            return;
        }
        // The library rounds fromX down and toX up, so the entry just outside each end also
        // counts. Here only entries inside the range count, unless none lies inside: with x 0 and
        // 10 and range 2 to 8, from is 1 and to is 0, and the swapped loop takes both.
        int from = getEntryIndex(fromX, Rounding.UP);
        int to = getEntryIndex(toX, Rounding.DOWN);
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            calcMinMaxY(mValues.get(i));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        calcMinMax();
    }

    public void setValues(List<T> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public T getEntryForXValue(float xValue) {
        int index = getEntryIndex(xValue, Rounding.CLOSEST);
        return index < 0 ? null : mValues.get(index);
    }

    /** Index of the entry at xValue, or else the next one up, down or the closest; -1 when empty. */
    @Override
    public int getEntryIndex(float xValue, Rounding rounding) {
        if (mValues.isEmpty()) {
            return -1;
        }
        int low = 0;
        int high = mValues.size() - 1;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (mValues.get(mid).getX() < xValue) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        float x = mValues.get(low).getX();
        if (low > 0 && x > xValue) {
            float before = mValues.get(low - 1).getX();
            if (rounding == Rounding.DOWN || (rounding == Rounding.CLOSEST && xValue - before < x - xValue)) {
                low--;
            }
        }
        return low;
    }

    /** Appends the entry, or inserts it at its place by x. */
    @Override
    public boolean addEntry(T e) {
        int count = mValues.size();
        // The library's addEntry always appends at the end (sorting in is left to addEntryOrdered)
        // and returns false for null; this stub keeps the list sorted by x and has no null check.
        if (count > 0 && mValues.get(count - 1).getX() > e.getX()) {
            mValues.add(getEntryIndex(e.getX(), Rounding.UP), e);
        } else {
            mValues.add(e);
        }
        calcMinMax(e);
        return true;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setColor(int color) {
        mColors = new ArrayList<>(Collections.singletonList(color));
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }
}
