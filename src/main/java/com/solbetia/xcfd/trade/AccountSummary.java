/*
 * Keeps the process-wide trading state in static fields: exchange rates, latest prices, orders and
 * the account model. Websocket handlers feed updateRate and updatePrice, which keep an entry only
 * when its timestamp is newer. synAccountAndHolds, expected to run on the trade-sum thread,
 * recalculates each open holding's profit from mid prices and USD rates and rolls the result into
 * the account balance. It then hands the held symbols to the socket manager and posts a snapshot
 * of the account on the event bus.
 */
package com.solbetia.xcfd.trade;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.model.websocket.WsRate;
import com.solbetia.xcfd.model.websocket.WsWildDog;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 账户摘要
 */

public class AccountSummary {
    public static final String TAG = "p";

    /**
     * Live account model; recalculateHoldings mutates it in place, and resetAccountData swaps in a
     * new instance.
     */
    public static WildDogDataModel accountData = new WildDogDataModel();
    // 汇率和实时报价数据
    // 货币和值-->产品和实时价格
    private static Map<String, WsRate> rates;
    private static Map<String, WsPrice> prices;

    // 已订阅的
    private static Set<String> subscribedSymbols = new HashSet<>();


    private static List<OrderModel> orders;

    public static List<OrderModel> getOrders() {
        // Created lazily, so callers never get null.
        if (orders == null) {
            orders = new ArrayList<>();
        }
        return orders;
    }

    public static void replaceOrders(List<OrderModel> newOrders) {
        // A null or empty list is ignored, so this call cannot be used to clear the existing
        // orders.
        if (ObjectUtils.isEmpty(newOrders)) return;
        List<OrderModel> orders = getOrders();
        orders.clear();
        orders.addAll(newOrders);
    }

    static {
        // 初始化默认行情
        rates = new HashMap<>();
        prices = new HashMap<>();
        // Seeds default rates so that non-USD holdings can be converted before any live rate
        // arrives; live updates replace them once their timestamps are newer.
        initRates();
    }

    private static void initRates() {
        rates.put("AUD", new WsRate("AUD", 0.7679, 1524453789509L));
        rates.put("NZD", new WsRate("NZD", 0.7202, 1524453789510L));
        rates.put("CAD", new WsRate("CAD", 0.7839, 1524453776382L));
        rates.put("JPY", new WsRate("JPY", 0.009274, 1524453826969L));
        rates.put("EUR", new WsRate("EUR", 1.227345, 1524453789506L));
        rates.put("CNY", new WsRate("CNY", 0.1592, 1524453789504L));
        rates.put("SGD", new WsRate("SGD", 0.7592, 1524453828164L));
        rates.put("GBP", new WsRate("GBP", 1.401775, 1524453789505L));
        rates.put("CHF", new WsRate("CHF", 1.025, 1524453789510L));
        rates.put("HKD", new WsRate("HKD", 0.1274, 1524453789507L));
        rates.put("MXN", new WsRate("MXN", 0.05395, 1524453696537L));
    }

    /**
     * 内存缓存中更新汇率
     */
    public static void updateRate(WsRate rate) {
        // Rates without a currency name are dropped, because the name is the map key.
        if (rate.productName == null) {
            return;
        }

        WsRate wsRate = rates.get(rate.productName);
        if (wsRate == null) {
            rates.put(rate.productName, rate);
            return;
        }
        // Only a strictly newer timestamp replaces the stored rate; equal or older updates are
        // discarded.
        if (rate.lastUpdateTime > wsRate.lastUpdateTime) {
            rates.put(rate.productName, rate);
        }
    }

    private static void postEvent(Object event) {
        AppConfig.eventBus.post(event);
    }

