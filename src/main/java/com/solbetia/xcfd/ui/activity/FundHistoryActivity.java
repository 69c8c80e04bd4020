/*
 * Shows the logged-in user's daily account history: a line chart of account value for up to seven
 * recent records, and a list of records with value, overnight fee and date. onCreate inflates the
 * layout, binds the views and configures the chart, then requests assets. The response callback
 * sets the update-time label, rebuilds the chart, and creates or refreshes the list adapter. The
 * chart ignores touch input; after each rebuild its right-most point is highlighted in code so the
 * marker view shows the latest value. Tapping a list row opens a details screen for that record's
 * id.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.solbetia.app.R;
import com.solbetia.xcfd.chart.ArticleLineDataSet;
import com.solbetia.xcfd.chart.ChartRenderer;
import com.solbetia.xcfd.chart.FundHistoryChartMarkerView;
import com.solbetia.xcfd.chart.TimeAxisRenderer;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.AssetsModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PageParams;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class FundHistoryActivity extends BaseActivity implements View.OnClickListener {

    protected ImageButton backButton;
    protected TextView titleView;
    protected TextView updateTimeView;
    protected LineChart chart;
    protected RecyclerView historyList;

    private AssetsAdapter historyAdapter;
    /**
     * Holds up to seven records from the latest response, reversed into plotting order; the list
     * is reused across reloads.
     */
    List<AssetsModel.AssetsBean> recentAssets;
    private Call<AssetsModel> assetsCall;
    private int overnightFeeColor;
    private int axisColor;
    private int labelColor;
    /**
     * Entry i has x = i, and the x-axis formatter uses the same index to look up chartDates.
     */
    private List<Entry> chartEntries;
    private List<Date> chartDates;
    private XAxis xAxis;
    /**
     * Built on the first info tap and reused on later taps.
     */
    private SmallAlertDialog infoDialog;
    private View noDataView;
    private int dimColor;

    @Override public void onClick(View view) {
        switch (view.getId()) {
            // Going to trade simply closes this screen, the same as back.
            case R.id.tv_to_deal://去交易
                // fall through
            case R.id.ib_back://返回
                finish();
                break;
            case R.id.iv_top_right:
                // The dialog is built once, with colours read from the skin active at that moment.
                if (infoDialog == null) {
                    infoDialog = new SmallAlertDialog(this);
                    infoDialog.setTitle(getString(R.string.fund_history_update_time));
                    infoDialog.setMessageTextSize(15.0f);
                    infoDialog.setMessageTextColor(getSkinCompatColor(R.color.txt_666_skin));
                    infoDialog.setMessage(getString(R.string.fund_history_info));
                    infoDialog.setButtonText(getString(R.string.sure));
                    infoDialog.setButtonTextColor(getSkinCompatColor(R.color.red_skin));
                }
                infoDialog.show();
                break;
        }
    }

    /**
     * Must run after setContentView, because every findViewById here reads that layout. The
     * colours are resolved first: configureChart uses axisColor and labelColor, and the adapter
     * uses dimColor and overnightFeeColor.
     */
    private void initViews() {
        EventTracker.trackFundHistory(mContext);
        axisColor = getResources().getColor(R.color.color_e6);
        labelColor = getResources().getColor(R.color.color_99);
        overnightFeeColor = getResources().getColor(R.color.overnight_fee_green_color);
        dimColor = getResources().getColor(R.color.color_66);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        final ImageView ivTopRight = (ImageView) findViewById(R.id.iv_top_right);

        titleView = (TextView) findViewById(R.id.tv_title);
        updateTimeView = (TextView) findViewById(R.id.tv_update_time);
        chart = (LineChart) findViewById(R.id.line_chart);
        historyList = (RecyclerView) findViewById(R.id.recycler_view);
        historyList.addItemDecoration(
                new SkinDividerDecoration(mContext));
        noDataView = findViewById(R.id.no_data_view);
        TextView tvToDeal = (TextView) findViewById(R.id.tv_to_deal);

        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setHasFixedSize(true);

        titleView.setText(getString(R.string.fund_history));

        backButton.setOnClickListener(this);
        ivTopRight.setOnClickListener(this);
        tvToDeal.setOnClickListener(this);
        configureChart();
    }

    /**
     * Installs the custom x-axis renderer, chart renderer and marker, then turns off dragging,
     * scaling and highlighting by tap or drag, so the only highlight is the one set in
     * updateChart. Only the left y-axis is drawn, with five labels and 20 percent of the range as
     * headroom above the highest value.
     */
    private void configureChart() {
        chart.setXAxisRenderer(new TimeAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.LEFT)));
        chart.setRenderer(new ChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()).setEnabled(true));
        FundHistoryChartMarkerView mv = new FundHistoryChartMarkerView(this, R.layout.fund_history_marker_text_view);
        mv.setChart(chart);
        chart.setMarker(mv);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setNoDataText(getString(R.string.trying_to_load));
        chart.setNoDataTextColor(getSkinCompatColor(R.color.txt_666_skin));
        chart.setDrawBorders(false);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setBackgroundColor(getSkinCompatColor(R.color.item_skin));

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(axisColor);
        leftAxis.setAxisLineWidth(1);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextSize(11);
        leftAxis.setTextColor(labelColor);
        leftAxis.setSpaceTop(20f);
        leftAxis.setLabelCount(5);

        xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setAxisLineWidth(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(9);
        xAxis.setTextColor(labelColor);
        // Dashed vertical grid lines with dashes and gaps of 10 each and a phase of 0.
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setGridColor(getResources().getColor(R.color.fund_history_chart_color));
        xAxis.setGridLineWidth(0.5f);
        xAxis.setDrawGridLines(true);
        // Keeps the first and last x labels from being clipped at the chart edges.
        xAxis.setAvoidFirstLastClipping(true);
    }

    /**
     * Cancels the pending assets request, if one was issued.
     */
    @Override protected void onRelease() {
        super.onRelease();
        if (assetsCall != null) {
            assetsCall.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: layout first, then views and chart setup, then the request whose
        // callback uses them.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_fund_history);
        initViews();
        loadAssets();
    }

    ResponseCallback<AssetsModel> assetsCallback = new ResponseCallback<AssetsModel>() {

        @Override
        public void onResp(AssetsModel assetsModel, HeaderModel errorModel) {
            handleAssets(assetsModel, errorModel);
        }

        public void handleAssets(AssetsModel assetsModel, HeaderModel errorModel) {
            // Responses that arrive after the screen starts finishing are ignored.
            if (isFinishing()) return;
            // A null model, null list or empty list shows the no-data view and leaves any earlier
            // chart and list as they were.
            if (assetsModel != null && assetsModel.assets != null && assetsModel.assets.size() > 0) {
                noDataView.setVisibility(View.GONE);
                updateChart(assetsModel.assets);
                // 更新时间
                try {
                    // The update time comes from the first record's end_at. It shows as MM-dd
                    // within the current year and as yyyy-MM-dd otherwise, always followed by the
                    // fixed time 14:00 and the update label. Any exception leaves the label
                    // unchanged.
                    if(StringUtils.isNotBlank(assetsModel.assets.get(0).end_at)) {
                        Date date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(assetsModel.assets.get(0).end_at);
                        boolean isThisYear = DateTimeHelper.isSameYear(new Date(), date);
                        if (isThisYear) {
                            updateTimeView.setText(NumberFormatUtil.formatOrDash(DateFormatUtils.format(date, "MM-dd") + " 14:00 " + getString(R.string.update)));
                        } else {
                            updateTimeView.setText(NumberFormatUtil.formatOrDash(DateFormatUtils.format(date, "yyyy-MM-dd") + " 14:00 " + getString(R.string.update)));
                        }
                    }
                }catch (Exception ignore){}

                // The adapter is created on the first non-empty response with that response's
                // list; later responses call notifyDataSetChanged on the existing adapter.
                if (historyAdapter == null) {
                    historyAdapter = new AssetsAdapter(assetsModel.assets);
                    historyList.setAdapter(historyAdapter);
                } else {
                    historyAdapter.notifyDataSetChanged();
                }
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void updateChart(List<AssetsModel.AssetsBean> assets) {
        // Shows the no_data text instead of the loading text when there is nothing to plot.
        if (assets == null || assets.size() == 0) {
            chart.setNoDataText(getString(R.string.no_data));
            chart.invalidate();
            return;
        }
        if (recentAssets == null) {
            recentAssets = new ArrayList<>();
        }
        recentAssets.clear();
        // Plots at most seven points. The label count is forced to the number of points, and right
        // padding grows with it. For example, 4 records give 4 labels and spaceMax 0.2; 10 records
        // plot the first 7, with 7 labels and spaceMax 0.35.
        if (assets.size() <= 7) {
            recentAssets.addAll(assets);
            if (xAxis != null) {
                xAxis.setLabelCount(assets.size(), true);
                xAxis.setSpaceMax(assets.size() * 0.05f);
            }
        } else {
            if (xAxis != null) {
                xAxis.setLabelCount(7, true);
                xAxis.setSpaceMax(7 * 0.05f);
            }
            for (int i = 0; i < 7; i++) {
                recentAssets.add(assets.get(i));
            }
        }
        // Reversed so the response's first record lands at the highest x, on the right edge.
        Collections.reverse(recentAssets);

        if (chartEntries == null) {
            chartEntries = new ArrayList<>();
        }
        if (chartDates == null) {
            chartDates = new ArrayList<>();
        }
        chartEntries.clear();
        chartDates.clear();
        for (int i = 0; i < recentAssets.size(); i++) {
            AssetsModel.AssetsBean asset = recentAssets.get(i);
            // The x value is the index. The record's account_value is attached as entry data only
            // on the last point; the others get null.
            chartEntries.add(new Entry(i, (float) asset.account_value,
                    i == (recentAssets.size() - 1) ?  asset.account_value : null));
            try {
                // Records with a blank or unparsable dt add no date, so chartDates can be shorter
                // than chartEntries.
                if(StringUtils.isNotBlank(asset.dt)) {
                    chartDates.add(DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.parse(asset.dt));
                }
            }catch (ParseException ignored){}
        }

        if (xAxis != null) {
            // Each label turns its x value into an index into chartDates and formats that date as
            // MM/dd; an index outside the list gives an empty label.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override public String getFormattedValue(float value, AxisBase axis) {
                    int index = (int) value;
                    if (index >= 0 && index < chartDates.size()) {
                        return DateTimeHelper.format(chartDates.get(index), "MM/dd");
                    }
                    return "";
                }
            });
        }
        ArticleLineDataSet dataSet = createDataSet(chartEntries);
        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);
        chart.invalidate();
        // The touch point at the content's right edge, y 0, resolves to the last entry.
        // Highlighting it shows the marker for the newest value even though tap highlighting is
        // off.
        Highlight highlight = chart.getHighlightByTouchPoint(chart.getContentRect().right, 0);
        if (highlight != null) {
            chart.highlightValue(highlight);
        }
    }

    /**
     * Builds a smooth cubic line of width 4 with no circles, fill or value labels, highlighted in
     * a translucent colour. A fill alpha of 153 is 60 percent of 255 and applies only if filling
     * is turned on.
     */
    private ArticleLineDataSet createDataSet(List<Entry> entries) {
        ArticleLineDataSet set = new ArticleLineDataSet(entries, "");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setLineWidth(4);
        set.setHighlightEnabled(true);
        set.setDrawCircles(false);
        set.setCircleColor(getResources().getColor(R.color.transparent_60_red));
        set.setCircleRadius(6.5f);
        set.setDrawCircleHole(true);
        set.setCircleHoleRadius(4);
        set.setCircleColorHole(getResources().getColor(R.color.theme_color));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setHighLightColor(getResources().getColor(R.color.translucent));
        set.setDrawFilled(false);
        set.setColor(getResources().getColor(R.color.fund_history_chart_color));
        set.setFillColor(getResources().getColor(R.color.fund_history_chart_fill_color));
        set.setFillAlpha(153);
        set.setDrawValues(false);
        set.setValueTextColor(getResources().getColor(R.color.chart_lable_test));

        return set;
    }

    /**
     * With no logged-in user or token no request is made, so the chart keeps its loading text and
     * the list stays empty.
     */
    private void loadAssets() {
        if (getCurrentUser() == null || StringUtils.isBlank(getCurrentUser().authentication_token)) {//未登录
            return;
        }
        // The paging parameters are built from 1 and 7, and the chart plots at most seven records.
        assetsCall = AppApi.getAssets(getCurrentUser().authentication_token, PageParams.getInstance().build(1, 7), assetsCallback);
    }

    /**
     * Lists every record of the response in response order, unlike the chart, which is capped at
     * seven and reversed.
     */
    private class AssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<AssetsModel.AssetsBean> assets;
        Date today;

        AssetsAdapter(List<AssetsModel.AssetsBean> assets) {
            this.assets = assets;
            // today is captured once when the adapter is built, and every row's year check
            // compares against it.
            today = new Date();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AssetsViewHolder(LayoutInflater.from(FundHistoryActivity.this)
                    .inflate(R.layout.item_fund_history, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AssetsViewHolder h = (AssetsViewHolder) holder;
            // Positions past the end of the list bind nothing.
            if (assets == null || assets.size() <= position) return;
            AssetsModel.AssetsBean asset = assets.get(position);
            // The bound record is kept on the holder so that a tap can open its details.
            h.bean = asset;
            h.fundView.setText(NumberFormatUtil.formatSigned(false,2, asset.account_value));
            // 隔夜费非0用绿色，为0用灰色
            h.feeView.setTextColor(asset.overnight_fees==0?dimColor:overnightFeeColor);
            // A zero fee is passed to the formatter as the string "0" rather than the number.
            h.feeView.setText(NumberFormatUtil.formatSigned(false, 2,asset.overnight_fees==0?"0": asset.overnight_fees));

            try {
                if(StringUtils.isNotBlank(asset.dt)) {
                    // Dates show as MM-dd within today's year and as yyyy-MM-dd otherwise. A blank
                    // dt shows "--", and an unparsable one leaves the previous text.
                    Date date = DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.parse(asset.dt);
                    boolean isThisYear = DateTimeHelper.isSameYear(date, today);
                    h.dateView.setText(DateTimeHelper.format(date, isThisYear ? "MM-dd" : "yyyy-MM-dd"));
                }else {
                    h.dateView.setText("--");
                }
            } catch (ParseException ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return assets.size();
        }

        private class AssetsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView fundView;
            AssetsModel.AssetsBean bean;
            TextView feeView;
            TextView dateView;

            AssetsViewHolder(View itemView) {
                super(itemView);
                dateView = (TextView) itemView.findViewById(R.id.tv_date);
                fundView = (TextView) itemView.findViewById(R.id.tv_all_fund);
                feeView = (TextView) itemView.findViewById(R.id.tv_overnight_fee);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Before the first bind bean is null and taps do nothing; after it, the record id
                // is passed to FundDetailsActivity under the "data" extra.
                if (bean != null) {
                    Intent i = new Intent(FundHistoryActivity.this, FundDetailsActivity.class);
                    i.putExtra("data", bean.id);
                    startActivity(i);
                }
            }
        }
    }

}
