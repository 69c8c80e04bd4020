/*
 * Runs the trading screen for one product: it loads the product's details, shows its live price,
 * change, spread, chart and a list of recent large orders, and places market, limit or stop orders
 * with optional take-profit and stop-loss. Prices pushed as WsPrice events are merged into the
 * shared product field only when their timestamp is newer than product.t, and account pushes
 * refresh the user's hold, available balance and the quantity hint through refreshTask.
 * submitOrder validates quantity, the delegate price band, price direction and funds before
 * handing the order to OrderManager. onCreate calls initData before initTradeSetting, because
 * initData looks up the views that initTradeSetting uses. onRelease cancels every pending request,
 * unregisters the buses and closes Realm.
 */
package com.solbetia.xcfd.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.bind.BaseBindAdapter;
import com.solbetia.xcfd.chart.ChartContainer;
import com.solbetia.xcfd.event.CandleUpdate;
import com.solbetia.xcfd.event2.BoolEvent;
import com.solbetia.xcfd.event2.TextFlagEvent;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ProductArticleModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.ProductSimpleArticles;
import com.solbetia.xcfd.model.ProductsInfoModel;
import com.solbetia.xcfd.model.SchedulesModel;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.TradeSetting;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.model.websocket.WsWildDog;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.net.api.TransactionApi;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.OrderConstants.OrderType;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.trade.SockConnectManager;
import com.solbetia.xcfd.nim.NimIds;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.ui.dialog.FollowOrderDialog;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.popup.ChartsGuidePopup;
import com.solbetia.xcfd.ui.popup.guide.DealGuidePopup;
import com.solbetia.xcfd.ui.popup.guide.GuideState;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.view.DealChartHeadView;
import com.solbetia.xcfd.ui.widget.ChartLabelRadioButton;
import com.solbetia.xcfd.ui.widget.ChartRecyclerView;
import com.solbetia.xcfd.ui.widget.DealHoldLayout;
import com.solbetia.xcfd.ui.widget.StopLossAndProfitLayout;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EditTextUtil;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.FavoriteHelper;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.KeyboardHelper;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NetworkUtils2;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.ProductFormatUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

import io.realm.Realm;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 交易界面
 */
public class DealActivity extends ExtendBaseActivity implements View.OnClickListener {
    /**
     * Realm instance opened in onCreate and closed in onRelease; getRealm reopens it if it has
     * been closed in between.
     */
    public Realm realm;
    /**
     * Product id read from the "id" extra; it keys the legacy detail request, the order-list query
     * and the article query.
     */
    @NonNull
    private String productId;
    /**
     * Symbol read from the KEY_SYMBOL extra; when present, details are fetched by symbol,
     * otherwise by productId.
     */
    @Nullable
    private String productSymbol;

    /**
     * Copied from product.satoshi when details arrive and passed to every placeOrder call; it also
     * sets pricePrecision, so the default of 1 gives zero decimals.
     */
    private int satoshi = 1;

    public View bottomView;
    /**
     * Computed once in initData; the settings animators also use it as the distance they slide the
     * chart frame's bottom margin.
     */
    private int chartHeight;
    /**
     * Number of decimals allowed in the quantity input and in the fractional quantity hint,
     * derived as the digit count of satoshi minus one; for example, satoshi 1000 gives 3 and
     * satoshi 1 gives 0.
     */
    private int pricePrecision;
    /**
     * 用户账户可用资金（已转换成美元）
     */
    private double balanceValue;
    /**
     * Localized labels and tips resolved once in initData; the unit strings build the "can deal
     * about N" quantity hint in refreshTask, and the tips are the toasts submitOrder shows when a
     * check fails.
     */
    private String canDealPrefix, balanceLabel,
            hundredMillionUnit, tenMillionUnit, millionUnit, tenThousandUnit, thousandUnit,
            geUnit, inTimeLabel, addSellHoldLabel,
            rechargeNotes, usableLabel, needLabel,
            remindMeLabel, remindProductLabel, loginFirstTip, dealCompletedText, realNameTitle,
            realNameAfterDealText, orderFailedTip, qtyEmptyTip, qtyNotZeroTip,
            pleasePriceTip, priceNotZeroTip, priceTooLargeTip, priceTooSmallTip,
            profitDiffTooLargeTip, lossDiffTooLargeTip, closedLabel, tradingLabel;
    /**
     * Upper bound read from an integer resource; submitOrder rejects any quantity above it.
     */
    private int maxQty;
    /**
     * defaultTextColor and grayColor come from the skin-aware lookup. Green marks a falling change
     * rate; themeColor marks a rising rate and also flags amounts that exceed the available funds.
     */
    private int defaultTextColor, greenColor, themeColor, grayColor;
    /**
     * Default chart period labels from the application; they are used whenever the saved label
     * order is blank or splits into an empty list.
     */
    private List<String> chartSymbols;
    /**
     * Current product; null until the detail response arrives, and most handlers return early
     * while it is null. Websocket pushes change its t, current_price, bid_price and offer_price in
     * place.
     */
    @Nullable
    public ProductModel product;
    /**
     * Last seen value of the saved chart label order; updateChartSymbols compares against it so
     * the chart gets new labels only when the preference actually changed.
     */
    private String sortLabel;

    /**
     * Account value from the latest account push; refreshTask subtracts usedMargin from it to get
     * the available balance.
     */
    private double accountValue;
    private double usedMargin;
    /**
     * Margin needed for the current input, computed in updateAmounts and compared against
     * available funds in checkDepositEnough.
     */
    private double needAmount;
    /**
     * Rate converting the product's prices into dollars; zero means unknown, and each reader then
     * looks it up lazily through usdRateOf.
     */
    private double usdRate;
    /**
     * Market status from the product detail; it gates the buy and sell buttons and decides between
     * a live time label and a schedule lookup.
     */
    private boolean productOpen;
    /**
     * 可用余额（两位小数）
     */
    public String formattedPrice;
    public ScrollView scrollView;
    /**
     * Row of validity radios; it is shown for immediate orders and while the stop-loss panel is
     * open, and hidden for delegate orders when the panel closes.
     */
    private View validLayout;
    public RadioButton validBeforeCancelRadio, validOnDayRadio;
    /**
     * In delegate mode, these radios pick between OrderType.LIMIT and OrderType.STOP in
     * submitOrder and choose which direction rule checkLimitPrice enforces.
     */
    private RadioButton limitPriceRadio, cciRadio;
    /**
     * 用户购买价格
     */
    private double offerPrice;
    /**
     * 用户卖出价格
     */
    private double bidPrice;
    /**
     * Latest push whose symbol matches this product. It is stored even when it is not newer than
     * product.t, so refreshWsPrice can still initialise the chart from it.
     */
    WsPrice lastWsPrice;

    private TextView reckonMoneyText;
    private TextView balanceText;
    private ImageButton moreButton;
    private ImageButton backButton;
    private TextView nameText;
    private TextView symbolText;
    private TextView titleTimeText;
    private ImageView directionIcon;
    private TextView priceText;
    private TextView rateText;
    /**
     * 杠杆
     */
    private TextView leverageText;
    /**
     * Immediate (market) mode toggle; updateAccount relabels it when the user already holds this
     * product.
     */
    private ChartLabelRadioButton immediateButton;
    /**
     * Delegate mode toggle; while it is checked the price input is shown, its value drives the
     * margin calculation, and the price band and direction checks apply.
     */
    private ChartLabelRadioButton delegateButton;
    private EditText quantityEdit;
    private EditText priceEdit;
    private FrameLayout inputPriceLayout;
    private TextView sellPriceText;
    /**
     * 卖出
     */
    private View sellLayout;
    private TextView buyPriceText;
    private View buyLayout;
    private TextView spreadText;
    private ImageView chatIcon;
    private ImageView remindIcon;
    private ImageView addIcon;
    private ChartRecyclerView tradeRecycler;
    private TradeListAdapter tradeAdapter;
    /**
     * Take-profit and stop-loss panel; the activity feeds it price, quantity, precision, USD rate
     * and leverage so it can produce the price differences read in submitOrder.
     */
    private StopLossAndProfitLayout stopLossLayout;
    public ImageView holdIcon;
    public View holdView;
    /**
     * Panel listing this product's hold and delegate orders; toggleHoldView fades it in and out,
     * and its visibility decides whether the hold icon stays highlighted.
     */
    private DealHoldLayout dealHoldLayout;
    private ObjectAnimator blinkAnimator;
    private Animation holdAnimation;
    private FrameLayout remindLayout;
    private TextView remindText;
    /**
     * Last chat message that passed the reminder filters; clicking the banner opens its topic.
     */
    private MsgModel publicMsg;
    /**
     * Started by showSettingsPanel; it slides the chart frame's bottom margin from 0 to
     * -chartHeight, collapsing the chart so the settings panel takes its place.
     */
    private ValueAnimator hideSettingsAnimator;
    /**
     * Started by hideSettingsPanel; it slides the bottom margin back from -chartHeight to 0.
     */
    private ValueAnimator showSettingsAnimator;
    private FollowOrderDialog followDialog;
    /**
     * Custom input keyboard shared by every numeric field; the back key and mode switches check
     * its isShowing flag.
     */
    private KeyboardHelper keyboardHelper;

    /**
     * Delegate orders filtered to this product by receiveOrdersEvent and shared with the chart and
     * the hold panel.
     */
    public List<OrderModel> orders;
    /**
     * Shared order and its follow type, taken from the launch extras and shown once by
     * showFollowDialog.
     */
    private ShareOrder followOrder;
    private int followType;
    // 委托价格允许偏离现价的比例
    double delegatePercent = 0.05;
    /**
     * Recomputed on every delegate submit as price × (1 + delegatePercent); with a current price
     * of 100 and 0.05 this is 105, and a delegate price of 105 or more is rejected.
     */
    double upperPriceLimit;
    /**
     * Recomputed on every delegate submit as price × (1 − delegatePercent); with 100 and 0.05 this
     * is 95, and a delegate price of 95 or less is rejected.
     */
    double lowerPriceLimit;
    /**
     * Topic id from the launch extras; OrderManager.buildTag turns it into the tag attached to
     * market orders.
     */
    private long topicId;

    /**
     * Both dialogs are built lazily on first need and reused, so their button callbacks are set
     * only once.
     */
    private SmallAlertDialog depositDialog;
    private SmallAlertDialog realNameDialog;

    private View chartFrame;
    /**
     * Lives inside chartHeadView, the recycler header, rather than in the activity layout.
     */
    private ChartContainer chartContainer;
    private DealChartHeadView chartHeadView;
    /**
     * Query for the large-orders list, built once in initData and reused by each loadOrders call.
     */
    private Map<String, Object> orderParams;
    /**
     * Guards loadOrders so that an empty or failed response triggers at most one retry.
     */
    private boolean orderListLoaded;
    /**
     * The account hold matching this product with a nonzero real quantity, or null; it feeds the
     * hold panel, the chart and checkDepositEnough.
     */
    private WildDogDataModel.Holds myHold;
    private WildDogDataModel wildDogData;

    /**
     * Pending requests kept only so onRelease can cancel them.
     */
    private Call<ListsModel.OrderList> orderListCall;
    private Call<ProductArticleModel> articleCall;
    private Call<SchedulesModel> scheduleCall;
    private Call<ProductsInfoModel> productCall;

    /**
     * Trade input mode; when isNums is false, quantity is entered as a dollar amount in
     * quantityInput2 and converted by refreshBalance.
     */
    private TradeSetting tradeSetting;
    /**
     * Second input set used in dollar-amount mode; refreshBalance toggles numContainer and
     * usdContainer2 as alternatives.
     */
    private FrameLayout numContainer;
    private FrameLayout usdContainer2;
    private TextView reckonMoney2Text;
    private TextView balance2Text;
    private EditText quantityInput2;
    private TextView dalNumText;
    private TextView dalUsdText;

