/*
 * Shows a price chart for one symbol and period, using quotes cached in Realm, a network fetch for
 * quotes newer than the cache, and live price ticks. onCreate turns the arguments into the period,
 * the time key format, the candle interval, the fetch size and the time zone. onStart calls
 * loadQuotes, which reads the cache and passes the last cached time as st to QuoteApi.fetchKline.
 * quotesCallback then merges or replaces the quotes in handleQuotesResponse, renders them and
 * writes them back to Realm. Once rendering sets canRefresh, onPriceUpdate extends the last candle
 * or appends a new one, while lastPrice keeps the newest tick for replay after the next render.
 */
package com.solbetia.xcfd.chart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.solbetia.app.R;
import com.solbetia.xcfd.chart.enums.ChartType;
import com.solbetia.xcfd.chart.enums.PositionAdjustType;
import com.solbetia.xcfd.network.ApiCallback;
import com.solbetia.xcfd.trade.QuoteApi;
import com.solbetia.xcfd.model.ChartQuotesModel;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.ProductSimpleArticles;
import com.solbetia.xcfd.model.Quotes;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.model.websocket.WsProcuctData;
import com.solbetia.xcfd.model.websocket.WsProductModel;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.TrendChartActivity;
import com.solbetia.xcfd.ui.fragment.BaseFragment;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import com.umeng.analytics.MobclickAgent;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds in-memory quotes plus parallel lists of times and x labels, so index i in quotes, times
 * and xLabels refers to the same candle.
 */
public class CombinedChartFragment extends BaseFragment {

    String TAG = "CombinedChartFragment";
    public MasterChart masterChart;
    private boolean isPortrait;
    private boolean canRefresh;
    ChartType chartType = ChartType.TYPE_MA;//图表类型
    /**
     * Cap on cached quotes: queryCachedModel trims the cache down to this many, and
     * handleQuotesResponse treats a response of at least this size as a full replacement.
     */
    private int maxQuotes = 500;//缓存保留的最大条数
    private int precision;//截取位数
    private String period;//周期
    private String mode; //图表模式
    private String symbol; //产品名称
    private String labelFormat;//X轴日期格式
    private String xAxisFormat; //x轴label类型格式
    /**
     * Posts a delayed redraw after each render; it is emptied in onRelease so no redraw runs after
     * release.
     */
    private RefreshHandler handler = new RefreshHandler(this);

    private View landscapeView;

    private DeputyChart secondChart;
    /**
     * Kept so cancelRealmTask can stop a background write that is still pending when the fragment
     * is released.
     */
    private RealmAsyncTask realmTask;//异步写入任务
    private Realm realm;
    /**
     * Realm-managed cache row for symbolType, read once per fragment and reused by later loads and
     * by persistQuotes.
     */
    private ChartQuotesModel cachedModel; //缓存的model
    private List<String> xLabels;//X轴标签
    List<Quotes> quotes;
    private String noDataText; //加载无数据时显示文本
    private XAxis xAxis; //X轴对象
    private List<Date> times;
    private Map<String, Object> requestParams;//请求参数
    /**
     * Set by the first renderQuotes so the initial zoom is applied only once and later refreshes
     * keep the user's zoom.
     */
    private boolean scaleInitialized;//首次缩放是否已设置
    /**
     * Cache key built as symbol + "_" + period, for example "ABC_5m" for symbol "ABC" with period
     * "5m".
     */
    private String symbolType; //存储的时间间隔 + 产品名称
    /**
     * Zone of the product's quote timestamps, used to parse and format keyDateFormat strings.
     */
    private TimeZone timeZone;
    /**
     * Bars requested per fetch: 500 for 1m and time-share, 288 for 5m, 200 for every other period.
     */
    private int quoteCount;
    public SimpleArrayMap<String, List<ProductSimpleArticles.ProductSimple>> productArticles; //文章
    /**
     * Article lists keyed by the index in times of the candle they belong to; used only in
     * time-share mode.
     */
    SparseArray<List<ProductSimpleArticles.ProductSimple>> indexedArticles = new SparseArray<>();