    /**
     * 内存缓存中更新行情
     */
    public static void updatePrice(WsPrice price) {
        if (price.symbol == null) {
            return;
        }
        WsPrice wsPrice = prices.get(price.symbol);
        if (wsPrice == null) {
            prices.put(price.symbol, price);
            // Clears the session cache only when the symbol is currently held, then publishes the
            // price to subscribers.
            if (!subscribedSymbols.isEmpty() && subscribedSymbols.contains(price.symbol)) {
                SessionManager.clearCache();
            }
            postEvent(price);
        } else if (price.lastUpdateTime > wsPrice.lastUpdateTime) {
            prices.put(price.symbol, price);
            if (!subscribedSymbols.isEmpty() && subscribedSymbols.contains(price.symbol)) {
                SessionManager.clearCache();
            }
            postEvent(price);
        }
    }

    /**
     * Same newer-wins rule as updatePrice, but it neither clears the cache nor posts an event.
     */
    public static void cachePrice(WsPrice price) {
        if (price.symbol == null) {
            return;
        }

        WsPrice wsPrice = prices.get(price.symbol);
        if (wsPrice == null) {
            prices.put(price.symbol, price);
        } else if (price.lastUpdateTime > wsPrice.lastUpdateTime) {
            prices.put(price.symbol, price);
        }
    }

    public static void cachePrices(Set<WsPrice> prices) {
        if (prices == null) {
            return;
        }
        for (WsPrice price : prices) {
            cachePrice(price);
        }
    }

    public static void synAccountAndHolds() {
        String threadName = Thread.currentThread().getName();
        // A wrong thread is reported, but the calculation still runs.
        if (!threadName.equals("thread-TradeSumThread")) {
            String msg = "计算必须在线程：thread-TradeSumThread进行，当前线程：" + threadName;
            CrashReporter.report(new IllegalArgumentException("计算必须在线程"), msg);
        }
        // Any exception thrown during recalculation is swallowed, leaving the account data in
        // whatever state it had reached.
        try {
            long start = System.currentTimeMillis();
            recalculateHoldings();
            Log.d(TradeDataQueue.TAG, "synAccountAndHolds，用时：" + (System.currentTimeMillis() - start) + "," + threadName);
        } catch (Exception ignore) {

        }
    }


