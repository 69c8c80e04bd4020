/*
 * Shows two donut pie charts with two slices each. The top chart shows a product's monthly
 * master-recommended buy and sell counts, and the bottom chart its monthly buy and sell counts.
 * initView styles both charts once; setData replaces their entries and centre texts and redraws
 * them. Each centre text shows the larger side's share as a percentage with that side's label,
 * coloured like that side's slice.
 */
package com.solbetia.xcfd.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.solbetia.app.R;
import com.solbetia.xcfd.chart.CachedPieRenderer;
import com.solbetia.xcfd.model.ProductModel;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DealChartHeadView extends ConstraintLayout {

    public PieChart topChart;
    public PieChart bottomChart;

    private List<PieEntry> recommendEntries;
    private List<PieEntry> monthEntries;

    private List<Integer> sliceColors;
    private int fallColor;
    private int riseColor;
    private int neutralColor;
    private String buyText;
    private String sellText;

    public DealChartHeadView(Context context) {
        this(context, null);
    }

    public DealChartHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DealChartHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        buyText = getContext().getString(R.string.buy_full);
        sellText = getContext().getString(R.string.sell_full);

        LayoutInflater.from(getContext()).inflate(R.layout.deal_chart_head, this);
        topChart = (PieChart) findViewById(R.id.pie_chart_1);
        bottomChart = (PieChart) findViewById(R.id.pie_chart_2);
        topChart.setRenderer(new CachedPieRenderer(topChart, topChart.getAnimator(), topChart.getViewPortHandler()));
        bottomChart.setRenderer(new CachedPieRenderer(bottomChart, bottomChart.getAnimator(), bottomChart.getViewPortHandler()));

        styleChart(topChart);
        styleChart(bottomChart);

        recommendEntries = new ArrayList<>();
        monthEntries = new ArrayList<>();

        sliceColors = new ArrayList<>();
        fallColor = Color.parseColor("#FF8D83");
        riseColor = Color.parseColor("#90D786");
        neutralColor = Color.parseColor("#999999");
        // Order matters: the first colour goes to the first entry, which setData makes the sell
        // slice, and the second goes to the buy slice.
        sliceColors.add(riseColor);
        sliceColors.add(fallColor);
    }


    private void styleChart(PieChart chart) {
        // Touch is off, so the charts are display only.
        chart.setTouchEnabled(false);

        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        // The hole radius is a percentage of the pie radius, so the coloured ring is the outer 30
        // percent.
        chart.setHoleRadius(70f);

        chart.setDrawCenterText(true);
        chart.setCenterTextSizePixels(getResources().getDimensionPixelSize(R.dimen.text_size_9));

        // 270 degrees starts the first slice at the top of the circle.
        chart.setRotationAngle(270);
        chart.setTransparentCircleRadius(0f);
    }


    public void setData(ProductModel data) {
        int valBuy = data.month_recommend_master_buy_cnt;
        int valSell = data.month_recommend_master_sell_cnt;
        // When both counts are zero, both become 1. The chart then shows an even split and the
        // centre reads 50% with the buy label instead of an empty pie.
        if (valBuy == 0 && valSell == 0) {
            valBuy = 1;
            valSell = 1;
        }
        int valBuy1 = data.month_buy_cnt;
        int valSell1 = data.month_sell_cnt;
        if (valBuy1 == 0 && valSell1 == 0) {
            valBuy1 = 1;
            valSell1 = 1;
        }

        // The lists are cleared first, so each call replaces the previous two slices with the new
        // ones.
        recommendEntries.clear();
        monthEntries.clear();
        // Sell is added before buy for both charts, matching the order of sliceColors.
        recommendEntries.add(new PieEntry(valSell));
        recommendEntries.add(new PieEntry(valBuy));

        monthEntries.add(new PieEntry(valSell1));
        monthEntries.add(new PieEntry(valBuy1));

        topChart.setCenterText(buildCenterText(valBuy , valSell));
        bottomChart.setCenterText(buildCenterText(valBuy1 , valSell1));
        // Each call wraps the reused entry lists in new PieData, and invalidate then redraws each
        // chart.
        topChart.setData(createPieData(recommendEntries));
        bottomChart.setData(createPieData(monthEntries));
        topChart.invalidate();
        bottomChart.invalidate();

    }

    public PieData createPieData(List<PieEntry> entries){
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1f);
        dataSet.setDrawValues(false);
        dataSet.setColors(sliceColors);
        return  new PieData(dataSet);
    }

    private CharSequence buildCenterText(int valBuy , int valSell) {
        int total = valBuy + valSell;
        // Guards the division when both counts sum to zero.
        if (total == 0) {
            total = 1;
        }

        String sign;
        int percent;
        // Ties go to buy. Integer division truncates: buy 2 and sell 1 give 200 / 3 = 66% with the
        // buy label, and buy 1 and sell 3 give 75% with the sell label.
        if (valBuy >= valSell) {
            percent = valBuy * 100 / total;
            sign = "\n" + buyText;
        } else {
            percent = valSell * 100 / total;
            sign = "\n" + sellText;
        }

        String percentStr = percent + "%";
        String total1 = percentStr + sign;
        if (StringUtils.isNotBlank(total1)) {
            SpannableString spString = new SpannableString(total1);
            // The percentage is drawn 1.5 times larger than the label that follows the line break.
            spString.setSpan(new RelativeSizeSpan(1.5f), 0, percentStr.length(), 0);

            // The percentage takes riseColor when the sell label was chosen and fallColor
            // otherwise, the same colours used by the sell and buy slices.
            spString.setSpan(new ForegroundColorSpan(StringUtils.contains(sign, sellText) ? riseColor : fallColor), 0, percentStr.length(), 0);

            spString.setSpan(new RelativeSizeSpan(1f), percentStr.length(), total1.length(), 0);
            // The label after the percentage keeps normal size and takes neutralColor.
            spString.setSpan(new ForegroundColorSpan(neutralColor), percentStr.length(), total1.length(), 0);
            return spString;
        }
        return "";

    }
}
