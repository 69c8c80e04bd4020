/*
 * Shows a landscape chart screen for the one product passed in the launch intent: a live price and
 * change rate, a chart container with period labels, articles and hold lines, a quick-order popup,
 * and a popup that picks hold, take-profit or stop-loss adjustment on the chart. Otto delivers
 * candle and minute-tick events, EventBus delivers order lists, account snapshots and price ticks,
 * and RxBus delivers article summaries. Price ticks update the shared product object and post
 * priceUpdater, which redraws the header and the order panel. Account snapshots flow through
 * onHoldsUpdated into updateBalance and refreshBalanceHint, whose accountBalance and
 * requiredMargin fields checkBalance later reads.
 */
package com.solbetia.xcfd.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.chart.ChartContainer;
import com.solbetia.xcfd.chart.DataRefreshListener;
import com.solbetia.xcfd.chart.enums.PositionAdjustType;
import com.solbetia.xcfd.event.CandleEvent;
import com.solbetia.xcfd.event.FlagEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ProductArticleModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.ProductSimpleArticles;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.model.websocket.WsWildDog;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.receiver.TimeChangeReceiver;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EditTextUtil;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Implements DataRefreshListener so the chart container can call refresh(), which re-applies the
 * chosen position-adjust indicators to the current chart fragment.
 */
public class TrendChartActivity extends ExtendBaseActivity implements View.OnClickListener, DataRefreshListener {

    public ImageButton backButton;
    private ImageButton drawButton;
    private TextView productNameView;
    private TextView productSymbolView;
    private TextView currentPriceView;
    public ChartContainer chartContainer;
    private ImageView upDownIcon;
    private TextView upDownRateView;
    private TextView timeView;
    private View profitAndLossView;
    private View placeOrderView;

    /**
     * Opened in onCreate, reopened on demand by getRealm, and closed in onRelease.
     */
    public Realm realm;
    private TimeChangeReceiver timeChangeReceiver;
    private Intent launchIntent;
    public ProductModel product;
    private Handler handler;
    /**
     * Latest article summary from the RxBus subscription; it is applied only when its productId
     * equals product.id.
     */
    private ProductSimpleArticles simpleArticles;
    /**
     * Kept so onRelease can cancel an article request that is still running.
     */
    private Call<ProductArticleModel> articlesCall;
    /**
     * Previous close taken from the launch product; while it is 0, priceUpdater shows a dash
     * instead of a change rate.
     */
    private double prevClose = 0d;
    /**
     * Screenshot for the share screen; it is recycled as soon as its PNG bytes are copied, and
     * again in onRelease if it is still alive.
     */
    private Bitmap bitmap;
    //弹窗
    private PopupWindow orderPopup;
    private EditText quantityEdit;
    private TextView reckonMoneyView;
    private TextView balanceView;
    private View sellLayout;
    private View buyLayout;
    private TextView sellPriceView;
    private TextView buyPriceView;
    private TextView spreadView;
    /**
     * Starts as the hold from the intent, then is replaced by onHoldsUpdated, which sets it to
     * null when no matching hold with a non-zero qty exists.
     */
    WildDogDataModel.Holds hold;
    /**
     * Quantity unit of the product; its digit count gives decimalDigits, e.g. 100 gives 3 - 1 = 2
     * decimals and 1 gives 0.
     */
    private int satoshi = 1;
    //数量小数点位数
    private int decimalDigits;
    private String symbol;
    /**
     * Falls back to 2 when the product reports precision 0.
     */
    private int precision;
    private String canDealPrefix;
    private String balanceLabelText;
    private String hundredMillionUnit;
    private String tenMillionUnit;
    private String millionUnit;
    private String tenThousandUnit;
    private String thousandUnit;
    private String geUnit;
    /**
     * Cached by updateOrderPanel and reused by placeOrder to re-enable the buy and sell buttons.
     */
    private double offerPrice;
    private double bidPrice;
    private PopupWindow adjustPopup;

    private String rechargeNotes;
    private String quantityHint;
    private String zeroQtyHint;
    /**
     * Read from an integer resource; placeOrder rejects any larger quantity.
     */
    private int maxQty;
    private String usableText;
    private String usableBalanceText;
    private String needText;
    /**
     * Usable balance, parsed back from the 2-decimal text that updateBalance builds;
     * refreshBalanceHint and checkBalance compare margins against it.
     */
    private double accountBalance;
    /**
     * Set by refreshBalanceHint from the entered quantity; checkBalance reads it without
     * recomputing, so it reflects the last hint refresh.
     */
    private double requiredMargin;
    /**
     * Filled lazily from AccountSummary.getRateToUsd whenever it is still 0, then reused as the
     * per-lot multiplier in every margin formula.
     */
    private double leverageValue;
    private int upColor;
    private int downColor;
    private int greenColor;
    private int themeColor;
    private SmallAlertDialog depositDialog;

