/* Stand-in for MPAndroidChart's CandleData (not served by any registry). */
package com.github.mikephil.charting.data;

public class CandleData extends BarLineScatterCandleBubbleData<CandleDataSet> {
}
