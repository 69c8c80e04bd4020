/*
 * Holds shared lookup tables for the trading client's WebSocket layer: a product cache backed by
 * the Realm database, plus fixed maps from error codes, order status codes, lot-size levels and
 * lock status codes to display values. init() builds every table once, and the lookups read them
 * afterwards, so init() must run before any getter is used. Product lookups go through getProduct,
 * which serves from memory and otherwise loads from Realm, posting an UpdateProductCacheEvent on
 * RxBus and sending a crash report when neither source has the product. The per-field getters wrap
 * getProduct with fixed defaults, and the spread helpers turn live bid/ask prices into points
 * scaled by the product's precision.
 */
package com.solbetia.xcfd.trade;

import android.text.TextUtils;

import com.solbetia.xcfd.model.config.UpdateProductCacheEvent;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.model.websocket.WsProcuctData;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.RxBus;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class WebSocketConfig {

    /**
     * Detached product copies, keyed by the code stored on each product. getProduct fills it
     * lazily under lock, and clearProductCache empties it.
     */
    private static Map<String, WsProcuctData> productCache;
    private static Map<Integer, String> orderStatusNames;
    /**
     * Maps a level number to a lot size; the values are kept exactly as listed in
     * initLotSizeLevels.
     */
    private static Map<Integer, Integer> lotSizeLevels;
    /**
     * Holds plain error codes and "API"-prefixed variants of most of them; getErrorMsg picks the
     * key form from its isAPI flag.
     */
    private static Map<String, String> errorMessages;
    private static Map<Integer, String> lockStatusNames;

    /**
     * 初始化
     */
    public static void init() {
        Logger.logVerbose("WebSocketConfig", "init: 初始化 WebSocketConfig");
        // Every table builder returns early when its map already exists, so calling init() again
        // keeps the existing tables and cached products.
        initErrorMessages();
        initOrderStatusNames();
        initLotSizeLevels();
        initLockStatusNames();
        initProductCache();
    }

    /**
     * 初始化产品缓存
     */
    private static void initProductCache() {
        // The map is created only when null, so a repeated init() does not drop products that are
        // already cached.
        if (productCache == null) {
            synchronized (WebSocketConfig.class) {
                productCache = new HashMap<>();
            }
        }
    }

    /**
     * 初始化档位表
     */
    private static void initLotSizeLevels() {
        if (lotSizeLevels == null) {
            synchronized (WebSocketConfig.class) {
                // The second null check runs inside the class lock, so if two threads pass the
                // outer check, only the first builds the table and the second sees it already set.
                if (lotSizeLevels == null) {
                    lotSizeLevels = new HashMap<>();
                    lotSizeLevels.put(1, 20);
                    lotSizeLevels.put(2, 30);
                    lotSizeLevels.put(3, 50);
                    lotSizeLevels.put(4, 100);
                    lotSizeLevels.put(5, 200);
                    lotSizeLevels.put(6, 300);
                    lotSizeLevels.put(7, 500);
                    lotSizeLevels.put(8, 600);
                    lotSizeLevels.put(9, 700);
                    lotSizeLevels.put(10, 800);
                    lotSizeLevels.put(11, 900);
                    lotSizeLevels.put(12, 1000);
                    lotSizeLevels.put(13, 1200);
                    lotSizeLevels.put(14, 1400);
                    lotSizeLevels.put(15, 1600);
                    lotSizeLevels.put(16, 1800);
                    lotSizeLevels.put(17, 2000);
                    lotSizeLevels.put(18, 2500);
                    lotSizeLevels.put(19, 3000);
                    lotSizeLevels.put(20, 3500);
                    lotSizeLevels.put(21, 4000);
                    lotSizeLevels.put(22, 4500);
                    lotSizeLevels.put(23, 5000);
                    lotSizeLevels.put(24, 5500);
                    lotSizeLevels.put(25, 6000);
                    lotSizeLevels.put(26, 6500);
                    lotSizeLevels.put(999, -1);
                }
            }
        }
    }

    /**
     * 初始化错误信息
     */
    private static void initErrorMessages() {
        if (errorMessages == null) {
            synchronized (WebSocketConfig.class) {
                if (errorMessages == null) {
                    errorMessages = new HashMap<>();
                    // Plain keys are read when isAPI is false. Codes without specific text repeat
                    // the number in the message.
                    errorMessages.put("800002", "操作被拒绝：800002");
                    errorMessages.put("800003", "操作被拒绝：流动性不足，请稍后重试");
                    errorMessages.put("800004", "操作被拒绝：流动性不足，请稍后重试");
                    errorMessages.put("800005", "操作被拒绝：当前产品已休市");
                    errorMessages.put("800006", "操作被拒绝：输入价格为空");
                    errorMessages.put("800009", "操作被拒绝：该品种已下架");
                    errorMessages.put("800008", "操作被拒绝：800008");
                    errorMessages.put("800011", "操作被拒绝：800011");
                    errorMessages.put("800010", "操作被拒绝：价格超过有效范围");
                    errorMessages.put("800013", "操作被拒绝：下单类型不支持");
                    errorMessages.put("800014", "操作被拒绝：可用资金小于0");
                    errorMessages.put("800015", "操作被拒绝：可用资金不足");
                    errorMessages.put("800016", "操作被拒绝：可用资金不足");
                    errorMessages.put("800018", "操作被拒绝：下单数量小于1");
                    errorMessages.put("800019", "操作被拒绝：服务器调整");
                    errorMessages.put("800021", "操作被拒绝：800021");
                    errorMessages.put("800022", "操作被拒绝：800022");
                    errorMessages.put("800023", "操作被拒绝：账户被锁定");
                    errorMessages.put("800025", "操作被拒绝：委托价格超过有效范围");
                    errorMessages.put("800026", "操作被拒绝：委托价格超过有效范围");
                    errorMessages.put("800027", "操作被拒绝：800027");
                    errorMessages.put("800088", "操作被拒绝：流动性不足，请稍后重试");
                    errorMessages.put("800091", "操作被拒绝：流动性不足，请稍后重试");
                    errorMessages.put("800089", "操作被拒绝：止损价格有误");
                    errorMessages.put("800090", "操作被拒绝：止盈价格有误");
                    errorMessages.put("800094", "操作被拒绝：委托价格有误");
                    errorMessages.put("800092", "操作被拒绝：委托类型有误");
                    errorMessages.put("800095", "操作被拒绝：保本止盈止损价格错误");
                    errorMessages.put("429", "操作太频繁，请稍后再试");
                    errorMessages.put("800", "操作被拒绝");

                    // API keys are read when isAPI is true, e.g. "800005" becomes "API800005".
                    // "800095", "429" and "800" have no API entry, so with isAPI true they take
                    // the unknown-code path in getErrorMsg.
                    errorMessages.put("API800002", "操作被拒绝：800002，请联系客服");
                    errorMessages.put("API800003", "操作被拒绝：流动性不足，请稍后重试");
                    errorMessages.put("API800004", "操作被拒绝：流动性不足，请稍后重试");
                    errorMessages.put("API800005", "当前产品已休市");
                    errorMessages.put("API800006", "你设置的价格有误，请检查后重试");
                    errorMessages.put("API800009", "该品种已下架，详情请咨询客服");
                    errorMessages.put("API800008", "操作被拒绝：800008，请联系客服");
                    errorMessages.put("API800011", "操作被拒绝：800011，请联系客服");
                    errorMessages.put("API800010", "您设置的委托价格超过有效范围，请检查后重试");
                    errorMessages.put("API800013", "操作被拒绝：下单类型不支持");
                    errorMessages.put("API800014", "您的可用资金不足，请检查后重试");
                    errorMessages.put("API800015", "您的可用资金不足，请检查后重试");
                    errorMessages.put("API800016", "您的可用资金不足，请检查后重试");
                    errorMessages.put("API800018", "你设置的价格有误，请检查后重试");
                    errorMessages.put("API800019", "操作被拒绝：800019，请联系客服");
                    errorMessages.put("API800021", "操作被拒绝：800021，请联系客服");
                    errorMessages.put("API800022", "操作被拒绝：800022，请联系客服");
                    errorMessages.put("API800023", "您的可扛亏损额度已使用完毕，请联系客服");
                    errorMessages.put("API800025", "您设置的委托价格超过有效范围，请检查后重试");
                    errorMessages.put("API800026", "您设置的委托价格超过有效范围，请检查后重试");
                    errorMessages.put("API800027", "操作被拒绝：800027，请联系客服");
                    errorMessages.put("API800088", "该品种市场流动性较低，请稍后重试");
                    errorMessages.put("API800091", "该品种市场流动性较低，请稍后重试");
                    errorMessages.put("API800089", "您的止损价格有误，请检查后重试");
                    errorMessages.put("API800090", "您的止盈价格有误，请检查后重试");
                    errorMessages.put("API800094", "您设置的委托价格有误，请检查后重试");
                    errorMessages.put("API800092", "您设置的委托类型有误，请检查后重试");
                    // These cancel-reason codes are the same set that isAutoCancelCode accepts, so
                    // an entry added in one place needs a matching entry in the other.
                    errorMessages.put("10000", "正常你自己取消掉");
                    errorMessages.put("10001", "单子带止盈止损， 主单被取消这些子单一并取消");
                    errorMessages.put("10002", "止盈止损之一成交或者取消，另外一个跟着取消掉");
                    errorMessages.put("10003", "平仓了，止盈止损都被取消");
                    errorMessages.put("10004", "当日有效单子，隔夜自动取消");
                    errorMessages.put("10005", "强平余下所有的单子都被取消");
                    errorMessages.put("10006", "产品下市");
                    errorMessages.put("10010", "平仓后止盈止损，自动取消");
                }
            }
        }
    }

    /**
     * 初始化lockname
     */
    private static void initLockStatusNames() {
        if (lockStatusNames == null) {
            synchronized (WebSocketConfig.class) {
                if (lockStatusNames == null) {
                    lockStatusNames = new HashMap<>();
                    // Lock status codes 0 to 18 map to fixed identifier strings returned by
                    // getLockStatusName.
                    lockStatusNames.put(0, "NO_LOCK");
                    lockStatusNames.put(1, "ADMIN");
                    lockStatusNames.put(2, "AUDIT");
                    lockStatusNames.put(3, "FORCE");
                    lockStatusNames.put(4, "RISK_01");
                    lockStatusNames.put(5, "RISK_02");
                    lockStatusNames.put(6, "SYNCING");
                    lockStatusNames.put(7, "MARGIN_1");
                    lockStatusNames.put(8, "MARGIN_2");
                    lockStatusNames.put(9, "OVER_CREDIT");
                    lockStatusNames.put(10, "WITHDRAW_1");
                    lockStatusNames.put(11, "WITHDRAW_2");
                    lockStatusNames.put(12, "RESET");
                    lockStatusNames.put(13, "RESET_1");
                    lockStatusNames.put(14, "RESET_2");
                    lockStatusNames.put(15, "RESET_3");
                    lockStatusNames.put(16, "RESET_4");
                    lockStatusNames.put(17, "RESET_5");
                    lockStatusNames.put(18, "RESET_6");
                }
            }
        }
    }

    /**
     * 初始化状态名称
     */
    private static void initOrderStatusNames() {
        if (orderStatusNames == null) {
            synchronized (WebSocketConfig.class) {
                if (orderStatusNames == null) {
                    orderStatusNames = new HashMap<>();
                    // Several status codes share a label, so a label cannot be mapped back to a
                    // single status.
                    orderStatusNames.put(0, "已拒绝");
                    orderStatusNames.put(1, "已拒绝");
                    orderStatusNames.put(2, "已拒绝");
                    orderStatusNames.put(3, "待成交");
                    orderStatusNames.put(4, "待成交");
                    orderStatusNames.put(5, "已成交");
                    orderStatusNames.put(6, "待成交");
                    orderStatusNames.put(7, "部分成交，剩下的取消");
                    orderStatusNames.put(8, "已取消");
                    orderStatusNames.put(9, "类型错误");
                    orderStatusNames.put(10, "资金不足");
                    orderStatusNames.put(11, "资金不足");
                    orderStatusNames.put(12, "部分成交，部分取消");
                    orderStatusNames.put(13, "强制平仓");
                    orderStatusNames.put(14, "已取消");
                    orderStatusNames.put(15, "NA");
                }
            }
        }
    }

    /**
     * 根据产品代码获取产品信息
     */
    public static WsProcuctData getProduct(String productCode) {
        // Holding lock makes the cache check, the database load and the put one step, so two
        // threads asking for the same missing product do not both load and store it.
        synchronized (lock) {
            WsProcuctData product = productCache.get(productCode);

            if (product == null) {
                //从数据库中获取要重新缓存
                product = loadProductFromRealm(productCode);
                if (product != null) {
                    // The entry is stored under the product's own code, not under the string the
                    // caller passed in.
                    productCache.put(product.realmGet$productCode(), product);
                } else {
                    // When Realm has no match either, an UpdateProductCacheEvent is posted so
                    // subscribers can refresh product data, the miss is reported, and null is
                    // returned, which every wrapper getter checks.
                    RxBus.getInstance().post(new UpdateProductCacheEvent());
                    CrashReporter.report("WebSocketConfig", new TradeDataException("严重问题,从数据库获取配置信息失败==>:" + productCode),
                            " NPE!!!productCode: " + productCode + ",线程：" + Thread.currentThread().getName());
                }
            }

            return product;
        }
    }

    /**
     * Monitor shared by all getProduct calls; it is separate from the class lock used by the table
     * builders.
     */
    static Object lock = new Object();

    /**
     * 产品从数据库获取
     */
    public static WsProcuctData loadProductFromRealm(String productCode) {
        // Each call opens its own Realm instance, and the finally block closes it on every path,
        // including a return or an exception.
        Realm realm = Realm.getDefaultInstance();
        try {
            // Slashes are stripped before matching, so a request for "EUR/USD" is matched against
            // a stored code "EURUSD".
            WsProcuctData obj = realm.where(WsProcuctData.class).equalTo("productCode", productCode.replace("/", "")).findFirst();
            if (obj == null) {
                return null;
            }

            // copyFromRealm returns a detached object that can still be read after the realm is
            // closed in the finally block.
            return realm.copyFromRealm(obj);
        } catch (Exception e) {
            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * 判断是否是系统自动取消
     */
    public static boolean isAutoCancelCode(String errorCode) {
        // A null code counts as not an automatic cancel.
        if (errorCode == null) {
            return false;
        }
        return errorCode.equals("10000") || //正常你自己取消掉
                errorCode.equals("10001") || //单子带止盈止损， 主单被取消这些子单一并取消
                errorCode.equals("10002") || //止盈止损之一成交或者取消，另外一个跟着取消掉
                errorCode.equals("10003") ||   //平仓了，止盈止损都被取消
                errorCode.equals("10004") ||  //当日有效订单，隔夜自动取消
                errorCode.equals("10005") ||  //强平余下所有的单子都被取消
                errorCode.equals("10006") || //产品下市
                errorCode.equals("10010");  //平仓后止盈止损会自动取消
    }

    /**
     * 根据错误码获取错误信息
     */
    public static String getErrorMsg(String errCode, boolean isAPI) {
        // A null code returns null without reporting anything.
        if (errCode == null) {
            return null;
        }

        // The key is the code with an optional "API" prefix, e.g. ("800015", true) gives
        // "API800015".
        StringBuilder errKeyBuilder = new StringBuilder();

        if (isAPI) {
            errKeyBuilder.append("API");
        }

        errKeyBuilder.append(errCode);

        String message = errorMessages.get(errKeyBuilder.toString());
        if (message == null) {
            // "404" has no table entry in either form, so it gets its own message whatever isAPI
            // is.
            if ("404".equals(errCode)) {
                return "用户不存在";
            }

            // Any other missing key is reported, and a message containing the raw code is
            // returned, so a non-null code always gets some text back.
            CrashReporter.report("WebSocketConfig", new TradeDataException("未知错误:" + errCode),
                    "发生位置：getErrorMsg(String errCode, boolean isAPI),未知错误：" + errCode + "," + isAPI, true);

            return "未知错误:" + errCode;
        }

        return message;
    }

    /**
     * 根据错误码获取错误信息
     */
    public static String getErrorMsgByCode(String errCode) {
        return getErrorMsg(errCode, false);
    }

    /**
     * 获取订单状态名称
     */
    public static String getOrderStatusName(int status) {
        // Returns null for any status outside the 0 to 15 entries.
        return orderStatusNames.get(status);

    }

    /**
     * 获取锁定状态名称
     */
    public static String getLockStatusName(int status) {
        // Returns null for any status outside the 0 to 18 entries.
        return lockStatusNames.get(status);

    }

    /**
     * 根据产品代码获得产品额外ID
     */
    public static String getExtraId(String productCode) {
        // A null code returns null before getProduct is called, so no cache lookup, event or
        // report happens.
        if (productCode == null) {
            return null;
        }
        WsProcuctData product = getProduct(productCode);
        if (product != null) {
            return product.realmGet$extraId();
        }

        return null;
    }

    /**
     * 获取产品精度
     */
    public static int getPc(String productCode) {
        if (productCode == null) {
            // Falls back to 4 decimal places when the code is null or the product is unknown. In
            // the unknown case getProduct has already posted the refresh event and the report.
            return 4;
        }

        WsProcuctData product = getProduct(productCode);
        if (product != null) {
            return product.realmGet$pc();
        } else {
            Logger.logError("WebSocketConfig", "getPcBySymbol: 获取产品精度失败");
            return 4;
        }
    }

    /**
     * 获取杆杠
     */
    public static int getLeverage(String productCode) {
        if (productCode == null) {
            // Falls back to a leverage of 200 on the same two failure cases.
            return 200;
        }

        WsProcuctData product = getProduct(productCode);
        if (product != null) {
            return product.realmGet$leverage();
        } else {
            Logger.logError("WebSocketConfig", "getPcBySymbol: 获取杠杆失败");
            return 200;
        }
    }

    /**
     * 获取中文名
     */
    public static String getCnName(String productCode) {
        if (productCode == null) {
            return null;
        }

        WsProcuctData product = getProduct(productCode);
        if (product != null) {
            return product.realmGet$cnName();
        } else {
            Logger.logError("WebSocketConfig", "getPcBySymbol: 获取杠中文名失败");
            // Falls back to the product code itself, so callers still have a non-null label to
            // show.
            return productCode;
        }
    }

    public static String getCurrency(String productCode) {
        if (productCode == null) {
            return null;
        }

        WsProcuctData product = getProduct(productCode);
        if (product != null) {
            return product.realmGet$currency();
        } else {
            Logger.logError("WebSocketConfig", "getPcBySymbol: 获取杠en名失败");
            // Falls back to "USD" when the product cannot be found.
            return "USD";
        }
    }


    public static String getCnNameByExtraId(String extraId) {
        // A null or empty extraId returns null before the database is opened.
        if (TextUtils.isEmpty(extraId)) {
            return null;
        }

        Realm realm = Realm.getDefaultInstance();

        String cnName = null;

        // Queries Realm directly by extraId, so this lookup neither reads nor fills productCache.
        WsProcuctData product = realm.where(WsProcuctData.class).equalTo("extraId", extraId).findFirst();
        if (product != null) {
            // The name is read before realm.close() because a managed Realm object cannot be read
            // after its instance is closed.
            cnName = product.realmGet$cnName();
        }

        realm.close();

        return cnName;
    }

    /**
     * 计算当前点差
     */
    public static double getSpreadPoints(WsProcuctData productData, String productCode, WsPrice wsPrice) {
        // Missing inputs give 0.0, which isSpreadAlarm treats as "no alarm".
        if (productCode == null || wsPrice == null) {
            return 0.0;
        }

        if (productData == null) {
            return 0.0;
        }


        // The absolute ask/bid gap is scaled by 10^pc. For example, ask 1.10025, bid 1.10010 and
        // pc 5 give 0.00015 × 100000 = 15 points.
        return Math.abs(wsPrice.askPrice - wsPrice.bidPrice) * Math.pow(10, productData.realmGet$pc());
    }

    /**
     * 判断当前产品是否点差报警
     */
    public static boolean isSpreadAlarm(String productCode) {
        if (productCode == null) {
            return false;
        }
        // The live quote comes from AccountSummary.getPrices(), keyed by product code. Without a
        // quote there is no spread to check.
        WsPrice wsPrice = AccountSummary.getPrices().get(productCode);
        if (wsPrice == null) {
            return false;
        }

        // Reads Realm directly instead of calling getProduct, so a missing product here posts no
        // refresh event and sends no crash report.
        WsProcuctData productData = loadProductFromRealm(productCode);

        if (productData == null) {
            return false;
        }

        //判断点差是否显示
        if (productData.realmGet$hs() == 0.0) {
            return false;
        }


        double spreadPoints = getSpreadPoints(productData, productCode, wsPrice);

        if (spreadPoints == 0.0) {
            return false;
        }

        // For example, 15 spread points against hs 20 gives false, while against hs 15 it gives
        // true, because the comparison is inclusive.
        return spreadPoints >= productData.realmGet$hs();
    }

    public static void clearProductCache() {
        // Only the map's contents are removed, so the next getProduct call for each code reloads
        // that product from Realm.
        if (productCache != null) {
            productCache.clear();
        }
    }


}