    /**
     * Pattern of the quote t field; getEventLabel narrows it for hourly, daily and monthly periods
     * before any quote is parsed.
     */
    private String keyDateFormat = "yyyyMMddHHmm";
    private String timeFormat = "yyyy-MM-dd HH:mm";
    /**
     * Newest known tick; onPriceUpdate and onProductUpdate only overwrite it with a later
     * lastUpdateTime, and renderQuotes replays it.
     */
    WsPrice lastPrice;
    /**
     * Length of one candle in milliseconds, set by getEventLabel; 0 for 1w, 1mon and unknown
     * modes, which stops onPriceUpdate from ever opening a new candle.
     */
    private long intervalMillis;

    /**
     * Stores the arguments that onCreate reads; s is the mode, either "time_share" or a period
     * such as "5m".
     */
    public static CombinedChartFragment newInstance(String s, int precision, boolean oritention, String symbol) {
        CombinedChartFragment fragment = new CombinedChartFragment();
        Bundle args = new Bundle();
        args.putString("mode", s);
        args.putString("symbol", symbol);
        args.putBoolean("isPortrait", oritention);
        args.putInt("precision", precision);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns the order layer on or off; does nothing before onCreateView has created masterChart.
     */
    public void setChartEnabled(boolean enabled) {
        if (masterChart == null) return;
        masterChart.setOrderLayerEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = arguments.getString("mode");
            // Besides returning the analytics label, getEventLabel sets intervalMillis and
            // keyDateFormat, so it has to run before any quote time is parsed.
            String label = getEventLabel(mode);
            if (StringUtils.isNotBlank(label)) {
                MobclickAgent.onEvent(getActivity(), "KLine_All");
                MobclickAgent.onEvent(getActivity(), label);
            }
            // Time-share is drawn as a line over one-minute bars, so it shares period "1m", and
            // with it the 500-bar fetch and the 8-hour cache expiry, with the 1m candle mode.
            if (StringUtils.equals(mode, "time_share")) { //判断是否分时
                chartType = ChartType.TYPE_LINE;
                period = "1m";
            } else {
                period = mode;
            }
            symbol = arguments.getString("symbol");
            // getZoneId reads Realm through the host activity, so the fragment must already be
            // attached here.
            timeZone = TimeZone.getTimeZone(getZoneId());
            symbolType = symbol + "_" + period;
            quoteCount = 200;
            // Daily and longer periods label the axis with dates only; every other period also
            // shows hours and minutes.
            if (StringUtils.equalsAny(period, "1d", "1w", "1mon")) {
                xAxisFormat = "yyyy-MM";
                labelFormat = "yyyy-MM-dd";
            } else {
                xAxisFormat = "MM-dd HH:mm";
                labelFormat = "MM-dd HH:mm";
                if (StringUtils.equals(period, "1m")) {
                    quoteCount = 500;
                } else if (StringUtils.equals(period, "5m")) {
                    quoteCount = 288;
                }
            }
            // Defaults apply when an argument is missing: portrait layout and 2 decimal places.
            isPortrait = arguments.getBoolean("isPortrait", true);
            precision = arguments.getInt("precision", 2);
        }
        // The lists survive a new onCreate on the same instance, since they are only created when
        // null.
        if (times == null) {
            times = new ArrayList<>();
        }
        if (xLabels == null) {
            xLabels = new ArrayList<>();
        }
        noDataText = getString(R.string.no_data);
    }

    public void setProductArticles(SimpleArrayMap<String, List<ProductSimpleArticles.ProductSimple>> map) {
        productArticles = map;
        updateIndexedArticles();
    }

