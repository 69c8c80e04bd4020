/*
 * Shows a candlestick chart of quotes for the symbol in Constants.chart_symbol and the period
 * passed in the fragment arguments, and caches those quotes in Realm. onCreate builds the request
 * callback and opens Realm. onCreateView builds the chart once, either as a bare chart in portrait
 * or with MACD/BOLL indicator charts in landscape, and then calls loadData. loadData draws any
 * cached ChartQuotesModel and requests quotes from its last date, or requests all quotes when
 * nothing is cached. The shared isEmpty flag tells the callback whether to draw and store the
 * whole response asynchronously or to merge it into the cache and redraw. setPortrait has to be
 * called before the view is created, because the portrait flag picks the layout.
 */
package com.solbetia.xcfd.ui.fragment.kchart;

import org.apache.commons.lang3.math.NumberUtils;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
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
import com.solbetia.xcfd.ui.widget.kcharts.BOLLChart;
import com.solbetia.xcfd.ui.widget.kcharts.MACDChart;
import com.solbetia.xcfd.ui.widget.kcharts.MyMarkerView;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.CoupleChartGestureListener;
import com.solbetia.xcfd.util.DateTimeHelper;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蜡烛图
 */
public class CandleChartFragment extends BaseFragment implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {


    /**
     * The callback and params map are built here, before onCreateView can call loadData. The Realm
     * opened here is checked for being open before every use in queryData and the callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNetwork();
        realm = Realm.getDefaultInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Portrait uses the chart itself as the view. It is created and loaded only once, so a
        // later onCreateView returns the same chart without reloading.
        if (isPortrait) {
            if (combinedChart == null) {
                combinedChart = new CombinedChart(getActivity());
                initCombinedChart();
                loadData();
            }
            return combinedChart;
        } else {
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.landscape_kchart, container, false);
                indicatorLayout = (LinearLayout) rootView.findViewById(R.id.fl_content);
                macdBtn = (RadioButton) rootView.findViewById(R.id.btn_macd);
                bollBtn = (RadioButton) rootView.findViewById(R.id.btn_boll);
                macdBtn.setOnCheckedChangeListener(this);
                bollBtn.setOnCheckedChangeListener(this);
                combinedChart = new CombinedChart(getActivity());
                // The candle chart gets weight 2 against the weight 1 that initIndicators gives
                // the indicator chart, so it takes the larger share of the row.
                indicatorLayout.addView(combinedChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                initCombinedChart();
                loadData();
            }
            //需要判断View是否已经有父控件，移除子View，防止重复添加父控件
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
            return rootView;
        }

    }

    @Override
    public void onStop() {
        // Once Realm is closed here, queryData returns null and the callback skips every cache
        // read and write.
        super.onStop();
        if (realm != null && !realm.isClosed())
            realm.close();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending asynchronous full write started by the callback, if one is still
        // running.
        stopRealmTransaction();
    }

    /**
     * Buttons exist only in the landscape layout, so this works only there. The quotes are stored
     * first because initIndicators reads them when the checked-change listener fires. Checking a
     * button that is already checked does not fire that listener.
     */
    public void switchIndicator(int btnId, RealmList<Quotes> q) {
        this.q = q;
        switch (btnId) {
            case R.id.btn_macd:
                macdBtn.setChecked(true);
                break;
            case R.id.btn_boll:
                bollBtn.setChecked(true);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored. The indicator charts are created lazily on the first
        // checked event.
        if (isChecked) {
            initIndicators();
            switch (buttonView.getId()) {
                case R.id.btn_macd:
                    // Inside this listener macdBtn is already checked, so the test reduces to
                    // whether macdChart is not yet attached. Removing both charts before adding
                    // keeps exactly one indicator below the candles.
                    if (!macdBtn.isChecked() || macdChart.getParent() == null) {
                        indicatorLayout.removeView(bollChart);
                        indicatorLayout.removeView(macdChart);
                        indicatorLayout.addView(macdChart, indicatorLayoutParams);
                    }
                    break;
                case R.id.btn_boll:
                    if (!bollBtn.isChecked() || bollChart.getParent() == null) {
                        indicatorLayout.removeView(macdChart);
                        indicatorLayout.removeView(bollChart);
                        indicatorLayout.addView(bollChart, indicatorLayoutParams);
                    }
                    break;
            }

        }
    }

    /**
     * Each indicator chart gets its axis values, from tradeDate and q, only when it is first
     * created. The layout params are also built once and shared by both indicators.
     */
    private void initIndicators() {
        if (macdChart == null) {
            macdChart = new MACDChart(getActivity());
            macdChart.setAxisValues(tradeDate, q).invalidate();
            macdChart.setDragDecelerationEnabled(false);
        }
        if (bollChart == null) {
            bollChart = new BOLLChart(getActivity());
            bollChart.setAxisValues(tradeDate, q).invalidate();
            bollChart.setDragDecelerationEnabled(false);
        }
        if (indicatorLayoutParams == null) {
            indicatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        }
        //防止重复估值
        if (combinedChart.getOnChartGestureListener() == null) {
            // Each of the three charts gets a listener coupled to the other two, so drag and zoom
            // gestures carry across them. Testing the main chart's listener for null makes this
            // wiring happen only once.
            combinedChart.setOnChartGestureListener(new CoupleChartGestureListener(combinedChart, new Chart[]{macdChart, bollChart}));
            macdChart.setOnChartGestureListener(new CoupleChartGestureListener(macdChart, new Chart[]{combinedChart, bollChart}));
            bollChart.setOnChartGestureListener(new CoupleChartGestureListener(bollChart, new Chart[]{combinedChart, macdChart}));
            combinedChart.setDragDecelerationEnabled(false);
        }
    }

    /**
     * Public so the host can cancel the asynchronous cache write. A task that is already cancelled
     * is left alone.
     */
    public void stopRealmTransaction() {
        if (realmAsyncTask != null && !realmAsyncTask.isCancelled())
            realmAsyncTask.cancel();
    }

    /**
     * 先读取本地缓存，再请求增量或全量数据
     */
    private void loadData() {
        // When a cache exists, the last cached quote's t (yyyyMMdd) is reformatted to
        // DateTimeHelper.dateTimePattern and sent as start_ts. The server then returns that day
        // onward, and queryDataAndUpdate replaces the overlapping last day.
        ChartQuotesModel candleModel = queryData();
        if (candleModel != null && candleModel.realmGet$quotes() != null && candleModel.realmGet$quotes().size() > 0) {
            isEmpty = false;
            initData(candleModel.realmGet$quotes());
            String dateToStrLong = DateTimeHelper.reformatDate("yyyyMMdd", candleModel.realmGet$quotes().get(candleModel.realmGet$quotes().size() - 1).realmGet$t(), DateTimeHelper.dateTimePattern);
            loadData(dateToStrLong, null);
        } else {
            isEmpty = true;
            loadData(null, null);//全量获取
        }
    }

    /**
     * As a side effect this sets mode and symbol_type, the cache key chart_symbol + "_" + mode. It
     * returns null when the period argument is missing, when Realm is closed, or when symbol_type
     * is still empty.
     */
    private ChartQuotesModel queryData() {
        ChartQuotesModel candleModel = null;
        if (getArguments() == null || getArguments().getString(Constants.K_Pager_Type) == null)
            return candleModel;
        mode = getArguments().getString(Constants.K_Pager_Type);
        if (!TextUtils.isEmpty(Constants.chart_symbol))
            symbol_type = Constants.chart_symbol + "_" + mode;
        if (realm != null && !realm.isClosed() && !TextUtils.isEmpty(symbol_type))
            candleModel = realm.where(ChartQuotesModel.class).equalTo("symbol_type", symbol_type).findFirst();
        return candleModel;
    }

    /**
     * Only responses with more than one quote are merged, so a reply holding just the overlapping
     * day changes nothing. Example: cache of 200 ending day D, reply D, D+1, D+2; D is deleted and
     * 3 are appended, giving 202. Any exception is printed and swallowed.
     */
    private void queryDataAndUpdate(final ChartQuotesModel response) {
        if (response.realmGet$quotes().size() > 1) {
            try {
                final ChartQuotesModel candleModel = queryData();
                if (candleModel != null && candleModel.realmGet$quotes() != null && candleModel.realmGet$quotes().size() > 0) {
                    if (realm != null && !realm.isClosed()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(final Realm realm) {
                                //更新最后拉取日期
                                candleModel.realmSet$lastDate(DateTimeHelper.parseDate(response.realmGet$quotes().get(response.realmGet$quotes().size() - 1).realmGet$t(), "yyyyMMdd"));
                                //删除最后一条数据，再添加
                                candleModel.realmGet$quotes().deleteLastFromRealm();
                                //最好做排重处理
                                candleModel.realmGet$quotes().addAll(response.realmGet$quotes());
                            }
                        });
                        // Runs after the synchronous transaction commits, so the redraw reads the
                        // merged managed list.
                        initData(candleModel.realmGet$quotes());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Synchronized around the shared params map. Keys put by an earlier call, such as start_ts,
     * remain in the map because it is reused and never cleared.
     */
    private synchronized void loadData(String start_ts, String end_ts) {
        if (TextUtils.isEmpty(Constants.chart_symbol) || TextUtils.isEmpty(mode))
            return;
        if (params == null) params = new HashMap<>();
        params.put("code", Constants.chart_symbol);
        params.put("mode", mode);
        // At most 200 quotes are asked for per request.
        params.put("limit", 200);
        if (!TextUtils.isEmpty(start_ts))
            params.put("start_ts", start_ts);
        if (!TextUtils.isEmpty(end_ts))
            params.put("end_ts", end_ts);
        // The result is handled asynchronously by candleChartRequestCallback from initNetwork.
        ProductRequests.getChartQuotes(params, candleChartRequestCallback);
    }

    private void initNetwork() {
        params = new HashMap<>();
        // isEmpty, set by loadData, decides between a full store and an incremental merge. An
        // empty or unparsable reply only changes the no-data text.
        candleChartRequestCallback = new RequestCallback<JsonObject>() {
            @Override
            public void onResp(JsonObject result, HeaderModel header) {
                // Gson is built lazily and reused. The date format applies to Date fields in
                // ChartQuotesModel.
                if (gson == null)
                    gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                final ChartQuotesModel response = gson.fromJson(result, ChartQuotesModel.class);
                if (response != null && response.realmGet$quotes() != null && response.realmGet$quotes().size() > 0) {
                    if (isEmpty) {
                        // Cleared before drawing so that later replies take the incremental path.
                        isEmpty = false;
                        //数据为空，全量存储
                        initData(response.realmGet$quotes());
                        try {
                            // The response gets its cache key and last-fetched date so that
                            // copyToRealmOrUpdate can match an existing row.
                            response.realmSet$symbol_type(symbol_type);
                            response.realmSet$lastDate(DateTimeHelper.parseDate(response.realmGet$quotes().get(response.realmGet$quotes().size() - 1).realmGet$t(), "yyyyMMdd"));
                            // If Realm is closed the reply is still drawn but nothing is stored.
                            // The task is kept so onDestroy can cancel it.
                            if (realm != null && !realm.isClosed())
                                realmAsyncTask = realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        Logger.logDebug("CandleChartFragment", "execute: 全部存储");
                                        realm.copyToRealmOrUpdate(response);
                                    }
                                });
                        } catch (Exception e) {
                            Logger.logError("CandleChartFragment", "写入出错");
                        }
                    } else {
                        //走增量操作
                        queryDataAndUpdate(response);
                    }
                } else {
                    // "暂无数据" replaces the "加载中.." text only when nothing has been drawn yet.
                    if (isEmpty && combinedChart != null) {
                        combinedChart.setNoDataText("暂无数据");
                        combinedChart.invalidate();
                    }
                }
            }
        };
    }


    private void initCombinedChart() {
        // Dragging and pinch zoom are enabled here, but in portrait onTouch returns true, so the
        // chart never receives the touches.
        combinedChart.setDragEnabled(true);
        // enable scaling and dragging
        combinedChart.setScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        combinedChart.setPinchZoom(true);

        combinedChart.getAxisRight().setEnabled(false);
        combinedChart.getDescription().setEnabled(false);//不显示desc
        combinedChart.setNoDataText("加载中..");
        combinedChart.setBackgroundColor(Color.WHITE);
        Legend legend = combinedChart.getLegend();
        legend.setEnabled(false);
        combinedChart.setDrawGridBackground(false);
        combinedChart.setDrawBarShadow(false);
        combinedChart.setHighlightFullBarEnabled(false);

        combinedChart.setLogEnabled(true);
//        setDrawOrder:将要绘制的数据集的顺序设置。
//        DrawOrder.BAR: 首先出现的柱状图
//        DrawOrder.BUBBLE: 首先出现的气泡图形
//        DrawOrder.CANDLE: 首先出现的烛台图形
//        DrawOrder.LINE: 首先出现的线图形
//        DrawOrder.SCATTER: 首先出现的分散图形
        combinedChart.setDoubleTapToZoomEnabled(false);
        // Candles are drawn first and lines on top of them.
        combinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE
        });
        combinedChart.setOnTouchListener(this);
        // 统一控制放大倍数
        ViewPortHandler viewPortHandler = combinedChart.getViewPortHandler();
        // Together with the Y limit this caps zoom at three times on each axis.
        viewPortHandler.setMaximumScaleX(3f);// 设置x轴最大的放大倍速
        viewPortHandler.setMaximumScaleY(3f);// 设置y轴最大的放大倍速
        // The marker gets the touch-down x from onTouch to position itself.
        myMarkerView = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        combinedChart.setMarker(myMarkerView);

