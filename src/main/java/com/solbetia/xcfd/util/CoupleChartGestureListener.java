/*
 * Serves as the gesture listener of one MPAndroidChart chart. After each scale, translate and
 * gesture end, it copies that chart's touch-matrix X scale and X translation onto every coupled
 * chart. A long press highlights each coupled bar-line chart at the touch point. At gesture end,
 * the coupled highlights are cleared if the source chart has none. src and dst are shared buffers,
 * so the callbacks must run on one thread.
 */
package com.solbetia.xcfd.util;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Mirrors a chart's horizontal pan and zoom onto its coupled charts, highlights them at the same
 * x on a long press, and clears their highlights when the chart's own is gone.
 */
public class CoupleChartGestureListener implements OnChartGestureListener {
    private final BarLineChartBase<?> chart;
    private final Chart[] coupled;
    private final float[] src = new float[9];
    private final float[] dst = new float[9];

    public CoupleChartGestureListener(BarLineChartBase<?> chart, Chart[] coupled) {
        this.chart = chart;
        this.coupled = coupled;
    }

    private void syncMatrix() {
        ViewPortHandler from = chart.getViewPortHandler();
        from.getMatrixTouch().getValues(src);
        for (Chart target : coupled) {
            ViewPortHandler to = target.getViewPortHandler();
            // Editing a copy of the target's own matrix keeps its Y scale and Y translation; only
            // the X entries are overwritten.
            Matrix matrix = new Matrix(to.getMatrixTouch());
            matrix.getValues(dst);
            dst[Matrix.MSCALE_X] = src[Matrix.MSCALE_X];
            // Pixel translation scaled to the target's content width.
            dst[Matrix.MTRANS_X] = from.contentWidth() == 0 ? 0 : src[Matrix.MTRANS_X] * to.contentWidth() / from.contentWidth();
            // Example: a source shifted -300 px over 600 px of content, with a target 900 px wide,
            // gives -300 * 900 / 600 = -450, the same fraction of the content. A source with zero
            // width yields 0.
            matrix.setValues(dst);
            // Passing true as the last argument makes refresh apply the matrix and redraw the
            // target.
            to.refresh(matrix, target, true);
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncMatrix();
        // While the source still shows a highlight, the coupled charts keep theirs.
        if (chart.valuesToHighlight()) {
            return;
        }
        for (Chart target : coupled) {
            if (target.valuesToHighlight()) {
                target.highlightValue(null, true);
            }
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        for (Chart target : coupled) {
            if (target instanceof BarLineChartBase) {
                // The press point is in the source chart's coordinates and is applied unchanged to
                // each target.
                target.highlightValue(((BarLineChartBase<?>) target).getHighlightByTouchPoint(me.getX(), me.getY()), true);
            }
        }
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        syncMatrix();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        syncMatrix();
    }
}