    /**
     * Maps article date keys to candle indexes and hands them to the first line data set; it exits
     * early unless articles, times and the chart all exist and the mode is time-share.
     */
    private void updateIndexedArticles() {
        if (productArticles == null || productArticles.isEmpty()) {
            return;
        }
        if (!StringUtils.equals(mode, "time_share")) {
            return;
        }
        if (times == null || times.isEmpty()) return;
        if (masterChart == null) return;
        indexedArticles.clear();
        // For each article key, every candle whose time formatted as "yyyy-MM-dd HH:mm" contains
        // the key gets that list; a later key matching the same candle replaces the earlier list.
        for (int i = 0; i < productArticles.size(); i++) {
            String date = productArticles.keyAt(i);
            for (int j = 0; j < times.size(); j++) {
                if (DateTimeHelper.formatDate(times.get(j), timeFormat).contains(date)) {
                    indexedArticles.put(j, productArticles.valueAt(i));
                }
            }
        }

        LineData lineData = masterChart.getLineData();
        if (lineData == null || lineData.getDataSets() == null || lineData.getDataSets().size() <= 0)
            return;
        ILineDataSet dataSet = lineData.getDataSetByIndex(0);
        if (dataSet == null || !dataSet.isVisible() || dataSet.getEntryCount() <= 0) return;
        // Only an ArticleLineDataSet can draw articles; other data sets are left as they are.
        if (dataSet instanceof ArticleLineDataSet)
            ((ArticleLineDataSet) dataSet).setArticleMap(indexedArticles);
    }

    /**
     * Finds the product's zone by matching the symbol without "/" against productCode in the first
     * stored WsProductModel, and returns "Etc/GMT+8" when there is no model, no product list or no
     * match.
     */
    private String getZoneId() {
        String productCode = symbol.replace("/", "");
        WsProductModel productModel = getRealm().where(WsProductModel.class).findFirst();
        if (productModel != null && productModel.realmGet$broker_products() != null) {
            WsProcuctData product = productModel.realmGet$broker_products().where().equalTo("productCode", productCode).findFirst();
            if (product != null) {
                return product.realmGet$zoneId();
            }
        }
        return "Etc/GMT+8";
    }