        YAxis leftAxis = combinedChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        //设置网格线颜色
        leftAxis.setGridColor(getResources().getColor(R.color.gray_e5));
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setTextColor(getResources().getColor(R.color.chart_lable_test));
        leftAxis.setTextSize(8f);
        leftAxis.setSpaceTop(1f);
        leftAxis.setSpaceBottom(1f);
        // Forcing two labels leaves only the axis minimum and maximum.
        leftAxis.setLabelCount(2, true);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Prints the float's own text, for example 1234.5 becomes "1234.5".
                return value + "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        XAxis xAxis = combinedChart.getXAxis();
        // 是否启用设置x轴的网格线颜色，如果未启用，所有网格线均不显示
        xAxis.setDrawGridLines(true);
        // 设置x轴的网格线的颜色
        xAxis.setGridColor(getResources().getColor(R.color.color_ef));
        xAxis.setDrawAxisLine(true);
        // 设置x轴线的颜色
        xAxis.setAxisLineColor(getResources().getColor(R.color.x_axis_line_chart));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(getResources().getColor(R.color.chart_lable_test));
        //设置网格虚线
        xAxis.enableGridDashedLine(10f, 5f, 0f);
        // Landscape keeps the library's default x label count.
        if (isPortrait)
            xAxis.setLabelCount(5, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (tradeDate == null)
                    return "";
                // X values are quote indexes into tradeDate. A value of 3.7 truncates to 3 and
                // shows tradeDate.get(3), and indexes past the end show nothing.
                return ((int) value < tradeDate.size()) ? tradeDate.get((int) value) : "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        // Built once and refilled by initData on every redraw.
        combinedData = new CombinedData();
    }

