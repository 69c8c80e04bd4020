/*
 * Draws a MACD indicator as a combined chart: a histogram of bars plus two lines, all on the left
 * Y axis. setAxisValues is the entry point. It stores the date labels and runs generateData, which
 * fills the four entry lists from the quotes' close values. It then wraps those lists into bar and
 * line data sets and hands them to the chart. The X-axis formatter reads the shared tradeDate
 * field, so labels follow the same index as each entry's x value. Only the first call to
 * setAxisValues on an instance builds data.
 */
package com.solbetia.xcfd.ui.widget.kcharts;

import org.apache.commons.lang3.math.NumberUtils;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.Quotes;
import com.solbetia.xcfd.util.FormatUtil;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * MACD Line+Bar
 */
public class MACDChart extends CombinedChart {
    /**
     * Date labels indexed by x position, read by the X-axis formatter; null until setAxisValues is
     * called.
     */
    private List<String> tradeDate;
    /**
     * Histogram bars are split by sign into two lists so each group can get its own color in
     * buildBarData.
     */
    private List<BarEntry> riseEntries;
    private List<BarEntry> dropEntries;
    private List<Entry> difEntries;
    private List<Entry> deaEntries;
    private CombinedData combinedData;

    public MACDChart(Context context) {
        super(context);
        initChart();
    }