    /**
     * Borrows the Realm of the host activity when no open Realm is held; with any other host
     * activity the result stays null.
     */
    public Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            if (getActivity() instanceof DealActivity) {
                realm = ((DealActivity) getActivity()).getRealm();
            } else if (getActivity() instanceof TrendChartActivity) {
                realm = ((TrendChartActivity) getActivity()).getRealm();
            }
        }
        return realm;
    }

    /**
     * Returns "" for a blank or unknown mode and leaves intervalMillis and keyDateFormat unchanged
     * in that case.
     */
    private String getEventLabel(String mode) {
        String lable = "";
        if (StringUtils.isBlank(mode)) {
            return lable;
        }
        switch (mode) {
            case "time_share":
                lable = "KLine_分时";
                intervalMillis = 60000;
                break;
            case "1m":
                lable = "KLine_1分";
                intervalMillis = 60000;
                break;
            case "5m":
                lable = "KLine_5分";
                intervalMillis = 300000;
                break;
            case "15m":
                lable = "KLine_15分";
                intervalMillis = 900000;
                break;
            case "30m":
                lable = "KLine_30分";
                intervalMillis = 1800000;
                break;
            case "1h":
                lable = "KLine_1时";
                intervalMillis = 3600000;
                // Hourly bars use an hour-precision key, for example "yyyyMMddHH".
                keyDateFormat = "yyyyMMddHH";
                break;
            case "4h":
                lable = "KLine_4时";
                intervalMillis = 4 * 3600000;
                keyDateFormat = "yyyyMMddHH";
                break;
            case "1d":
                lable = "KLine_日K";
                intervalMillis = 24 * 3600000;
                keyDateFormat = "yyyyMMdd";
                break;
            case "1w":
                lable = "KLine_周K";
                keyDateFormat = "yyyyMMdd";
                // Weekly bars get no fixed interval, so live ticks only update the last bar.
                intervalMillis = 0;
                break;
            case "1mon":
                lable = "KLine_月K";
                intervalMillis = 0;
                keyDateFormat = "yyyyMM";
                break;
        }
        return lable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In portrait a lone MasterChart built in code is the whole view; it is kept and returned
        // again when the view is recreated.
        if (isPortrait) {
            if (masterChart == null) {
                masterChart = new MasterChart(getActivity());
                masterChart.setPortrait(isPortrait);
                if (StringUtils.equals(mode, "time_share")) {
                    masterChart.chartType = ChartType.TYPE_LINE;
                    masterChart.getLegend().setEnabled(false);
                }
                masterChart.markerView.setPrecision(precision);
                masterChart.setPrecision(precision);
                if (masterChart.getRendererXAxis() instanceof TimeAxisRenderer) {
                    ((TimeAxisRenderer) masterChart.getRendererXAxis()).setPeriod(period);
                }
                ChartTouchListener touchListener = masterChart.getOnTouchListener();
                // Turns on highlight-on-touch when the chart uses HighlightTouchListener.
                if (touchListener instanceof HighlightTouchListener) {
                    ((HighlightTouchListener) touchListener).enable();
                }
            }
            return masterChart;
        }
        if (landscapeView == null) {
            // Landscape inflates a layout with a master chart and a secondary chart, inflated once
            // and reused.
            landscapeView = inflater.inflate(R.layout.landscape_chart_layout, container, false);
            masterChart = (MasterChart) landscapeView.findViewById(R.id.master_chart);
            masterChart.setPortrait(isPortrait);
            secondChart = (DeputyChart) landscapeView.findViewById(R.id.second_chart);
            masterChart.markerView.setPrecision(precision);
            masterChart.setPrecision(precision);
            secondChart.markerView.setPrecision(4);
            // Each chart gets a provider that pairs it with the other chart, in both directions,
            // so gestures on either chart reach both.
            masterChart.setOnChartGestureListener(new CombinedChartProvider(masterChart, secondChart));
            secondChart.setOnChartGestureListener(new CombinedChartProvider(secondChart, masterChart));
            if (StringUtils.equals(mode, "time_share")) {
                masterChart.chartType = ChartType.TYPE_LINE;
                masterChart.getLegend().setEnabled(false);
            }
            if (masterChart.getRendererXAxis() instanceof TimeAxisRenderer) {
                ((TimeAxisRenderer) masterChart.getRendererXAxis()).setPeriod(period);
            }
        }
        return landscapeView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The quote load starts first; the stored orders are then handed to the chart, because
        // setOrders skips the chart while the fragment is detached.
        loadQuotes();
        if (masterChart != null) {
            masterChart.setDelegate(orders);
        }
    }

    /**
     * Clears the in-memory quotes and sets canRefresh to false, which makes onPriceUpdate skip
     * live candles until the next renderQuotes.
     */
    public void loadQuotes() {

        if (quotes == null) {
            quotes = new ArrayList<>();
        }
        quotes.clear();
        canRefresh = false;
        if (cachedModel == null) {
            cachedModel = queryCachedModel();
        }
        String startTime = null;
        if (realm == null || realm.isClosed()) {
            getRealm();
        }
        if (cachedModel != null && cachedModel.realmGet$quotes() != null && cachedModel.realmGet$quotes().size() > 0) {
            // Works on an unmanaged copy of the cached quotes, so changes to the in-memory list
            // are not written to Realm.
            quotes = getRealm().copyFromRealm(cachedModel.realmGet$quotes()); //取出缓存的行情数据
            // The last cached quote's key time, converted to DateTimeHelper.dateTimePattern,
            // becomes the st of the fetch; with no cache st is left out and a full count is
            // requested.
            startTime = formatQuoteTime(cachedModel.realmGet$quotes().get(cachedModel.realmGet$quotes().size() - 1).realmGet$t());
        }
        requestQuotes(startTime);
    }

    /**
     * Parses a key such as "202301011530" with keyDateFormat in the product zone; returns null if
     * parsing fails.
     */
    public Date parseQuoteTime(String startStr) {
        try {
            FastDateFormat dateFormat = FastDateFormat.getInstance(keyDateFormat, timeZone);
            return dateFormat.parse(startStr);
        } catch (ParseException e) {
        }
        return null;
    }

    /**
     * Converts a key-format time into DateTimeHelper.dateTimePattern, or returns null if the key
     * cannot be parsed.
     */
    public String formatQuoteTime(String startStr) {
        try {
            FastDateFormat dateFormat = FastDateFormat.getInstance(keyDateFormat, timeZone);
            return DateFormatUtils.format(dateFormat.parse(startStr), DateTimeHelper.dateTimePattern);
        } catch (ParseException e) {
        }
        return null;
    }

    /**
     * Does nothing when symbol or period is blank; the parameter map is reused and cleared so st
     * from an earlier call cannot remain.
     */
    private void requestQuotes(String startTime) {

        if (StringUtils.isNotBlank(symbol) && StringUtils.isNotBlank(period)) {
            if (requestParams == null) {
                requestParams = new HashMap<>();
            }
            requestParams.clear();
            if (StringUtils.isNotBlank(startTime)) { //最后时间
                requestParams.put("st", startTime);
            }
            requestParams.put("count", quoteCount);
            if (quotesCallback != null) {
                QuoteApi.fetchKline(symbol.replace("/", ""), period, requestParams, quotesCallback);
            }
        }
    }

    /**
     * Wraps the fetched quotes in a new unmanaged model stamped with symbolType and the current
     * time; queryCachedModel later checks that time to decide whether the cache has expired.
     */
    ApiCallback<List<Quotes>> quotesCallback = new ApiCallback<List<Quotes>>(this) {
        @Override
        public void onError(Throwable t) {
            // A failed request is handled like an empty response, so the chart still shows cached
            // quotes or the no-data text.
            super.onError(t);
            onSuccess(null);
        }

        @Override
        public void onSuccess(List<Quotes> result) {
            ChartQuotesModel chartQuotesModel;
            if (result != null && result.size() > 0) {
                Logger.logDebug(TAG, "onResponse:返回数据 " + result.size() + "条最后一条 " + formatQuoteTime(result.get(result.size() - 1).realmGet$t()));
                chartQuotesModel = new ChartQuotesModel();
                chartQuotesModel.realmSet$symbol_type(symbolType);
                chartQuotesModel.realmSet$lastDate(new Date());

                chartQuotesModel.realmSet$quotes(new RealmList<>());
                chartQuotesModel.realmGet$quotes().addAll(result);
            } else {
                Logger.logDebug(TAG, "onResponse: 没有返回数据");
                chartQuotesModel = null;
            }
            handleQuotesResponse(chartQuotesModel);
        }

    };

    /**
     * Picks one of three paths: no new quotes, append to the cached quotes, or replace everything;
     * in each case the article indexes are rebuilt at the end.
     */
    private void handleQuotesResponse(final ChartQuotesModel result) { //对存储的数据进行校准
        if (result == null || result.realmGet$quotes() == null || result.realmGet$quotes().size() <= 0) {
            if (masterChart == null) {
                return;
            }
            // With nothing new and nothing cached, the no-data text is shown, and the secondary
            // chart shows it too when visible.
            if (quotes == null || quotes.size() == 0) {
                masterChart.setNoDataText(noDataText);
                masterChart.invalidate();
                if (secondChart != null && secondChart.getVisibility() == View.VISIBLE) {
                    secondChart.setNoDataText(noDataText);
                    secondChart.invalidate();
                }
            } else if (quotes != null && quotes.size() > 0) {
                renderQuotes(this.quotes);
            }
        } else if (result.realmGet$quotes().size() < maxQuotes && quotes.size() != 0) { //新旧数据拼接
            if (quotes.size() > 0) {
                // Removes the last cached quote, the one whose time was sent as st, before
                // appending the response; persistQuotes removes the same row from Realm.
                quotes.remove(quotes.size() - 1);
            }
            this.quotes.addAll(result.realmGet$quotes());
            renderQuotes(this.quotes);
            persistQuotes(result.realmGet$quotes());
        } else {
            // A full response, or one that arrives with no cached quotes, replaces the in-memory
            // list and the stored quotes.
            this.quotes.clear();
            this.quotes.addAll(result.realmGet$quotes());
            renderQuotes(this.quotes);
            try {
                if (cachedModel != null && cachedModel.realmGet$quotes() != null && cachedModel.realmGet$quotes().size() > 0) {
                    // Old cached quotes are deleted synchronously before the asynchronous write
                    // adds the new model.
                    getRealm().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            cachedModel.realmGet$quotes().deleteAllFromRealm();
                        }
                    });
                }
                // The write runs in the background. Its task is kept so cancelRealmTask can cancel
                // it when the fragment is released.
                realmTask = getRealm().executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        Logger.logDebug(TAG, "execute: 存入全部数据");
                        realm.copyToRealmOrUpdate(result);
                    }
                });
            } catch (Exception e) {
                // A failed write only logs; the chart has already been drawn from memory.
                Logger.logDebug(TAG, "onResp:写入出错");
            }
        }
        updateIndexedArticles();
    }

    /**
     * Applies an increment to the cached row: updates lastDate, drops the last stored quote and
     * appends the new quotes; lists with fewer than two quotes are not written.
     */
    private void persistQuotes(final RealmList<Quotes> items) {
        if (items == null || items.size() <= 1) return;
        try {
            if (cachedModel != null && cachedModel.realmGet$quotes() != null && items.size() > 0) {
                getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        cachedModel.realmSet$lastDate(new Date());
                        cachedModel.realmGet$quotes().deleteLastFromRealm();
                        cachedModel.realmGet$quotes().addAll(items);
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs an attached activity that is not finishing and at least one quote; otherwise it logs
     * and returns without changing the chart.
     */
    private void renderQuotes(final List<Quotes> items) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || items == null || items.size() <= 0) {
            Logger.logDebug(TAG, "processData: 不能更新");
            return;
        }
        xLabels.clear();
        times.clear();
        // Rebuilds times and xLabels from scratch so their indexes match items one to one.
        for (int i = 0; i < items.size(); i++) {
            Date date = parseQuoteTime(items.get(i).realmGet$t());
            times.add(date);
            xLabels.add(DateFormatUtils.format(date, labelFormat));
        }

        // The axis formatter is installed once; it turns an x value into the index of a time and
        // returns "" when the index is out of range.
        if (xAxis == null) {
            xAxis = masterChart.getXAxis();
            if (StringUtils.isNotBlank(period) && StringUtils.isNotBlank(xAxisFormat)) {
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        int tmpIndex = (int) value;
                        if (tmpIndex >= 0 && tmpIndex < times.size()) {
                            return DateFormatUtils.ISO_8601_EXTENDED_DATETIME_FORMAT.format(times.get(tmpIndex));
                        } else {
                            return "";
                        }
                    }
                });
            }
        }

        // For one-minute data the maximum horizontal zoom grows with the number of bars, twice
        // items.size() divided by zoomBase.
        if (StringUtils.equals(this.period, "1m")) {
            masterChart.setMaxScaleX(items.size() / masterChart.zoomBase * 2); //分时设置最大缩放值
            if (!isPortrait && secondChart != null) {
                secondChart.setMaxScaleX(items.size() / masterChart.zoomBase * 2); //分时设置最大缩放值
            }
        }
        if (!scaleInitialized) {
            scaleInitialized = true;
            // The first render zooms both charts to fit the number of bars; later renders keep the
            // current zoom.
            masterChart.applyZoomX(items.size());
            if (secondChart != null) {
                secondChart.applyZoomX(items.size());
            }
        }

        // Applies a hold passed to setHold before the view existed.
        masterChart.setHold(hold);
        masterChart.setQuotes(items, xLabels);
        if (secondChart != null) {
            secondChart.setValues(items);
        }
        // Scrolls both charts to the newest bar.
        masterChart.moveViewToX(masterChart.getData().getEntryCount());
        if (secondChart != null) {
            secondChart.moveViewToX(secondChart.getData().getEntryCount());
        }
        // The redraw runs 50 ms later through RefreshHandler, which also reapplies indicators in
        // landscape.
        handler.sendEmptyMessageDelayed(0, 50);
        // From here on onPriceUpdate may add candles, and the stored tick is replayed so the last
        // bar shows the newest price.
        canRefresh = true;
        if (lastPrice != null) {
            Logger.logDebug(TAG, "run: refreshData");
            onPriceUpdate(lastPrice);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        cancelRealmTask();
    }

    public void cancelRealmTask() {
        if (realmTask != null && !realmTask.isCancelled()) {
            realmTask.cancel();
        }
    }

    /**
     * Returns the cached model for symbolType, or null if period or symbolType is blank or no row
     * exists; an expired model is returned with its quotes emptied, not removed.
     */
    private ChartQuotesModel queryCachedModel() {
        if (StringUtils.isNoneBlank(period, symbolType)) {
            final ChartQuotesModel model = getRealm().where(ChartQuotesModel.class).equalTo("symbol_type", symbolType).findFirst();
            if (model != null && model.realmGet$lastDate() != null) { //缓存非今天，或1分钟数据已超过8小时，则清空
                // The cache expires when lastDate is not today, or for one-minute data when it is
                // more than 8 hours old.
                if (!DateUtils.isSameDay(model.realmGet$lastDate(), new Date())
                        || (TextUtils.equals(period, "1m")
                        && DateUtils.addHours(new Date(), -8).getTime() > model.realmGet$lastDate().getTime())) {
                    getRealm().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(@NonNull Realm realm) {
                            if (model.realmGet$quotes() != null && model.realmGet$quotes().size() > 0) {
                                Logger.logDebug(TAG, "queryData: 最后更新非今天，删除集合数据");
                                model.realmGet$quotes().deleteAllFromRealm();
                            }
                        }
                    });
                } else {
                    if (model.realmGet$quotes() != null && model.realmGet$quotes().size() > maxQuotes) {
                        getRealm().executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(@NonNull Realm realm) {
                                RealmQuery<Quotes> query = model.realmGet$quotes().where();
                                // With 620 stored quotes and maxQuotes 500, the s value at index
                                // 120 is the cut-off and every quote whose s is below it is
                                // deleted; when s rises along the list this keeps the newest 500.
                                RealmResults<Quotes> countQuery = query.lessThan("s", model.realmGet$quotes().get(model.realmGet$quotes().size() - maxQuotes).realmGet$s()).findAll();
                                if (countQuery == null || countQuery.isEmpty()) {
                                    return;
                                }
                                countQuery.deleteAllFromRealm();
                            }
                        });
                    }
                }
            }
            return model;
        }
        return null;
    }

    /**
     * Updates the chart from one price tick: it extends the last candle, appends a new one, or
     * ignores ticks not newer than the last candle.
     */
    public void onPriceUpdate(WsPrice price) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (price != null) {
            // The first tick object itself becomes lastPrice; later ticks are copied into it only
            // when their timestamp is newer.
            if (lastPrice == null) {
                lastPrice = price;
            }
            if (lastPrice.lastUpdateTime < price.lastUpdateTime) {
                lastPrice.lastUpdateTime = price.lastUpdateTime;
                lastPrice.askPrice = price.askPrice;
                lastPrice.bidPrice = price.bidPrice;
            }
            String s = String.valueOf(price.getPrice());
            // The product price display is updated even while canRefresh is false; only the candle
            // changes are skipped.
            masterChart.setProductData(price);
            if (!canRefresh) {
                Logger.logError(TAG, "refreshData:  不能刷新 canRefresh=  " + canRefresh);
                return;
            }
            if (times != null && times.size() > 0 && masterChart != null) {
                long realPriceTime = price.lastUpdateTime;//价格更新的时间戳
                long lastTime = times.get(times.size() - 1).getTime();//最后数据点的时间戳
                if (realPriceTime > lastTime) {
                    // Example with a 5-minute interval: a tick 730000 ms after the last candle
                    // gives 730000 / 300000 = 2 whole intervals, so the new candle is stamped
                    // 600000 ms after the last one.
                    if (realPriceTime - lastTime >= intervalMillis && intervalMillis != 0) {
                        Date lastDate = new Date(lastTime + (realPriceTime - lastTime) / intervalMillis * intervalMillis);
                        Quotes q = new Quotes();
                        if (quotes.size() > 0) {
                            // The new candle opens at the previous close and closes at the tick
                            // price; high and low are the larger and smaller of the two, compared
                            // as floats.
                            q.realmSet$o(quotes.get(quotes.size() - 1).realmGet$c());
                            q.realmSet$c(s);
                            if (NumberUtils.toFloat(q.realmGet$o()) > NumberUtils.toFloat(q.realmGet$c())) {
                                q.realmSet$h(q.realmGet$o());
                                q.realmSet$l(q.realmGet$c());
                            } else {
                                q.realmSet$h(q.realmGet$c());
                                q.realmSet$l(q.realmGet$o());
                            }
                        } else {
                            // With no earlier candle, open, high, low and close are all the tick
                            // price.
                            q.realmSet$o(s);
                            q.realmSet$h(s);
                            q.realmSet$l(s);
                            q.realmSet$c(s);
                        }
                        times.add(lastDate);
                        quotes.add(q);
                        masterChart.addQuote(q, DateFormatUtils.format(lastDate, labelFormat));
                        if (secondChart != null) {
                            // The secondary chart is rebuilt from the full list and scrolled to
                            // its end, while the master chart receives only the new quote.
                            secondChart.setValues(quotes);
                            secondChart.moveViewToX(secondChart.getData().getEntryCount());
                        }
                    } else {
                        // A tick within the current interval, or any tick when intervalMillis is
                        // 0, only moves the last price.
                        masterChart.updateLastPrice(s);
                    }
                }
            }
        }
    }

    /**
     * Position hold drawn on the master chart; stored here so renderQuotes can apply it after the
     * view exists.
     */
    WildDogDataModel.Holds hold;

    /**
     * Stores the hold and forwards it to the chart only while the fragment is attached and its
     * activity is not finishing.
     */
    public void setHold(WildDogDataModel.Holds holds) {
        hold = holds;
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        masterChart.setHold(holds);
    }

    /**
     * Updates the chart's product and copies bid and offer into lastPrice when the product time is
     * newer.
     */
    public void onProductUpdate(ProductModel model) {
        if (model == null) {
            return;
        }
        if (masterChart != null) {
            masterChart.setProduct(model);
        }
        if (lastPrice == null) {
            lastPrice = new WsPrice();
            // A stored timestamp of -1 lets the first product update with a time above -1
            // overwrite it.
            lastPrice.lastUpdateTime = -1;
        }
        if (lastPrice.lastUpdateTime < model.t) {
            lastPrice.lastUpdateTime = model.t;
            lastPrice.bidPrice = model.bid_price;
            lastPrice.askPrice = model.offer_price;
        }
    }

    /**
     * Orders drawn by the master chart; onStart hands them to the chart again, since setOrders
     * skips the chart while detached.
     */
    List<OrderModel> orders;

    public void setOrders(List<OrderModel> list) {
        orders = list;
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        masterChart.setDelegate(list);
    }

    /**
     * Holds the fragment through a weak reference so queued redraw messages do not keep it in
     * memory; it uses the looper of the thread that creates the fragment.
     */
    private static class RefreshHandler extends Handler {

        WeakReference<CombinedChartFragment> fragmentRef;

        RefreshHandler(CombinedChartFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CombinedChartFragment combinedChartFragment = fragmentRef.get();
            if (combinedChartFragment == null) return;
            if (msg.what == 0) {
                Logger.logDebug(combinedChartFragment.TAG, "handleMessage: ");
                combinedChartFragment.masterChart.invalidate();
                if (combinedChartFragment.secondChart != null) {
                    combinedChartFragment.secondChart.invalidate();
                }
                // Indicator positions are reapplied only in landscape, and only when a listener is
                // set and at least one indicator is shown.
                if (!combinedChartFragment.isPortrait && combinedChartFragment.indicatorListener != null
                        && (combinedChartFragment.showFirstIndicator || combinedChartFragment.showSecondIndicator || combinedChartFragment.showThirdIndicator)) {
                    combinedChartFragment.masterChart.setAdjustType(combinedChartFragment.indicatorListener, combinedChartFragment.showFirstIndicator, combinedChartFragment.showSecondIndicator, combinedChartFragment.showThirdIndicator);
                }
            }
        }
    }

    PositionAdjustType indicatorListener;
    boolean showFirstIndicator;
    boolean showSecondIndicator;
    boolean showThirdIndicator;

    /**
     * Only stores the indicator settings; they take effect on the next delayed redraw after a
     * render.
     */
    public void setIndicators(PositionAdjustType adjustType, boolean show1, boolean show2, boolean show3) {
        indicatorListener = adjustType;
        showFirstIndicator = show1;
        showSecondIndicator = show2;
        showThirdIndicator = show3;
    }
}
