/*
 * Turns pushed trading messages, each a map of string keys to string values, and REST replies into
 * the app's account, hold, order and price models. dispatchMessage routes a push by its "35" value
 * to a single handler. Handlers pass data to AccountSummary, write into the shared
 * WildDogDataModel it holds, or post models on AppConfig.eventBus or RxBus. Pushed accounts are
 * gated by version, and single position pushes by version and pnl timestamp. Order reports older
 * than the last version seen for their order are dropped, and each accepted report schedules a
 * debounced order reload on the main thread. syncAccountAndHolds pulls the same data over REST and
 * feeds it through the same conversion and update methods, and reset clears the shared caches and
 * stops that sync.
 */
package com.solbetia.xcfd.trade;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.network.CmRequester;
import com.solbetia.xcfd.model.ApiPrice;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.WildDogDataModel.Holds;
import com.solbetia.xcfd.model.websocket.ApiData;
import com.solbetia.xcfd.model.websocket.ApiHold;
import com.solbetia.xcfd.model.websocket.ApiOrder;
import com.solbetia.xcfd.model.websocket.ApiOverNightFee;
import com.solbetia.xcfd.model.websocket.ApiRecord;
import com.solbetia.xcfd.model.websocket.ApiTempAccount;
import com.solbetia.xcfd.model.websocket.WsAccount;
import com.solbetia.xcfd.model.websocket.WsError;
import com.solbetia.xcfd.model.websocket.WsOrder;
import com.solbetia.xcfd.model.websocket.WsOrderDetail;
import com.solbetia.xcfd.model.websocket.WsPD;
import com.solbetia.xcfd.model.websocket.WsPostions;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.model.websocket.WsRate;
import com.solbetia.xcfd.model.websocket.WsTempDelegation;
import com.solbetia.xcfd.model.websocket.WsTempPostions;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.RxSchedulers;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 接口数据处理
 */
public class WebSocketApi {

