/*
 * Replaces the pie library's slice drawing. Slices are drawn in entry order from the chart's
 * rotation angle, each starting where the last one ended, with its sweep scaled by the animation
 * phase. A slice whose index has a colour pair gets a sweep gradient, rotated to begin at the
 * slice's start angle and to reach the end colour at its end, so the colour shifts along the arc.
 */
package com.solbetia.xcfd.chart;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SweepGradient;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Pie renderer that paints each slice with a gradient running along the slice from the first to
 * the second colour of its pair; slices without a pair keep their flat colour.
 */
public class PieChartRenderer2 extends PieChartRenderer {
    private List<int[]> gradientColors;

    public PieChartRenderer2(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /** One {start, end} colour pair per slice, in entry order. */
    public void setGradientColors(List<int[]> gradientColors) {
        this.gradientColors = gradientColors;
    }

    @Override
    protected void drawDataSet(Canvas c, IPieDataSet dataSet) {
        RectF box = mChart.getCircleBox();
        float phase = mAnimator.getPhaseX() * mAnimator.getPhaseY();
        float[] drawAngles = mChart.getDrawAngles();
        float angle = mChart.getRotationAngle();
        Matrix rotation = new Matrix();
        for (int j = 0; j < dataSet.getEntryCount() && j < drawAngles.length; j++) {
            float sweep = drawAngles[j] * phase;
            if (gradientColors != null && j < gradientColors.size()) {
                SweepGradient gradient = new SweepGradient(box.centerX(), box.centerY(), gradientColors.get(j),
                        new float[]{0f, Math.max(sweep, 1f) / 360f});
                rotation.setRotate(angle, box.centerX(), box.centerY());
                gradient.setLocalMatrix(rotation);
                mRenderPaint.setShader(gradient);
            } else {
                mRenderPaint.setShader(null);
                mRenderPaint.setColor(dataSet.getColor(j));
            }
            mBitmapCanvas.drawArc(box, angle, sweep, true, mRenderPaint);
            angle += sweep;
        }
        // Clearing the shader leaves the shared paint flat for later drawing.
        mRenderPaint.setShader(null);
    }
}