    /**
     * 事件意图，用于事件统计
     *
     * @param intent 启动页面的意图
     */
    private void handleIntentEvent(Intent intent) {
        // Maps the KEY_EVENT_INTENT codes 1 through 8 to analytics calls; a missing extra (-1), 0
        // or any other code tracks nothing.
        if (intent == null) return;
        int keyEventIntent = intent.getIntExtra("KEY_EVENT_INTENT", -1);
        if (keyEventIntent != -1) {
            if (keyEventIntent == 1) {
                EventTracker.trackDealRank(this);
            } else if (keyEventIntent == 2) {
                EventTracker.trackDealHot(this);
            } else if (keyEventIntent == 3) {
                EventTracker.trackDealMaster(this);
            } else if (keyEventIntent == 4) {
                EventTracker.trackDealHold(this);
            } else if (keyEventIntent == 5) {
                EventTracker.trackDealChatroom(this);
            } else if (keyEventIntent == 6) {
                EventTracker.trackDealTransactionAnalysis(this);
            } else if (keyEventIntent == 7) {
                EventTracker.trackDealPush(this);
            } else if (keyEventIntent == 8) {
                EventTracker.trackDealFriendDynamic(this);
            }
        }
    }

    public ChartContainer getChartContainer() {
        return chartContainer;
    }

    /**
     * 统一跳转入口
     */
    public static void start(Context context, String product_id, String parentPageName, ShareOrder model, int eventIntent, int followType, long topicId, String symbol) {
        // Every overload funnels here, so the extra keys written below must match the ones
        // onCreate reads.
        Intent intent = new Intent(context, DealActivity.class);
        // An application context has no task to launch into, so the activity needs NEW_TASK in
        // that case.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("id", product_id);
        intent.putExtra("KEY_FOLLOW_ORDER_MODEL", model);
        intent.putExtra("KEY_EVENT_INTENT", eventIntent);
        intent.putExtra("KEY_FOLLOWTYPE", followType);
        intent.putExtra("KEY_TOPICID", topicId);
        intent.putExtra("KEY_SYMBOL", symbol);
        context.startActivity(intent);
    }

    /**
     * The overloads below fill defaults: the symbol-only variants pass followType -1 and topic 0,
     * and the id-only variant tracks code 1 with followType 0.
     */
    public static void start(Context context, String product_id, String parentPageName, ShareOrder model, int eventIntent, int followType, long topicId) {
        start(context, product_id, parentPageName, model, eventIntent, followType, topicId, null);
    }

    public static void start(Context context, String product_id, int eventIntent, String symbol) {
        start(context, product_id, null, null, eventIntent, -1, 0L, symbol);
    }

    public static void start(Context context, String product_id, String symbol) {
        start(context, product_id, null, null, 0, -1, 0L, symbol);
    }

    public static void start(Context context, String product_id, String parentPageName, ShareOrder model, int eventIntent, int followType) {
        start(context, product_id, parentPageName, model, eventIntent, followType, 0L);
    }

    public static void start(Context context, String product_id) {
        start(context, product_id, null, null, 1, 0, 0L);
    }

    public static void start(Context context, String product_id, int eventIntent, long topicId) {
        start(context, product_id, DealActivity.class.getSimpleName(), null, eventIntent, 0, topicId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: initData binds views and starts the order list before
        // initTradeSetting touches quantityInput2, and the Realm, follow extras and tracking are
        // set before details are requested.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.deal_activity_layout);
        Constants.bus.register(this);
        productId = IntentExtras.getStringExtra(getIntent(), "id");
        productSymbol = IntentExtras.getStringExtra(getIntent(), "KEY_SYMBOL");
        initData(productId);
        initTradeSetting();
        realm = Realm.getDefaultInstance();
        orders = new ArrayList<>();
        followType = getIntent().getIntExtra("KEY_FOLLOWTYPE", 0);
        followOrder = (ShareOrder) getIntent().getSerializableExtra("KEY_FOLLOW_ORDER_MODEL");
        topicId = getIntent().getLongExtra("KEY_TOPICID", 0L);
        handleIntentEvent(getIntent());
        // Both branches share productCallback; a logged-out user sends an empty token.
        if (productSymbol != null) {
            Log.d(TAG, "onCreate: \u83b7\u53d6\u4ea7\u54c1\u8be6\u60c5\u8d70\u65b0\u63a5\u53e3...");
            productCall = ProductApi.getProductDetail(getCurrentUser() != null ? getCurrentUser().authentication_token : "",
                    productSymbol, productCallback);
        } else {
            Log.w(TAG,
                    "onCreate: \u83b7\u53d6\u4ea7\u54c1\u8be6\u60c5\u8d70\u8001\u65b0\u63a5\u53e3\uff0c\u8bf7\u5c3d\u5feb\u66ff\u6362\uff08\u591a\u4f20\u9012\u4e00\u4e2asymbol\u5373\u53ef\uff09");
            productCall = ProductApi.getProductInfo(getCurrentUser() != null ? getCurrentUser().authentication_token : "",
                    productId, productCallback);
        }
        // Articles, holds and delegates load in parallel with the detail request; the follow
        // dialog shows right away if a shared order was passed.
        loadArticles();
        fetchHoldDelegate();
        showFollowDialog();
        subscribeEvents();
    }

    @Override
    protected void onRelease() {
        // Cancels the pending banner hide and guide popup, unregisters the event bus, stops the
        // blink, closes Realm and cancels all in-flight calls so no callback touches released
        // views.
        super.onRelease();
        if (remindLayout != null && hideRemindTask != null)
            remindLayout.removeCallbacks(hideRemindTask);
        if (chartGuidePopup != null)
            chartGuidePopup.dismiss();

        Constants.bus.unregister(this);
        if (blinkAnimator != null) blinkAnimator.cancel();

        if (realm != null && !realm.isClosed())
            realm.close();

        if (productCall != null) productCall.cancel();
        if (scheduleCall != null) scheduleCall.cancel();
        if (articleCall != null) articleCall.cancel();
        if (orderListCall != null) orderListCall.cancel();

        // Drops the sticky article event so the next trading screen does not receive this
        // product's articles.
        RxBus.getInstance().removeSticky(ProductSimpleArticles.class);
    }

    private void subscribeEvents() {
        // The like-event subscription goes into the base class's disposables, while the message
        // subscription is registered against this activity through RxBus's owner overload.
        addDisposable(RxBus.getInstance().subscribe(TextFlagEvent.class, this::onLikeEvent));
        RxBus.getInstance().subscribe(this, MsgModel.class, this::onMsgEvent);
    }

    //关注状态变化
    private void onLikeEvent(TextFlagEvent event) throws Exception {
        // event.text carries a product id and event.enabled the new follow state; only the current
        // product's flag and icon change.
        if (event == null || product == null || getCurrentUser() == null) return;

        if (product.id.equals(event.text)) {
            product.like = event.enabled;
            addIcon.setImageResource(product.like ? R.drawable.opt_nav_ico_add_pre
                    : R.drawable.opt_nav_ico_add_nor_new);
        }
    }

    private void updateChartSymbols() {
        // Resolves the default periods once and caches them for the fallback below.
        if (chartSymbols == null)
            chartSymbols = SolbeTiaApplication.getInstance().getChartPeriods();

        // The first call only records the saved order; later calls, from onStart, push labels to
        // the chart only when the saved string differs from the last one seen.
        if (sortLabel == null) {
            sortLabel = PrefUtils.getString(getString(R.string.chart_lable_sort_new));
        } else {
            String curLabel = PrefUtils.getString(getString(R.string.chart_lable_sort_new));
            if (!StringUtils.equals(curLabel, sortLabel)) {
                sortLabel = curLabel;
                if (sortedLabels == null) {
                    sortedLabels = new ArrayList<>();
                } else {
                    sortedLabels.clear();
                }
                // A blank preference leaves sortedLabels empty, so the chart falls back to the
                // default periods.
                if (StringUtils.isNotBlank(sortLabel))
                    sortedLabels = SolbeTiaApplication.getInstance().splitToList(sortLabel);
                if (sortedLabels != null && sortedLabels.size() > 0) {
                    chartContainer.setChartLabels(sortedLabels);
                } else {
                    chartContainer.setChartLabels(chartSymbols);
                }
            }
        }
    }

    List<String> sortedLabels;

    @Override
    public Realm getRealm() {
        // Reopens the default Realm when it has never been opened or has already been closed by
        // onRelease.
        if (realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();

        return realm;
    }

    /**
     * Called from onPause to drop this symbol from the socket feed; onResume adds it back through
     * updateProduct.
     */
    private void updateSubscription() {
        if (product == null || product.symbol == null) return;
        updateSubscription(product.symbol, false);
    }

    private void initData(String productId) {
        //最大数量
        maxQty = getResources().getInteger(R.integer.maxQty);

        canDealPrefix = getString(R.string.can_deal_about);
        balanceLabel = getString(R.string.balance);
        hundredMillionUnit = getString(R.string.hundred_million);
        tenMillionUnit = getString(R.string.ten_million);
        millionUnit = getString(R.string.million);
        tenThousandUnit = getString(R.string.ten_thousand);
        thousandUnit = getString(R.string.thousand);
        geUnit = getString(R.string.ge);
        inTimeLabel = getString(R.string.in_time);
        addSellHoldLabel = getString(R.string.add_sell_hold);
        rechargeNotes = getString(R.string.recharge_notes);
        usableLabel = getString(R.string.usable);
        needLabel = getString(R.string.need);
        remindMeLabel = getString(R.string.deal_chart_remind_me);
        remindProductLabel = getString(R.string.deal_chart_remind_product);
        loginFirstTip = getString(R.string.please_login_first);
        dealCompletedText = getString(R.string.deal_completion);
        realNameTitle = getString(R.string.real_name_authentication);
        realNameAfterDealText = getString(R.string.deal_after_real_name_authentication);
        orderFailedTip = getString(R.string.order_submit_failed);
        qtyEmptyTip = getString(R.string.please_input_number);
        qtyNotZeroTip = getString(R.string.input_number_not_be_zero);
        pleasePriceTip = getString(R.string.please_input_price);
        priceNotZeroTip = getString(R.string.input_price_not_be_zero);
        priceTooLargeTip = getString(R.string.delegate_price_is_too_larger);
        priceTooSmallTip = getString(R.string.delegate_price_is_too_small);
        profitDiffTooLargeTip = getString(R.string.stop_profit_price_difference_is_too_large);
        lossDiffTooLargeTip = getString(R.string.stop_loss_price_difference_is_too_large);
        closedLabel = getString(R.string.is_closed);
        tradingLabel = getString(R.string.is_trading);

        defaultTextColor = getSkinCompatColor(R.color.txt_333_skin);
        greenColor = ContextCompat.getColor(this, R.color.green);
        themeColor = ContextCompat.getColor(this, R.color.theme_color);
        grayColor = getSkinCompatColor(R.color.txt_b2b2b2_skin);

        // The root view and scroll view let the keyboard helper adjust layout around the custom
        // keyboard.
        FrameLayout rootView = (FrameLayout) findViewById(R.id.fl_root);
        bottomView = findViewById(R.id.fl_bottom_view);
        moreButton = (ImageButton) findViewById(R.id.ib_more);
        reckonMoneyText = (TextView) findViewById(R.id.tv_reckon_money);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        validBeforeCancelRadio = (RadioButton) findViewById(R.id.rb_valid_before_cancle);
        validOnDayRadio = (RadioButton) findViewById(R.id.rb_valid_on_day);
        limitPriceRadio = (RadioButton) findViewById(R.id.rb_limit_price);
        cciRadio = (RadioButton) findViewById(R.id.rb_cci);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        nameText = (TextView) findViewById(R.id.name);
        symbolText = (TextView) findViewById(R.id.tv_symbol);
        titleTimeText = (TextView) findViewById(R.id.tv_title_time);
        directionIcon = (ImageView) findViewById(R.id.iv_direction);
        priceText = (TextView) findViewById(R.id.price);
        rateText = (TextView) findViewById(R.id.rate);
        leverageText = (TextView) findViewById(R.id.leverage);
        immediateButton = (ChartLabelRadioButton) findViewById(R.id.btn_immediately);
        delegateButton = (ChartLabelRadioButton) findViewById(R.id.btn_delegate);
        quantityEdit = (EditText) findViewById(R.id.et_quantity);
        priceEdit = (EditText) findViewById(R.id.et_price);
        validLayout = findViewById(R.id.valid_layout);
        inputPriceLayout = (FrameLayout) findViewById(R.id.input_price_layout);
        sellPriceText = (TextView) findViewById(R.id.sell_price);
        sellLayout = findViewById(R.id.sell_layout);
        buyPriceText = (TextView) findViewById(R.id.buy_price);
        buyLayout = findViewById(R.id.buy_layout);
        spreadText = (TextView) findViewById(R.id.spread);
        chatIcon = (ImageView) findViewById(R.id.iv_chat);
        remindIcon = (ImageView) findViewById(R.id.iv_remind);
        addIcon = (ImageView) findViewById(R.id.iv_add);
        stopLossLayout = (StopLossAndProfitLayout) findViewById(R.id.settings_layout);
        holdIcon = (ImageView) findViewById(R.id.iv_my_hold);
        holdView = findViewById(R.id.my_hold_view);
        dealHoldLayout = (DealHoldLayout) findViewById(R.id.deal_hold_layout);
        remindLayout = (FrameLayout) findViewById(R.id.remind_main);
        remindText = (TextView) findViewById(R.id.tv_remind);
        numContainer = (FrameLayout) findViewById(R.id.dal_fl_numContainer);
        usdContainer2 = (FrameLayout) findViewById(R.id.dal_fl_usdContainer2);
        reckonMoney2Text = (TextView) findViewById(R.id.tv_reckon_money2);
        balance2Text = (TextView) findViewById(R.id.tv_balance2);
        quantityInput2 = (EditText) findViewById(R.id.et_quantity2);
        dalNumText = (TextView) findViewById(R.id.dal_tv_num);
        dalUsdText = (TextView) findViewById(R.id.dal_tv_usd);

        chartFrame = findViewById(R.id.fl_chart);
        chartHeadView = new DealChartHeadView(this);
        // Looked up inside the header view because that view is attached to the recycler as a
        // header, not to the activity layout.
        chartContainer = (ChartContainer) chartHeadView.findViewById(R.id.k_chart_layout);

        tradeRecycler = (ChartRecyclerView) findViewById(R.id.trade_recycler_view);
        tradeRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        tradeRecycler.setHasFixedSize(true);
        tradeRecycler.setNestedScrollingEnabled(false);
        tradeAdapter = new TradeListAdapter(this, null, R.layout.deal_activity_trade_item, 10);
        // Keeps a 68dp empty view under the chart header until orders arrive.
        tradeAdapter.setDefEmptyViewHeight(DensityUtils.dp2px(68));
        tradeAdapter.addHeaderView(chartHeadView);
        tradeRecycler.setAdapter(tradeAdapter);

        // First page of 20 orders for this product, sorted by usd_amount descending and limited to
        // those updated since one day ago.
        orderParams = PageParams.getInstance().buildPage(1, 20);
        orderParams.put("product_id", productId);
        orderParams.put("o", "usd_amount desc");
        orderParams.put("last_updated", DateTimeHelper.formatDaysAgo(1, true));

        loadOrders();

        // BoolEvent toggles recycler scrolling; see onBoolEvent.
        addDisposable(RxBus.getInstance().subscribe(BoolEvent.class, this::onBoolEvent));

        bindClicks();

        //禁用买入卖出
        sellLayout.setEnabled(false);
        buyLayout.setEnabled(false);

        // When a balance string is already present, it is parsed into balanceValue and shown with
        // the balance label.
        if (StringUtils.isNotBlank(formattedPrice)) {
            balanceValue = NumberUtils.toDouble(formattedPrice);
            balanceText.setText(NumberFormatUtil.formatOrDash(
                    "$" + NumberFormatUtil.formatDecimal(2, formattedPrice) + "(" + balanceLabel + ")"));
        }

        int statusBarHeight = DensityUtils.getStatusBarHeight();
        int screenHeight = DensityUtils.getScreenHeight();
        final int pheight = 1;
        // Chart height is the screen height minus the status bar, 324dp for the trade controls and
        // 1px; for example, a 2000px screen with a 60px bar at density 3 gives 2000 − 60 − 972 − 1
        // = 967px, which beats the 244dp (732px) floor.
        chartHeight = screenHeight > 0 ? screenHeight - statusBarHeight - DensityUtils.dp2px(324) - pheight : 0;
        chartHeight = Math.max(chartHeight, DensityUtils.dp2px(244));
        chartFrame.getLayoutParams().height = chartHeight;
        chartContainer.getLayoutParams().height = chartHeight;

        // Highlights the hold icon when the animation starts and restores it at the end only if
        // the hold panel is still hidden.
        if (holdAnimation == null) {
            holdAnimation = AnimationUtils.loadAnimation(this, R.anim.hold_btn_anim);
            holdAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (isFinishing())
                        return;
                    updateHoldIcon(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isFinishing())
                        return;
                    if (dealHoldLayout.getVisibility() == View.GONE)
                        updateHoldIcon(false);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // Fades the hold icon between full and 10% alpha over 1.5s, reversing; a repeat count of 5
        // gives six passes, about 9 seconds in total.
        blinkAnimator = ObjectAnimator.ofFloat(holdIcon, "alpha", 1, 0.1f).setDuration(1500);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(5);
        blinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing())
                    return;
                if (dealHoldLayout.getVisibility() == View.GONE)
                    updateHoldIcon(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (isFinishing())
                    return;
                updateHoldIcon(true);
            }
        });
        blinkAnimator.start();

        // On finger lift it shows the custom keyboard for the tapped field, and returns false so
        // the system still moves focus and the cursor.
        final View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        if (v instanceof EditText) {
                            keyboardHelper.show((EditText) v);
                        }
                        break;
                }

