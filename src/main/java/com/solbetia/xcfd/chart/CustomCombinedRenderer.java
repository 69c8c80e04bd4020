/*
 * Keeps the combined chart's renderer list as the library builds it but swaps each line renderer
 * for ChartRenderer, so line data sets draw article icons and data labels while the other
 * renderers stay as built.
 */
package com.solbetia.xcfd.chart;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Combined renderer whose line data goes through ChartRenderer, so article icons are drawn and can be hit. */
public class CustomCombinedRenderer extends CombinedChartRenderer {

    public CustomCombinedRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void createRenderers() {
        super.createRenderers();
        CombinedChart chart = (CombinedChart) mChart.get();
        for (int i = 0; i < mRenderers.size(); i++) {
            // Replacing in place keeps the list order, and so the drawing order, that super chose.
            if (mRenderers.get(i) instanceof LineChartRenderer) {
                mRenderers.set(i, new ChartRenderer(chart, mAnimator, mViewPortHandler));
            }
        }
    }
}