    private static String TAG = "WebSocketAPI";
    /**
     * Subscription of the most recent syncAccountAndHolds chain. Both a new sync and reset dispose
     * it first, so only the newest chain started here keeps delivering results.
     */
    private static Disposable disposable;
    /**
     * Latest version seen for each order ID from order reports, which handleOrder compares
     * against. Entries are removed only by reset, so the map keeps one entry per distinct order ID
     * until then.
     */
    static Map<String, Long> orderVersions = new HashMap<>();
    /**
     * Bound to the main looper, so the delayed reload runs on the main thread. Message what 0 is
     * the only message acted on, and handleOrder keeps rescheduling it to debounce reloads.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) OrderManager.getInstance().requestOrders();
        }
    };

    /**
     * 重置
     */
    public static void reset() {
        // With both caches empty, the next order report of any ID is accepted as new, and the next
        // hold list is used without comparison to cached entries. Removing message 0 cancels a
        // reload that handleOrder queued but that has not yet run.
        orderVersions.clear();
        holdsByProduct.clear();
        handler.removeMessages(0);

        // Stops a sync still in flight so its replies are not written into account data after the
        // reset.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 分发请求数据
     */
    public static void dispatchMessage(Map<String, String> map) {
        // Key "20066" carries an error code. Codes accepted by WebSocketConfig.isAutoCancelCode
        // are not treated as errors and fall through to routing by type, where handleOrder also
        // copies the code into errCode. Any other code is posted as a WsError, and the message is
        // not routed further.
        String error = map.get("20066");
        if (error != null && !WebSocketConfig.isAutoCancelCode(error)) {
            // 收到错误信息！
            WsError wsError = new WsError();
            wsError.errCode = error;
            handleError(wsError);
            return;
        }

        String type = map.get("35");
        // A message without a type is logged and reported, then dropped without reaching any
        // handler.
        if (type == null) {
            Logger.logError(TAG, "map2Obj: type == null");
            CrashReporter.report(TAG, new NullPointerException(), "\u53d1\u751f\u4f4d\u7f6e\uff1amap2Obj(Map<String, String> map),map2Obj: type == null", true);
            return;
        }
        // Matching is exact and case-sensitive, so "V" goes to prices and "v" goes to rates.
        if (type.equals("V")) {
            handlePrice(map);
        } else if (type.equals("8")) {
            handleOrder(map);
        } else if (type.equals("AS")) {
            handleAccount(map, type);
        } else if (type.equals("AP")) {
            //临时持仓
            handleTempPositions(map, type);
        } else if (type.equals("PO")) {
            //完整持仓
            handleHoldingList(map, type);
        } else if (type.equals("v")) {
            handleRate(map);
        } else if (type.equals("N")) {
            //委托订单
            handleDelegationList(map);
        } else if (type.equals("PD")) {
            // PD messages go out on RxBus, unlike errors, orders and delegation lists, which use
            // AppConfig.eventBus.
            handlePdMessage(map);
        } else if (type.equals("PJ")
                || type.equals("F")
                || type.equals("5")) {
            //不用处理
        } else if (type.equals("sum")) {
            //主动拉取账户和持仓
            AccountSummary.synAccountAndHolds();
        } else {
            // Unknown types are only logged, and nothing is posted or updated.
            Logger.logError(TAG, "map2Obj: \u672a\u77e5\u8bf7\u6c42\u6d88\u606f\u7c7b\u578b\uff1a" + type);
        }
    }

    /**
     * Builds a WsPD from the product code in "55" and the order detail list parsed from "11111",
     * then posts it on RxBus. The list is parsed before the product code check, so a message
     * without "55" still runs the parse but posts nothing.
     */
    private static void handlePdMessage(Map<String, String> map) {
        String type = map.get("35");
        String productCode = map.get("55");
        List<WsOrderDetail> wsOrderDetailList = JsonUtils.fromJsonType(map.get("11111"), new TypeToken<List<WsOrderDetail>>() {}.getType());
        if (productCode == null) return;
        WsPD mWsPD = new WsPD();
        mWsPD.modelCategory = type;
        mWsPD.productCode = productCode;
        mWsPD.mWsOrderDetailList = wsOrderDetailList;
        RxBus.getInstance().post(mWsPD);
    }

    /**
     * 错误
     */
    private static void handleError(WsError wsError) {
        // The caller returns right after this, so an error message posts the event and changes no
        // stored state.
        postEvent(wsError);
    }

    /**
     * 委托列表的更新
     */
    private static void handleDelegationList(Map<String, String> map) {
        // Turns the delegation array in "11111" into WsPostions entries, then into OrderModel
        // entries posted as one list. A missing value or "[]" still posts an empty list, which
        // listeners receive as an update with no orders. A parse failure is reported and posts
        // nothing.
        String type = map.get("35");
        String accountId = map.get("1");
        String new11111 = map.get("11111");
        List<WsPostions> WsPostionsList = new ArrayList<>();
        if (new11111 != null && !new11111.equals("[]")) {
            try {
                List<WsTempDelegation> WsTempDelegationList = JsonUtils.fromJsonType(new11111, new TypeToken<List<WsTempDelegation>>() {}.getType());
                if (ListUtils.isNotEmpty(WsTempDelegationList)) {
                    for (WsTempDelegation order : WsTempDelegationList) {
                        WsPostions lastDelegation = new WsPostions();
                        lastDelegation.modelCategory = type;
                        lastDelegation.accountID = accountId;
                        // The transaction ID copied here later sets the type label in
                        // convertToOrders through its first two characters.
                        lastDelegation.transactionId = order.I;
                        lastDelegation.productName = order.c;
                        lastDelegation.qty = order.q;
                        lastDelegation.si = order.si;
                        lastDelegation.filledQty = order.F;
                        lastDelegation.costAvgPrice = order.p;
                        lastDelegation.filledPrice = order.Q;
                        lastDelegation.leverage = order.l;
                        lastDelegation.buySell = order.d;
                        lastDelegation.currency = order.y;
                        lastDelegation.orderType = order.TP;
                        lastDelegation.orderStatus = order.Z;
                        lastDelegation.availablePeriod = order.TF;
                        lastDelegation.version = order.s;
                        lastDelegation.lastUpdateTime = order.u;
                        WsPostionsList.add(lastDelegation);
                    }
                }
            } catch (Exception e) {
                CrashReporter.report(TAG, e, "\u53d1\u751f\u4f4d\u7f6e\uff1amap2WsTempDelegation(Map<String, String> map)", false);
                return;
            }
        }

        // convertToOrders appends into this list, and the list is posted even when it stays empty.
        ArrayList<OrderModel> orders = new ArrayList<>();
        convertToOrders(WsPostionsList, orders);
        AppConfig.eventBus.post(orders);
    }

    /**
     * Missing or non-numeric "188" or "20068" values become 0 through the NumberUtils defaults.
     * The rate goes to AccountSummary.updateRate with no version or time check here.
     */
    private static void handleRate(Map<String, String> map) {
        WsRate wsRate = new WsRate();
        wsRate.modelCategory = map.get("35");
        wsRate.productName = map.get("55");
        wsRate.values = NumberUtils.toDouble(map.get("188"));
        wsRate.lastUpdateTime = NumberUtils.toLong(map.get("20068"));
        Logger.logDebug(TAG, "updateWsRate: \u6c47\u7387\u8fc7\u6765\u4e86" + wsRate.toString());
        AccountSummary.updateRate(wsRate);
    }

    /**
     * 根据持仓信息刷新持仓
     */
    private static void handleHoldingList(Map<String, String> map, String type) {
        // A full position list: every entry of the "11111" array becomes a WsPostions, and
        // updateHolds replaces the local hold list with the result. A missing value or "[]" gives
        // an empty list, so all local holds are cleared. A parse failure is reported and returns
        // with the holds untouched.
        String accountId = map.get("1");
        String new11111 = map.get("11111");
        List<WsPostions> WsPostionsList = new ArrayList<>();
        if (new11111 != null && !new11111.equals("[]")) {
            try {
                List<WsTempPostions> WsTempPostionsList = JsonUtils.fromJsonType(new11111, new TypeToken<List<WsTempPostions>>() {}.getType());
                if (ListUtils.isNotEmpty(WsTempPostionsList)) {
                    for (WsTempPostions tempPostions : WsTempPostionsList) {
                        WsPostions lastPostions = new WsPostions();
                        lastPostions.modelCategory = type;
                        lastPostions.accountID = accountId;
                        lastPostions.productName = tempPostions.productCode;
                        lastPostions.buySell = tempPostions.buySell;
                        lastPostions.qty = tempPostions.qty;
                        lastPostions.si = tempPostions.si;
                        lastPostions.version = tempPostions.version;
                        lastPostions.lastUpdateTime = tempPostions.lastUpdateTime;

                        // Local and USD variants are both copied. fillHold later reads only the
                        // USD profit (floatProSto$) for profit_and_loss.
                        lastPostions.pnlPrice = tempPostions.pnlPrice;
                        lastPostions.pnlPrice$ = tempPostions.pnlPriceUsd;
                        lastPostions.floatProSto = tempPostions.pnl;
                        lastPostions.floatProSto$ = tempPostions.pnlUSD;
                        lastPostions.costAvgPrice = tempPostions.price;
                        lastPostions.costAvgPrice$ = tempPostions.priceUSD;
                        lastPostions.lastProLosTime = tempPostions.pnlTimestamp;

                        lastPostions.leverage = tempPostions.leverage;
                        lastPostions.floatBonus = 0;
                        lastPostions.currency = tempPostions.currency;
                        // Entries with zero quantity are skipped, so a closed position never
                        // appears in the rebuilt list.
                        if (lastPostions.qty == 0) continue;
                        WsPostionsList.add(lastPostions);
                    }

                }
            } catch (Exception e) {
                CrashReporter.report(TAG, e, "\u53d1\u751f\u4f4d\u7f6e\uff1amap2AccountHolding(Map<String, String> map, String type)", false);
                return;
            }
        }

        updateHolds(WsPostionsList);
        // The cache is cleared after holds change, as handleAccount and mergePosition also do.
        SessionManager.clearCache();
    }

    /**
     * 价格
     */
    private static void handlePrice(Map<String, String> map) {
        WsPrice wsPrice = new WsPrice();
        wsPrice.modelCategory = map.get("35");
        wsPrice.symbol = map.get("55");
        // A missing or bad "20068" falls back to the current time, and a missing bid or ask
        // becomes 0.0. A price push therefore always reaches AccountSummary.updatePrice, even when
        // incomplete.
        wsPrice.lastUpdateTime = NumberUtils.toLong(map.get("20068"), System.currentTimeMillis());
        wsPrice.bidPrice = NumberUtils.toDouble(map.get("132"), 0.0);
        wsPrice.askPrice = NumberUtils.toDouble(map.get("133"), 0.0);
        AccountSummary.updatePrice(wsPrice);
    }

    /**
     * 更新委托单
     */
    private static void handleOrder(Map<String, String> map) {
        // The key is rotated on every order report before the version check, so reports dropped as
        // out of order also rotate it.
        AccountApi.rotateDeviceKey();
        WsOrder rawOrder = new WsOrder();
        rawOrder.modelCategory = map.get("35");
        rawOrder.orderID = map.get("37");
        rawOrder.backStatus = map.get("39");
        rawOrder.version = NumberUtils.toLong(map.get("20067"));
        rawOrder.lastUpdateTime = NumberUtils.toLong(map.get("20068"));
        rawOrder.buySell = NumberUtils.toInt(map.get("54"));
        rawOrder.productName = map.get("55");
        rawOrder.errCode = map.get("20066");
        rawOrder.balance = NumberUtils.toDouble(map.get("118"));
        rawOrder.needDeposit = NumberUtils.toDouble(map.get("20052"));
        rawOrder.orderType = NumberUtils.toInt(map.get("40"));
        //委托数量
        rawOrder.delegationSum = NumberUtils.toInt(map.get("38"));
        // Key "38" feeds both delegationSum and orderQty.
        rawOrder.orderQty = NumberUtils.toInt(map.get("38"));
        //剩余数量
        rawOrder.leavesQty = NumberUtils.toInt(map.get("151"));
        //成交均价
        rawOrder.avgeal = NumberUtils.toDouble(map.get("6"));
        //成交数量
        rawOrder.dealNum = NumberUtils.toInt(map.get("14"));
        // A missing "74" defaults si to 1, while the other integer fields here default to 0.
        rawOrder.si = NumberUtils.toInt(map.get("74"), 1);

        // Version check: with 5 stored for an order, a report at version 4 is dropped, while 5 or
        // higher is stored and posted. A repeat of the same version is therefore posted again. The
        // first report for an ID is always accepted.
        Long lastVersion = orderVersions.get(rawOrder.orderID);

        if (lastVersion != null) {
            if (rawOrder.version < lastVersion) {
                Logger.logDebug(TAG, "35=8,map2WsOrder: \u6536\u5230\u4e71\u5e8f\u6570\u636e\uff0c\u5e9f\u5f03\u6389\uff01");
                return;
            } else {
                orderVersions.put(rawOrder.orderID, rawOrder.version);
            }
        } else {
            orderVersions.put(rawOrder.orderID, rawOrder.version);
        }
        postEvent(rawOrder);
        // Each accepted report cancels any pending reload and schedules a new one 500 ms later. A
        // burst of reports less than 500 ms apart ends in one OrderManager.requestOrders call, 500
        // ms after the last report.
        if (handler != null) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * 账户
     */
    private static void handleAccount(Map<String, String> map, String modelCategory) {
        WsAccount wsAccount;
        try {
            // The map is serialised to JSON and parsed back, so WsAccount fields are filled from
            // map keys under Gson's field naming. A JSON error silently drops the message.
            wsAccount = AppConfig.gson.fromJson(AppConfig.gson.toJson(map), WsAccount.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (wsAccount != null) wsAccount.modelCategory = modelCategory;
        // Applied only when its version is newer than the stored one, and the session cache is
        // cleared either way.
        updateAccount(wsAccount);
        SessionManager.clearCache();
    }

    /**
     * 持仓
     */
    private static void handleTempPositions(Map<String, String> map, String type) {
        WsPostions wsPostions;
        try {
            // Same Gson round trip as handleAccount, for a single position push.
            wsPostions = AppConfig.gson.fromJson(AppConfig.gson.toJson(map), WsPostions.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (wsPostions != null) wsPostions.modelCategory = type;
        // A position push that arrives before account data exists is discarded. The holds list is
        // created on demand, so mergePosition always receives a non-null list.
        if (AccountSummary.getAccountData() == null) return;
        if (AccountSummary.getAccountData().holds == null) AccountSummary.getAccountData().holds = new ArrayList<>();
        mergePosition(wsPostions, AccountSummary.getAccountData().holds);
    }

    /**
     * 发送EventBus事件
     */
    private static void postEvent(Object obj) {
        AppConfig.eventBus.post(obj);
    }

    /**
     * Version gate for pushed accounts: with stored version 7, an account at 7 is ignored and one
     * at 8 is applied. A null account, or missing account data, is ignored.
     */
    public static void updateAccount(WsAccount account) {
        if (account == null) return;
        WildDogDataModel data = AccountSummary.getAccountData();
        if (data == null) return;
        if (account.version > data.version) {
            applyAccount(account, true);
            data.version = account.version;
        }
    }

    /**
     * Copies a WsAccount into the shared WildDogDataModel and derives its totals. Both callers
     * pass true, so usd_value is cash plus this account's lastProLos. With false it would add the
     * previously stored tempLastProLos instead.
     */
    private static void applyAccount(WsAccount wsAccount, boolean isCreateAccount) {
        if (wsAccount == null) return;
        WildDogDataModel data = AccountSummary.getAccountData();
        if (data == null) return;

        data.lockReason = wsAccount.lockReason;
        data.converted_value = wsAccount.floatBonus;
        // A margin at or below 0.00001 counts as 0 in used_margin, but account_value below still
        // adds the raw margin.
        data.used_margin = wsAccount.margin > 0.00001 ? wsAccount.margin : 0.0;
        data.advance_bonus = wsAccount.advance_bonus;
        data.usd_value = MathUtils.add(wsAccount.desirableCash, isCreateAccount ? wsAccount.lastProLos : data.tempLastProLos);
        data.usdProfitAll = wsAccount.lastProLos;
        data.tempLastProLos = wsAccount.lastProLos;
        data.last_updated = wsAccount.lastProLosTime;
        data.version = wsAccount.version;
        data.advance_bonus = wsAccount.advance_bonus;
        data.frequent = wsAccount.frequent;
        // A marginLevel of 0 or a null accountID keeps the value already stored rather than
        // overwriting it.
        if (wsAccount.marginLevel != 0) {
            data.marginLevel = wsAccount.marginLevel;
        }
        if (wsAccount.accountID != null) {
            data.accountID = wsAccount.accountID;
        }
        // Worked example: cash 1000 and lastProLos −50 give usd_value 950. With bonus 20 and
        // margin 200, account_value = 950 + 20 + 200 = 1170.
        data.account_value = MathUtils.add(data.usd_value, wsAccount.floatBonus, wsAccount.margin);
        data.mWsAccount = wsAccount;
    }

    /**
     * 刷新账户
     */
    public static void refreshAccount(WsAccount wsAccount) {
        // Bypasses updateAccount's version gate. The sync path passes accounts from toWsAccount
        // with version 0, so after a sync the stored version is 0, and any later pushed account
        // with a positive version is applied.
        applyAccount(wsAccount, true);
    }

    /**
     * Last WsPostions kept per product name. When the local list is empty, updateHolds uses it to
     * choose between a cached and an incoming entry. Cleared by reset.
     */
    static Map<String, WsPostions> holdsByProduct = new HashMap<>();

    /**
     * Rebuilds AccountSummary.accountData.holds as a new list; the old list is replaced, never
     * edited. Empty input leaves an empty hold list. Nothing happens if account data is missing.
     */
    public static void updateHolds(List<WsPostions> wsHolds) {

        if (AccountSummary.accountData == null) return;
        List<Holds> holds = AccountSummary.accountData.holds;
        List<Holds> newHolds = new ArrayList<>();
        if (ListUtils.isNotEmpty(wsHolds)) {
            // With no local holds, each incoming entry is compared with the cached entry for its
            // product by lastProLosTime. For example, a cached time of 200 against an incoming 150
            // keeps the cached data, while an incoming 250 replaces the cache and is used. Equal
            // times keep the cached entry.
            if (ListUtils.isEmpty(holds)) {
                for (WsPostions wsHold : wsHolds) {
                    WsPostions tempHold = holdsByProduct.get(wsHold.productName);
                    if (tempHold != null) {
                        if (wsHold.lastProLosTime > tempHold.lastProLosTime) {
                            holdsByProduct.put(wsHold.productName, wsHold);
                            Holds newHold = new Holds();
                            fillHold(wsHold, newHold);
                            newHolds.add(newHold);
                        } else {
                            Holds newHold = new Holds();
                            fillHold(tempHold, newHold);
                            newHolds.add(newHold);
                        }
                    } else {
                        holdsByProduct.put(wsHold.productName, wsHold);
                        Holds newHold = new Holds();
                        fillHold(wsHold, newHold);
                        newHolds.add(newHold);
                    }
                }
            } else {
                // With local holds present, incoming entries win without comparison and overwrite
                // the cache. Two entries for one product both enter the list, and the later one
                // stays cached.
                for (WsPostions wsHold : wsHolds) {
                    holdsByProduct.put(wsHold.productName, wsHold);
                    Holds newHold = new Holds();
                    fillHold(wsHold, newHold);
                    newHolds.add(newHold);
                }

            }
        }
        AccountSummary.accountData.holds = newHolds;
    }

    /**
     * WS持仓转本地数据持仓
     *
     * @param wsHold hold
     * @param hold   holds
     */
    private static void fillHold(WsPostions wsHold, Holds hold) {
        // Name, precision and product id come from WebSocketConfig lookups by product name. The
        // rest is copied or derived from the WsPostions.
        hold.avg_px = wsHold.costAvgPrice;
        hold.leverage = wsHold.leverage;
        hold.name = WebSocketConfig.getCnName(wsHold.productName);
        hold.precision = WebSocketConfig.getPc(wsHold.productName);
        hold.qty = wsHold.qty;
        hold.si = wsHold.si;
        // Side 2 is stored as a negative quantity, so 3 lots on side 2 become −3. The sign of
        // profitPercent below depends on this.
        if (wsHold.buySell == 2) {
            hold.qty = -hold.qty;
        }
        // The USD profit is stored both as text and as a number.
        hold.profit_and_loss = wsHold.floatProSto$ + "";
        hold.converted_profit_and_loss = wsHold.floatProSto$;
        hold.symbol = wsHold.productName;
        hold.product_id = WebSocketConfig.getExtraId(wsHold.productName);
        //持仓价值
        hold.value = MathUtils.multiply(wsHold.pnlPrice, wsHold.getRealQty());
        // price is the same pnlPrice used for the position value above.
        hold.price = wsHold.pnlPrice;
        // Per the code, (price − avg_px) / avg_px × 100, negated for shorts. Example: avg 100,
        // price 110 gives 10 / 100 × 100 = 10 for a long. An avg_px of 0 divides by zero inside
        // MathUtils.div.
        hold.profitPercent = (hold.qty > 0 ? 1 : -1) * MathUtils.multiply(MathUtils.divide(MathUtils.subtract(hold.price, hold.avg_px), hold.avg_px), 100);
        hold.wscurrency = wsHold.currency;
        hold.currency = wsHold.currency;
        hold.timestamp = wsHold.lastProLosTime;
        hold.lastUpdateTime = wsHold.lastUpdateTime;
        hold.version = wsHold.version;
    }

    /**
     * 把单个持仓推送合并到本地持仓
     */
    public static void mergePosition(WsPostions report, List<Holds> localHolds) {
        // Applies one position push in place, matching on symbol. A null report or product name is
        // ignored.
        if (report == null) return;
        if (report.productName == null) return;

        boolean exist = false;
        //遍历本地的，有就净平仓/更新损益数据
        for (Holds hold : localHolds) {
            if (report.productName.equals(hold.symbol)) {
                exist = true;
                // A zero quantity means the position is closed, so the matching hold is removed.
                // The break that follows ends the loop before the iterator can throw a
                // ConcurrentModificationException.
                if (report.qty == 0) {
                    localHolds.remove(hold);
                } else {
                    // Quantity, side and cost change only for a newer version. With stored version
                    // 10, a report at 10 leaves them unchanged and a report at 11 updates them.
                    if (report.version > hold.version) {
                        hold.qty = report.qty;
                        hold.si = report.si;
                        if (report.buySell == 2)
                            hold.qty = -hold.qty;
                        hold.version = report.version;
                        hold.avg_px = report.costAvgPrice;
                        hold.lastUpdateTime = report.lastUpdateTime;
                    }
                    // Profit is gated separately by pnl time, and a zero USD profit never
                    // overwrites it, so quantity and profit can update independently.
                    if (report.lastProLosTime > hold.timestamp && report.floatProSto$ != 0) {
                        hold.profit_and_loss = report.floatProSto$ + "";
                        hold.converted_profit_and_loss = report.floatProSto$;
                        hold.timestamp = report.lastProLosTime;
                    }
                }
                break;
            }

        }
        // 非清仓，且本地没有，需要添加
        if (!exist && report.qty != 0) {
            // A position with no local match is built with fillHold and handed to
            // AccountSummary.addHold rather than appended to localHolds here. A zero-quantity
            // report for an unknown product changes nothing.
            Holds newHold = new Holds();
            fillHold(report, newHold);
            AccountSummary.addHold(newHold);
            SessionManager.clearCache();
            return;
        }
        // Past the null checks, every path clears the session cache.
        SessionManager.clearCache();
    }

    /**
     * 把持仓转换成订单
     */
    public static void convertToOrders(List<WsPostions> WsPostionsList, List<OrderModel> wsOrders) {
        // Appends one display OrderModel per delegation to wsOrders. Empty input returns at once
        // and leaves wsOrders unchanged.
        if (WsPostionsList.isEmpty()) {
            return;
        }
        if (wsOrders == null) wsOrders = new ArrayList<>();
        for (WsPostions WsPostions : WsPostionsList) {
            OrderModel order = new OrderModel();
            // ID
            order.id = WebSocketConfig.getExtraId(WsPostions.productName);
            order.symobl = WsPostions.productName;
            order.orderId = WsPostions.transactionId;
            order.side = WsPostions.buySell;
            // Side 1 gets the first label, and any other side value gets the second.
            order.side_name = WsPostions.buySell == 1 ? "\u4e70\u5165" : "\u5356\u51fa";
            order.avg_px = WsPostions.costAvgPrice + "";
            //格式化
            order.last_updated = DateFormatUtils.format(WsPostions.lastUpdateTime, "yyyy-MM-dd HH:mm:ss");
            //毫秒数
            order.updateTime = WsPostions.lastUpdateTime;
            order.pc = WebSocketConfig.getPc(WsPostions.productName);
            order.status = WsPostions.orderStatus;
            order.status_name = WebSocketConfig.getOrderStatusName(WsPostions.orderStatus);
            ProductModel currency = new ProductModel();
            currency.name = WebSocketConfig.getCnName(WsPostions.productName);
            currency.symbol = WsPostions.productName;
            currency.id = WebSocketConfig.getExtraId(WsPostions.productName);
            order.product = currency;
            order.user = new UserModel();
            order.is_active = true;
            // Only statuses 3, 4, 6, 7 and 12 allow cancelling.
            order.can_cancel = isCancelable(WsPostions.orderStatus);
            order.ord_type = WsPostions.orderType;
            // ord_type_name is set only for types 2 and 3; other types keep OrderModel's default.
            if (WsPostions.orderType == 2) {
                order.ord_type_name = "\u59d4\u6258";
            } else if (WsPostions.orderType == 3) {
                order.ord_type_name = "\u6b62\u635f";
            }
            // For delegations, stop_px and price both take the cost average price.
            order.stop_px = WsPostions.costAvgPrice;
            order.price = WsPostions.costAvgPrice;
            order.qty = WsPostions.qty;
            order.si = WsPostions.si;
            order.filledQty = WsPostions.filledQty;
            order.duration = WsPostions.availablePeriod;
            order.custom_typ = 1;
            // The type label comes from the first two characters of the transaction ID. A null or
            // empty ID gets the fixed fallback label.
            if (WsPostions.transactionId != null && !"".equals(WsPostions.transactionId)) {
                order.custom_typ_name = getCustomTypeName(WsPostions.transactionId.substring(0, 2), WsPostions.orderType);
            } else {
                order.custom_typ_name = "\u672a\u77e5\u7c7b\u578b";
            }
            // custom_typ starts at 1. It becomes 2 for the label returned for prefixes j-, p- and
            // c-, and 3 for the label returned for l-, s- and d-.
            if ("\u6b62\u76c8".equals(order.custom_typ_name)) {
                order.custom_typ = 2;
            } else if ("\u6b62\u635f".equals(order.custom_typ_name)) {
                order.custom_typ = 3;
            }
            // Delegations carry no profit, unlike convertApiOrders, which copies pnlUSD.
            order.usd_pnl = 0;
            wsOrders.add(order);
        }
    }

    /**
     * 根据交易ID获取订单类型
     *
     * @param prefix    prefix
     * @param orderType orderType
     * @return str
     */
    public static String getCustomTypeName(String prefix, int orderType) {
        // Only a two-character prefix is read. Anything else is logged and gets the fallback
        // label.
        if (prefix == null || prefix.length() != 2) {
            Logger.logError(TAG, "getCustomTypeNameByPrefix: NPE!!! or prefix.length()!=2");
            return "\u672a\u77e5\u7c7b\u578b";
        }

        // When the second character is not '-', the ID carries no type letter, and orderType alone
        // decides. Types 1, 2 and 3 map to fixed labels, and any other type maps to an empty
        // string.
        if ('-' != prefix.charAt(1)) {
            switch (orderType) {
                case 1:
                    return "\u5373\u65f6";
                case 2:
                    return "\u9650\u4ef7";
                case 3:
                    return "\u987a\u52bf";
                default:
                    return "";
            }
        }
        // With '-' as the second character, the first letter decides, case-sensitively, so 'g' and
        // 'G' differ. j, p and c share one label, l, s and d share another, and f and z share a
        // third. R, Q and G return the labels used for orderType 1, 2 and 3.
        switch (prefix.charAt(0)) {
            case 'Q':
                return "\u9650\u4ef7";
            case 'G':
                return "\u987a\u52bf";
            case 'R':
                return "\u5373\u65f6";
            case 'j':
                return "\u6b62\u76c8";
            case 'l':
                return "\u6b62\u635f";
            case 'g':
                return "\u8ddf\u5355";
            case 'm':
                return "maker";
            case 'p':
                return "\u6b62\u76c8";
            case 's':
                return "\u6b62\u635f";
            case 'a':
                return "\u4fdd\u672c\u6b62\u76c8";
            case 'b':
                return "\u4fdd\u672c\u6b62\u635f";
            case 'c':
                return "\u6b62\u76c8";
            case 'd':
                return "\u6b62\u635f";
            case 'f':
                return "\u6e05\u96f6";
            case 'z':
                return "\u6e05\u96f6";
            case 'x':
                return "\u5f3a\u5e73";
            case 'N':
                return "\u5e73\u4ed3";
            default:
                // Unknown letters fall back to the orderType mapping, so "k-" with orderType 2
                // gets the same label as "Q-".
                switch (orderType) {
                    case 1:
                        return "\u5373\u65f6";
                    case 2:
                        return "\u9650\u4ef7";
                    case 3:
                        return "\u987a\u52bf";
                    default:
                        return "";
                }
        }
    }


    /**
     * 对于Api中的账户数据，转换成WS的数据结构
     *
     * @param apiAccount 账户
     */
    @Nullable
    public static WsAccount toWsAccount(ApiTempAccount apiAccount) {
        // A null input gives a null result, which refreshAccount and applyAccount then ignore.
        if (apiAccount == null) {
            return null;
        }
        WsAccount mWsAccount = new WsAccount();
        mWsAccount.accountID = apiAccount.accountID;
        mWsAccount.desirableCash = apiAccount.cash;
        mWsAccount.margin = apiAccount.marginValue;
        mWsAccount.lastProLos = apiAccount.pnlUSD;
        mWsAccount.lastProLosTime = apiAccount.pnlTimestamp;
        // At version 0 this account would not pass updateAccount's gate against a stored version
        // of 0 or more. syncAccountAndHolds passes it through refreshAccount instead.
        mWsAccount.version = 0;
        mWsAccount.lastUpdateTime = apiAccount.updateTime;
        mWsAccount.floatBonus = apiAccount.bonus;
        mWsAccount.reserved = apiAccount.reserved;
        mWsAccount.vendor = apiAccount.vendor;
        mWsAccount.active = apiAccount.active;
        mWsAccount.locked = apiAccount.locked;
        mWsAccount.lockReason = apiAccount.lockReason;
        mWsAccount.advance_bonus = apiAccount.advance_bonus;
        mWsAccount.lockReasonMsg = WebSocketConfig.getLockStatusName(mWsAccount.lockReason);
        mWsAccount.frequent = apiAccount.frequent;
        // A marginLevel of 0 is not copied, so WsAccount keeps its own initial value.
        if (apiAccount.marginLevel != 0) {
            mWsAccount.marginLevel = apiAccount.marginLevel;
        }
        // The level is shifted up by one and wraps. For example, 0 becomes 1, 25 becomes 26, and
        // 26 or above becomes 1.
        if (apiAccount.level < 26) {
            mWsAccount.level = apiAccount.level + 1;
        } else {
            mWsAccount.level = 1;
        }
        return mWsAccount;
    }

    /**
     * Api委托转换成订单
     *
     * @param apiOrders ApiOrder
     * @return OrderModel列表
     */
    public static List<OrderModel> convertApiOrders(List<ApiOrder> apiOrders) {
        // An empty input returns null rather than an empty list, unlike overNightFeeToOrders and
        // recordToOrders.
        if (ListUtils.isEmpty(apiOrders)) {
            return null;
        }
        List<OrderModel> orderModels = new ArrayList<>();
        for (ApiOrder apiOrder : apiOrders) {
            OrderModel orderModel = new OrderModel();
            // ID
            orderModel.id = WebSocketConfig.getExtraId(apiOrder.productCode);
            orderModel.symobl = apiOrder.productCode;
            orderModel.orderId = apiOrder.transId;
            orderModel.side = apiOrder.position;
            orderModel.side_name = apiOrder.position == 1 ? "\u4e70\u5165" : "\u5356\u51fa";
            // Unlike convertToOrders, avg_px here is the filled price and price is the order
            // price, while stop_px is not set.
            orderModel.avg_px = apiOrder.filledPrice + "";
            //格式化
            orderModel.last_updated = DateFormatUtils.format(apiOrder.updateTime, "yyyy-MM-dd HH:mm:ss");
            //毫秒数
            orderModel.updateTime = apiOrder.updateTime;
            orderModel.pc = WebSocketConfig.getPc(apiOrder.productCode);
            orderModel.status = apiOrder.state;
            orderModel.status_name = WebSocketConfig.getOrderStatusName(apiOrder.state);
            ProductModel currency = new ProductModel();
            currency.name = WebSocketConfig.getCnName(apiOrder.productCode);
            currency.symbol = apiOrder.productCode;
            currency.id = WebSocketConfig.getExtraId(apiOrder.productCode);
            orderModel.product = currency;
            orderModel.user = new UserModel();
            orderModel.is_active = true;
            orderModel.can_cancel = isCancelable(apiOrder.state);
            orderModel.ord_type = apiOrder.type;
            if (apiOrder.type == 2) {
                orderModel.ord_type_name = "\u59d4\u6258";
            } else if (apiOrder.type == 3) {
                orderModel.ord_type_name = "\u6b62\u635f";
            }
            orderModel.price = apiOrder.price;
            orderModel.qty = apiOrder.qty;
            orderModel.si = apiOrder.si;
            orderModel.filledQty = apiOrder.filledQty;
            orderModel.duration = apiOrder.timeInForce;
            orderModel.custom_typ = 1;
            if (apiOrder.transId != null && !"".equals(apiOrder.transId)) {
                orderModel.custom_typ_name = getCustomTypeName(apiOrder.transId.substring(0, 2), apiOrder.type);
            } else {
                orderModel.custom_typ_name = "\u672a\u77e5\u7c7b\u578b";
            }
            if ("\u6b62\u76c8".equals(orderModel.custom_typ_name)) {
                orderModel.custom_typ = 2;
            } else if ("\u6b62\u635f".equals(orderModel.custom_typ_name)) {
                orderModel.custom_typ = 3;
            }
            // Both profit figures are copied from the API order, with pnl stored as text.
            orderModel.usd_pnl = apiOrder.pnlUSD;
            orderModel.pnl = apiOrder.pnl+"";
            orderModels.add(orderModel);
        }
        return orderModels;
    }

    /**
     * Api持仓转换成WS持仓
     *
     * @param apiHolds List ApiHold
     * @return List WsPostions
     */
    public static List<WsPostions> convertApiHolds(List<ApiHold> apiHolds) {
        // Empty input returns null. Each ApiHold becomes a WsPostions shaped like the push data,
        // so updateHolds can treat REST and pushed holds alike.
        if (ListUtils.isEmpty(apiHolds)) {
            return null;
        }
        List<WsPostions> wsHolds = new ArrayList<>();
        for (ApiHold apiHold : apiHolds) {
            WsPostions hold = new WsPostions();
            hold.productName = apiHold.productCode;
            hold.buySell = apiHold.position;
            hold.qty = apiHold.qty;
            hold.si = apiHold.si;
            // The API sequence becomes the version that mergePosition later compares with pushed
            // versions.
            hold.version = apiHold.sequence;
            hold.lastUpdateTime = apiHold.updateTime;

            hold.costAvgPrice = apiHold.price;
            hold.costAvgPrice$ = apiHold.priceUSD;
            hold.pnlPrice = apiHold.pnlPrice;
            hold.pnlPrice$ = apiHold.pnlPriceUSD;
            hold.lastProLosTime = apiHold.pnlTimestamp;

            hold.leverage = apiHold.leverage;
            hold.floatProSto = apiHold.pnl;
            hold.floatProSto$ = apiHold.pnlUSD;
            hold.floatBonus = 0;
            hold.currency = apiHold.currency;
            // Side effect: each hold also writes a WsRate for its currency into AccountSummary's
            // rate map, built from getPnlRate and the pnl timestamp. Holds sharing a currency
            // overwrite each other, so the last one's rate remains.
            double pnlRate = apiHold.getPnlRate();
            WsRate wsRate = new WsRate();
            wsRate.lastUpdateTime = apiHold.pnlTimestamp;
            wsRate.productName = apiHold.currency;
            wsRate.values = pnlRate;
            AccountSummary.getRates().put(apiHold.currency, wsRate);
            wsHolds.add(hold);
        }
        return wsHolds;
    }

    /**
     * 同步账户账户信息和持仓信息
     */
    public static void syncAccountAndHolds() {
        // Pulls the account and holds over REST, then quotes for the held symbols, and caches
        // those prices. Building these observables sends nothing; the requests run when the chain
        // below is subscribed.
        Observable observableAccount = RetrofitClient2
                .getInstance()
                .getRetrofit()
                .create(AccountApi.AccountService.class)
                .getAccountInfo();
        Observable observableHolds = RetrofitClient2
                .getInstance()
                .getRetrofit()
                .create(AccountApi.AccountService.class)
                .getHolds();

        // Disposing a previous chain still running means only the newest sync delivers results.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // zip waits for both replies and runs once with the pair. The account is applied first,
        // and when present its ID becomes the CM token before the CM sync starts; then the holds
        // replace the local list. Each part is applied only when its reply reports success. The
        // resulting hold list is returned either way.
        disposable = Observable.zip(observableAccount, observableHolds, new BiFunction<ApiData, ApiData, List>() {
            @Override
            public List apply(ApiData apiAccountData, ApiData apiHoldsData) throws Exception {
                if (apiAccountData.isSuccess()) {
                    Log.d(TAG, "synWebsocketAccount\uff0c\u62c9\u53d6\u8d26\u6237\u8d44\u91d1\u6210\u529f\uff1a " + apiAccountData.data);
                    WsAccount wsAccount = WebSocketApi.toWsAccount((ApiTempAccount) apiAccountData.data);
                    WebSocketApi.refreshAccount(wsAccount);
                    if (wsAccount != null) {
                        Log.d(TAG, "synWebsocketAccount\uff0c\u5f00\u59cb\u8bf7\u6c42CM:" + wsAccount.accountID);
                        CmRequester.setToken(wsAccount.accountID);
                        CmRequester.syncCmData();
                    }
                }
                if (apiHoldsData.isSuccess()) {
                    Log.d(TAG, "synWebsocketAccount\uff0c\u62c9\u53d6\u6301\u4ed3\u4fe1\u606f\u6210\u529f\uff1a " + apiHoldsData.data);
                    List<WsPostions> wsHolds = WebSocketApi.convertApiHolds((List<ApiHold>) apiHoldsData.data);
                    WebSocketApi.updateHolds(wsHolds);
                }
                return AccountSummary.getAccountData().holds;
            }
        }).flatMap(new Function<List, ObservableSource<ApiData>>() {
            @Override
            public ObservableSource<ApiData> apply(List holds) throws Exception {
                StringBuilder sb = new StringBuilder();
                // With no holds, the quote request is skipped. The next step then yields an empty
                // price set unless that new ApiData reports success with a non-empty map.
                if (ObjectUtils.isEmpty(holds)) {
                    return Observable.just(new ApiData());
                } else {
                    for (int i = 0; i < holds.size(); i++) {
                        // Symbols are joined without slashes and separated by commas, so holds
                        // "A/B" and "C/D" give "A B" joined as "AB,CD".
                        sb.append(((Holds) holds.get(i)).symbol.replace("/", ""));
                        if (i != holds.size() - 1) {
                            sb.append(",");
                        }
                    }
                    return (ObservableSource) RetrofitClient.getInstance()
                            .getRetrofit()
                            .create(QuoteApi.QuoteService.class)
                            .fetchNewestQuote(sb.toString());
                }


            }
        }).map(new Function<ApiData, Set>() {
            @Override
            public Set apply(ApiData data) throws Exception {
                Set<WsPrice> wsPriceSet = new HashSet<>();
                // Each returned quote becomes a WsPrice. A failed or empty reply gives an empty
                // set, which is still passed on and cached.
                if (data.isSuccess() && !ObjectUtils.isEmpty((Map) data.data)) {
                    Log.d(TAG, "synWebsocketAccount\uff0c\u62c9\u53d6\u4ef7\u683c\u7f13\u5b58\u6210\u529f: " + data.data);
                    for (Map.Entry<String, ApiPrice> entity : ((Map<String, ApiPrice>) data.data).entrySet()) {
                        WsPrice wsPrice = toWsPrice(entity.getValue());
                        wsPriceSet.add(wsPrice);
                    }
                    return wsPriceSet;
                } else {
                    return wsPriceSet;
                }
            }
        }).retry(3)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<Set>() {
                    @Override
                    public void accept(Set set) throws Exception {
                        Log.d(TAG, "synWebsocketAccount,\u6574\u4e2a\u4ea4\u6613API\u6267\u884c\u5b8c\u6bd5: " + set);
                        // Prices from the sync go into AccountSummary's price cache.
                        AccountSummary.cachePrices(set);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reached only after retry(3) has resubscribed the whole chain up to three
                        // more times, each time re-running both REST calls and the quote request.
                        // Order data then falls back to OrderManager.requestAll, and the failure
                        // is reported.
                        Log.e(TAG, "synWebsocketAccount: " + throwable.getMessage());
                        OrderManager.getInstance().requestAll();
                        CrashReporter.report(throwable, "\u62c9\u53d6tradeAPI\u5931\u8d25");
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after the single zipped result is delivered, requesting the
                        // summary.
                        OrderManager.getInstance().requestSummary();
                    }
                });


    }

    /**
     * Copies a REST quote into the same WsPrice fields that handlePrice fills from push messages.
     */
    @NonNull
    public static WsPrice toWsPrice(@NonNull ApiPrice apiPrice) {
        WsPrice wsPrice = new WsPrice();
        wsPrice.askPrice = apiPrice.ask;
        wsPrice.bidPrice = apiPrice.bid;
        wsPrice.lastUpdateTime = apiPrice.timestamp;
        wsPrice.symbol = apiPrice.product;
        return wsPrice;
    }

    /**
     * Wraps each overnight-fee record in an otherwise empty ApiOrder so fees can sit in order
     * lists. An empty input returns an empty list, not null.
     */
    public static List<ApiOrder> overNightFeeToOrders(List<ApiOverNightFee> apiRecordList) {
        List<ApiOrder> list = new ArrayList<>();
        if (ListUtils.isEmpty(apiRecordList)) {
            return list;
        }
        for (ApiOverNightFee apiRecord : apiRecordList) {
            ApiOrder apiOrder = new ApiOrder();
            apiOrder.mApiOverNightFee = apiRecord;
            list.add(apiOrder);
        }
        return list;
    }

    /**
     * Wraps each ApiRecord in an otherwise empty ApiOrder under mApiRecord. An empty input returns
     * an empty list.
     */
    public static List<ApiOrder> recordToOrders(List<ApiRecord> apiRecordList) {
        List<ApiOrder> list = new ArrayList<>();
        if (ListUtils.isEmpty(apiRecordList)) {
            return list;
        }
        for (ApiRecord apiRecord : apiRecordList) {
            ApiOrder apiOrder = new ApiOrder();
            apiOrder.mApiRecord = apiRecord;
            list.add(apiOrder);
        }
        return list;
    }

    /**
     * Statuses 3, 4, 6, 7 and 12 are cancelable; every other value, including unknown ones, is
     * not.
     */
    private static boolean isCancelable(int status) {
        return status == 3 ||
                status == 4 ||
                status == 6 ||
                status == 7 ||
                status == 12;
    }


}
