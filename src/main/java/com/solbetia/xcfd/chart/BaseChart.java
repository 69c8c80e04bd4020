/*
 * Configures a CombinedChart for candle and indicator data. Colours and three indicator legend
 * entries are resolved as fields, then the constructor's initChart installs custom axis, data and
 * legend renderers, a highlight touch listener, a marker and axis styling. Zoom is horizontal
 * only: applyZoomX turns a wanted visible count into a scale on the view port's touch matrix, and
 * setViewPortOffsets pins the content area.
 */
package com.solbetia.xcfd.chart;

import android.content.Context;
import android.graphics.Matrix;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.solbetia.app.R;
import com.solbetia.xcfd.chart.enums.LabelPosition;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.Logger;

import java.lang.reflect.Field;
import java.util.List;

import skin.support.widget.SkinCompatSupportable;

public class BaseChart extends CombinedChart implements SkinCompatSupportable {

    /**
     * Colours read through ContextCompat are fixed resources, while those read through
     * getSkinColor follow the active skin. All of them are resolved once, as field initializers
     * that run after the superclass constructor and before initChart.
     */
    protected final int riseColor = ContextCompat.getColor(getContext(), R.color.candle_rise);
    protected final int dropColor =  ContextCompat.getColor(getContext(), R.color.candle_drop);
    protected final int indicator1Color = ContextCompat.getColor(getContext(), R.color.indicator_1);
    protected final int indicator2Color = ContextCompat.getColor(getContext(), R.color.indicator_2);
    protected final int indicator3Color = ContextCompat.getColor(getContext(), R.color.indicator_3);
    protected final int noDataTextColor = getSkinColor(R.color.txt_b2b2b2_skin);
    protected final int grayColor = ContextCompat.getColor(getContext(), R.color.gray_99);
    protected final int divisionColor = getSkinColor(R.color.item_division_skin);
    protected final int textGrayColor = getSkinColor(R.color.txt_999_skin);
    protected final int lineDataColor = ContextCompat.getColor(getContext(), R.color.line_chart_data);
    protected final int limitLineColor = ContextCompat.getColor(getContext(), R.color.limit_line_color);
    protected ChartsMarkerView markerView;

    protected LegendEntry indicator1Entry;
    protected LegendEntry indicator2Entry;
    protected LegendEntry indicator3Entry;
    /**
     * The assignments inside the initializer also fill the three indicator fields, so the array
     * and the fields share the same entries. Labels start empty, and the colours come from the
     * indicator fields above, which must stay declared before this one.
     */
    protected final LegendEntry[] legendEntries =
            new LegendEntry[]{
                    indicator1Entry = new LegendEntry("", Legend.LegendForm.CIRCLE, 5f, 1f, null, indicator1Color),
                    indicator2Entry = new LegendEntry("", Legend.LegendForm.CIRCLE, 5f, 1f, null, indicator2Color),
                    indicator3Entry = new LegendEntry("", Legend.LegendForm.CIRCLE, 5f, 1f, null, indicator3Color)
            };

    protected final int gridColor = getSkinColor(R.color.item_division_skin);
    protected final int axisTextColor = getSkinColor(R.color.txt_999_skin);
    protected final int axisLineColor = ContextCompat.getColor(getContext(), R.color.axis_line_chart);

    protected final int markerOffset = DensityUtils.dpToPx(40.0F);

    /**
     * Divisor in applyZoomX; any visible count at or below it yields a ratio of 1.
     */
    int zoomBase = 70;  // 默认是显示70个蜡烛图


    /**
     * Corner radius shared by the right-axis renderer and the marker.
     */
    protected int roundRadius = DensityUtils.dpToPx(2.0F);

    private boolean scaleApplied;
    /**
     * This class never modifies it, so it stays an identity matrix, and applyZoomX uses it to
     * reset the touch matrix.
     */
    protected Matrix tempMatrix = new Matrix();

    public BaseChart(Context context) {
        this(context, null);
    }