                return false;
            }
        };

        // Previous and next on the keyboard walk the input fields through stepClickListener.
        keyboardHelper = new KeyboardHelper(this, rootView, scrollView);
        quantityInput2.setOnTouchListener(touchListener);
        quantityEdit.setOnTouchListener(touchListener);
        priceEdit.setOnTouchListener(touchListener);
        stopLossLayout.profitPriceEdit.setOnTouchListener(touchListener);
        stopLossLayout.profitProportionEdit.setOnTouchListener(touchListener);
        stopLossLayout.profitAmountEdit.setOnTouchListener(touchListener);
        stopLossLayout.lossPriceEdit.setOnTouchListener(touchListener);
        stopLossLayout.lossProportionEdit.setOnTouchListener(touchListener);
        stopLossLayout.lossAmountEdit.setOnTouchListener(touchListener);
        keyboardHelper.previousButton.setOnClickListener(stepClickListener);
        keyboardHelper.nextButton.setOnClickListener(stepClickListener);

        remindLayout.setOnClickListener(this);
    }

    private void loadOrders() {
        // On a response with orders, fills the adapter and forces hasMore false so the list stays
        // a single page. A null response or null order list retries once; errors are ignored.
        orderListCall = TransactionApi.searchOrders(orderParams, new ResponseCallback<ListsModel.OrderList>() {
            @Override
            public void onResp(ListsModel.OrderList r, HeaderModel header) {
                if (r != null && r.orders != null && tradeAdapter != null) {
                    orderListLoaded = true;
                    header.hasMore = false;
                    tradeAdapter.setData(r.orders);
                } else {
                    if (!orderListLoaded) {
                        orderListLoaded = true;
                        loadOrders();
                    }
                }
            }

            @Override
            public void handleErr(BaseModel m, int statusCode) {
            }
        });
    }

    private void focusEditText(EditText editText) {
        // Puts the cursor at the end of the text before showing the keyboard for that field.
        editText.setSelection(editText.getText().length());
        keyboardHelper.show(editText);
    }

    private void bindClicks() {
        // The quantity and price fields share one watcher, which checks which field has focus.
        quantityEdit.addTextChangedListener(quantityWatcher);
        priceEdit.addTextChangedListener(quantityWatcher);
        addIcon.setOnClickListener(this);
        chatIcon.setOnClickListener(this);
        remindIcon.setOnClickListener(this);
        immediateButton.setOnClickListener(this);
        delegateButton.setOnClickListener(this);
        sellLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        holdView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * Moves focus through the order quantity, price (delegate mode only), profit price, profit
     * proportion, profit amount, loss price, loss proportion and loss amount, skipping hidden
     * sections; for example, next from quantity in market mode with only the loss section visible
     * lands on the loss price.
     */
    View.OnClickListener stepClickListener = view -> {
        if (view.getId() == R.id.ib_previous) {
            if (priceEdit.hasFocus()) {
                quantityEdit.requestFocus();
                focusEditText(quantityEdit);
            } else if (stopLossLayout.profitPriceEdit.hasFocus()) {
                if (delegateButton.isChecked()) {
                    priceEdit.requestFocus();
                    focusEditText(priceEdit);
                } else {
                    quantityEdit.requestFocus();
                    focusEditText(quantityEdit);
                }
            } else if (stopLossLayout.profitProportionEdit.hasFocus()) {
                stopLossLayout.profitPriceEdit.requestFocus();
                focusEditText(stopLossLayout.profitPriceEdit);
            } else if (stopLossLayout.profitAmountEdit.hasFocus()) {
                stopLossLayout.profitProportionEdit.requestFocus();
                focusEditText(stopLossLayout.profitProportionEdit);
            } else if (stopLossLayout.lossPriceEdit.hasFocus()) {
                if (stopLossLayout.profitLayout.getVisibility() == View.VISIBLE) {
                    stopLossLayout.profitAmountEdit.requestFocus();
                    focusEditText(stopLossLayout.profitAmountEdit);
                } else {
                    if (delegateButton.isChecked()) {
                        priceEdit.requestFocus();
                        focusEditText(priceEdit);
                    } else {
                        quantityEdit.requestFocus();
                        focusEditText(quantityEdit);
                    }
                }
            } else if (stopLossLayout.lossProportionEdit.hasFocus()) {
                stopLossLayout.lossPriceEdit.requestFocus();
                focusEditText(stopLossLayout.lossPriceEdit);
            } else if (stopLossLayout.lossAmountEdit.hasFocus()) {
                stopLossLayout.lossProportionEdit.requestFocus();
                focusEditText(stopLossLayout.lossProportionEdit);
            }
        } else if (view.getId() == R.id.ib_next) {
            if (quantityEdit.hasFocus()) {
                if (delegateButton.isChecked()) {
                    priceEdit.requestFocus();
                    focusEditText(priceEdit);
                } else if (stopLossLayout.getVisibility() == View.VISIBLE) {
                    if (stopLossLayout.profitLayout.getVisibility() == View.VISIBLE) {
                        stopLossLayout.profitPriceEdit.requestFocus();
                        focusEditText(stopLossLayout.profitPriceEdit);
                    } else if (stopLossLayout.lossLayout.getVisibility() == View.VISIBLE) {
                        stopLossLayout.lossPriceEdit.requestFocus();
                        focusEditText(stopLossLayout.lossPriceEdit);
                    }
                }
            } else if (priceEdit.hasFocus()) {
                if (stopLossLayout.getVisibility() == View.VISIBLE) {
                    if (stopLossLayout.profitLayout.getVisibility() == View.VISIBLE) {
                        stopLossLayout.profitPriceEdit.requestFocus();
                        focusEditText(stopLossLayout.profitPriceEdit);
                    } else if (stopLossLayout.lossLayout.getVisibility() == View.VISIBLE) {
                        stopLossLayout.lossPriceEdit.requestFocus();
                        focusEditText(stopLossLayout.lossPriceEdit);
                    }
                }
            } else if (stopLossLayout.profitPriceEdit.hasFocus()) {
                stopLossLayout.profitProportionEdit.requestFocus();
                focusEditText(stopLossLayout.profitProportionEdit);
            } else if (stopLossLayout.profitProportionEdit.hasFocus()) {
                stopLossLayout.profitAmountEdit.requestFocus();
                focusEditText(stopLossLayout.profitAmountEdit);
            } else if (stopLossLayout.profitAmountEdit.hasFocus()) {
                if (stopLossLayout.lossLayout.getVisibility() == View.VISIBLE) {
                    stopLossLayout.lossPriceEdit.requestFocus();
                    focusEditText(stopLossLayout.lossPriceEdit);
                }
            } else if (stopLossLayout.lossPriceEdit.hasFocus()) {
                stopLossLayout.lossProportionEdit.requestFocus();
                focusEditText(stopLossLayout.lossProportionEdit);
            } else if (stopLossLayout.lossProportionEdit.hasFocus()) {
                stopLossLayout.lossAmountEdit.requestFocus();
                focusEditText(stopLossLayout.lossAmountEdit);
            }
        }
    };

    private void onBoolEvent(BoolEvent b) throws Exception {
        // A true flag disables recycler scrolling; TradeListAdapter turns it back on when an item
        // is touched.
        tradeRecycler.setScrollEnable(!b.flag);
    }

    public void updateAmounts() {
        // Estimates the margin for the typed quantity using the displayed price in immediate mode
        // or the typed price in delegate mode, colors it against the balance, then refreshes the
        // dollar-amount view.
        if (product != null) {
            String tmp = null;
            if (immediateButton.isChecked()) {
                tmp = priceText.getText().toString();
                reckonMoneyText.setVisibility(StringUtils.isNotBlank(quantityEdit.getText())
                        ? View.VISIBLE : View.GONE);
            } else if (delegateButton.isChecked()) {
                tmp = priceEdit.getText().toString();
                if (StringUtils.isBlank(tmp)
                        || StringUtils.isBlank(quantityEdit.getText())) {
                    reckonMoneyText.setVisibility(View.GONE);
                } else {
                    reckonMoneyText.setVisibility(View.VISIBLE);
                }
            }

            final String currentPrice = tmp;
            // A zero leverage is replaced by 1 so the margin division below is defined.
            if (product.leverage == 0) product.leverage = 1;
            if (usdRate == 0) {
                usdRate = usdRateOf(product.symbol);
            }

            // needAmount = quantity × price × usdRate ÷ leverage; for example, 2 × 1500 × 1 ÷ 100
            // = 30.
            needAmount = MathUtils.divide(
                    MathUtils.multiply(quantityEdit.getText().toString(), currentPrice, usdRate),
                    product.leverage);
            //需要的资金最少一分钱
            if (needAmount != 0 && needAmount < 0.01) {
                // A nonzero result below a cent, such as 0.004, is shown and compared as 0.01.
                needAmount = 0.01;
            }

            //更改字体颜色
            if (balanceValue >= needAmount) {
                reckonMoneyText.setTextColor(defaultTextColor);
                balanceText.setTextColor(grayColor);
            } else {
                balanceText.setTextColor(themeColor);
                reckonMoneyText.setTextColor(themeColor);
            }

            reckonMoneyText.setText(NumberFormatUtil.formatOrDash(
                    "$" + NumberFormatUtil.formatDecimal(2, needAmount) + "/"));

            if (StringUtils.isNotBlank(formattedPrice)) {
                balanceText.setText(NumberFormatUtil.formatOrDash(
                        "$" + NumberFormatUtil.formatDecimal(2, balanceValue) + "(" + balanceLabel + ")"));
            }
        }

        refreshBalance();
    }

    /**
     * 清空输入框
     */
    private void clearInputs() {
        // Clearing quantityInput2 fires its watcher, which reruns refreshBalance for the empty
        // state.
        if (usdContainer2 != null && balance2Text != null && reckonMoney2Text != null && quantityInput2 != null
                && quantityEdit != null) {
            quantityInput2.setText("");
            quantityEdit.setText("");
        }
    }

    /**
     * 刷新格式（手数或金额）
     */
    private void refreshBalance() {
        // In dollar-amount mode, it converts the typed dollars into a quantity with
        // ProductFormatUtils and writes that into quantityEdit; in quantity mode it only swaps
        // which container is visible.
        if (usdContainer2 == null || balance2Text == null || reckonMoney2Text == null || quantityInput2 == null
                || numContainer == null || product == null) return;

        balance2Text.setTextColor(grayColor);
        reckonMoney2Text.setTextColor(defaultTextColor);

        String balance2TextStr = "";
        if (!tradeSetting.isNums) {
            //显示账户总余额
            usdContainer2.setVisibility(View.VISIBLE);
            numContainer.setVisibility(View.GONE);

            String inputText = quantityInput2.getText().toString().trim();

            WildDogDataModel accounData = AccountSummary.getAccountData();
            // Available funds = account_value − used_margin from the last account snapshot; this
            // is shown as the input hint.
            double usable = accounData.account_value - accounData.used_margin;
            quantityInput2.setHint("余额$" + NumberFormatUtil.formatDecimal(2, usable));

            double usableMargin = ProductFormatUtils.calcMargin(usable, product);
            String usablaCount = ProductFormatUtils.formatChineseAmount(usableMargin, product);

            //显示可交易手
            if (!ObjectUtils.isEmpty(inputText)) {
                // balance2TextStr is still empty here, so this clears the "about N tradable" text
                // while an amount is typed.
                balance2Text.setText(balance2TextStr);
                double inputDouble = NumberUtils.toDouble(inputText);
                double inputMargin = ProductFormatUtils.calcMargin(inputDouble, product);
                String tradeCount = ProductFormatUtils.formatChineseAmount(inputMargin, product);
                String tradeNum = ProductFormatUtils.formatAmount(inputMargin, product);
                reckonMoney2Text.setText("约" + tradeCount + "个");
                //改变颜色
                if (inputMargin >= usableMargin) {
                    balance2Text.setTextColor(getCompatColor(R.color.theme_color));
                    reckonMoney2Text.setTextColor(getCompatColor(R.color.theme_color));
                }

                // Writes only when the value changed, because setting quantityEdit triggers
                // quantityWatcher, which reruns updateAmounts and refreshBalance; without this
                // check the cycle would not settle.
                if (!StringUtils.equals(quantityEdit.getText().toString(), tradeNum)) {
                    quantityEdit.setText(tradeNum);
                }
            } else {
                reckonMoney2Text.setText("");
                balance2Text.setText("约可交易" + usablaCount + "个");
            }
        } else {
            usdContainer2.setVisibility(View.GONE);
            numContainer.setVisibility(View.VISIBLE);
        }
    }

    /** 开关美元或手 */
    private void initTradeSetting() {
        // With no stored setting, nothing is subscribed and the dollar-amount input gets no
        // watcher.
        if (tradeSetting == null)
            tradeSetting = TradeSettingActivity.getTradeSetting();

        if (tradeSetting == null)
            return;

        addDisposable(RxBus.getInstance().subscribe(TradeSetting.class, this::applyTradeSetting));
        quantityInput2.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                super.afterTextChanged(s);
                refreshBalance();
            }
        });
        dalUsdText.setOnClickListener(this::onUsdSettingClick);
        dalNumText.setOnClickListener(this::onNumSettingClick);
    }

    private void applyTradeSetting(TradeSetting setting) throws Exception {
        if (setting == null) return;
        // Inputs are cleared before the mode changes so an amount typed in one mode is not reread
        // as the other.
        clearInputs();
        this.tradeSetting = setting;
        refreshBalance();
    }

    /**
     * Both unit labels open the same settings screen; the chosen setting comes back through the
     * TradeSetting subscription.
     */
    private void onUsdSettingClick(View v) {
        go(TradeSettingActivity.class);
    }

    private void onNumSettingClick(View v) {
        go(TradeSettingActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delegate:
                // A field that already holds a price is reset to the current price at the
                // product's precision (2 if zero), and the stop-loss panel takes that price.
                if (StringUtils.isNotBlank(priceEdit.getText()) && product != null) {
                    priceEdit.setText(
                            NumberFormatUtil.formatDecimal(
                                    product.precision != 0 ? product.precision : 2, product.current_price));
                    stopLossLayout.setPrice(NumberUtils.toDouble(priceEdit.getText().toString()));
                }

                //挂单时显示有效期期
                validLayout.setVisibility(stopLossLayout.getVisibility());
                //显示委托价格
                inputPriceLayout.setVisibility(View.VISIBLE);

                updateAmounts();
                break;
            case R.id.btn_immediately:
                //若价格有焦点，改变焦点
                if (keyboardHelper != null) {
                    if (keyboardHelper.isShowing) {
                        if (priceEdit.hasFocus()){
                            keyboardHelper.show(quantityEdit);
                        }
                    }
                }

                inputPriceLayout.setVisibility(View.GONE);
                //显示有效期
                validLayout.setVisibility(View.VISIBLE);
                //止盈止损价改为市价
                if (product != null &&
                        StringUtils.isNotBlank(product.current_price) &&
                        !StringUtils.equals(product.current_price, "N/A")) {
                    stopLossLayout.setPrice(NumberUtils.toDouble(product.current_price));
                }
                updateAmounts();
                break;
            case R.id.sell_layout:
                // Logged-out users go to login with request 100; submitOrder(2) means sell and
                // submitOrder(1) means buy.
                if (this.getCurrentUser() == null || product == null) {
                    startActivityForResult(new Intent(this, LoginRegisterActivity.class), 100);
                } else {
                    submitOrder(2);
                }
                break;
            case R.id.buy_layout:
                if (this.getCurrentUser() == null || product == null) {
                    startActivityForResult(new Intent(this, LoginRegisterActivity.class), 100);
                } else {
                    submitOrder(1);
                }
                break;
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;
            case R.id.iv_add:
                if (product == null || this.getCurrentUser() == null) {
                    return;
                }
                // Only requests the change; the icon updates when the resulting TextFlagEvent
                // reaches onLikeEvent.
                if (product.like) {
                    if (StringUtils.isNotBlank(product.id))
                        FavoriteHelper.removeFavorite(product.id);
                } else {
                    if (StringUtils.isNotBlank(product.id))
                        FavoriteHelper.addFavorite(product.id);
                }
                break;
            case R.id.iv_remind:
                if (product == null || this.getCurrentUser() == null) {
                    return;
                }
                // Result codes 2 and -2 from this screen update the reminder icon in
                // onActivityResult.
                PriceReminderActivity.start(this.mActivity, product.id, product.symbol, 256);
                break;
            case R.id.iv_chat: {
                if (this.getCurrentUser() == null) {
                    StaticToast.showShort(loginFirstTip);
                    return;
                }

                TopicModel topicModel;
                // Users at level 4 or above enter the level topic; others enter the public topic.
                // A missing topic or topic id 0 shows a retry toast.
                if (isVipLevel()) {
                    topicModel = TopicHelp.getLevelTopic();
                } else {
                    topicModel = TopicHelp.getPublicTopic();
                }

                if (topicModel == null || topicModel.topicID == 0) {
                    StaticToast.showLong("未获取到信息...请稍后再试");
                    return;
                }

                if (!topicModel.canEnter()) return;

                Intent intent = new Intent(this, PublicTopicActivity.class);
                intent.putExtra("topic_id", topicModel.topicID);
                intent.putExtra("KEY_EVENT_INTENT", 3);
                startActivity(intent);
                break;
            }
            case R.id.my_hold_view:
                toggleHoldView();
                break;
            case R.id.ib_more://显示止盈止损
                // Opening the panel always shows the validity row; closing it collapses the
                // panel's sections and hides validity only in delegate mode.
                if (stopLossLayout.getVisibility() == View.GONE) {
                    showSettingsPanel();
                    validLayout.setVisibility(View.VISIBLE);
                    moreButton.setImageResource(R.drawable.market_ico_reduce);
                } else if (stopLossLayout.getVisibility() == View.VISIBLE) {
                    hideSettingsPanel();
                    stopLossLayout.collapseAll();
                    if (delegateButton.isChecked()) {//隐藏有效期
                        validLayout.setVisibility(View.GONE);
                    }
                    moreButton.setImageResource(R.drawable.market_ico_more);
                }
                break;
            case R.id.remind_main: {//跳聊天室
                // Opens the message's topic only when it can be entered; the banner is hidden
                // either way.
                if (publicMsg != null && publicMsg.topicID != 0 && TopicHelp.canEnter(publicMsg.topicID)) {
                    Intent intent = new Intent(this, PublicTopicActivity.class);
                    intent.putExtra("topic_id", publicMsg.topicID);
                    intent.putExtra("KEY_EVENT_INTENT", 3);
                    startActivity(intent);
                }

                remindLayout.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    private boolean isVipLevel() {
        // A logged-out user counts as level 1 and therefore not VIP.
        return (getCurrentUser() != null ? getCurrentUser().level : 1) >= 4;
    }

    /**
     * 刷新合约数据并订阅行情
     */
    private void updateProduct(ProductModel product) {
        // Refreshes the price widgets, then adds the symbol to the socket feed; a null symbol
        // skips the subscription.
        if (product == null) return;

        updateProductInfo(product);
        if (product.symbol == null) return;

        updateSubscription(product.symbol, true);
    }

    public static void updateSubscription(String symbol, boolean isAdd) {
        // Symbol and base symbol are always added or removed together; a null symbol does nothing.
        if (symbol == null) return;

        if (isAdd) {
            SockConnectManager.getInstance().addSymbol(symbol).addBaseSymbol(symbol);
        } else {
            SockConnectManager.getInstance().removeSymbol(symbol).removeBaseSymbol(symbol);
        }
    }

    //使用WS推送的最新价格
    private void refreshWsPrice() {
        // Applies the last matching push to product and the chart; the chart is initialised with
        // the product on the first push if it has no data yet.
        if (lastWsPrice == null || product == null) return;

        if (chartContainer != null && chartContainer.getData() == null) {
            chartContainer.setData(product);
            chartContainer.selectFirstTab();
        }

        // Pushes not newer than product.t, or carrying a zero price, leave the product unchanged.
        if (lastWsPrice.lastUpdateTime <= product.t) return;

        double _price = lastWsPrice.getPrice();
        if (_price == 0) return;

        product.t = lastWsPrice.lastUpdateTime;
        product.current_price = String.valueOf(_price);
        product.bid_price = lastWsPrice.bidPrice;
        product.offer_price = lastWsPrice.askPrice;
        updateProductInfo(product);

        if (chartContainer != null)
            chartContainer.updatePrice(lastWsPrice);
    }

    /**
     * 按下返回键时隐藏软键盘、持仓和设置项
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes, in order, the keyboard, the hold panel and the settings panel; performClick
        // reuses the click handlers' animations. Only when none is open does the default back run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardHelper != null && keyboardHelper.isShowing) {
                keyboardHelper.hide();
                return true;
            } else if (dealHoldLayout != null && dealHoldLayout.getVisibility() == View.VISIBLE) {
                holdView.performClick();
                return true;
            } else if (stopLossLayout != null && stopLossLayout.getVisibility() == View.VISIBLE) {
                moreButton.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @com.squareup.otto.Subscribe
    public void pricesEventReact(CandleUpdate event) {
        // A null candle hides the chart's price overlay; otherwise the candle's prices are shown.
        if (isFinishing()) return;

        if (event != null && chartContainer != null) {
            if (event.candle == null) {
                chartContainer.hidePrices();
            } else {
                chartContainer.setPrice(event.candle);
            }
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean swipeBackEnable() {
        return false;
    }

    @SuppressLint("SetTextI18n")
    private void showMsgTip(int type, String name, String content) {
        remindLayout.setVisibility(View.VISIBLE);
        remindText.setText((type == 1 ? remindMeLabel : remindProductLabel) + " " + name + " :" + content);
        if (hideRemindTask != null)
            remindLayout.removeCallbacks(hideRemindTask);

        if (hideRemindTask == null)
            hideRemindTask = this::hideRemind;

        remindLayout.postDelayed(hideRemindTask, 5000);
    }

    /**
     * Created lazily and kept, so the same instance can be removed from the banner's queue.
     */
    private Runnable hideRemindTask;

    private void hideRemind() {
        if (remindLayout == null)
            return;

        remindLayout.setVisibility(View.GONE);
    }

    //聊天室消息提醒
    private void onMsgEvent(MsgModel msg) throws Exception {
        // Only text messages in a public topic are considered, and only when at least one reminder
        // switch is on.
        if (getCurrentUser() == null || msg == null)
            return;

        if (TopicHelp.isPublic(msg.topicID) && msg.getMsgType() == MessageType.TXT) {
            String content = msg.content;
            String name = msg.name;

            if (TextUtils.isEmpty(content)) return;
            boolean isAdmin = SolbeTiaApplication.getInstance().isAtRemindEnabled();
            boolean isVip = SolbeTiaApplication.getInstance().isProductRemindEnabled();
            if (!isAdmin && !isVip) return;

            publicMsg = msg;

            // The mention reminder fires when an id in NimIds.ids sends a message containing
            // "@ALL", or when the current user is atUser1, atUser2 or atUser3.
            if (isAdmin) {
                String[] ids = NimIds.ids;
                boolean isAdminSender = false;
                for (String id : ids) {
                    if (StringUtils.equals(msg.sender, id) &&
                            StringUtils.contains(msg.content, "@ALL")) {
                        isAdminSender = true;
                    }
                }

                if (isAdminSender ||
                        StringUtils.equalsAny(getCurrentUser().id, publicMsg.atUser1, publicMsg.atUser2, publicMsg.atUser3)) {
                    showMsgTip(1, name, content);
                }
            }

            // The product reminder fires when the text contains this product's name; if both
            // reminders match, this one's text replaces the first.
            if (isVip) {
                if (product == null) return;

                boolean contains = StringUtils.contains(content, product.name);
                if (contains) {
                    showMsgTip(2, name, content);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rechecks the saved chart label order each time the screen becomes visible.
        updateChartSymbols();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-adds the socket subscription that onPause removed.
        if (product != null) {
            updateProduct(product);
        }

        if (chartContainer != null) {
            // The guide flag is cleared before posting, so the charts guide shows once; afterwards
            // the deal guide shows when GuideState allows it.
            chartContainer.hidePrices();
            if (PrefUtils.getBooleanOrDefault("showChartsGuider", true)) {
                PrefUtils.setShowChartsGuider(false);
                chartContainer.post(this::showChartGuider);
            } else {
                showChartGuide();
            }
        }
    }

    private ChartsGuidePopup chartGuidePopup;

    private void showChartGuider() {
        chartGuidePopup = new ChartsGuidePopup(mContext);
        chartGuidePopup.showAt(this, chartContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateSubscription();
    }

    /**
     * 通过事件透传最新价格和涨跌
     *
     * @param wsPrice 带symbol的价格结构体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWsPriceEvent(WsPrice wsPrice) {
        try {
            // Push symbols carry no slash, so the product symbol is compared with "/" removed; any
            // other symbol returns at once.
            if (wsPrice == null || product == null
                    || wsPrice.symbol == null || product.symbol == null
                    || !wsPrice.symbol.equals(product.symbol.replace("/", ""))) {
                return;
            } else {
                Logger.logVerbose(TAG, "receiveWsPriceEvent: " + wsPrice.toString() + "," + product.toString());
                lastWsPrice = wsPrice;
                // Bid and ask are taken only from a newer push; exceptions in this block are
                // swallowed.
                if (wsPrice.lastUpdateTime > product.t) {
                    product.bid_price = wsPrice.bidPrice;
                    product.offer_price = wsPrice.askPrice;
                }
            }
        } catch (Exception e) {
        }
        refreshWsPrice();

        // Runs after refreshWsPrice's open-market check, so after every matching push both buttons
        // end up enabled.
        setTradeButtonsEnabled(true, true);
    }

    /**
     * 账户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWsWildDogEvent(WsWildDog wsWildDog) {
        // Keeps the latest account snapshot and recomputes the hold and balance from it; a push
        // without data changes nothing.
        if (isFinishing()) return;

        if (wsWildDog == null) {
            return;
        }

        if (wsWildDog.data != null) {
            this.wildDogData = wsWildDog.data;
            updateAccount(this.wildDogData);
        }
    }

    /**
     * 委托订单信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOrdersEvent(List<OrderModel> data) {
        if (orders == null) {
            orders = new ArrayList<>();
        }

        // The list is rebuilt from each push, keeping only orders whose symobl equals the
        // slash-free product symbol; with no product the list stays empty.
        orders.clear();
        if (data != null && !data.isEmpty()) {
            for (OrderModel order : data) {
                if (order == null || order.symobl == null || product == null) continue;
                //结构体里没有/
                if (order.symobl.equals(product.symbol.replace("/", ""))) {
                    orders.add(order);
                }
            }
        }

        if (isFinishing()) return;

        if (chartContainer != null) {
            chartContainer.setDelegate(orders);
        }
        dealHoldLayout.setDelegate(orders);
    }

    /**
     * 切换持仓图标状态
     */
    private void updateHoldIcon(boolean isStart) {
        // The pressed drawable marks an active hold icon; the normal one is used when the icon is
        // idle.
        if (holdIcon == null)
            return;

        if (isStart) {
            holdIcon.setBackground(SkinManager.getSkinDrawable(mContext, R.drawable.opt_ico_posi_pre));
        } else {
            holdIcon.setBackground(SkinManager.getSkinDrawable(mContext, R.drawable.opt_ico_posi_nor_skin));
        }
    }

    /**
     * 禁止横屏
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //锁定手机只允许竖屏
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Finds the hold for this product in the snapshot, updates the hold panel and chart, then
     * schedules refreshTask to recompute the balance.
     */
    private void updateAccount(WildDogDataModel model) {
        if (isFinishing() || model == null)
            return;

        accountValue = model.getAccounValue();
        usedMargin = model.used_margin;

        myHold = null;
        if (product != null && model.holds != null && model.holds.size() > 0) {
            for (int i = 0; i < model.holds.size(); i++) {
                //wdhold可能为空，判断
                if (StringUtils.isNotBlank(product.symbol) &&
                        StringUtils.isNotBlank(model.holds.get(i).symbol)) {
                    if (model.holds.get(i).symbol.equals(product.symbol.replace("/", ""))) {
                        // A hold with zero real quantity counts as no hold, and the immediate
                        // button keeps its normal label.
                        if (model.holds.get(i).getRealQty() != 0) {
                            myHold = model.holds.get(i);
                        } else {
                            myHold = null;
                        }

                        //持仓中 “立即交易”改为“加仓/卖出”
                        immediateButton.setText(myHold == null ? inTimeLabel : addSellHoldLabel);
                    }
                }
            }
        } else {
            myHold = null;
        }

        if (!isFinishing()) {
            dealHoldLayout.setHold(myHold);

            if (chartContainer != null)
                chartContainer.setHold(myHold);
        }

        // Posted to run after the current message, recomputing the available balance and quantity
        // hint from the new snapshot.
        balanceText.post(refreshTask);
    }

    /**
     * Runs the checks in order (quantity, delegate band, delegate direction, funds, then
     * take-profit and stop-loss) and stops at the first failure with a toast or dialog.
     */
    private void submitOrder(int side/*提交buy or sell*/) {
        if (isFinishing())
            return;

        if (product == null || product.symbol == null) return;
        String symbol = product.symbol.replace("/", "");

        final boolean isBuy = side == 1;//1买入，2卖出
        //交易类型：市价交易（立即交易）还是限价交易（延迟交易）
        OrderType orderType = OrderType.MARKET;
        double quantity = NumberUtils.toDouble(quantityEdit.getText().toString());
        double delegatePrice = NumberUtils.toDouble(priceEdit.getText().toString());
        // The reference price is the displayed current price, not the bid or offer.
        double price = NumberUtils.toDouble(priceText.getText().toString());
        double deltaPrice;// 止盈止损价差上限

        double differentProfitPrice;

        double differentStopPrice;

        if (StringUtils.isBlank(quantityEdit.getText())) {
            StaticToast.showShort(qtyEmptyTip);
            quantityEdit.requestFocus();
            return;
        } else if (quantity == 0) {
            StaticToast.showShort(qtyNotZeroTip);
            quantityEdit.requestFocus();
            return;
        } else if (quantity > maxQty) {
            StaticToast.showShort(getString(R.string.qty_is_too_larger));
            quantityEdit.requestFocus();
            return;
        }

        //使用委托订单的都需要校验委托价格
        if (delegateButton.isChecked()) {
            upperPriceLimit = price * (1 + delegatePercent);
            lowerPriceLimit = price * (1 - delegatePercent);
            // The take-profit and stop-loss gap limit is a percentage of the delegate price in
            // delegate mode, and of the displayed price for market orders.
            deltaPrice = delegatePrice * delegatePercent;

            if (StringUtils.isBlank(priceEdit.getText())) {
                StaticToast.showShort(pleasePriceTip);
                priceEdit.requestFocus();
                return;
            } else if (delegatePrice == 0) {
                StaticToast.showShort(priceNotZeroTip);
                priceEdit.requestFocus();
                return;
            } else if (delegatePrice >= upperPriceLimit) {
                StaticToast.showShort(priceTooLargeTip);
                priceEdit.requestFocus();
                return;
            } else if (delegatePrice <= lowerPriceLimit) {
                StaticToast.showShort(priceTooSmallTip);
                priceEdit.requestFocus();
                return;
            }

            // Returns when the delegate price sits on the side the chosen type does not allow,
            // after showing an explanatory dialog.
            if (checkLimitPrice(side, price, delegatePrice)) {
                //提示框
                return;
            }
        } else {
            //市价单仍有可能持有止盈止损位，所以在这里也要赋值一个
            deltaPrice = price * delegatePercent;
        }

        // Returns when the needed margin exceeds the funds this side may use, after showing a
        // deposit dialog.
        if (checkDepositEnough(price, side)) {
            return;
        }

        //止盈止损
        double takePrice = 0, stopPrice = 0;
        if (stopLossLayout.getVisibility() == View.VISIBLE) {
            if (delegateButton.isChecked()) {
                // Hands the panel the current quantity, precision, base price and side before its
                // differences are read.
                stopLossLayout.setParams(NumberUtils.toDouble(quantityEdit.getText().toString()), product.precision, delegatePrice, side);
            } else {
                if (product != null && StringUtils.isNotBlank(product.current_price)) {
                    stopLossLayout.setParams(NumberUtils.toDouble(quantityEdit.getText().toString()),
                            product.precision, NumberUtils.toDouble(product.current_price), side);
                }
            }

            if (stopLossLayout.profitLayout.getVisibility() == View.VISIBLE &&
                    StringUtils.isNotBlank(stopLossLayout.getCustomProfitPrice())) {
                // Buy take-profit = base + difference and sell take-profit = base − difference,
                // where the base is the delegate price or else the offer (buy) or bid (sell); for
                // example, buy at 1.2000 with 0.0050 gives 1.2050.
                differentProfitPrice = stopLossLayout.getDifferentProfitPrice();
                if (isBuy) {//买入（buy）情况，相加
                    takePrice = delegateButton.isChecked() ? delegatePrice : product.offer_price;
                    takePrice += differentProfitPrice;
                } else {//卖出（sell）情况,减
                    takePrice = delegateButton.isChecked() ? delegatePrice : product.bid_price;
                    takePrice -= differentProfitPrice;
                }
                if (takePrice <= 0) {
                    StaticToast.showShort(getString(R.string.stop_profit_price_mast_greater_than_zero));
                    return;
                }
                // The take-profit gap fails when it reaches deltaPrice; the stop-loss gap below
                // fails only when it exceeds it.
                if (differentProfitPrice >= deltaPrice) {
                    StaticToast.showShort(profitDiffTooLargeTip);
                    return;
                }
            }
            if (stopLossLayout.lossLayout.getVisibility() == View.VISIBLE &&
                    StringUtils.isNotBlank(stopLossLayout.getCustomStopPx())) {
                // Buy stop = base − difference and sell stop = base + difference, using the same
                // base as the take-profit.
                differentStopPrice = stopLossLayout.getDifferentLossPrice();
                if (isBuy) {//买入（buy）情况，减
                    stopPrice = delegateButton.isChecked() ? delegatePrice : product.offer_price;
                    stopPrice -= differentStopPrice;
                } else {//卖出（sell）情况，加
                    stopPrice = delegateButton.isChecked() ? delegatePrice : product.bid_price;
                    stopPrice += differentStopPrice;
                }
                if (stopPrice <= 0) {
                    StaticToast.showShort(getString(R.string.stop_loss_price_mast_greater_than_zero));
                    return;
                }
                if (differentStopPrice > deltaPrice) {
                    StaticToast.showShort(getString(R.string.stop_loss_price_difference_is_too_large));
                    return;
                }
            }
        }

        // Both buttons are disabled while the order is built and placed.
        sellLayout.setEnabled(false);
        buyLayout.setEnabled(false);

        boolean noPendingOrder = false;//判断是否存在挂单
        boolean isValid = false;//有效期类型
        // Immediate mode always places a market order; delegate mode places LIMIT or STOP
        // according to the radios.
        if (immediateButton.isChecked()) {//立即交易
            orderType = OrderType.MARKET;
            noPendingOrder = false;
        } else if (delegateButton.isChecked()) {//价格交易
            noPendingOrder = true;
            if (limitPriceRadio.isChecked()) {//限价
                orderType = OrderType.LIMIT;
            } else if (cciRadio.isChecked()) {//CCI
                orderType = OrderType.STOP;
            } else {
                StaticToast.showShort(getString(R.string.ordering_error));
                return;
            }
        } else {
            StaticToast.showShort(getString(R.string.ordering_error));
            return;
        }

        // On-day validity maps to true and valid-until-cancelled to false.
        if (validOnDayRadio.isChecked()) {
            //当日有效
            isValid = true;
        } else if (validBeforeCancelRadio.isChecked()) {
            //取消前有效
            isValid = false;
        } else {
            StaticToast.showShort(getString(R.string.ordering_error));
            return;
        }

        if (noPendingOrder) {
            // Delegate orders carry the delegate price, stop, take and satoshi, and no topic tag.
            EventTracker.trackDelegateType(mContext, orderType == OrderType.LIMIT);
            //挂单类型
            OrderManager.getInstance().placeOrder(mContext, symbol, isBuy, quantity, isValid, delegatePrice,
                    stopPrice, takePrice, orderType, satoshi);
        } else {
            orderType = OrderType.MARKET;
            //直接下市价单
            if (stopPrice > 0 || takePrice > 0) {
                //带止盈止损的市价单
                OrderManager.getInstance().placeOrder(mContext, symbol, isBuy, quantity,
                        isValid, isBuy ? product.offer_price : product.bid_price,
                        stopPrice, takePrice, orderType, satoshi, OrderManager.buildTag(topicId));
            } else {
                OrderManager.getInstance().placeOrder(
                        mContext, symbol, isBuy, quantity, isValid, isBuy ? product.offer_price
                                : product.bid_price, false, satoshi, OrderManager.buildTag(topicId));
            }
        }

        if (isFinishing()) return;
        // Buttons come back under the same rule updateProductInfo uses: market open and a positive
        // price on that side.
        buyLayout.setEnabled(product != null
                && productOpen && offerPrice > 0);
        sellLayout.setEnabled(product != null
                && productOpen && bidPrice > 0);

        quantityEdit.setText("");
        clearInputs();
        // Clicking more closes the settings panel so the next order starts without stop-loss
        // inputs.
        if (stopLossLayout.getVisibility() == View.VISIBLE) {
            moreButton.performClick();
        }
    }

    /**
     * For LIMIT, a buy above the current price or a sell below it is refused; for STOP the rule is
     * reversed. For example, a LIMIT buy at 101 against 100 returns true and shows the dialog.
     */
    private boolean checkLimitPrice(int transaction, double currentPrice, double delegatePrice) {
        if (limitPriceRadio.isChecked()) {
            if (transaction == 1) {//买入，且 （|）限价价格 > 当前价格，判为‘追价’
                if (delegatePrice > currentPrice) {
                    initLimitDialog();
                    ImageLoader2.loadResource(this, R.drawable.pop_limit_bg, limitPopupImage);
                    popupContentText.setText("当委托价高于现价时：应在当前价格上方做空");
                    popupDialog.show();
                    return true;
                }
            } else if (transaction == 2) {//卖出，且 （|）限价价格 < 当前价格，判为‘追价’
                if (delegatePrice < currentPrice) {
                    initLimitDialog();
                    ImageLoader2.loadResource(this, R.drawable.pop_limit_bg, limitPopupImage);
                    popupContentText.setText("当委托价低于现价时：应在当前价格下方做多");
                    popupDialog.show();
                    return true;
                }
            }
        } else if (cciRadio.isChecked()) {//cci停损价格与限价使用的价格正好相反
            if (transaction == 1) {//买入，且 （|）cci停损价格 < 当前价格，判为‘追价’
                if (delegatePrice < currentPrice) {
                    initLimitDialog();
                    ImageLoader2.loadResource(this, R.drawable.pop_cci_bg, limitPopupImage);
                    popupContentText.setText("当委托价低于现价时：应在当前价格下方做空");
                    popupDialog.show();
                    return true;
                }
            } else if (transaction == 2) {//卖出，且 （|）cci停损价格 > 当前价格，判为‘追价’
                if (delegatePrice > currentPrice) {
                    initLimitDialog();
                    ImageLoader2.loadResource(this, R.drawable.pop_cci_bg, limitPopupImage);
                    popupContentText.setText("当委托价高于现价时：应在当前价格上方做多");
                    popupDialog.show();
                    return true;
                }
            }
        }

        return false;
    }

    private ImageView limitPopupImage;
    private TextView popupContentText;
    private Dialog popupDialog;

    private void initLimitDialog() {
        // Built once; later calls only refill the image and text before showing.
        if (popupDialog == null) {
            popupDialog = new Dialog(this, R.style.DialogStyle);
            popupDialog.setContentView(R.layout.limit_price_dialog_layout);
            Window window = popupDialog.getWindow();
            assert window != null;
            window.setWindowAnimations(R.style.notes_dialog_animation);

            popupDialog.setCanceledOnTouchOutside(true);
            limitPopupImage = (ImageView) popupDialog.findViewById(R.id.iv_top_bg);
            popupContentText = (TextView) popupDialog.findViewById(R.id.tv_content);
            final Button okBtn = (Button) popupDialog.findViewById(R.id.btn_i_know);
            okBtn.setOnClickListener(view -> {
                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
            });
        }
    }

    private void setTradeButtonsEnabled(boolean buyEnable, boolean sellEnable) {
        buyLayout.setEnabled(buyEnable);
        sellLayout.setEnabled(sellEnable);
    }

    private void showChartGuide() {
        // Shows the deal guide popup after layout, only when GuideState allows it.
        if (!GuideState.shouldShowDeal()) return;
        if (chartContainer == null) return;
        chartContainer.post(this::showChartPopup);
    }

    private void showChartPopup() {
        DealGuidePopup popup = new DealGuidePopup(mContext);
        popup.show(chartContainer);
    }

    /** 返回：汇率 */
    public double usdRateOf(String symbol) {
        // Used whenever usdRate is still zero.
        return AccountSummary.getRateToUsd(symbol);
    }

    private void updateProductInfo(ProductModel product) {
        if (isFinishing())
            return;

        // An open market with a known push shows that push's time in the title.
        if (productOpen && lastWsPrice != null) {
            showTimeLabel(lastWsPrice.lastUpdateTime);
        }

        if (product == null) {
            // 无数据时不处理
        } else {
            this.product = product;
            offerPrice = product.offer_price;
            bidPrice = product.bid_price;
            // The spread in points is (offer − bid) × 10^precision, shown with one decimal; for
            // example, 1.23456 − 1.23436 at precision 5 gives 20.0.
            spreadText.setText(NumberFormatUtil.formatDecimal(1,
                    MathUtils.multiply(
                            //点差
                            MathUtils.subtract(product.offer_price, product.bid_price),
                            (int) Math.pow(10, product.precision))
            ));//仅数字
            buyPriceText.setText(NumberFormatUtil.formatDecimal(product.precision, product.offer_price));
            sellPriceText.setText(NumberFormatUtil.formatDecimal(product.precision, product.bid_price));

            //开市且价格有效时，按钮可用
            boolean buyEnable = product != null
                    && productOpen && offerPrice > 0;
            boolean sellEnable = product != null
                    && productOpen && bidPrice > 0;
            buyLayout.setEnabled(buyEnable);
            sellLayout.setEnabled(sellEnable);

            if (StringUtils.isNotBlank(product.current_price)
                    && !StringUtils.equals(product.current_price, "N/A")) {
                double rate = 0;
                // rate = (current − prev_close) ÷ prev_close; with no previous close, rate stays 0
                // and the direction arrow is hidden.
                if (product.prev_close > 0) {
                    rate = MathUtils.divide(
                            MathUtils.subtract(product.current_price, product.prev_close),
                            product.prev_close);
                }

                // A falling rate is shown in green and a rising one in the theme color.
                if (rate == 0) {
                    priceText.setTextColor(defaultTextColor);
                    rateText.setTextColor(defaultTextColor);
                    directionIcon.setVisibility(View.GONE);
                } else if (rate < 0) {
                    priceText.setTextColor(greenColor);
                    rateText.setTextColor(greenColor);
                    directionIcon.setVisibility(View.VISIBLE);
                    ImageLoader2.loadResource(this, R.drawable.mar_typ_ico_dow, directionIcon);
                } else {
                    priceText.setTextColor(themeColor);
                    rateText.setTextColor(themeColor);
                    directionIcon.setVisibility(View.VISIBLE);
                    ImageLoader2.loadResource(this, R.drawable.mar_typ_ico_up, directionIcon);
                }

                rateText.setText(NumberFormatUtil.formatOptionalPercent(true, rate * 100));
                priceText.setText(NumberFormatUtil.formatDecimal(
                        product.precision != 0 ? product.precision : 2, product.current_price));
            } else {
                rateText.setText("- -");
            }

            // A nonpositive leverage is shown as a dash.
            if (product.leverage > 0) {
                leverageText.setText(String.valueOf(product.leverage));
            } else {
                leverageText.setText("- -");
            }
        }
    }

    ObjectAnimator showHoldAnimator;
    ObjectAnimator hideHoldAnimator;

    /**
     * Showing fades the panel in over 200ms, fills it with the current delegates and hold, and
     * refetches both; hiding fades it out and sets it to GONE when the fade ends.
     */
    private void toggleHoldView() {
        if (dealHoldLayout.getVisibility() == View.GONE) {
            if (showHoldAnimator == null)
                showHoldAnimator = ObjectAnimator.ofFloat(dealHoldLayout, "alpha", 0, 1).setDuration(200);

            dealHoldLayout.setVisibility(View.VISIBLE);
            showHoldAnimator.start();

            updateHoldIcon(true);
            dealHoldLayout.setDelegate(orders);
            dealHoldLayout.setHold(myHold);
            fetchHoldDelegate();
        } else {

            if (hideHoldAnimator == null)
                hideHoldAnimator = ObjectAnimator.ofFloat(dealHoldLayout, "alpha", 1, 0).setDuration(200);

            hideHoldAnimator.start();
            hideHoldAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isFinishing())
                        return;

                    dealHoldLayout.setVisibility(View.GONE);
                }
            });
            updateHoldIcon(false);
        }
    }

    /** 获取持仓和挂单信息 */
    private void fetchHoldDelegate() {
        // Only a logged-in user with a token triggers the request; results arrive as bus events.
        if (getCurrentUser() == null) return;
        if (StringUtils.isBlank(getCurrentUser().authentication_token)) return;

        OrderManager.getInstance().requestAll();
    }

    /**
     * The chart fades out over 400ms, then its bottom margin slides to -chartHeight so the panel
     * takes its place. The scroll view returns to the top first, and the panel is shown when the
     * slide ends.
     */
    private void showSettingsPanel() {
        if (hideSettingsAnimator == null) {
            hideSettingsAnimator = ValueAnimator.ofInt(0, -chartHeight).setDuration(247);
            hideSettingsAnimator.addUpdateListener(animation -> {
                LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) chartFrame.getLayoutParams();
                fl.setMargins(0, 0, 0, (int) animation.getAnimatedValue());
                chartFrame.requestLayout();
            });
            hideSettingsAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (isFinishing())
                        return;

                    scrollView.smoothScrollTo(0, 0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isFinishing())
                        return;

                    stopLossLayout.show();
                }
            });
        }

        chartFrame.animate().alpha(0).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                hideSettingsAnimator.start();
            }
        }).start();
    }

    /**
     * Reverses showSettingsPanel: the panel hides, the margin slides back to 0 with the keyboard
     * dismissed, and the chart fades back in.
     */
    private void hideSettingsPanel() {
        if (showSettingsAnimator == null) {
            showSettingsAnimator = ValueAnimator.ofInt(-chartHeight, 0).setDuration(247);
            showSettingsAnimator.addUpdateListener(animation -> {
                LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) chartFrame.getLayoutParams();
                fl.setMargins(0, 0, 0, (int) animation.getAnimatedValue());
                chartFrame.requestLayout();
            });
            showSettingsAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (isFinishing())
                        return;

                    if (keyboardHelper != null && keyboardHelper.isShowing)
                        keyboardHelper.hide();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isFinishing())
                        return;

                    chartFrame.animate().alpha(1).setDuration(400).start();
                }
            });
        }

        stopLossLayout.hide(new Runnable() {
            @Override
            public void run() {
                stopLossLayout.setVisibility(View.GONE);
                showSettingsAnimator.start();
            }
        });
    }

    public String getProductName() {
        return product != null ? product.name : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on resultCode rather than requestCode: 2 and -2 set the reminder state,
        // RESULT_OK after login checks real-name expiry, and 512 selects a chart tab and refreshes
        // orders if one was added.
        switch (resultCode) {
            case 2:
                if (product != null)
                    product.subscribe = true;

                remindIcon.setImageResource(R.drawable.opt_nav_ico_rem_pre);
                break;
            case -2:
                if (product != null)
                    product.subscribe = false;

                remindIcon.setImageResource(R.drawable.opt_nav_ico_rem_nor_new);
                break;
            case Activity.RESULT_OK:
                if (this.getCurrentUser() != null) {
                    checkRealNameExpiry();
                }
                break;
            case 512:
                if (data == null) {
                    break;
                }

                if (chartContainer != null) {
                    chartContainer.setSelectTab(data.getStringExtra("chart_lable_tag"));
                }

                //有新委托时刷新
                if (this.getCurrentUser() != null && StringUtils.isNotBlank(this.getCurrentUser().authentication_token)
                        && data.getBooleanExtra("hasNewOrder", false)) {
                    OrderManager.getInstance().requestOrders();
                }
                break;
            // A result code equal to that layout resource id refetches holds and delegates.
            case R.layout.new_discovery_fragment_layout:
                fetchHoldDelegate();
                break;
            default:
                break;
        }
    }

    boolean realNameCancelled;

    /** 实名认证到期提醒 */
    private boolean checkRealNameExpiry() {
        // Shows a reminder only when the user has an identity deadline and has not dismissed it;
        // returns true when the dialog is shown.
        if (realNameCancelled) return false;//点击了取消则不再展示

        if (isFinishing()) return false;

        String costTimeStr = "";
        if (this.getCurrentUser() != null && StringUtils.isNotBlank(this.getCurrentUser().identity_deadline)) {
            try {
                Date endDate = DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.parse(this.getCurrentUser().identity_deadline);
                //一天后
                endDate = DateUtils.addDays(endDate, 1);
                long curTime = System.currentTimeMillis();

                if (endDate.getTime() > curTime) {
                    long temp = endDate.getTime() - curTime;
                    // The remaining time is shown in whole hours when at least one, otherwise
                    // minutes, otherwise seconds; for example, 27.5 hours left prints 27 plus the
                    // hour label. A past or unparsable deadline leaves it blank and shows the
                    // overdue notice.
                    if (temp / (3600 * 1000) >= 1) {
                        costTimeStr = temp / (3600 * 1000) + getString(R.string.hour);
                    } else if (temp / (60 * 1000) >= 1) {
                        costTimeStr = temp / (60 * 1000) + getString(R.string.minute);
                    } else if (temp / 1000 >= 1) {
                        costTimeStr = temp / 1000 + getString(R.string.second);
                    }
                }
            } catch (Exception e) {
                Logger.logError("DealActivity", "时间转换出错");
            }

            if (realNameDialog == null) {
                realNameDialog = new SmallAlertDialog(this);
                realNameDialog.setTitle(getString(R.string.system_reminder));
                realNameDialog.setMessageColor(ContextCompat.getColor(this, R.color.color_99));
                realNameDialog.setCanceledOnTouchOutside(false);
                realNameDialog.setMessageGravity(Gravity.START);
                // The button set with setSure is labelled cancel and stops further reminders; the
                // one set with setCancel is labelled confirm and opens BridgeActivity.
                realNameDialog.setSure(getString(R.string.realm_choose_cancle), view -> realNameCancelled = true);
                realNameDialog.setCancel(getString(R.string.realm_choose_sure), view -> {
                    BridgeActivity.start(mActivity, 1);
                    overridePendingTransition(R.anim.new_dync_in_from_right,
                            R.anim.new_dync_out_to_left);
                });
                realNameDialog.setSureColor(defaultTextColor);
            }

            if (StringUtils.isNotBlank(costTimeStr)) {
                String content = getString(R.string.real_name_notice_1) + costTimeStr + getString(R.string.real_name_notice_2);
                // The four characters starting at the keyword are colored with the theme color.
                int start = StringUtils.indexOf(content, getString(R.string.real_name_notice_keyword));
                int end = start + 4;

                Spannable spannable = new SpannableStringBuilder(content);
                spannable.setSpan(new ForegroundColorSpan(themeColor),
                        start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                realNameDialog.setMessage(spannable);
            } else {
                realNameDialog.setMessage(getString(R.string.real_name_overdue_notice));
            }

            realNameDialog.showDialog();
            return true;
        }

        return false;
    }

    /** 资金不足时弹出充值提示框 */
    private boolean checkDepositEnough(double price, int transaction) {
        // Checks the needed margin against funds adjusted by the current hold; a blank quantity or
        // no product skips the check.
        if (product == null ||
                !StringUtils.isNoneBlank(quantityEdit.getText())) return false;

        if (usdRate == 0) {
            usdRate = usdRateOf(product.symbol);
        }

        double holdAmount;
        if (myHold != null && myHold.getRealQty() != 0) {
            // holdAmount = real quantity × price × usdRate ÷ leverage, so it keeps the sign of the
            // hold quantity.
            holdAmount = MathUtils.divide(
                    MathUtils.multiply(myHold.getRealQty(), price, usdRate),
                    product.leverage);
        } else {
            holdAmount = 0;
        }

        double canAmount;
        // A buy adds twice a negative holdAmount to the balance and a sell adds twice a positive
        // one; for example, with a balance of 100 and a hold of 20, a buy may use 100 and a sell
        // 140.
        if (transaction == 1) {
            canAmount = MathUtils.subtract(balanceValue, (holdAmount > 0) ? 0 : holdAmount * 2);
        } else {
            canAmount = MathUtils.add(balanceValue, (holdAmount > 0) ? holdAmount * 2 : 0);
        }
        if (needAmount > canAmount) {
            if (depositDialog == null) {
                depositDialog = new SmallAlertDialog(this);
                depositDialog.setTitle(getString(R.string.prompt_message));
                depositDialog.setCanceledOnTouchOutside(false);
                depositDialog.setSure(getString(R.string.deposit), view -> {
                    // The deposit screen opens with request code 100.
                    CDeposit2Activity.startActivityForResult(this.mActivity, 100);
                    overridePendingTransition(R.anim.new_dync_in_from_right,
                            R.anim.new_dync_out_to_left);
                });
                depositDialog.setCancelText(getString(R.string.cancel));
            }

            String message = rechargeNotes + "\n(" + needLabel
                    + "$" + NumberFormatUtil.formatDecimal(2, needAmount) + "，"
                    + usableLabel + "$" + NumberFormatUtil.formatDecimal(2, canAmount) + ")";

            depositDialog.setMessage(message);
            depositDialog.showDialog();
            return true;
        }

        return false;
    }

    ResponseCallback<ProductArticleModel> articleCallback = new ResponseCallback<ProductArticleModel>() {
        private boolean failedOnce;

        @Override
        public void onResp(ProductArticleModel r, HeaderModel header) {
            handleArticles(r, header);
        }

        public void handleArticles(ProductArticleModel result, HeaderModel header) {
            if (isFinishing()) {
                return;
            }

            // The first failure retries once; afterwards, non-empty articles are turned into a
            // summary and posted on RxBus.
            if (!header.success && !failedOnce) {
                failedOnce = true;
                loadArticles();//retry once
            } else if (result != null && result.product_articles != null
                    && !result.product_articles.isEmpty()) {

                if (chartContainer == null)
                    return;

                ProductSimpleArticles articles = chartContainer.buildArticles(result, productId);

                RxBus.getInstance().post(ProductSimpleArticles.class, articles);
            }
        }
    };

    private void loadArticles() {
        // First page of 10 articles for this product.
        Map<String, Object> map = PageParams.getInstance().buildPage(1, 10);
        map.put("product_id", productId);
        articleCall = ProductApi.getProductArticles(map, articleCallback);
    }

    SimpleTextWatcher quantityWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Quantity decimals are capped at pricePrecision and price decimals at 5; the
            // stop-loss panel follows whichever field the user edits.
            if (quantityEdit.hasFocus()) {
                EditTextUtil.limitDecimalPlaces(quantityEdit, pricePrecision);
                stopLossLayout.setQty(NumberUtils.toDouble(quantityEdit.getText().toString()));
            }

            if (priceEdit.hasFocus() && delegateButton.isChecked()) {
                EditTextUtil.limitDecimalPlaces(priceEdit, 5);
                stopLossLayout.setPrice(NumberUtils.toDouble(priceEdit.getText().toString()));
            }

            if (StringUtils.isBlank(quantityEdit.getText().toString()))
                reckonMoneyText.setVisibility(View.GONE);

            // updateAmounts is posted so it runs after the current text change has finished.
            balanceText.post(DealActivity.this::updateAmounts);
        }
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            //可用余额
            formattedPrice = NumberFormatUtil.formatDecimal(2, MathUtils.subtract(accountValue, usedMargin));

            //更新全局值
            SolbeTiaApplication.getInstance().setUsableBalance(formattedPrice);

            balanceValue = NumberUtils.toDouble(formattedPrice);

            if (product != null) {
                if (product.leverage == 0) product.leverage = 1;

                if (usdRate == 0) {
                    usdRate = usdRateOf(product.symbol);
                    stopLossLayout.setUsdRate(usdRate);
                }

                // Margin per unit = current price × usdRate ÷ leverage; the hint shows available ÷
                // that. For example, 1000 ÷ (1.2 × 1 ÷ 100) = 83333, shown as 8 with the
                // ten-thousand unit.
                double dAustralian = MathUtils.divide(
                        MathUtils.multiply(product.current_price, usdRate),
                        product.leverage
                );
                double upperQty = MathUtils.divide(balanceValue, dAustralian);
                int value = (int) upperQty;
                // A negative balance shows zero units.
                if (balanceValue < 0) {
                    value = 0;
                }

                String qtyString;
                if (value >= 100000000) {
                    qtyString = value / 100000000 + hundredMillionUnit;
                } else if (value >= 10000000) {
                    qtyString = value / 10000000 + tenMillionUnit;
                } else if (value >= 1000000) {
                    qtyString = value / 1000000 + millionUnit;
                } else if (value >= 10000) {
                    qtyString = value / 10000 + tenThousandUnit;
                } else if (value >= 1000) {
                    qtyString = +value / 1000 + thousandUnit;
                } else if (value != 0) {
                    qtyString = String.valueOf(value);
                } else {
                    qtyString = NumberFormatUtil.roundDown(pricePrecision, upperQty).toString();
                }

                quantityEdit.setHint(canDealPrefix + qtyString + geUnit);
                // The keyboard's hint view mirrors the new hint while the quantity field is being
                // edited.
                if (quantityEdit.hasFocus() && keyboardHelper != null && keyboardHelper.isShowing) {
                    keyboardHelper.hintView.setText(quantityEdit.getHint());
                }
                updateAmounts();
            }
        }
    };

    //合约信息，包括关注状态
    private ResponseCallback<ProductsInfoModel> productCallback =
            new ResponseCallback<ProductsInfoModel>() {

                @Override
                public void onResp(ProductsInfoModel r, HeaderModel header) {
                    handleProduct(r, header);
                }

                // On success it installs the product, merges a newer cached price, configures
                // inputs and the stop-loss panel, requests delegates and the schedule, and
                // refreshes every price widget. A missing product only shows a network toast when
                // offline and makes the hold view unclickable.
                public void handleProduct(ProductsInfoModel result, HeaderModel header) {
                    if (isFinishing())
                        return;

                    if (result == null || result.product == null) {
                        if (!NetworkUtils2.isConnected()) {
                            StaticToast.showShort(getString(R.string.network_is_null_please_check));
                        }

                        holdView.setClickable(false);
                    } else {
                        productOpen = result.product.status;
                        product = result.product;
                        // A cached price newer than the detail's t replaces its prices and
                        // timestamp before anything is displayed.
                        WsPrice price = AccountSummary.getPrice(product.symbol);
                        if (price != null && price.lastUpdateTime > product.t) {
                            lastWsPrice = price;
                            product.current_price = String.valueOf(price.getPrice());
                            product.bid_price = price.bidPrice;
                            product.offer_price = price.askPrice;
                            product.t = price.lastUpdateTime;
                        }
                        if (chartHeadView != null) {
                            chartHeadView.setData(result.product);
                        }
                        // The per-product band replaces the 0.05 default used by the delegate
                        // checks.
                        delegatePercent = result.product.getDelegateLimitPercent();
                        //通过详情接口获取委托
                        OrderManager.getInstance().requestOrders();

                        satoshi = product.satoshi;
                        // Satoshi 1 or sub_category 4 restricts quantity entry to whole numbers.
                        if ((satoshi == 1 || product.sub_category == 4) && quantityEdit.getInputType() != InputType.TYPE_CLASS_NUMBER) {
                            quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        // For example, satoshi 100 gives "100", three characters, so two decimals.
                        pricePrecision = String.valueOf(satoshi).length() - 1;
                        usdRate = result.product.usd_rate;
                        //若返回数据中没有usd_rate则自己查
                        if (usdRate == 0) usdRate = usdRateOf(result.product.symbol);

                        // An open market shows the detail time; a closed one asks for the schedule
                        // to show the next opening, falling back to the detail time when none is
                        // returned.
                        if (productOpen) {//开市时用nowTime
                            showTimeLabel(result.product.t);
                        } else {//休市时用下次开市时间
                            scheduleCall = ProductApi.getProductSchedules(result.product.id, PageParams.getInstance().buildBase(), new ResponseCallback<SchedulesModel>() {
                                @Override
                                public void onResp(SchedulesModel r, HeaderModel header) {
                                    handleSchedules(r, header);
                                }

                                public void handleSchedules(SchedulesModel result, HeaderModel header) {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    if (!header.success) return;

                                    if (result != null
                                            && result.schedules != null && result.schedules.size() > 0) {
                                        showSchedule(result.schedules);
                                    } else {
                                        showTimeLabel(product.t);
                                    }
                                }
                            });
                        }

                        holdView.setClickable(true);

                        dealHoldLayout.setProduct(result.product);
                        if (StringUtils.isNotBlank(result.product.symbol)) {
                            symbolText.setText(product.symbol);
                            //保存最后一次查看的产品代号
                            AppConfig.selectedCoin = result.product.symbol;
                        }

                        if (chartContainer != null && chartContainer.getData() == null) {
                            chartContainer.setData(product);
                            chartContainer.selectFirstTab();
                        }
                        stopLossLayout.setUsdRate(usdRate);
                        stopLossLayout.setLeverage(result.product.leverage);

                        // The cached account snapshot is applied right away so the hold and
                        // balance appear before the next push.
                        updateAccount(AccountSummary.getAccountData());
                        updateProductInfo(product);
                        updateProduct(product);
                        nameText.setText(product.name);

                        boolean buyEnable = product != null && productOpen && offerPrice > 0;
                        boolean sellEnable = product != null && productOpen && bidPrice > 0;
                        setTradeButtonsEnabled(buyEnable, sellEnable);

                        if (StringUtils.isNotBlank(product.current_price)
                                && !StringUtils.equals(product.current_price, "N/A")) {
                            stopLossLayout.setPrice(NumberUtils.toDouble(product.current_price));
                            //止损精度依赖产品信息
                            stopLossLayout.setPrecision(product.precision);
                            //默认以最新成交价为准
                            priceEdit.setText(NumberFormatUtil.formatDecimal(product.precision != 0 ? product.precision : 2, product.current_price));
                        }

                        refreshFollowState();
                    }
                }

                @Override
                public void handleErr(BaseModel baseModel, int statusCode) {
                    if (isFinishing())
                        return;

                    // A 404 means the product is gone, so the screen closes; other errors use the
                    // default handling.
                    if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        StaticToast.showShort(getString(R.string.product_is_sold_out));//404
                        finish();
                    } else {
                        super.handleErr(baseModel, statusCode);
                    }
                }
            };

    private void showSchedule(List<SchedulesModel.SchedulesBean> schedules) {
        if (schedules == null || schedules.size() == 0) return;

        SchedulesModel.SchedulesBean first = null;
        // Takes the first schedule in list order that is fed and starts in the future, and shows
        // it as the closed label plus the opening time.
        for (SchedulesModel.SchedulesBean schedule : schedules) {
            if (schedule.feed && schedule.start != null && schedule.start.getTime() > System.currentTimeMillis()) {
                first = schedule;
                break;
            }
        }
        if (first != null)
            titleTimeText.setText(closedLabel + " " +
                    DateFormatUtils.format(first.start, "MM-dd HH:mm") + " " + "开");
    }

    private void showTimeLabel(long date) {
        // A zero timestamp leaves the label unchanged.
        if (date == 0) return;

        titleTimeText.setText((productOpen ? tradingLabel : closedLabel) + " " +
                DateFormatUtils.format(date, "MM-dd HH:mm"));
    }

    /**
     * 刷新关注和提醒图标
     */
    private void refreshFollowState() {
        // Sets the follow and reminder icons from the product's like and subscribe flags for a
        // logged-in user.
        UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();
        if (product == null || userModel == null) return;

        if (product.like) {
            addIcon.setImageResource(R.drawable.opt_nav_ico_add_pre);
        } else {
            addIcon.setImageResource(R.drawable.opt_nav_ico_add_nor_new);
        }

        if (product.subscribe) {
            remindIcon.setImageResource(R.drawable.opt_nav_ico_rem_pre);
        } else {
            remindIcon.setImageResource(R.drawable.opt_nav_ico_rem_nor_new);
        }
    }

    /**
     * 显示下单分享内容
     */
    private void showFollowDialog() {
        // Shown only when a shared order was passed in; exceptions from showing it are swallowed.
        if (followOrder == null || isFinishing()) return;

        if (followDialog == null) {
            followDialog = new FollowOrderDialog(mContext);
        }

        try {
            followDialog.setOrder(followOrder, followType);
            followDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Binding is left to BaseBindAdapter; each bound row gets a touch listener that turns recycler
     * scrolling back on after a BoolEvent disabled it.
     */
    public class TradeListAdapter extends BaseBindAdapter {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object obj, Object param) {
            bindOrder(holder, position, (OrderModel) obj, param);
        }

        TradeListAdapter(Context context, List<OrderModel> data, int layoutResId, int dataId) {
            super(context, data, layoutResId, dataId);
        }

        @SuppressLint("ClickableViewAccessibility")
        public void bindOrder(BaseViewHolder holder, int position, OrderModel obj, Object param) {
            super.onBindHolder(holder, position, obj, param);

            holder.itemView.setOnTouchListener(this::onItemTouch);
        }

        /**
         * Returns false so the touch still reaches the row's normal handling.
         */
        private boolean onItemTouch(View view, MotionEvent event) {
            if (tradeRecycler != null) {
                tradeRecycler.setScrollEnable(true);
            }

            return false;
        }
    }
}