    /**
     * Application default chart periods, used when the saved sort string yields no labels.
     */
    private List<String> defaultLabels;
    /**
     * Saved label-sort string last seen by refreshChartTags; a change in it triggers a label
     * rebuild.
     */
    private String sortTag;
    List<String> chartLabels;

    /**
     * Orders for this product only, rebuilt on each receiveOrdersEvent and handed to the chart
     * container.
     */
    public List<OrderModel> orders;

    /**
     * Sent back in the result intent by saveResult.
     */
    boolean hasNewOrder;

    /**
     * After onAdjustClick, at most one of these is true, because resetAdjustFlags clears all three
     * first.
     */
    boolean holdAdjusting, profitAdjusting, lossAdjusting;
    PositionAdjustType adjustType;

    /**
     * initViews must run before initData, because initData writes into timeView and the product
     * views. The handler must exist before initData posts priceUpdater to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_k_chart);
        launchIntent = getIntent();
        // Registers the Otto-annotated methods (candle and time events); onRelease unregisters
        // them.
        Constants.bus.register(this);
        orders = new ArrayList<>();
        handler = new Handler();
        realm = Realm.getDefaultInstance();
        initViews();
        initData();
    }

    /**
     * 获取Realm实例，防止空指针和Realm实例被关闭
     */
    @Override
    public Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        RxBus.getInstance().removeSticky(ProductSimpleArticles.class);
        Constants.bus.unregister(this);
        unregisterReceiver(timeChangeReceiver);
        if (articlesCall != null) {
            articlesCall.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshChartTags();
    }