    public BaseChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In layout preview initChart is skipped and the library defaults remain, although the
        // field initializers have already run.
        if (isInEditMode()) {
            return;
        }
        initChart();
    }

    private void initChart() {
        setDragEnabled(true);
        setScaleEnabled(true);
        setDragDecelerationEnabled(true);
        setDragDecelerationFrictionCoef(0.5f);
        setPinchZoom(true);
        setDrawBorders(true);
        setBorderWidth(0.5f);
        setBorderColor(divisionColor);
        getDescription().setEnabled(false);
        setNoDataText(getContext().getString(R.string.trying_to_load));
        setNoDataTextColor(noDataTextColor);
        setBackgroundColor(getSkinColor(R.color.item_skin));
        setAutoScaleMinMaxEnabled(true);
        setDoubleTapToZoomEnabled(false);
        setDrawGridBackground(false);

        // Highlights follow drags only; a single tap does not highlight.
        setHighlightPerTapEnabled(false);
        setHighlightPerDragEnabled(true);

        // The right axis is the only enabled Y axis, so its renderer is replaced with one built on
        // the right-axis transformer and the corner radius.
        LimitYAxisRenderer limitRenderer = new LimitYAxisRenderer(mViewPortHandler, getAxisRight(), mRightAxisTransformer);
        limitRenderer.setRoundRadius(roundRadius);
        setRendererRightYAxis(limitRenderer);

        // X labels are placed with the left-axis transformer. The left axis is disabled below, but
        // its transformer still maps values to pixels.
        setXAxisRenderer(new TimeAxisRenderer(mViewPortHandler, getXAxis(), getTransformer(YAxis.AxisDependency.LEFT))
                .setCustomLabelsEnabled(true));
        setRenderer(new CustomCombinedRenderer(this, mAnimator, mViewPortHandler));

        // The listener acts on the view port's touch matrix, the same matrix that applyZoomX
        // scales.
        HighlightTouchListener touchListener = new HighlightTouchListener(this, mViewPortHandler
                .getMatrixTouch(), 3f);
        setOnTouchListener(touchListener);


        markerView = new ChartsMarkerView(getContext(), R.layout.custom_marker_view);
        markerView.setRect(mViewPortHandler.getContentRect());
        markerView.setRectRound(roundRadius);
        markerView.setYLabelPosition(LabelPosition.RIGHT_OUTSIDE, markerOffset);
        setMarker(markerView);


        mLegend.setWordWrapEnabled(true);
        mLegend.setTextSize(10f);
        mLegend.setXOffset(8);
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        mLegend.setDrawInside(true);

        mLegendRenderer = new ChartLegendRenderer(this, mViewPortHandler, mLegend);

        mAxisRight.setEnabled(true);
        mAxisRight.setDrawGridLines(true);
        mAxisRight.enableGridDashedLine(10, 10, 0);
        mAxisRight.setGridLineWidth(0.5f);
        mAxisRight.setGridColor(gridColor);
        mAxisRight.setTextColor(textGrayColor);
        mAxisRight.setTextSize(9f);
        mAxisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        mAxisLeft.setEnabled(false);

        mAxisRight.setAxisLineColor(divisionColor);
        mAxisRight.setDrawAxisLine(false);
        mAxisRight.setAxisLineWidth(0.5f);
        // Passing true forces exactly five labels, spread evenly from the axis minimum to its
        // maximum.
        mAxisRight.setLabelCount(5, true);

        mXAxis.setDrawAxisLine(false);
        mXAxis.setAxisLineWidth(0.5f);
        mXAxis.setAvoidFirstLastClipping(true);
        mXAxis.setDrawGridLines(true);
        mXAxis.enableGridDashedLine(10, 10, 0);
        mXAxis.setGridColor(gridColor);
        mXAxis.setGridLineWidth(0.5f);
        mXAxis.setTextColor(textGrayColor);
        mXAxis.setTextSize(9f);
        mXAxis.setTextColor(textGrayColor);
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Half an X unit of padding on each side keeps the edge entries off the border; applyZoomX
        // later overwrites spaceMax.
        mXAxis.setSpaceMax(0.5f);
        mXAxis.setSpaceMin(0.5f);
        mXAxis.setLabelCount(5, true);

        // 最大缩放7倍
        mViewPortHandler.setMaximumScaleX(7f);
        // y轴不允许手动缩放
        mViewPortHandler.setMaximumScaleY(1f);
        setScaleYEnabled(false);
        setDrawBarShadow(false);
    }

    private void refreshChart() {
        invalidate();
    }

    /**
     * 设置ViewPort绘制区域的偏移量
     *
     * @param offsetLeft   left offset
     * @param offsetTop    top offset
     * @param offsetRight  right offset
     * @param offsetBottom bottom offset
     */
    @Override
    public void setViewPortOffsets(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        // Sets the library's private mCustomViewPortEnabled flag by reflection so that automatic
        // offset calculation keeps these offsets. It then restrains the view port at once and
        // rebuilds the offset and value-to-pixel matrices. If reflection fails, the error is
        // logged and the offsets are still applied.
        try {
            Field field = BarLineChartBase.class.getDeclaredField("mCustomViewPortEnabled");
            field.setAccessible(true);
            field.get(this);
            field.set(this, true);
        } catch (Exception e) {
            Logger.logError("BaseChart", "setViewPortOffsets: " + e.toString());
        }
        mViewPortHandler.restrainViewPort(offsetLeft, offsetTop, offsetRight, offsetBottom);
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    /**
     * Scales X by the wanted visible count divided by zoomBase and sets the right padding from the
     * count. Example: 140 gives a ratio of 2, spaceMax 140 × 0.15 / 2 = 10.5 and a 2× X scale. 35
     * gives 0.5, which is raised to 1, so spaceMax is 5.25 and there is no zoom.
     */
    protected void applyZoomX(float visibleCount) {
        // Repeat calls first reset the touch matrix, so the new ratio replaces the previous one
        // instead of multiplying it.
        if (scaleApplied) {
            mViewPortHandler.refresh(tempMatrix, this, false);
        }

        float zoomRatio = visibleCount / zoomBase;

        if (zoomRatio < 1){
            zoomRatio = 1;
        }

        mXAxis.setSpaceMax((visibleCount * 0.15F) / zoomRatio);
        // 保持Y轴向原比例缩小
        mViewPortHandler.getMatrixTouch().postScale(zoomRatio, 1F);
        scaleApplied = true;
    }

    /**
     * 设置最大缩放比例
     *
     * @param scale scale
     */
    public void setMaxScaleX(float scale) {
        // Replaces the horizontal scale limit set in initChart.
        mViewPortHandler.setMaximumScaleX(scale);
    }


    @Override
    protected void onDetachedFromWindow() {
        // 释放折线渲染器持有的Bitmap
        if (mRenderer != null) {
            // A combined renderer keeps one sub-renderer per data type, so each line sub-renderer
            // releases its bitmap; a plain line renderer releases its own.
            if (mRenderer instanceof CombinedChartRenderer) {
                List<DataRenderer> dataRenderers = ((CombinedChartRenderer) mRenderer).getSubRenderers();
                if (dataRenderers != null && dataRenderers.size() > 0) {
                    for (DataRenderer dataRenderer : dataRenderers) {
                        if (dataRenderer instanceof LineChartRenderer) {
                            ((LineChartRenderer) dataRenderer).releaseBitmap();
                        }
                    }
                }
            } else if (mRenderer instanceof LineChartRenderer) {
                ((LineChartRenderer) mRenderer).releaseBitmap();
            }
        }
        MoveViewJob.getInstance(null, 0, 0, null, null);
        super.onDetachedFromWindow();
    }

    /**
     * Reads through SkinManager, so the result depends on the skin active at call time.
     */
    @ColorInt
    protected int getSkinColor(@ColorRes int resId) {
        return SkinManager.getSkinColor(getContext(), resId);
    }

    /**
     * Only invalidates the view. The skin colour fields, and the colours already given to the
     * axes, legend and background, were resolved at construction and are not re-read here.
     */
    @Override
    public void applySkin() {
        refreshChart();
    }
}
