/* Stand-in for MPAndroidChart's IDataSet (not served by any registry). */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    void calcMinMax();

    /** Narrows getYMin/getYMax to the entries between the two x values (until the next calcMinMax). */
    void calcMinMaxY(float fromX, float toX);

    int getEntryCount();

    T getEntryForIndex(int index);

    T getEntryForXValue(float xValue);

    int getEntryIndex(float xValue, DataSet.Rounding rounding);

    boolean addEntry(T e);

    void notifyDataSetChanged();

    String getLabel();

    boolean isHighlightEnabled();

    boolean isVisible();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    int getColor(int index);

    boolean isDrawValuesEnabled();

    int getValueTextColor();
}