    private static void recalculateHoldings() {
        WildDogDataModel datas = AccountSummary.accountData;
        List<WildDogDataModel.Holds> holdings = datas.holds;
        // Total profit is rebuilt from zero on each pass, summing one contribution per open
        // holding.
        AccountSummary.accountData.usdProfitAll = 0.0;
        subscribedSymbols.clear();
        if (ListUtils.isNotEmpty(holdings)) {
            for (WildDogDataModel.Holds hold : holdings) {
                // 已平仓则忽略
                if (hold.qty == 0) {
                    // A zero quantity means the position is closed; it adds no profit and is not
                    // subscribed.
                    continue;
                }
                subscribedSymbols.add(hold.symbol.replace("/", ""));
                WsPrice price = AccountSummary.getPrices().get(hold.symbol);
                double rate;
                // A USD holding converts at 1; otherwise the cached rate is used, and -1 marks a
                // rate that is missing or zero.
                if ("USD".equals(hold.wscurrency)) {
                    rate = 1.0;
                } else {
                    WsRate rate1 = AccountSummary.getRates().get(hold.wscurrency);
                    if (rate1 == null || rate1.values == 0.0) {
                        rate = -1;
                    } else {
                        rate = rate1.values;
                    }
                }
                // Without a usable rate or a two-sided price, the server's stored profit is kept
                // and the percent is derived from hold.price against avg_px, with the sign flipped
                // for qty <= 0.
                if (rate == -1 || price == null || price.bidPrice == 0.0 || price.askPrice == 0.0) {
                    AccountSummary.accountData.usdProfitAll += hold.converted_profit_and_loss;
                    double v = MathUtils.multiply(MathUtils.divide(hold.price - hold.avg_px, hold.avg_px), 100, hold.leverage);
                    if (hold.qty <= 0) {
                        v = -v;
                    }
                    hold.profitPercent = v;
                    continue;
                }
                // A price older than the holding's last timestamp is stale, so it is handled the
                // same way as a missing price.
                if (price.lastUpdateTime < hold.timestamp) {
                    AccountSummary.accountData.usdProfitAll += hold.converted_profit_and_loss;
                    double v = MathUtils.multiply(MathUtils.divide(hold.price - hold.avg_px, hold.avg_px), 100, hold.leverage);
                    if (hold.qty <= 0) {
                        v = -v;
                    }
                    hold.profitPercent = v;
                    continue;
                }

                double qty = hold.getRealQty();
                // Marks the position at mid price, e.g. bid 1.10 and ask 1.12 give 1.11.
                hold.price = (price.askPrice + price.bidPrice) / 2;
                // The sign is flipped for shorts so a gain is positive: avg 100 and mid 95 on a
                // negative quantity give 5.
                double realPrice = qty < 0 ? MathUtils.subtract(hold.avg_px, hold.price) : MathUtils.subtract(hold.price, hold.avg_px);
                double convertedProfitAndLoss = MathUtils.multiply(Math.abs(qty), realPrice, rate);
                double profitPercent = MathUtils.multiply(MathUtils.divide(realPrice, hold.avg_px), 100, hold.leverage);
                hold.converted_profit_and_loss = convertedProfitAndLoss;
                hold.profitPercent = profitPercent;
                // Storing the price timestamp lets the staleness check above skip older ticks on
                // the next pass.
                hold.timestamp = price.lastUpdateTime;
                AccountSummary.accountData.usdProfitAll += convertedProfitAndLoss;
            }
        }

        SockConnectManager.getInstance().setSymbols(subscribedSymbols);
        // 结余
        datas.usd_value = datas.usd_value - datas.tempLastProLos + datas.usdProfitAll;
        datas.account_value = datas.usd_value + datas.converted_value + datas.used_margin;
        // 上一次的结果
        datas.tempLastProLos = datas.usdProfitAll;
        if (!SessionManager.isAvailable()) {
            return;
        }

        // A JSON round trip gives subscribers a separate object rather than the live model, and
        // nothing is posted if the conversion returns null.
        WildDogDataModel model = JsonUtils.fromJsonSafe(JsonUtils.toJson(datas), WildDogDataModel.class);
        if (model == null) {
            return;
        }
        postEvent(new WsWildDog(model));
    }

    public static WildDogDataModel getAccountData() {
        return accountData;
    }

    public static Map<String, WsRate> getRates() {
        return rates;
    }

    public static Map<String, WsPrice> getPrices() {
        return prices;
    }

    public static WsPrice getPrice(String symbol) {
        // Returns null for an empty symbol instead of looking it up.
        if (TextUtils.isEmpty(symbol) || prices == null) return null;
        return prices.get(symbol);
    }

    public static void addHold(WildDogDataModel.Holds holds) {
        // Replaces a null or empty holds list with a new one before adding.
        if (ListUtils.isEmpty(AccountSummary.accountData.holds)) {
            AccountSummary.accountData.holds = new ArrayList<>();
        }
        AccountSummary.accountData.holds.add(holds);
    }

    /**
     * Returns 1 for USD-quoted symbols, the cached rate for other known currencies, and 0 when no
     * rate can be found.
     */
    public static double getRateToUsd(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return 0;
        }
        // 以USD结尾
        if (symbol.endsWith("USD")) {
            return 1;
        }
        String currency = WebSocketConfig.getCurrency(symbol);
        // A null currency falls through to the empty check below and yields 0.
        if ("USD".equals(currency)) {
            return 1;
        }
        if (!TextUtils.isEmpty(currency)) {
            WsRate wsRate = AccountSummary.getRates().get(currency);
            if (wsRate != null && wsRate.values != 0) {
                return wsRate.values;
            }
        }
        return 0;
    }

    public static void resetAccountData() {
        // Swaps in a fresh model; references taken earlier through getAccountData still point to
        // the old one.
        if (accountData != null) {
            accountData = new WildDogDataModel();
        }
    }

}