    /**
     * On the first call it only records the saved sort string and leaves the container's labels
     * alone. On later calls it rebuilds the labels only when the saved string changed. A blank or
     * unsplittable string leaves chartLabels empty, and the default periods are used instead.
     */
    private void refreshChartTags() {
        if (defaultLabels == null) {
            defaultLabels = SolbeTiaApplication.getInstance().getChartPeriods();
        }
        if (sortTag == null) {
            sortTag = PrefUtils.getString(getString(R.string.chart_lable_sort_new));
        } else {
            String newSortTag = PrefUtils.getString(getString(R.string.chart_lable_sort_new));
            if (!StringUtils.equals(newSortTag, sortTag)) {
                sortTag = newSortTag;
                if (chartLabels == null) {
                    chartLabels = new ArrayList<>();
                }
                chartLabels.clear();
                if (StringUtils.isNotBlank(sortTag)) {
                    // splitToList replaces the list instance, so the clear above matters only when
                    // the new tag is blank.
                    chartLabels = SolbeTiaApplication.getInstance().splitToList(sortTag);
                }
                if (chartLabels == null || chartLabels.size() <= 0) {
                    chartContainer.setChartLabels(defaultLabels);
                } else {
                    chartContainer.setChartLabels(chartLabels);
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void pricesEventReact(CandleEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event != null) {
            if (event.candle == null) {
                chartContainer.hidePrices();
            } else {
                chartContainer.setPrice(event.candle);
            }
        }
    }

    /**
     * Ignores the requested value and always locks the screen to landscape.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @com.squareup.otto.Subscribe
    public void timeEventReact(FlagEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event.flag) {
            timeView.setText(DateTimeHelper.formatCurrentTime("HH:mm"));
        }
    }

    @SuppressWarnings("unchecked")
    private void requestArticles() {
        if (product == null) {
            return;
        }
        Map<String, Object> paramsMap = PageParams.getInstance().build(1, 10);
        paramsMap.put("product_id", product.id);
        articlesCall = ProductApi.getProductArticles(paramsMap, articlesCallback);
    }

    /**
     * Subscribes to articles, starts the minute clock, reads the product and hold from the intent,
     * then derives the symbol, decimals and precision that the price, order and balance code all
     * rely on.
     */
    private void initData() {
        //订阅简要文章
        addDisposable(RxBus.getInstance().subscribe(ProductSimpleArticles.class, this::onSimpleArticlesReceived));
        // 注册每分钟的时间更新
        timeChangeReceiver = new TimeChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK is broadcast once a minute and can only be received by a receiver
        // registered at runtime; onRelease unregisters it.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeChangeReceiver, intentFilter);
        // Sets the time now, because the first tick can be up to a minute away.
        timeView.setText(DateTimeHelper.formatCurrentTime("HH:mm"));
        if (launchIntent != null) {
            product = (ProductModel) launchIntent.getSerializableExtra("data");
            this.hold = (WildDogDataModel.Holds) launchIntent.getSerializableExtra("hold_data");
        }

        if (product != null) {
            // Requests articles only when no summary for this product is held; otherwise the
            // summary already held is applied.
            if (simpleArticles == null || !simpleArticles.productId.equals(product.id)) {
                requestArticles();
            } else {
                applySimpleArticle();
            }
            satoshi = product.satoshi;
            // Counts the digits after the leading 1 of satoshi, e.g. satoshi 1000 gives 4 - 1 = 3
            // decimal places for the quantity field.
            decimalDigits = String.valueOf(satoshi).length() - 1;
            // The slash-free form is what receiveWsPriceEvent compares incoming tick symbols
            // against, e.g. "AAA/BBB" becomes "AAABBB".
            symbol = product.symbol.replace("/", "");
            precision = product.precision == 0 ? 2 : product.precision;
            if (!TextUtils.isEmpty(product.name)) {
                productNameView.setText(product.name);
            }
            if (!TextUtils.isEmpty(product.symbol)) {
                AppConfig.selectedCoin = product.symbol;
                String symbol = "(" + product.symbol + ")";
                productSymbolView.setText(symbol);
                // The chart is bound only when the product has a symbol.
                bindChart();
            }
            prevClose = product.prev_close;
            // Posting defers the first price render until after onCreate returns; it is posted
            // only when product is non-null, which priceUpdater needs.
            handler.post(priceUpdater);
            //初始化显示用户持仓
            if (getCurrentUser() != null) {
                // Orders are requested only for a logged-in user.
                OrderManager.getInstance().requestOrders();
            }
        }
        // Seeds the hold and balance from the cached account snapshot. A non-null snapshot
        // overwrites the hold from the intent, and hold becomes null when nothing matches.
        onHoldsUpdated(AccountSummary.getAccountData()); //获取WebSocket传递过来的野狗数据
    }

    /**
     * Stores the summary and applies it if it belongs to the current product; null deliveries are
     * ignored.
     */
    private void onSimpleArticlesReceived(ProductSimpleArticles simpleArticles) throws Exception {
        if (simpleArticles == null) {
            return;
        }
        this.simpleArticles = simpleArticles;
        applySimpleArticle();
    }

    /**
     * Guards against a summary for a different product reaching the chart, e.g. a stale sticky
     * value from an earlier screen.
     */
    private void applySimpleArticle() {
        if (product == null || simpleArticles == null || !simpleArticles.productId.equals(product.id)) {
            return;
        }
        if (chartContainer != null) {
            chartContainer.setSimpleProductArticle(simpleArticles);
        }
    }

    /**
     * Scans every hold and keeps the last one whose symbol equals the slash-free product symbol
     * and whose qty is non-zero. It passes that hold (or null) to the chart and shows the
     * profit/loss button only when a hold exists. It then refreshes the balance.
     */
    private void onHoldsUpdated(WildDogDataModel data) {
        if (isFinishing()) return;
        if (data == null) return;

        hold = null;
        if (product != null && data.holds != null && data.holds.size() > 0) {
            for (int i = 0; i < data.holds.size(); i++) {
                if (StringUtils.isNotBlank(product.symbol) && StringUtils.isNotBlank(data.holds.get(i).symbol)
                        && data.holds.get(i).symbol.equals(product.symbol.replace("/", ""))
                        && data.holds.get(i).qty != 0) {
                    hold = data.holds.get(i);
                }
            }
        }
        if (!isFinishing() && chartContainer != null) {
            //利用持仓数据
            chartContainer.setHold(hold);
            if (hold != null && hold.qty != 0) {
                if (profitAndLossView.getVisibility() != View.VISIBLE) {
                    profitAndLossView.setVisibility(View.VISIBLE);
                }
            } else {
                if (profitAndLossView.getVisibility() != View.GONE) {
                    profitAndLossView.setVisibility(View.GONE);
                }
            }
        }
        updateBalance(data);
    }

    //更新余额 实时更新
    private void updateBalance(WildDogDataModel userResp) {
        if (isFinishing()) return;

        if (product != null && orderPopup != null && orderPopup.isShowing()) {
            //计算可用余额
            double accounValue = userResp.getAccounValue();
            double usedMargin = userResp.used_margin;
            Double usableMoney = MathUtils.subtract(accounValue, usedMargin);
            usableBalanceText = NumberFormatUtil.formatDecimal(2, usableMoney);
            SolbeTiaApplication.getInstance().setUsableBalance(usableBalanceText);
            accountBalance = NumberUtils.toDouble(usableBalanceText);
            if (product != null) {
                // A leverage of 0 is replaced with 1 to avoid dividing by zero; this changes the
                // shared product object itself.
                if (product.leverage == 0) {
                    product.leverage = 1;
                }
                if (leverageValue == 0) {
                    leverageValue = getProductSatoshi(product.symbol);
                }
                double marginPerLot = MathUtils.multiply(product.current_price, leverageValue);
                marginPerLot = MathUtils.divide(marginPerLot, product.leverage);
                double d = MathUtils.divide(accountBalance, marginPerLot);
                // The int cast truncates toward zero; a negative balance is forced to 0 just
                // below.
                int canDealQty = (int) d;
                if (accountBalance < 0) { //如果账户余额小于0，数量也为零
                    canDealQty = 0;
                }
                String canDealText;
                if (canDealQty >= 100000000) {
                    // Large counts are abbreviated with integer division, e.g. 25000 lots falls to
                    // the ten-thousand branch: 25000 / 10000 = 2, shown with tenThousandUnit.
                    canDealText = canDealQty / 100000000 + hundredMillionUnit;
                } else if (canDealQty >= 10000000) {
                    canDealText = canDealQty / 10000000 + tenMillionUnit;
                } else if (canDealQty >= 1000000) {
                    canDealText = canDealQty / 1000000 + millionUnit;
                } else if (canDealQty >= 10000) {
                    canDealText = canDealQty / 10000 + tenThousandUnit;
                } else if (canDealQty >= 1000) {
                    canDealText = canDealQty / 1000 + thousandUnit;
                } else if (canDealQty != 0) {
                    canDealText = String.valueOf(canDealQty);
                } else {
                    // When less than one whole lot is affordable, the hint shows the fractional
                    // count rounded down to the quantity's decimal places, e.g. 0.756 with 2
                    // decimals shows 0.75.
                    canDealText = NumberFormatUtil.roundDown(decimalDigits, d).toString();
                }
                quantityEdit.setHint(canDealPrefix + canDealText + geUnit);
                refreshBalanceHint();
            }
        }
    }

    //刷新余额提示
    public void refreshBalanceHint() {
        if (isFinishing()) return;

        if (product != null && orderPopup != null && orderPopup.isShowing()) {
            reckonMoneyView.setVisibility(StringUtils.isNotBlank(quantityEdit.getText()) ? View.VISIBLE : View.GONE);
            if (product.leverage == 0) {
                product.leverage = 1;
            }
            if (leverageValue == 0) {
                leverageValue = getProductSatoshi(product.symbol);
            }
            //保证金
            requiredMargin = MathUtils.multiply(quantityEdit.getText().toString(), product.current_price, leverageValue);
            requiredMargin = MathUtils.divide(requiredMargin, product.leverage);
            if (requiredMargin != 0 && requiredMargin < 0.01) {
                // Keeps a tiny positive margin from displaying as $0.00.
                requiredMargin = 0.01;
            }
            if (accountBalance >= requiredMargin) {
                reckonMoneyView.setTextColor(upColor);
                balanceView.setTextColor(downColor);
            } else {
                balanceView.setTextColor(themeColor);
                reckonMoneyView.setTextColor(themeColor);
            }
            reckonMoneyView.setText(NumberFormatUtil.formatOrDash("$" + NumberFormatUtil.formatDecimal(2, requiredMargin) + "/"));
            if (StringUtils.isNotBlank(usableBalanceText)) {
                // The balance line is filled in only after updateBalance has produced
                // usableBalanceText.
                balanceView.setText(NumberFormatUtil.formatOrDash("$" + NumberFormatUtil.formatDecimal(2, accountBalance) + "(" + balanceLabelText + ")"));
            }
        }
    }

    //获取对应产品的Satoshi
    public double getProductSatoshi(String symbol) {
        return AccountSummary.getRateToUsd(symbol);
    }

    /**
     * Pushes the product and hold into the chart, then selects the tab named by the launch extra
     * "chart_lable_tag", or else the first tab.
     */
    private void bindChart() {
        if (product == null)
            return;

        if (chartContainer != null) {
            chartContainer.setData(product);
            chartContainer.setHold(hold);

            //利用持仓数据
            profitAndLossView.setVisibility((hold != null && hold.qty != 0) ? View.VISIBLE : View.GONE);
            if (launchIntent != null) {
                String tag = launchIntent.getStringExtra("chart_lable_tag");
                if (StringUtils.isNotBlank(tag)) {
                    chartContainer.setSelectTab(tag);
                    return;
                }
            }
            chartContainer.selectFirstTab();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The result is stored before finish, so the caller receives the selected tab.
                saveResult();
                finish();
                break;
            case R.id.draw:
                // Hides the draw button so it is not in the capture, then copies the decor view's
                // drawing cache, cropped to the display size, and passes it as PNG bytes to the
                // share screen. The bitmap is recycled right after its bytes are copied.
                try {
                    drawButton.setVisibility(View.GONE);
                    View dView = getWindow().getDecorView();
                    Display display = getWindowManager().getDefaultDisplay();
                    dView.setDrawingCacheEnabled(true);
                    // Display.getWidth/getHeight give the window area to crop the cached drawing
                    // to.
                    bitmap = Bitmap.createBitmap(dView.getDrawingCache(), 0, 0, display.getWidth(), display.getHeight());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bitmapByte = baos.toByteArray();
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("bitmap", bitmapByte);
                    Intent mIntent = new Intent(this, ChartShareActivity.class);
                    if (product != null) {
                        mIntent.putExtra("data", product);
                    }
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 0);
                    dView.destroyDrawingCache();
                    bitmap.recycle();
                    bitmap = null;
                    drawButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
                break;
            case R.id.place_an_order:
                showOrderWindow();
                break;
            case R.id.profit_and_loss:
                showAdjustPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main-thread handler. Change rate = (current − prevClose) / prevClose, e.g.
     * prevClose 100 and current 98 give −0.02, shown as a decline of 2.00% in green with the down
     * icon. A zero or positive value uses the up icon and the theme color.
     */
    Runnable priceUpdater = new Runnable() {
        @Override
        public void run() {
            //更新当前价格
            if (!TextUtils.isEmpty(product.current_price)) {
                currentPriceView.setText(MathUtils.toFixed(product.current_price, precision));
            }
            //更新涨跌值
            if (TextUtils.isEmpty(product.current_price) || product.current_price.equals("N/A") || prevClose == 0d) {
                upDownRateView.setText("- -");
            } else {
                double val = 0;
                if (prevClose > 0) {
                    val = (NumberUtils.toDouble(product.current_price) - prevClose) / prevClose;
                }
                if (val < 0) {
                    ImageLoader2.loadResource(TrendChartActivity.this, R.drawable.mar_typ_ico_dow, upDownIcon);
                    upDownRateView.setTextColor(greenColor);
                    currentPriceView.setTextColor(greenColor);
                    upDownRateView.setText(getString(R.string.decline) + MathUtils.toFixed(Math.abs(val) * 100, 2) + "%");
                } else {
                    ImageLoader2.loadResource(TrendChartActivity.this, R.drawable.mar_typ_ico_up, upDownIcon);
                    upDownRateView.setTextColor(themeColor);
                    currentPriceView.setTextColor(themeColor);
                    upDownRateView.setText(getString(R.string.rise) + MathUtils.toFixed(val * 100, 2) + "%");
                }
                //更新下单界面
                updateOrderPanel(product);
            }
        }
    };

    /**
     * Does work only while the order popup is showing. The spread is shown in price points: (offer
     * − bid) × 10^precision, e.g. offer 1.1003, bid 1.1001, precision 4 gives 0.0002 × 10000 =
     * 2.0. It uses product.precision directly, so a precision of 0 multiplies by 1.
     */
    private void updateOrderPanel(ProductModel product) {
        if (isFinishing()) return;

        if (product == null || orderPopup == null) {
            return;
        }
        if (orderPopup.isShowing()) {
            offerPrice = product.offer_price;
            bidPrice = product.bid_price;
            int d = (int) Math.pow(10, product.precision);
            spreadView.setText(NumberFormatUtil.formatDecimal(1, MathUtils.multiply(MathUtils.subtract(offerPrice, bidPrice), d)));
            buyPriceView.setText(NumberFormatUtil.formatDecimal(product.precision, product.offer_price));
            sellPriceView.setText(NumberFormatUtil.formatDecimal(product.precision, product.bid_price));
            // Each side can be tapped only when the product is tradable and that side has a
            // positive price.
            buyLayout.setEnabled(product.status && offerPrice > 0);
            sellLayout.setEnabled(product.status && bidPrice > 0);
        }
    }

    //显示下单窗口
    @SuppressLint("ClickableViewAccessibility")
    private void showOrderWindow() {
        if (orderPopup == null) {
            //加载下单并初始化弹窗
            View popupView = View.inflate(this, R.layout.place_an_order_window_layout, null);
            orderPopup = new PopupWindow(popupView, DensityUtils.dp2px(246), DensityUtils.dp2px(171), true);
            orderPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            orderPopup.setOutsideTouchable(true);
            orderPopup.setTouchable(true);
            orderPopup.setAnimationStyle(R.style.anim_fade);
            quantityEdit = (EditText) popupView.findViewById(R.id.et_quantity);
            reckonMoneyView = (TextView) popupView.findViewById(R.id.tv_reckon_money);
            balanceView = (TextView) popupView.findViewById(R.id.tv_balance);
            sellLayout = popupView.findViewById(R.id.sell_layout);
            buyLayout = popupView.findViewById(R.id.buy_layout);
            sellPriceView = (TextView) popupView.findViewById(R.id.sell_price);
            buyPriceView = (TextView) popupView.findViewById(R.id.buy_price);
            spreadView = (TextView) popupView.findViewById(R.id.spread);
            // Buy and sell taps share one handler, which tells the sides apart by view id.
            View.OnClickListener clickListener = this::onTradeClick;
            sellLayout.setOnClickListener(clickListener);
            buyLayout.setOnClickListener(clickListener);
            quantityEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Decimals are limited only while the field has focus, so text set by code is
                    // not trimmed.
                    if (quantityEdit.hasFocus()) {
                        EditTextUtil.limitDecimalPlaces(quantityEdit, decimalDigits);
                    }
                    if (StringUtils.isBlank(quantityEdit.getText().toString())) {
                        reckonMoneyView.setVisibility(View.GONE);
                    }
                    // Posting defers the hint refresh to the next main-loop pass, after this text
                    // change has been handled.
                    balanceView.post(this::refreshHint);
                }

                private void refreshHint() {
                    TrendChartActivity.this.refreshBalanceHint();
                }
            });
        }
        // Products whose satoshi is 1, or whose sub_category is 4, take whole numbers only.
        if ((satoshi == 1 || product.sub_category == 4) && quantityEdit != null) {
            if (quantityEdit.getInputType() != InputType.TYPE_CLASS_NUMBER) {
                quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
        if (!orderPopup.isShowing()) {
            //放一个父视图，服务于弹窗
            orderPopup.showAsDropDown(placeOrderView, -DensityUtils.dp2px(198), DensityUtils.dp2px(3));
        } else {
            orderPopup.dismiss();
        }
        updateBalance(AccountSummary.getAccountData()); //更新余额
        updateOrderPanel(product); //更新下单面板信息
    }

    /**
     * Buy sends side 1 and sell sends side 2. Without a logged-in user, the login screen is opened
     * with request code 100 instead.
     */
    private void onTradeClick(View view) {
        switch (view.getId()) {
            case R.id.buy_layout:
                if (getCurrentUser() != null && product != null) {
                    placeOrder(1);
                } else {
                    Intent mIntent = new Intent(this, LoginRegisterActivity.class);
                    startActivityForResult(mIntent, 100);
                }
                break;
            case R.id.sell_layout:
                if (getCurrentUser() != null && product != null) {
                    placeOrder(2);
                } else {
                    Intent mIntent = new Intent(this, LoginRegisterActivity.class);
                    startActivityForResult(mIntent, 100);
                }
                break;
            default:
                break;
        }
    }

    //下单
    private void placeOrder(int side) {
        if (isFinishing()) return;

        if (product == null || product.symbol == null) {
            return;
        }
        String product_symbol = product.symbol.replace("/", "");
        boolean isBuy = side == 1;
        double qty = NumberUtils.toDouble(quantityEdit.getText().toString());
        double realPrice = NumberUtils.toDouble(product.current_price);

        if (StringUtils.isBlank(quantityEdit.getText())) {
            StaticToast.showShort(quantityHint);
            quantityEdit.requestFocus();
            return;
        }
        if (qty == 0) {
            StaticToast.showShort(zeroQtyHint);
            quantityEdit.requestFocus();
            return;
        }
        if (qty > maxQty) {
            StaticToast.showShort(getString(R.string.qty_is_too_larger));
            quantityEdit.requestFocus();
            return;
        }
        //检查余额，下单前判断余额是否足够获取订单保证金
        if (checkBalance(realPrice, side)) {
            return;
        }

        sellLayout.setEnabled(false);
        buyLayout.setEnabled(false);
        //下单
        OrderManager.getInstance().placeOrder(mContext, product_symbol, isBuy, qty, false, isBuy ? product.offer_price : product.bid_price, false, satoshi);
        if (isFinishing()) return;

        buyLayout.setEnabled(product != null && product.status && offerPrice > 0);
        sellLayout.setEnabled(product != null && product.status && bidPrice > 0);
        //请求结束后清空数量编辑框
        quantityEdit.setText("");
        //关闭弹窗
        if (orderPopup != null && orderPopup.isShowing()) {
            orderPopup.dismiss();
        }
    }

    //检查余额是否够
    private boolean checkBalance(double price, int side) {
        //输入金额后才检查余额是否足够
        if (product != null && StringUtils.isNoneBlank(quantityEdit.getText())) {
            if (leverageValue == 0) {
                leverageValue = getProductSatoshi(product.symbol);
            }
            //1.持仓是否完全平仓
            //2.买涨或卖跌
            double holdMargin = 0;
            if (hold != null && hold.getRealQty() != 0) {
                holdMargin = MathUtils.multiply(hold.getRealQty(), price, leverageValue); //持仓本金：=张 * 成本 * satoshi
                holdMargin = MathUtils.divide(holdMargin, product.leverage); //持仓保证金：= 持仓本金/杠杆
            }
            double plusedBalance;
            if (side == 1) { //买涨
                // Only a negative holdMargin, i.e. a negative realQty, raises the buying limit; a
                // positive one adds nothing.
                plusedBalance = MathUtils.subtract(accountBalance, holdMargin > 0 ? 0 : holdMargin * 2);
            } else { //卖跌
                plusedBalance = MathUtils.add(accountBalance, holdMargin > 0 ? holdMargin * 2 : 0);
            }
            if (requiredMargin > plusedBalance) {
                // The dialog is built once; its message is rebuilt on every failure with the
                // current required and usable amounts.
                if (depositDialog == null) {
                    depositDialog = new SmallAlertDialog(this);
                    depositDialog.setTitle(getString(R.string.prompt_message));
                    depositDialog.setCanceledOnTouchOutside(false);
                    depositDialog.setSure(getString(R.string.deposit), this::onDepositClick);
                    depositDialog.setCancelText(getString(R.string.cancel));
                }
                depositDialog.setMessage(rechargeNotes + "\n(" +
                        needText + "$" + NumberFormatUtil.formatDecimal(2, requiredMargin) + "，" +
                        usableText + "$" + NumberFormatUtil.formatDecimal(2, plusedBalance) + ")");
                depositDialog.showDialog();
                return true;
            }
        }
        return false;
    }

    //充值
    private void onDepositClick(View view) {
        CDeposit2Activity.startActivityForResult(mActivity, 100);
        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
    }

    /**
     * Builds the adjust popup once, 73dp wide and -2 (wrap content) high, then toggles it below
     * the profit/loss button. A background drawable is set so that touches outside can dismiss it.
     */
    private void showAdjustPopup() {
        if (adjustPopup == null) {
            //加载下单并初始化弹窗
            View popupView = View.inflate(this, R.layout.adjustment_popup_window_layout, null);
            adjustPopup = new PopupWindow(popupView, DensityUtils.dp2px(73), -2, true);
            adjustPopup.setBackgroundDrawable(new ColorDrawable());
            adjustPopup.setOutsideTouchable(true);
            adjustPopup.setTouchable(true);
            adjustPopup.setAnimationStyle(R.style.anim_fade);
            //点击事件
            View averagePrice = popupView.findViewById(R.id.average_price);
            View stopProfit = popupView.findViewById(R.id.stop_profit);
            View stopLoss = popupView.findViewById(R.id.stop_loss);
            View.OnClickListener clickListener = this::onAdjustClick;
            averagePrice.setOnClickListener(clickListener);
            stopProfit.setOnClickListener(clickListener);
            stopLoss.setOnClickListener(clickListener);
        }
        if (!adjustPopup.isShowing()) {
            //放一个父视图，服务于弹窗
            adjustPopup.showAsDropDown(profitAndLossView, 0, 0);
        } else {
            adjustPopup.dismiss();
        }
    }

    //显示调整仓位界面
    private void onAdjustClick(View view) {
        switch (view.getId()) {
            case R.id.average_price:
                resetAdjustFlags();
                holdAdjusting = true;
                adjustType = PositionAdjustType.ADJUST_HOLD;
                if (chartContainer.getResumedFragment() != null &&
                        chartContainer.getResumedFragment().isAdded()) {
                    chartContainer.getResumedFragment().masterChart.setAdjustType(adjustType, holdAdjusting, profitAdjusting, lossAdjusting);
                }
                adjustPopup.dismiss();
                break;
            case R.id.stop_profit:
                resetAdjustFlags();
                profitAdjusting = true;
                adjustType = PositionAdjustType.ADJUST_PROFIT;
                if (chartContainer.getResumedFragment() != null &&
                        chartContainer.getResumedFragment().masterChart != null) {
                    chartContainer.getResumedFragment().masterChart.setAdjustType(adjustType, holdAdjusting, profitAdjusting, lossAdjusting);
                }
                adjustPopup.dismiss();
                break;
            case R.id.stop_loss: //止损
                resetAdjustFlags();
                lossAdjusting = true;
                adjustType = PositionAdjustType.ADJUST_LOSS;
                if (chartContainer.getResumedFragment() != null &&
                        chartContainer.getResumedFragment().isAdded()) {
                    chartContainer.getResumedFragment().masterChart.setAdjustType(adjustType, holdAdjusting, profitAdjusting, lossAdjusting);
                }
                adjustPopup.dismiss();
                break;
        }
    }

    /**
     * Clears all three adjust modes so the next choice starts from none.
     */
    void resetAdjustFlags() {
        holdAdjusting = false;
        profitAdjusting = false;
        lossAdjusting = false;
    }

    @Override
    public boolean onKeyDown(int interceptKeyCode, KeyEvent event) {
        switch (interceptKeyCode) {
            // 返回键
            case KeyEvent.KEYCODE_BACK:
                saveResult();
                finish();
                return true;
            default: // 其它按键正常处理
                return super.onKeyDown(interceptKeyCode, event);
        }
    }

    /**
     * Returns code 512 with the selected tab under "chart_lable_tag", the same key bindChart reads
     * from the launch intent, so the caller can reopen the chart on that tab.
     */
    public void saveResult() {
        String selectTag = chartContainer.getSelectTag();
        Intent result = new Intent();
        result.putExtra("chart_lable_tag", selectTag);
        result.putExtra("hasNewOrder", hasNewOrder);
        setResult(512, result);
    }

    /**
     * Caches strings, units and colors once, so the balance and price code can reuse them on every
     * update. It binds the header and chart-container views, hides the more button, shows the
     * order button and hides prices until the first candle event.
     */
    private void initViews() {
        rechargeNotes = getString(R.string.recharge_notes);
        usableText = getString(R.string.usable);
        needText = getString(R.string.need);
        maxQty = getResources().getInteger(R.integer.maxQty);
        quantityHint = getString(R.string.please_input_number);
        zeroQtyHint = getString(R.string.input_number_not_be_zero);
        canDealPrefix = getString(R.string.can_deal_about);
        balanceLabelText = getString(R.string.balance);
        hundredMillionUnit = getString(R.string.hundred_million);
        tenMillionUnit = getString(R.string.ten_million);
        millionUnit = getString(R.string.million);
        tenThousandUnit = getString(R.string.ten_thousand);
        thousandUnit = getString(R.string.thousand);
        geUnit = getString(R.string.ge);
        upColor = ContextCompat.getColor(this, R.color.color_33);
        downColor = ContextCompat.getColor(this, R.color.color_b2);
        greenColor = ContextCompat.getColor(this, R.color.green);
        themeColor = ContextCompat.getColor(this, R.color.theme_color);

        backButton = (ImageButton) findViewById(R.id.ib_back);
        productNameView = (TextView) findViewById(R.id.tv_product_name);
        productSymbolView = (TextView) findViewById(R.id.tv_product_symbol);
        currentPriceView = (TextView) findViewById(R.id.tv_current_price);
        chartContainer = (ChartContainer) findViewById(R.id.k_chart_layout);
        upDownIcon = (ImageView) findViewById(R.id.iv_up_down);
        upDownRateView = (TextView) findViewById(R.id.tv_up_down_rate);
        timeView = (TextView) findViewById(R.id.tv_time);
        drawButton = (ImageButton) findViewById(R.id.draw);
        //隐藏更多按钮
        chartContainer.findViewById(R.id.tv_more).setVisibility(View.GONE);
        profitAndLossView = chartContainer.findViewById(R.id.profit_and_loss);
        placeOrderView = chartContainer.findViewById(R.id.place_an_order);
        placeOrderView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        profitAndLossView.setOnClickListener(this);
        placeOrderView.setOnClickListener(this);
        chartContainer.hidePrices();
        chartContainer.setOnChartLabelclick(this);
    }

    /**
     * Returns null when no product was passed in.
     */
    public String getProductName() {
        return product != null ? product.name : null;
    }

    /**
     * Turns off swipe-to-go-back for this screen.
     */
    @Override
    protected boolean swipeBackEnable() {
        return false;
    }

    @SuppressWarnings("unchecked")
    ResponseCallback<ProductArticleModel> articlesCallback = new ResponseCallback<ProductArticleModel>() {

        private boolean retried;

        @Override
        public void onResp(ProductArticleModel body, HeaderModel header) {
            handleResponse(body, header);
        }

        public void handleResponse(ProductArticleModel body, HeaderModel header) {
            if (isFinishing()) return;
            // A failed header after the single retry falls through to the empty-body check instead
            // of retrying again.
            if (!header.success && !retried) {
                retried = true;
                requestArticles();
                return;
            }
            if (body == null || body.product_articles == null || body.product_articles.isEmpty() || chartContainer == null || product == null) {
                return;
            }
            chartContainer.buildArticles(body, product.id);
        }
    };

    @Override
    public void refresh() {
        if (chartContainer.getResumedFragment() != null && adjustType != null &&
                (holdAdjusting || profitAdjusting || lossAdjusting)) {
            chartContainer.getResumedFragment().setIndicators(adjustType, holdAdjusting, profitAdjusting, lossAdjusting);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (product != null) {
            //设置当前查看的产品
            DealActivity.updateSubscription(product.symbol, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (product != null) {
            //清除当前查看的产品信息
            DealActivity.updateSubscription(product.symbol, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOrdersEvent(List<OrderModel> orderModels) {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        orders.clear();

        if (orderModels != null && !orderModels.isEmpty()) {
            for (OrderModel orderModel :
                    orderModels) {
                if (orderModel == null || orderModel.symobl == null || product == null) {
                    continue;
                }
                if (orderModel.symobl.equals(product.symbol.replace("/", ""))) {
                    orders.add(orderModel);
                }
            }
        }
        if (isFinishing()) return;
        //更新持仓数据
        chartContainer.setDelegate(this.orders);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWsWildDogEvent(WsWildDog wildDog) {
        if (isFinishing()) {
            return;
        }
        if (wildDog == null) {
            return;
        }
        if (wildDog.data != null) {
            onHoldsUpdated(wildDog.data);
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWsPriceEvent(WsPrice wsPrice) {
        try {
            if (wsPrice == null || wsPrice.symbol == null
                    || !wsPrice.symbol.equals(symbol))
                return;
            // Reaching here means product is non-null, because symbol is set only in initData when
            // a product exists. The timestamp check drops ticks that arrive out of order.
            if (wsPrice.lastUpdateTime > product.t) {
                double price = wsPrice.getPrice();
                if (price == 0)
                    return;
                product.t = wsPrice.lastUpdateTime;
                product.current_price = String.valueOf(price);
                product.bid_price = wsPrice.bidPrice;
                product.offer_price = wsPrice.askPrice;
                handler.post(priceUpdater);
                if (isFinishing()) {
                    return;
                }
                chartContainer.updatePrice(wsPrice);
            }
        } catch (Exception e) {
        }
    }
}
