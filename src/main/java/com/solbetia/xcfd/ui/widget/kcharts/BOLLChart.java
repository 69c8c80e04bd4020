/*
 * Draws price candles for a series of quotes with Bollinger bands laid over them on one combined
 * chart. Callers pass the axis labels and quotes to setAxisValues. It stores the labels, builds
 * candle data through generateCandleData and band lines through generateLineData, and hands both
 * to the chart in one CombinedData. Each constructor runs initChart first, so axis styling and the
 * label formatters exist before any data arrives. Every series uses the quote's list position as
 * its x value, which is how the x-axis formatter finds a label in tradeDate and how band points
 * line up with their candles.
 */
package com.solbetia.xcfd.ui.widget.kcharts;

import org.apache.commons.lang3.math.NumberUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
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
 * BOLL线图
 */
public class BOLLChart extends CombinedChart {
    /**
     * Window length for the bands: the mean and standard deviation at each point use this many
     * closing prices, ending at that point.
     */
    private static final int BOLL_CIRCLE = 20;//BOOL线计算所使用的天数
    /**
     * Read by index in the x-axis formatter, and also attached to each candle entry as its data
     * object.
     */
    private List<String> tradeDate;//所有时间轴标签
    private CombinedData combinedData;
    //蜡烛线
    private CandleData candleData;//蜡烛线数据源
    /**
     * Kept as a field and cleared rather than replaced on a rebuild, because candleDataSet wraps
     * this same list object and must see the new entries.
     */
    private List<CandleEntry> candleEntries;//蜡烛线的数据
    private CandleDataSet candleDataSet;//蜡烛线显示
    //BOLL线
    private LineData lineData;//BOLL线数据源

    public BOLLChart(Context context) {
        super(context);
        initChart();
    }