    /**
     * Reuses the same CandleData, CandleDataSet and entry list across calls, clearing and
     * refilling the entries. X is the list index so it matches tradeDate. NumberUtils.toFloat
     * turns missing or unparsable prices into 0.
     */
    private CandleData generateCandleData(RealmList<Quotes> message) {
        if (this.candleData == null)
            candleData = new CandleData();
        if (this.candleEntries == null)
            candleEntries = new ArrayList<>();
        else
            candleEntries.clear();
        for (int i = 0; i < message.size(); i++) {

            // The argument order is x, high, low, open, close, with tradeDate attached as the
            // entry data.
            candleEntries.add(new CandleEntry(i, NumberUtils.toFloat(message.get(i).realmGet$h()),
                    NumberUtils.toFloat(message.get(i).realmGet$l()),
                    NumberUtils.toFloat(message.get(i).realmGet$o()), NumberUtils.toFloat(message.get(i).realmGet$c()), tradeDate
            ));

        }
        if (candleDataSet == null) {
            candleDataSet = new CandleDataSet(candleEntries, "Candle DataSet");
            //设置是否使烛台影线的颜色与烛台（形成身体）的颜色相同。默认变量是false，因此烛台阴影将以灰色绘制。当真烛台形状是相同的
            candleDataSet.setShadowColorSameAsCandle(true);
            candleDataSet.setShadowWidth(0.5f);
            //在蜡烛图设置是否绘制只针对值的文字。如果不这样做，在蜡烛杆上会显示HIGH低水平
            candleDataSet.setDrawValues(false);
            candleDataSet.setValueTextColor(getResources().getColor(R.color.chart_lable_test));
            //设置 “递减” 时使用的颜色。当收盘价格低于开盘， "递减" 蜡烛燃烧。
            candleDataSet.setDecreasingColor(getResources().getColor(R.color.candle_decreasing_color));
            candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);

            //设置 “增加” 时使用的颜色。 高于开放的闭合价格的增加蜡烛履带，此增加区按钮在此列中显示蜡烛的颜色。
            candleDataSet.setIncreasingColor(getResources().getColor(R.color.candle_increasing_color));
            candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
            candleDataSet.setNeutralColor(getResources().getColor(R.color.chart_lable_test));
        } else {
            // The existing set already holds candleEntries, so it only needs its bounds
            // recalculated after the refill.
            candleDataSet.notifyDataSetChanged();
        }
        candleData.addDataSet(candleDataSet);
        return candleData;
    }

    /**
     * Ignored while the fragment is detached. fitScreen resets any zoom before the new data is
     * drawn. tradeDate is rebuilt so index i labels quote i.
     */
    private void initData(RealmList<Quotes> message) {
        if (getActivity() != null) {
            combinedChart.fitScreen();
            if (this.tradeDate == null)
                tradeDate = new ArrayList<>();
            this.tradeDate.clear();
            for (int i = 0; i < message.size(); i++) {
                tradeDate.add(DateTimeHelper.reformatDate("yyyyMMdd", message.get(i).realmGet$t(), DateTimeHelper.datePattern));
            }
            // Landscape hides the date labels under the candles.
            combinedChart.getXAxis().setDrawLabels(isPortrait);
            combinedData.setData(generateCandleData(message));
            combinedChart.setData(combinedData);
            combinedChart.invalidate();
            // Landscape shows MACD after every redraw, passing the quotes the indicators need.
            if (!isPortrait)
                switchIndicator(R.id.btn_macd, message);
        }
    }

    /**
     * A null model is ignored and the previous one kept. Without a model, a tap in portrait opens
     * nothing.
     */
    public void setData(ProductModel productModel) {
        if (productModel != null)
            this.productModel = productModel;
    }


    /**
     * Read by onCreateView, initCombinedChart, initData and onTouch.
     */
    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    /**
     * A tap is a down and up within 5 px on both axes. For example, down at (100,200) and up at
     * (103,198) differ by 3 and 2, so in portrait it opens KChartActivity with request code 100.
     * Returning isPortrait consumes every touch in portrait, so only landscape lets the chart drag
     * and zoom.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                myMarkerView.setDownX(downX);
                break;

            case MotionEvent.ACTION_UP:
                if (isPortrait && (productModel != null) && (Math.abs(event.getX() - downX) < 5f) && (Math.abs(event.getY() - downY) < 5f)) {
                    Intent intent = new Intent(getActivity(), KChartActivity.class);
                    intent.putExtra("data", productModel);
                    startActivityForResult(intent, 100);
                }
                break;
            default:
                break;
        }
        return isPortrait;
    }


    private static final String TYPE = "symbol_type";

    private String mode;//周期
    private String symbol_type;//联合的主键，方便保持到本地
    /**
     * Formatted date per quote index, used for x-axis labels and as entry data.
     */
    private List<String> tradeDate;
    private Gson gson;
    private CombinedChart combinedChart;
    private ProductModel productModel;
    private Map<String, Object> params;
    private CombinedData combinedData;
    private CandleData candleData;
    private CandleDataSet candleDataSet;
    private MyMarkerView myMarkerView;
    private List<CandleEntry> candleEntries;
    /**
     * Quotes handed to the indicator charts when they are first created.
     */
    private RealmList<Quotes> q;
    private MACDChart macdChart;
    private RequestCallback<JsonObject> candleChartRequestCallback;
    private RealmAsyncTask realmAsyncTask;
    private Realm realm;
    private float downX;
    private float downY;
    //是否是空
    private boolean isEmpty;
    /**
     * True by default, so the portrait layout is used unless setPortrait(false) runs before
     * onCreateView.
     */
    private boolean isPortrait = true;
    private View rootView;
    private LinearLayout indicatorLayout;
    private BOLLChart bollChart;
    private RadioButton macdBtn, bollBtn;
    /**
     * Shared by whichever indicator chart is attached, with weight 1.
     */
    private LinearLayout.LayoutParams indicatorLayoutParams;
}
