package com.solbetia.xcfd.chart;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.solbetia.xcfd.util.CoupleChartGestureListener;

/** Couples a chart with one combined chart (landscape master and deputy) and names it to HighlightTouchListener. */
public class CombinedChartProvider extends CoupleChartGestureListener {
    private final CombinedChart combinedChart;

    public CombinedChartProvider(BarLineChartBase<?> chart, CombinedChart combinedChart) {
        // The combined chart is passed as a one-element array, so it is the only chart coupled to
        // the first chart.
        super(chart, new Chart[]{combinedChart});
        this.combinedChart = combinedChart;
    }

    public CombinedChart getCombinedChart() {
        return combinedChart;
    }
}
