/* Stand-in for MPAndroidChart's IPieDataSet (not served by any registry). */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {
    /** Gap between slices in px. */
    float getSliceSpace();
}
