/*
 * Renders pie slices through an off-screen bitmap sized to the chart and held through a weak
 * reference, so it is reused while the chart keeps its size and has not been collected. drawData
 * rebuilds the bitmap and its canvas only when needed, clears it, then draws each visible data
 * set; releaseBitmap detaches and recycles that same bitmap.
 */
package com.solbetia.xcfd.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.ref.WeakReference;

/**
 * 饼图缓存适配
 */

public class CachedPieRenderer extends PieChartRenderer {
    public CachedPieRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawData(Canvas c) {

        // Chart sizes are cut to whole pixels so they can be compared with the cached bitmap's
        // integer width and height.
        int width = (int) mViewPortHandler.getChartWidth();
        int height = (int) mViewPortHandler.getChartHeight();

        Bitmap drawBitmap = mDrawBitmap == null ? null : mDrawBitmap.get();

        // The cache is rebuilt when the weak reference was cleared by the garbage collector or the
        // chart changed size, e.g. a 300x300 bitmap after the chart grows to 320x300.
        if (drawBitmap == null
                || (drawBitmap.getWidth() != width)
                || (drawBitmap.getHeight() != height)) {

            // A chart with zero width or height cannot back a bitmap, so this pass draws nothing.
            if (width > 0 && height > 0) {
                // ARGB_4444 stores two bytes per pixel.
                drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                mDrawBitmap = new WeakReference<>(drawBitmap);
                mBitmapCanvas = new Canvas(drawBitmap);
            } else
                return;
        }

        // Wiping to transparent removes the previous frame's slices before redrawing into the
        // reused bitmap.
        drawBitmap.eraseColor(Color.TRANSPARENT);

        PieData pieData = mChart.getData();

        for (IPieDataSet set : pieData.getDataSets()) {
            // Hidden data sets and sets with no entries are skipped.
            if (set.isVisible() && set.getEntryCount() > 0)
                drawDataSet(c, set);
        }
    }

    @Override
    public void releaseBitmap() {
        // The canvas is detached first so it no longer points at the bitmap recycled below.
        if (mBitmapCanvas != null) {
            mBitmapCanvas.setBitmap(null);
            mBitmapCanvas = null;
        }
        if (mDrawBitmap != null) {
            Bitmap drawBitmap = mDrawBitmap.get();
            // A bitmap the garbage collector has already taken is skipped; otherwise its pixel
            // memory is freed at once.
            if (drawBitmap != null) {
                drawBitmap.recycle();
            }
            mDrawBitmap.clear();
            mDrawBitmap = null;
        }
    }
}