    public MACDChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public MACDChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart();
    }

    /**
     * Called from every constructor, so each instance gets the same gesture, axis and formatter
     * setup before any data arrives.
     */
    private void initChart(){
        setDragEnabled(true);
        setScaleEnabled(true);
        setPinchZoom(true);
        getAxisRight().setEnabled(false);
        getDescription().setEnabled(false);
        setNoDataText("加载中..");
        setBackgroundColor(Color.WHITE);// 背景色
        getLegend().setEnabled(false);
        setDrawGridBackground(false);  //表格是否显示，这个值是表格的背景颜色
        setDrawBarShadow(false);        //BarChart中的Bar是否显示阴影

        setDoubleTapToZoomEnabled(false);  //双击屏幕是否放大，false关闭双击功能
        setHighlightFullBarEnabled(false);  //高亮条是否影响整个柱状图容器高度
        // Caps zoom at three times the unzoomed size on each axis.
        mViewPortHandler.setMaximumScaleX(3);//最大放大倍数
        mViewPortHandler.setMaximumScaleY(3);

        //左边Y轴
        mAxisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        mAxisLeft.setDrawGridLines(false);
        mAxisLeft.setDrawAxisLine(false);
        mAxisLeft.setGridColor(getResources().getColor(R.color.gray_e5));
        mAxisLeft.setGridLineWidth(0.5f);
        mAxisLeft.setTextColor(getResources().getColor(R.color.chart_lable_test));
        mAxisLeft.setTextSize(8f);
        mAxisLeft.setSpaceTop(1f);
        mAxisLeft.setSpaceBottom(1f);
        // Forcing the count makes exactly two labels appear, at the axis minimum and maximum.
        mAxisLeft.setLabelCount(2, true);
        mAxisLeft.setValueFormatter(new IAxisValueFormatter() {//Y轴值格式化
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return FormatUtil.numFormat(4,value);
            }
            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        //x轴
        mXAxis.setDrawGridLines(true);
        mXAxis.setGridColor(getResources().getColor(R.color.color_ef));
        mXAxis.setDrawAxisLine(true);
        mXAxis.setAxisLineColor(getResources().getColor(R.color.x_axis_line_chart));
        mXAxis.setAvoidFirstLastClipping(true);
        mXAxis.setTextColor(getResources().getColor(R.color.chart_lable_test));
        mXAxis.enableGridDashedLine(10f, 5f, 0f); // 虚线网格
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mXAxis.setValueFormatter(new IAxisValueFormatter() {//X轴值格式化
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is truncated to an int index; an x past the end of the label list,
                // or no list at all, gets an empty label.
                if(tradeDate==null) return "";
                return (int) value < tradeDate.size()?tradeDate.get((int) value):"";
            }
            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
    }

    /**
     * Computes all four series in one pass, using each quote's close parsed with
     * NumberUtils.toFloat, which gives 0 for text it cannot parse. Existing lists are cleared and
     * reused. The EMA12 weight is 2/13, the EMA26 weight 2/27 and the DEA weight 1/5. Example with
     * closes 10 then 13: i=0 gives ema12=ema26=10, dif=0, dea=0, macd=0. i=1 gives ema12≈10.4615,
     * ema26≈10.2222, dif≈0.2393, dea≈0.0479 and macd≈0.3829.
     */
    private void generateData(RealmList<Quotes> message){
        if (riseEntries == null) riseEntries = new ArrayList<>();else riseEntries.clear();
        if (dropEntries == null) dropEntries = new ArrayList<>();else dropEntries.clear();
        if (difEntries == null) difEntries = new ArrayList<>();else difEntries.clear();
        if (deaEntries == null) deaEntries = new ArrayList<>();else deaEntries.clear();
        float ema12 = 0;
        float ema26 = 0;
        float dif;
        float dea = 0;
        float macd;
        for (int i = 0; i < message.size(); i++) {
            // The first close seeds both averages, so the first DIF, DEA and MACD are all zero.
            if(i==0){
                ema12 = NumberUtils.toFloat(message.get(i).realmGet$c());
                ema26 = NumberUtils.toFloat(message.get(i).realmGet$c());
            }else{
                ema12 = 11 * ema12 / 13 + 2 * NumberUtils.toFloat(message.get(i).realmGet$c()) / 13;
                ema26 = 25 * ema26 / 27 + 2 * NumberUtils.toFloat(message.get(i).realmGet$c()) / 27;
            }
            dif = ema12 - ema26;

            if(i==0){
                dea = dif;
            }else{
                dea = 4 * dea / 5 + dif / 5;
            }
            macd = (dif - dea) * 2;
            // A zero histogram value counts as rising, so it is drawn in the rising color.
            if (macd >= 0) {
                riseEntries.add(new BarEntry(i, macd));
            } else {
                dropEntries.add(new BarEntry(i, macd));
            }
            // Line points share the bar's x index i, which is also the index into tradeDate for
            // the axis label.
            difEntries.add(new BarEntry(i, dif));
            deaEntries.add(new BarEntry(i, dea));
        }
    }

    /**
     * Reads the lists filled by generateData, so it must run after that method.
     */
    private BarData buildBarData(){
        BarDataSet riseDataSet = new BarDataSet(riseEntries, "RiseBar DataSet");
        riseDataSet.setColor(getResources().getColor(R.color.candle_increasing_color));
        riseDataSet.setDrawValues(false);
        riseDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        riseDataSet.setHighlightEnabled(false);//Bar不显示马克

        BarDataSet dropDataSet = new BarDataSet(dropEntries, "DropBar DataSet");
        dropDataSet.setColor(getResources().getColor(R.color.candle_decreasing_color));
        dropDataSet.setDrawValues(false);
        dropDataSet.setHighlightEnabled(false);//Bar不显示马克

        BarData barData = new BarData(riseDataSet,dropDataSet);
        // Width is in x units; each bar takes half the gap between neighbouring indices.
        barData.setBarWidth(0.5f);
        return barData;
    }

    /**
     * Uses the DIF and DEA lists from generateData, so it too must run after that method.
     */
    private LineData buildLineData(){
        LineData lineData = new LineData();
        LineDataSet difDataSet = new LineDataSet(difEntries, "dif DataSet");
        difDataSet.setColor(getResources().getColor(R.color.boll_line));
        difDataSet.setDrawCircles(false);
        difDataSet.setLineWidth(1f);
        difDataSet.setMode(LineDataSet.Mode.LINEAR);
        difDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        difDataSet.setHighlightEnabled(false);//Line不显示马克
        difDataSet.setDrawValues(false);

        LineDataSet deaDataSet = new LineDataSet(deaEntries, "dea DataSet");
        deaDataSet.setColor(getResources().getColor(R.color.my_trade_line_color));
        deaDataSet.setDrawCircles(false);
        deaDataSet.setLineWidth(1f);
        deaDataSet.setMode(LineDataSet.Mode.LINEAR);
        deaDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        deaDataSet.setHighlightEnabled(false);//Line不显示马克
        deaDataSet.setDrawValues(false);

        lineData.addDataSet(difDataSet);
        lineData.addDataSet(deaDataSet);
        return lineData;
    }

    /**
     * Data is built only when combinedData is still null. Later calls leave the chart and
     * tradeDate unchanged and just return this for chaining.
     */
    public MACDChart setAxisValues(List<String> td, RealmList<Quotes> message){
        if(combinedData==null){
            this.tradeDate = td;
            generateData(message);
            combinedData = new CombinedData();
            combinedData.setData(buildBarData());
            combinedData.setData(buildLineData());
            setData(combinedData);
        }
        return this;
    }
}