    public BOLLChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public BOLLChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart();
    }

    private void initChart() { //这里是对图表外观上的一些设置
        setDragEnabled(true);// 是否可以拖动
        setScaleEnabled(true);// 是否可以缩放
        setPinchZoom(true);
        getAxisRight().setEnabled(false);
        getDescription().setEnabled(false);
        setNoDataText("加载中..");
        setBackgroundColor(Color.WHITE);
        getLegend().setEnabled(false);
        //不绘制网格背景
        setDrawGridBackground(false);
        //不绘制柱状阴影
        setDrawBarShadow(false);
        //取消双击缩放
        setDoubleTapToZoomEnabled(false);
        //关闭整柱高亮
        setHighlightFullBarEnabled(false);

        //设置比例最大倍数
        mViewPortHandler.setMaximumScaleX(3.0f);
        mViewPortHandler.setMaximumScaleY(3.0f);

        //x,y轴的配置
        mAxisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        mAxisLeft.setDrawGridLines(false);//设置Y轴上是否要显示表格线
        mAxisLeft.setDrawAxisLine(false);//设置Y轴上是否要显示轴线
        mAxisLeft.setGridColor(getResources().getColor(R.color.gray_e5));//设置表格线颜色
        mAxisLeft.setGridLineWidth(0.5f);//设置表格线宽度
        mAxisLeft.setTextColor(getResources().getColor(R.color.chart_lable_test));//设置轴的文本颜色
        mAxisLeft.setTextSize(8f);//设置轴的文本大小dp
        mAxisLeft.setSpaceTop(1f);//图表上方，最大值显示距离上方的距离（Y轴最大值 + 图表高度 * 这个百分比）
        mAxisLeft.setSpaceBottom(1f);//图表底部，最小值显示距离下方的距离 （Y轴最小值 - 图表高度 * 这个百分比）
        // Forcing exactly two labels puts them at the axis minimum and maximum, so only the bottom
        // and top of the visible range are labelled.
        mAxisLeft.setLabelCount(2, true);//设置轴标签的Label个数
        mAxisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Float aFloat = Float.valueOf(value);
                return FormatUtil.numFormat(4, aFloat);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        //X轴
        mXAxis.setDrawGridLines(true);//设置X轴上是否要显示表格线
        mXAxis.setGridColor(getResources().getColor(R.color.color_ef));//设置表格线颜色
        mXAxis.setDrawAxisLine(true);//设置X轴上是否要显示坐标轴边线
        mXAxis.setAxisLineColor(getResources().getColor(R.color.x_axis_line_chart));//设置X轴坐标轴边线颜色
        mXAxis.setAvoidFirstLastClipping(true);//图表将避免第一个和最后一个标签条目被裁减在图表的边缘
        mXAxis.setTextColor(getResources().getColor(R.color.chart_lable_test));
        mXAxis.enableGridDashedLine(10f, 5f, 0f);// 虚线的线长、间隔线长、偏移量
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴放置到下方
        mXAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Returns an empty label until setAxisValues has supplied the labels.
                if (tradeDate == null) return "";
                // The cast drops the fractional part, so a value of 3.7 shows the label at index
                // 3; indices at or past the list size get an empty label.
                int index = (int) value;
                if (index < tradeDate.size()) {
                    return tradeDate.get(index);
                } else {
                    return "";
                }
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
    }

    /**
     * 绘制蜡烛线
     */
    private CandleData generateCandleData(RealmList<Quotes> message) {
        // The data container is reused across calls instead of being recreated.
        if (candleData == null) candleData = new CandleData();

        if (candleEntries == null)
            candleEntries = new ArrayList<>();
        else
            candleEntries.clear();
        //给蜡烛线设置数据
        for (int index = 0; index < message.size(); index++) {
            // Adds one candle per quote at x equal to its index. NumberUtils.toFloat turns a
            // missing or unparsable price string into 0, so such a quote is drawn at zero instead
            // of throwing.
            candleEntries.add(new CandleEntry(index, NumberUtils.toFloat(message.get(index).realmGet$h()), NumberUtils.toFloat(message.get(index).realmGet$l()), NumberUtils.toFloat(message.get(index).realmGet$o()), NumberUtils.toFloat(message.get(index).realmGet$c()), tradeDate));
        }
        /**
         * 给蜡烛线设置1.样式
         */
        if (candleDataSet == null) {
            // The data set is built and styled only once; later calls reuse it and rely on
            // candleEntries still being the same list.
            candleDataSet = new CandleDataSet(candleEntries, "Candle DataSet");
            //点击的位置能否显出虚线
            candleDataSet.setHighlightEnabled(false);
            //阴影颜色与蜡烛颜色一致
            candleDataSet.setShadowColorSameAsCandle(true);
            //阴影宽度
            candleDataSet.setShadowWidth(0.5f);
            //设置不绘制文字
            candleDataSet.setDrawValues(false);
            //蜡烛线上文字颜色
            candleDataSet.setValueTextColor(getResources().getColor(R.color.chart_lable_test));
            //设置蜡烛线下降时的颜色
            candleDataSet.setDecreasingColor(getResources().getColor(R.color.chart_lable_test));
            //蜡烛下降时绘制成实心
            candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
            //上升时候的颜色
            candleDataSet.setIncreasingColor(getResources().getColor(R.color.chart_lable_test));
            //蜡烛上升时绘制成实心
            candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
            //与开收盘价一样的颜色设置
            candleDataSet.setNeutralColor(getResources().getColor(R.color.chart_lable_test));
        }
        //把组装好数据源和样式放进去
        candleData.addDataSet(candleDataSet);
        return candleData;
    }

    /**
     * 绘制副图形线的方法
     */
    private LineData generateLineData(RealmList<Quotes> message) {
        if (lineData == null) lineData = new LineData();
        List<Entry> bollMidEntries = new ArrayList<>();
        List<Entry> bollTopEntries = new ArrayList<>();
        List<Entry> bollBtmEntries = new ArrayList<>();
        // Rolling sum of the closes inside the current window: each step adds the newest close
        // and, once the window is full, removes the one that dropped out.
        float colSum = 0;
        for (int i = 0; i < message.size(); i++) {
            colSum += NumberUtils.toFloat(message.get(i).realmGet$c());
            //满20天才计算
            if (i >= (BOLL_CIRCLE - 1)) {
                // From i = 20 on, the close at i - 20 has left the window; at i = 19 the sum
                // already holds exactly quotes 0 through 19, so nothing is removed.
                if (i > (BOLL_CIRCLE - 1)) {
                    colSum -= NumberUtils.toFloat(message.get(i - BOLL_CIRCLE).realmGet$c());
                }
                // cn is the window mean, drawn as the middle band.
                float cn = colSum / BOLL_CIRCLE;
                float md = 0;
                // Reads the 20 closes of the window again to add up their squared deviations from
                // the mean.
                for (int j = i + 1 - BOLL_CIRCLE; j <= i; j++) {
                    md += Math.pow((NumberUtils.toFloat(message.get(j).realmGet$c()) - cn), 2);
                }
                // Dividing by 20 rather than 19 gives the population standard deviation. For
                // example, closes alternating 9 and 11 have a mean of 10 and a squared deviation
                // of 1 each, so the sum is 20 and 20 / 20 = 1. That makes md = 1, and the bands
                // sit at 12 and 8.
                md = (float) Math.sqrt(md / BOLL_CIRCLE);
                // Band points start at x = 19. With 25 quotes each line holds 6 points, at x 19 to
                // 24; with fewer than 20 quotes all three lists stay empty.
                bollTopEntries.add(new Entry(i, cn + 2 * md));//上
                bollBtmEntries.add(new Entry(i, cn - 2 * md));//下
                bollMidEntries.add(new Entry(i, cn));//中
            }
        }
        /**
         * 给BOOL中线设置1.数据源 2.配置样式
         */
        LineDataSet bollMidDataSet = new LineDataSet(bollMidEntries, "BollMid DataSet");
        // The three band lines share the same colour, width, mode and left axis; only their
        // entries differ.
        bollMidDataSet.setColor(getResources().getColor(R.color.boll_line));
        bollMidDataSet.setDrawCircles(false);
        bollMidDataSet.setLineWidth(1f);
        bollMidDataSet.setMode(LineDataSet.Mode.LINEAR);
        bollMidDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        bollMidDataSet.setHighlightEnabled(false);
        bollMidDataSet.setDrawValues(false);

        /**
         * 给BOOL上线设置1.数据源 2.配置样式
         */
        LineDataSet bollTopDataSet = new LineDataSet(bollTopEntries, "BollTop DataSet");
        bollTopDataSet.setColor(getResources().getColor(R.color.boll_line));
        bollTopDataSet.setDrawCircles(false);
        bollTopDataSet.setLineWidth(1f);
        bollTopDataSet.setMode(LineDataSet.Mode.LINEAR);
        bollTopDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        bollTopDataSet.setHighlightEnabled(false);
        bollTopDataSet.setDrawValues(false);
        /**
         * 给BOOL下线设置1.数据源 2.配置样式
         */
        LineDataSet bollBtmDataSet = new LineDataSet(bollBtmEntries, "BollBtm DataSet");
        bollBtmDataSet.setColor(getResources().getColor(R.color.boll_line));
        bollBtmDataSet.setDrawCircles(false);
        bollBtmDataSet.setLineWidth(1f);
        bollBtmDataSet.setMode(LineDataSet.Mode.LINEAR);
        bollBtmDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        bollBtmDataSet.setHighlightEnabled(false);
        bollBtmDataSet.setDrawValues(false);

        //把线的数据源添加到图上
        lineData.addDataSet(bollMidDataSet);
        // The data sets end up in the order middle, upper, lower.
        lineData.addDataSet(bollTopDataSet);
        lineData.addDataSet(bollBtmDataSet);
        //返回LineData
        return lineData;
    }


    /**
     * 设置K线数据
     *
     * @param td      时间轴标签
     * @param message 蜡烛数据
     */
    public BOLLChart setAxisValues(List<String> td, RealmList<Quotes> message) {
        // Only the first call builds the chart. Any later call leaves the labels and data as they
        // were and just returns this.
        boolean isNewLoad = combinedData == null;
        if (isNewLoad) {
            // The labels are stored before generateCandleData runs, so each candle entry receives
            // this list instead of null.
            tradeDate = td;
            combinedData = new CombinedData();
            combinedData.setData(generateCandleData(message));//蜡烛线数据
            combinedData.setData(generateLineData(message));//绘制副图形线的方法
            setData(combinedData);
        }
        // Returning this lets callers chain further calls.
        return this;
    }

}
