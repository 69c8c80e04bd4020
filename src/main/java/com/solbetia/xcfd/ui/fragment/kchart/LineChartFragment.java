/*
 * Draws a price line chart for the symbol in Constants.chart_symbol at the interval mode given in
 * the fragment arguments, and keeps the quotes in Realm under a key built from both. onStart opens
 * Realm and calls initNet(), which reads the stored ChartQuotesModel, draws it and asks the server
 * only for quotes from the last stored time onward; with nothing stored it asks for the full
 * series. The request callback either stores the whole response in a background transaction or
 * merges it into the stored list, and then redraws through processData. processData rebuilds the
 * entries, the x-axis labels and a dashed limit line at the middle of the price range. In portrait
 * the chart consumes touches and a tap opens KChartActivity with the current product.
 */
package com.solbetia.xcfd.ui.fragment.kchart;

import org.apache.commons.lang3.math.NumberUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.ChartQuotesModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.Quotes;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.ProductRequests;
import com.solbetia.xcfd.ui.activity.KChartActivity;
import com.solbetia.xcfd.ui.fragment.BaseFragment;
import com.solbetia.xcfd.ui.widget.kcharts.MyMarkerView;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.DateTimeHelper;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineChartFragment extends BaseFragment {

    private static final String TAG = "LineChartFragment";

    private LineChart lineChart;
    /**
     * Decides whether onTouch consumes events, whether a tap opens the detail screen and whether
     * the data set allows highlighting; set it through setPortrait before data is drawn.
     */
    private boolean isPortrait = true;

    private RequestCallback<JsonObject> lineChartRequestCallback;
    /**
     * Read from the fragment arguments by queryData; initNet(String, String) sends nothing while
     * this is empty, so queryData has to run first.
     */
    private String mode;
    /**
     * Kept between requests, so each key written by one call stays in the map for the next call
     * unless it is overwritten or removed.
     */
    private Map<String, Object> params;
    private MyMarkerView myMarkerView;
    /**
     * Touch-down position, compared with the touch-up position to tell a tap from a drag.
     */
    private float downX;
    private float downY;
    /**
     * X-axis labels indexed by entry x value; the axis formatter reads this list when it draws, so
     * it must stay in step with entries.
     */
    private List<String> tradeDate;
    /**
     * Built only once, from the first data drawn, so later redraws keep that first midpoint.
     */
    private LimitLine limitLine;
    /**
     * Closing prices kept only to find the max and min for the limit line.
     */
    private List<Float> currentPrice;
    private List<Entry> entries;
    private LineDataSet dataSet;
    private Intent intent;
    private ProductModel productModel;

    private String symbol_type;
    private String TYPE = "symbol_type";
    private Realm realm;
    /**
     * True when no stored quotes were found; the callback then stores the response whole instead
     * of merging it.
     */
    private boolean isEmpty;
    private Gson gson;
    private RealmAsyncTask realmAsyncTask;
    /**
     * Recomputed only when there is more than one quote, so a single-quote list keeps the value
     * from the previous draw.
     */
    private boolean dateNoChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is built here, before onStart sends the first request that needs it.
        initNetWork();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The chart view is kept across view recreation, so initBaseSet runs once per fragment
        // instance.
        if (lineChart == null) {
            lineChart = new LineChart(getActivity());
            initBaseSet();
        }
        return lineChart;
    }

    private void initBaseSet() {
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setPinchZoom(true);
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataText("正在加载..");
        lineChart.setBackgroundColor(getResources().getColor(R.color.white));

        // Refits the y range to the visible points while the user drags or zooms.
        lineChart.setAutoScaleMinMaxEnabled(true);
        ViewPortHandler viewPortHandler = lineChart.getViewPortHandler();
        // Stops zooming past 2.5 times on either axis.
        viewPortHandler.setMaximumScaleX(2.5f);
        viewPortHandler.setMaximumScaleY(2.5f);

        myMarkerView = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        lineChart.setMarker(myMarkerView);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);

        lineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch counts as a tap when the finger moves less than 5 px on both axes
                // between down and up.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        myMarkerView.setDownX(downX);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        //实时价格行情（点击查看详情）
                        if (isPortrait && (Math.abs(event.getX() - downX) < 5) && (Math
                                .abs(event.getY() - downY) < 5)) {
                            intent = new Intent(LineChartFragment.this.getActivity(), KChartActivity.class);
                            intent.putExtra("data", productModel);
                            startActivityForResult(intent, 100);
                        }
                        break;
                    default:
                        break;
                }

                // Returning true in portrait keeps the chart's own drag, zoom and highlight
                // handling from receiving touches; in landscape the chart handles them itself.
                return isPortrait;
            }
        });
    }

    private void initNetWork() {
        if (lineChartRequestCallback == null) {
            lineChartRequestCallback = new RequestCallback<JsonObject>() {
                @Override
                public void onResp(JsonObject jsonObject, HeaderModel header) {

                    if (gson == null) {
                        // Date fields in the response are parsed with this pattern.
                        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    }
                    final ChartQuotesModel response = gson.fromJson(jsonObject, ChartQuotesModel.class);
                    // An empty response only replaces the loading text when nothing is stored;
                    // otherwise the chart drawn from stored data stays as it is.
                    if (response == null || response.realmGet$quotes() == null || response.realmGet$quotes
                            ().size
                            () <= 0) {

                        if (isEmpty && lineChart != null) {
                            lineChart.setNoDataText("暂无数据");
                            lineChart.invalidate();
                        }
                        return;
                    }
                    // Draws first, then stores the response stamped with the symbol_type key and a
                    // lastDate taken from the last quote's t.
                    if (isEmpty) {//如果数据库为空，直接插入即可
                        isEmpty = false;
                        processData(response.realmGet$quotes());
                        Logger.logDebug(TAG, "onResp: response.quotes" + response.realmGet$quotes()
                                .size() + "==" + DateTimeHelper.reformatDate("yyyyMMddHHmm", response.realmGet$quotes()
                                .get(0).realmGet$t(), "MM-dd HH:mm"));
                        try {
                            response.realmSet$symbol_type(symbol_type);
                            response.realmSet$lastDate(DateTimeHelper.parseDate(response.realmGet$quotes()
                                    .get(response.realmGet$quotes().size() - 1).realmGet$t(), "yyyyMMddHHmm"));
                            if (realm != null && !realm.isClosed()) {
                                // The task handle is kept so that onDestroy can cancel a write
                                // that is still running; copyToRealmOrUpdate inserts the model or
                                // updates the record that matches its primary key.
                                realmAsyncTask = realm.executeTransactionAsync(new Realm
                                        .Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        Logger.logDebug(TAG, "execute: 存入全部数据");
                                        realm.copyToRealmOrUpdate(response);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            Logger.logDebug(TAG, "onResp:写入出错");
                            e.printStackTrace();
                        }
                    } else {//直接查询数据，然后修改
                        // Stored data exists, so the fetched quotes are merged into it.
                        queryDataAndUpdate(response);
                    }
                }
            };
        }

    }

    /**
     * Rebuilds every chart structure from the given quotes; it returns early when detached because
     * getResources needs a host activity.
     */
    private void processData(RealmList<Quotes> quotes) {
        if (getActivity() == null) {
            return;
        }
        // Resets any zoom so the new data starts at full view.
        lineChart.fitScreen();
        if (tradeDate == null) {
            tradeDate = new ArrayList<>();
        }
        if (currentPrice == null) {
            currentPrice = new ArrayList<>();
        }
        if (entries == null) {
            entries = new ArrayList<Entry>();
        }

        tradeDate.clear();
        currentPrice.clear();
        entries.clear();


        // Inner labels drop month and day only when the first and last quotes fall on the same
        // day, so a one-day series reads like 09:30, while the two end labels always keep month
        // and day.
        if (quotes.size() > 1) {
            dateNoChange = DateTimeHelper.reformatDate("yyyyMMddHHmm", quotes.get(0).realmGet$t(), DateTimeHelper.datePattern).equals(DateTimeHelper
                    .reformatDate("yyyyMMddHHmm", quotes.get(quotes.size() - 1).realmGet$t(), DateTimeHelper.datePattern));
        }

        for (int i = 0; i < quotes.size(); i++) {
            if (i != 0 && i != quotes.size() - 1) {
                if (dateNoChange) {
                    tradeDate.add(DateTimeHelper.reformatDate("yyyyMMddHHmm", quotes.get(i).realmGet$t(), "HH:mm"));
                } else {
                    tradeDate.add(DateTimeHelper.reformatDate("yyyyMMddHHmm", quotes.get(i).realmGet$t(), "MM-dd HH:mm"));
                }
            } else {
                tradeDate.add(DateTimeHelper.reformatDate("yyyyMMddHHmm", quotes.get(i).realmGet$t(), "MM-dd HH:mm"));
            }

            // NumberUtils.toFloat gives 0 for a null or unparsable close. The entry x is the index
            // i, which the axis formatter maps back to tradeDate.get(i).
            currentPrice.add(NumberUtils.toFloat(quotes.get(i).realmGet$c()));
            entries.add(new Entry(i, NumberUtils.toFloat(quotes.get(i).realmGet$c())));
        }

        dataSet = new LineDataSet(entries, "");
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        dataSet.setLineWidth(1f);
        dataSet.setDrawCircles(false);
        // Highlighting is allowed only in landscape, where touches reach the chart.
        if (isPortrait) {
            dataSet.setHighlightEnabled(false);
        } else {
            dataSet.setHighlightEnabled(true);
        }
        dataSet.setHighLightColor(Color.GREEN);
        dataSet.setDrawFilled(true);
        dataSet.setColor(getResources().getColor(R.color.line_chart_data));

        dataSet.setFillColor(getResources().getColor(R.color.line_chart_fill_bg));
        dataSet.setDrawValues(false);
        dataSet.setValueTextColor(getResources().getColor(R.color.chart_lable_test));

        ArrayList<ILineDataSet> sets = new ArrayList<>();
        sets.add(dataSet);
        if (entries.size() <= tradeDate.size()) {
            LineData lineData = new LineData(sets);
            lineChart.setData(lineData);
        } else {
            lineChart.setNoDataText("加载失败,请稍后再试");
            lineChart.invalidate();
        }


        XAxis xAxis = lineChart.getXAxis();

        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(getResources().getColor(R.color.x_grid_line_chart));
        xAxis.setDrawAxisLine(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(getResources().getColor(R.color.chart_lable_test));
        xAxis.enableGridDashedLine(5f, 10f, 0f);
        if (isPortrait) {
            // In portrait exactly five evenly spaced labels are forced, so they can fall between
            // entries; the int cast in the formatter then takes the entry to their left.
            xAxis.setLabelCount(5, true);
        }
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates the axis value to an index, so 3.7 reads tradeDate.get(3); indexes
                // past the end give an empty label.
                return (int) value < tradeDate.size() ? tradeDate.get((int) value) : "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });


        YAxis axisLeft = lineChart.getAxisLeft();

        // Midpoint of the price range: max 1.25 and min 1.15 give 2.40, so the line is drawn at
        // 1.20.
        if (limitLine == null && currentPrice.size() > 0) {
            float current = Collections.max(currentPrice) + Collections.min
                    (currentPrice);
            limitLine = new LimitLine(current / 2);
            limitLine.setLineColor(getResources().getColor(R.color.limit_line_color));
            limitLine.setLineWidth(0.5f);
            limitLine.enableDashedLine(10f, 10f, 0f);

            axisLeft.addLimitLine(limitLine);
        }

        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);


        axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        axisLeft.setTextColor(getResources().getColor(R.color.chart_lable_test));
        axisLeft.setTextSize(8);
        // Forces two labels, one at the bottom and one at the top of the axis range.
        axisLeft.setLabelCount(2, true);
        lineChart.invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Realm is opened here and closed in onStop, so every use checks isClosed; it has to be
        // opened before initNet so that queryData can read.
        realm = Realm.getDefaultInstance();
        initNet();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a background write still running; the Realm instance itself was already closed
        // in onStop.
        stopRealmTransaction();
    }

    public void stopRealmTransaction() {
        //停止子线程插入
        if (realmAsyncTask != null && !realmAsyncTask.isCancelled()) {
            realmAsyncTask.cancel();
        }
    }


    /**
     * Draws stored quotes right away, then asks for quotes from the time of the last stored quote,
     * written in dateTimePattern; with nothing stored it asks for the full series.
     */
    public synchronized void initNet() {
        ChartQuotesModel chartQuotesModel = queryData();
        if (chartQuotesModel != null && chartQuotesModel.realmGet$quotes() != null &&
                chartQuotesModel.realmGet$quotes()
                        .size() > 0) {
            if (AppConfig.IS_DEBUG) {
                Logger.logDebug(TAG, "查询到数据" + DateTimeHelper.formatDateTime(chartQuotesModel
                        .realmGet$lastDate())
                        + "=quotes.size=" + chartQuotesModel.realmGet$quotes().size());
            }
            isEmpty = false;
            processData(chartQuotesModel.realmGet$quotes());
            String s = DateTimeHelper.reformatDate("yyyyMMddHHmm", chartQuotesModel.realmGet$quotes().get
                    (chartQuotesModel.realmGet$quotes().size() - 1).realmGet$t(), DateTimeHelper.dateTimePattern);
            initNet(s, null);
        } else {
            Logger.logDebug(TAG, "initNet: 没有查询到数据");
            isEmpty = true;
            initNet(null, null);
        }
    }

    private void initNet(String start_ts, String end_ts) {
        // Nothing is requested without both a symbol and a mode.
        if (TextUtils.isEmpty(Constants.chart_symbol) || TextUtils.isEmpty(mode)) {
            return;
        }
        // params is reused across calls, so a start_ts put by an earlier call is removed from the
        // map when a later call passes none.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("code", Constants.chart_symbol);
        params.put("mode", mode);
        if (mode.equals("1min")) {
            // The 1min series asks for up to 500 quotes and every other mode for up to 300.
            params.put("limit", 500);
        } else {
            params.put("limit", 300);
        }

        if (!TextUtils.isEmpty(start_ts)) {
            params.put("start_ts", start_ts);
        } else {
            // Removing the key makes a full-series request after an incremental one stay full.
            params.remove("start_ts");
        }
        if (!TextUtils.isEmpty(end_ts)) {
            // The calls in this class always pass null here.
            params.put("end_ts", end_ts);
        }
        ProductRequests.getChartQuotes(params, lineChartRequestCallback);
    }

    /**
     * Runs a synchronous transaction on this thread's Realm; any exception is printed and
     * swallowed, so the quotes may stay.
     */
    private void deleteAll(final RealmResults<Quotes> quotes) {
        if (quotes == null || quotes.size() <= 0 || realm == null || realm.isClosed()) {
            return;
        }

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Logger.logDebug(TAG, "deleteAll: 删除数据");
                    quotes.deleteAllFromRealm();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also sets mode and symbol_type as side effects. For example, chart_symbol ABC with mode 5min
     * gives the key ABC_5min. Returns null when the arguments carry no mode.
     */
    private ChartQuotesModel queryData() {
        ChartQuotesModel model = null;
        if (getArguments() == null || getArguments().getString(Constants.K_Pager_Type) ==
                null) {
            return model;
        }
        mode = getArguments().getString(Constants.K_Pager_Type);
        if (!TextUtils.isEmpty(Constants.chart_symbol)) {
            symbol_type = Constants.chart_symbol + "_" + mode;
        }
        if (realm != null && !realm.isClosed() && !TextUtils.isEmpty(symbol_type)) {
            model = realm.where(ChartQuotesModel.class).equalTo(TYPE,
                    symbol_type).findFirst();

            if (model != null && model.realmGet$quotes() != null && model.realmGet$quotes()
                    .size() > 0) {
                RealmResults<Quotes> data=null;
                // Only 1min and 5min are pruned: quotes whose t sorts before now minus N days,
                // written as yyyyMMddHHmm, are deleted, with N taken from an integer resource. For
                // N = 2 the cutoff is now minus 172800000 ms. For any other mode data stays null
                // and nothing is deleted.
                switch (mode) {
                    case "1min":
                        data = model.realmGet$quotes()
                                .where()
                                .lessThan("t", DateTimeHelper.formatMillis(System.currentTimeMillis() - 86400000L * getResources().getInteger(R
                                        .integer.minskip), "yyyyMMddHHmm"))
                                .findAll();
                        break;
                    case "5min":
                        data = model.realmGet$quotes()
                                .where()
                                .lessThan("t", DateTimeHelper.formatMillis(System.currentTimeMillis() - 86400000L * getResources().getInteger(R
                                        .integer.min5skip), "yyyyMMddHHmm"))
                                .findAll();
                        break;
                }
                if (data != null && data.size() > 0) {
                    deleteAll(data);
                }
            }
        }

        return model;
    }

    private void queryDataAndUpdate(final ChartQuotesModel chartQuotesModel) {
        // Responses with a single quote change nothing here.
        if (chartQuotesModel.realmGet$quotes().size() > 1) {//如果请求数据有一条以上
            try {
                // Queries again, which also prunes old quotes, so the merge works on the current
                // managed list.
                final ChartQuotesModel model = queryData();
                if (model != null && model.realmGet$quotes() != null && model.realmGet$quotes()
                        .size() > 0) {
                    if (realm != null && !realm.isClosed()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                if (AppConfig.IS_DEBUG) {
                                    Logger.logDebug(TAG, "queryDataAndUpdate: 插入数据" + chartQuotesModel
                                            .realmGet$quotes().size());
                                }
                                // lastDate moves to the time of the newest fetched quote.
                                model.realmSet$lastDate(DateTimeHelper.parseDate(chartQuotesModel.realmGet$quotes()
                                        .get(chartQuotesModel.realmGet$quotes()
                                                .size() - 1).realmGet$t(), "yyyyMMddHHmm"));
                                // Drops the last stored quote, removing it from both the list and
                                // Realm, before the fetched quotes are appended, so that bar is
                                // replaced by the fetched data.
                                model.realmGet$quotes().deleteLastFromRealm();
                                model.realmGet$quotes().addAll(chartQuotesModel
                                        .realmGet$quotes());

                            }
                        });
                        // Draws from the managed list after the transaction has committed, so old
                        // and new quotes show together.
                        processData(model.realmGet$quotes());
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * A null product is ignored, so the previous one is still sent with the tap intent.
     */
    public void setData(ProductModel result) {
        if (result != null) {
            productModel = result;
        }
    }


    /**
     * Only later draws and touches see the new value; a chart already drawn keeps its highlight
     * setting until processData runs again.
     */
    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }


}
