package com.solbetia.xcfd.trade;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.ToastHelper;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NetworkUtils2;

import okhttp3.WebSocket;

/**
 * 下单相关
 */
public class OrderManager {

    static final String TAG = "m";

    private static class InstanceHolder {
        static OrderManager instance = new OrderManager();
    }

    public static OrderManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 下单
     *
     * @param symbol         产品名称
     * @param isBS           买卖
     * @param quantity       下单张数(注意，此处传入的是张数，与虚拟币相关)
     * @param isFK           是否FOK (Day/GTC) FOK:true GTC:false
     * @param price          限价(-1无限价)
     * @param isClosePosition 是否全平
     * @param scale          保留小数位
     * @param customMark     自定义标签
     * @return true成功，false失败
     */
    public boolean placeOrder(Context activity, String symbol, boolean isBS, double quantity,
                              boolean isFK, double price, boolean isClosePosition, int scale, String customMark) {
        return placeOrder(activity, symbol, isBS, quantity, isFK, price, isClosePosition, -1, -1, OrderConstants.OrderType.MARKET, false, false, scale, customMark);
    }

    /**
     * 下单
     *
     * @param symbol   产品名称
     * @param isBS     买卖
     * @param quantity 下单张数(注意，此处传入的是张数，与虚拟币相关)
     * @param isFK     是否FOK (Day/GTC) FOK:true GTC:false
     * @param price    限价(-1无限价)
     * @param sl       止损(-1无止损)
     * @param tp       止盈(-1无止盈)
     * @param type     订单类型（限价、市价）
     * @param scale    保留小数位
     * @return true成功，false失败
     */
    public boolean placeOrder(Context activity, String symbol, boolean isBS, double quantity,
                              boolean isFK, double price, double sl, double tp, OrderConstants.OrderType type, int scale) {
        return placeOrder(activity, symbol, isBS, quantity, isFK, price, false, sl, tp, type, false, false, scale, null);
    }

    /**
     * 下单
     *
     * @param symbol     产品名称
     * @param isBS       买卖
     * @param quantity   下单张数(注意，此处传入的是张数，与虚拟币相关)
     * @param isFK       是否FOK (Day/GTC) FOK:true GTC:false
     * @param price      限价(-1无限价)
     * @param sl         止损(-1无止损)
     * @param tp         止盈(-1无止盈)
     * @param type       订单类型（限价、市价）
     * @param scale      保留小数位
     * @param customMark 自定义标签
     * @return true成功，false失败
     */
    public boolean placeOrder(Context activity, String symbol, boolean isBS, double quantity,
                              boolean isFK, double price, double sl, double tp,
                              OrderConstants.OrderType type, int scale, String customMark) {
        return placeOrder(activity, symbol, isBS, quantity, isFK, price, false, sl, tp, type, false, false, scale, customMark);
    }

    /**
     * 条件单 sl,tp
     *
     * @param symbol   产品名称
     * @param isBS     买卖
     * @param quantity 下单张数(注意，此处传入的是张数，与虚拟币相关)
     * @param isFK     是否FOK (Day/GTC) FOK:true GTC:false
     * @param sl       止损(-1无止损)
     * @param tp       止盈(-1无止盈)
     * @param type     订单类型（限价、市价）
     * @param scale    保留小数位
     * @return true成功，false失败
     */
    public boolean placeOrder(String symbol, boolean isBS, double quantity, boolean isFK, double sl,
                              double tp, OrderConstants.OrderType type, int scale) {
        return placeOrder(symbol, isBS, quantity, isFK, -1, false, sl, tp, type, true, false, scale, null);
    }

    /**
     * 条件单 price
     *
     * @param symbol   产品名称
     * @param isBS     买卖
     * @param quantity 下单张数(注意，此处传入的是张数，与虚拟币相关)
     * @param isFK     是否FOK (Day/GTC) FOK:true GTC:false
     * @param price    限价价格(-1无限价)
     * @param type     订单类型（限价、市价）
     * @param scale    保留小数位
     * @return true成功，false失败
     */
    public boolean placeOrder(String symbol, boolean isBS, double quantity, boolean isFK, double price,
                              OrderConstants.OrderType type, int scale) {
        return placeOrder(symbol, isBS, quantity, isFK, price, false, -1, -1, type, true, false, scale, null);
    }

    /**
     * 下单
     *
     * @param activity          上下文
     * @param symbol            产品名称
     * @param isBS              买卖
     * @param quantity          下单张数(注意，此处传入的是张数，与虚拟币相关)
     * @param isFK              是否FOK (Day/GTC) FOK:true GTC:false
     * @param price             限价(-1无限价)
     * @param isClosePosition   是否全平
     * @param scale             保留小数位
     * @return true成功，false失败
     */
    public boolean placeOrder(Context activity, String symbol, boolean isBS, double quantity,
                              boolean isFK, double price, boolean isClosePosition, int scale) {
        return placeOrder(activity, symbol, isBS, quantity, isFK, price, isClosePosition, -1, -1, OrderConstants.OrderType.MARKET, false, false, scale, null);
    }

    /**
     * 市价下单（reduceOnly）
     *
     * @param activity          上下文
     * @param symbol            产品名称
     * @param isBS              买卖
     * @param quantity          下单张数(注意，此处传入的是张数，与虚拟币相关)
     * @param isFK              是否FOK (Day/GTC) FOK:true GTC:false
     * @param price             限价(-1无限价)
     * @param scale             保留小数位
     * @return true成功，false失败
     */
    public boolean placeOrder(Context activity, String symbol, boolean isBS, double quantity,
                              boolean isFK, double price, int scale) {
        return placeOrder(activity, symbol, isBS, quantity, isFK, price, false, -1, -1, OrderConstants.OrderType.MARKET, false, true, scale, null);
    }

    /**
     * @param activity          上下文
     * @param symbol            产品名称
     * @param isBS              买卖
     * @param quantity          下单张数(注意，此处传入的是张数，与虚拟币相关)
     * @param isFK              是否FOK (Day/GTC) FOK:true GTC:false
     * @param price             限价(-1无限价)
     * @param isClosePosition   是否全平
     * @param sl                止损(-1无止损)
     * @param tp                止盈(-1无止盈)
     * @param type              订单类型（限价、市价）
     * @param reduceOnly        是否有reduceOnly的限制
     * @param scale             保留小数位
     * @return true成功，false失败
     */
    public boolean placeOrder(Context activity, String symbol, boolean isBS, double quantity,
                              boolean isFK, double price, boolean isClosePosition, double sl, double tp,
                              OrderConstants.OrderType type, boolean isConditional, boolean reduceOnly,
                              int scale, String customMark) {
        // The spread warning is shown only for market orders placed from an Activity context;
        // other contexts skip the dialog and send at once.
        if (activity instanceof Activity) {
            boolean isSpreadAlarm = WebSocketConfig.isSpreadAlarm(symbol);
            boolean isOrderTypeOK = type == OrderConstants.OrderType.MARKET;
            if (isSpreadAlarm && isOrderTypeOK) {
                SmallAlertDialog alert = new SmallAlertDialog(activity);
                alert.setTitle("交易提醒");
                alert.setMessage("当前市场流动性较低，点差较大，下单请注意");
                alert.setCanceledOnTouchOutside(false);
                // Confirming the dialog sends the order later, and the result of that send is
                // discarded.
                alert.setSure("继续交易", v -> placeOrder(symbol, isBS, quantity,
                        isFK, price, isClosePosition, sl, tp, OrderConstants.OrderType.MARKET,
                        isConditional, reduceOnly, scale, customMark));
                alert.setCancelText("取消");
                alert.show();
                // Returning true here means only that the warning was shown, not that an order was
                // sent; cancelling the dialog sends nothing.
                return true;
            }
        }
        return placeOrder(symbol, isBS, quantity, isFK, price, isClosePosition, sl, tp,
                type, isConditional, reduceOnly, scale, customMark);
    }

    /**
     * 条件单附带高级单
     *
     * @param symbol       产品名称
     * @param isBS         买卖
     * @param quantity     下单张数
     * @param isFK         是否FOK (Day/GTC) FOK:true GTC:false
     * @param sl           止损(-1无止损)
     * @param tp           止盈(-1无止盈)
     * @param type         订单类型
     * @param scale        保留小数位
     * @param advancedType 高级单类型
     * @param advancedSl   高级单止损
     * @param advancedTp   高级单止盈
     * @return true成功，false失败
     */
    public boolean placeOrder(String symbol, boolean isBS, double quantity, boolean isFK, double sl,
                              double tp, OrderConstants.OrderType type, int scale,
                              OrderConstants.OrderType advancedType, double advancedSl, double advancedTp) {
        // A conditional order with an advanced order always sends price 0, so no price tag is
        // written for it.
        return placeOrder(symbol, isBS, quantity, isFK, 0, false, sl, tp, type, true, false, scale, null,
                true, advancedType, advancedSl, advancedTp);
    }

    /**
     * 不带高级单的下单
     *
     * @return true成功，false失败
     */
    public boolean placeOrder(String symbol, boolean isBS, double quantity,
                              boolean isFK, double price, boolean isClosePosition, double sl, double tp,
                              OrderConstants.OrderType type, boolean isConditional, boolean reduceOnly,
                              int scale, String customMark) {
        return placeOrder(symbol, isBS, quantity, isFK, price, isClosePosition, sl, tp, type,
                isConditional, reduceOnly, scale, customMark, false, null, 0, 0);
    }

    /**
     * @param symbol            产品名称
     * @param isBS              买卖
     * @param quantity          下单张数(注意，此处传入的是张数，与虚拟币相关)
     * @param isFK              是否FOK (Day/GTC) FOK:true GTC:false
     * @param price             限价(-1无限价)
     * @param isClosePosition   是否全平
     * @param sl                止损(-1无止损)
     * @param tp                止盈(-1无止盈)
     * @param isConditional     是否条件单
     * @param reduceOnly        是否有reduceOnly的限制
     * @param scale             保留小数位
     */
    public boolean placeOrder(String symbol, boolean isBS, double quantity,
                               boolean isFK, double price, boolean isClosePosition, double sl, double tp,
                               OrderConstants.OrderType type, boolean isConditional, boolean reduceOnly,
                               int scale, String customMark, /*高级单*/
                               boolean isAdvanced, OrderConstants.OrderType advancedType, double advancedSl, double advancedTp) {
        // A missing account snapshot skips the lock check entirely, so orders can still be built
        // before account data has arrived.
        if (AccountSummary.getAccountData() != null) {
            int lockReason = AccountSummary.getAccountData().lockReason;
            if (lockReason == 2) {//账户被锁定逻辑
                ToastHelper.getInstance().showWithDuration("账户被锁定，请联系客服！", 1500, true);
                return false;
            }
        }
        if (ObjectUtils.isEmpty(symbol)) {
            Logger.logError(TAG, "placeOrder: 产品id无效");
            return false;
        }
        // Only exactly zero is rejected here; negative or NaN quantities pass this check and reach
        // the message unchanged.
        if (quantity == 0) {
            Logger.logError(TAG, "placeOrder: 数量不合法");
            return false;
        }
        StringBuilder data = new StringBuilder();
        data.append("35=").append("D");
        //reveiceOnly标签
        if (reduceOnly) {
            data.append("|534=").append("1");
        }
        data.append("|55=").append(symbol.replace("/", ""));
        data.append("|54=").append(isBS ? 1 : 2);
        // Quantity is rounded to scale decimals and then cast to int, so any fractional part left
        // after rounding is dropped; e.g. 2.7 with scale 0 rounds to 3, but 2.7 with scale 1 stays
        // 2.7 and becomes 2 lots.
        int lots = (int) MathUtils.round(quantity, scale);//舍去小数部分
        data.append("|38=").append(lots);
        data.append("|59=").append((!isFK ? 1 : 0));
        //全平标签
        if (isClosePosition) {
            data.append("|77=").append("C");
        }
        // Plain orders carry sl and tp before the order type tag, and values of zero or below are
        // left out, so -1 means none.
        if (!isConditional) { //普通单
            if (sl > 0) {
                data.append("|333=").append(sl);
            }
            if (tp > 0) {
                data.append("|332=").append(tp);
            }
            if (type == OrderConstants.OrderType.MARKET) {
                data.append("|40=").append("1");
                if (price > 0) {
                    data.append("|44=").append(price);
                }
            } else if (type == OrderConstants.OrderType.LIMIT) { //限价单
                data.append("|40=").append("2");
                data.append("|44=").append(price);
            } else if (type == OrderConstants.OrderType.STOP) { //停止单
                data.append("|40=").append("3");
                data.append("|44=").append(price);  //停损价
            }
        } else { //经典条件单
            if (type == OrderConstants.OrderType.LIMIT) { //限价条件单
                data.append("|40=").append("2");
                data.append("|1999=").append("C");
                if (price > 0) {
                    data.append("|44=").append(price);
                }
            } else if (type == OrderConstants.OrderType.STOP) { //停价条件单
                data.append("|40=").append("3");
                data.append("|1999=").append("D");
                if (price > 0) {
                    data.append("|44=").append(price);
                }
            } else if (type == OrderConstants.OrderType.LIMIT_STOP) { //止损止盈条件单
                data.append("|40=").append("6");
                if (sl > 0) {
                    data.append("|333=").append(sl);
                }
                if (tp > 0) {
                    data.append("|332=").append(tp);
                }
            } else if (type == OrderConstants.OrderType.SAVELIMIT) { //保护限价条件单
                data.append("|40=").append("3");
                data.append("|1999=").append("A");
                if (price > 0) {
                    data.append("|44=").append(price);
                }
            } else if (type == OrderConstants.OrderType.SAVESTOP) { //保护停价条件单
                data.append("|40=").append("2");
                data.append("|1999=").append("B");
                if (price > 0) {
                    data.append("|44=").append(price);
                }
            } else if (type == OrderConstants.OrderType.SAVELIMIT_STOP) { //保护限价止损止盈条件单
                data.append("|40=").append("6");
                data.append("|1999=").append("A");
                if (sl > 0) {
                    data.append("|333=").append(sl);
                }
                if (tp > 0) {
                    data.append("|332=").append(tp);
                }
            } else if (type == OrderConstants.OrderType.SAVESTOP_LIMIT) { //保护止损限价的止损止盈条件单
                data.append("|40=").append("6");
                data.append("|1999=").append("B");
                if (sl > 0) {
                    data.append("|333=").append(sl);
                }
                if (tp > 0) {
                    data.append("|332=").append(tp);
                }
            } else if (type == OrderConstants.OrderType.MARKET) { //市价
                data.append("|40=").append("1");
            }
        }
        // Any advanced type other than the three listed is reported and the whole order is
        // rejected, including a null type.
        if (isAdvanced) {
            if (advancedType == OrderConstants.OrderType.LIMIT_STOP) {
                if (advancedSl > 0) {
                    data.append("|1333=").append(advancedSl);
                }
                if (advancedTp > 0) {
                    data.append("|1332=").append(advancedTp);
                }
            } else if (advancedType == OrderConstants.OrderType.SAVELIMIT_STOP) {
                data.append("|2999=").append("A");
                if (advancedSl > 0) {
                    data.append("|1333=").append(advancedSl);
                }
                if (advancedTp > 0) {
                    data.append("|1332=").append(advancedTp);
                }
            } else if (advancedType == OrderConstants.OrderType.SAVESTOP_LIMIT) {
                data.append("|2999=").append("B");
                if (advancedSl > 0) {
                    data.append("|1333=").append(advancedSl);
                }
                if (advancedTp > 0) {
                    data.append("|1332=").append(advancedTp);
                }
            } else {
                CrashReporter.report(TAG, new TradeDataException("placeOrder: 高级单类型出错，请检查"), "type:" + (advancedType != null ?
                                advancedType : "NPE"),
                        true);
                Log.e(TAG, "placeOrder: 高级单类型出错，请检查");
                return false;
            }
        }
        // The custom tag, from buildTag, is always appended last.
        if (ObjectUtils.isNotEmpty(customMark)) {
            data.append("|1076=").append(customMark);
        }
        String result = data.toString().trim();
        if (ObjectUtils.isEmpty(result)) {
            return false;
        }

        String errorLogMsg = null;
        // A send is tried only when the device is online and the order socket exists with status
        // 2; all other paths return false.
        if (NetworkUtils.isConnected()) { //网络连接是否正常
            WebSocket mOrderWebSocket = SockConnectManager.getInstance().getOrderSocket();
            int mOrderStatus = SockConnectManager.getInstance().getOrderStatus();
            if (mOrderWebSocket == null || mOrderStatus != 2) {
                ToastHelper.getInstance().show("当前网络状态不佳，请稍后重试", true);
                Logger.logError("WebSocketAPI", "placeOrder: 网络连接上，但是ws未连接上");
                //trace : 交易出现问题
                errorLogMsg = "网络连接上，但是ws未连接上" + result;
            } else {
                // A true result from sendRaw means the message was queued on the socket, not that
                // the order was accepted.
                if (sendRaw(result, true)) {
                    Logger.logDebug("WebSocketAPI", "placeOrder: 发送成功");
                    ToastHelper.getInstance().show("发送中，请勿重复操作");
                    return true;
                } else {
                    ToastHelper.getInstance().show("该订单未获取到对应状态，请稍后重试", true);
                    Logger.logError("WebSocketAPI", "placeOrder: ws连接上，但是发送数据失败");
                    //trace : 交易出现问题
                    errorLogMsg = "ws连接上，但是发送数据失败" + result;
                }
            }
        } else {
            ToastHelper.getInstance().show("请检查您的网络连接", true);
            Logger.logError("WebSocketAPI", "placeOrder: 网络未连接");
        }
        // Only failures while the network is connected are reported as serious; being offline is
        // not reported.
        if (errorLogMsg != null) {//重大告警
            CrashReporter.report(TAG,
                    new TradeDataException("严重错误:非网络原因下单失败2！"),
                    errorLogMsg,
                    true);
        }
        return false;
    }

    public void requestOrders() {
        sendRaw("35=N", true);
    }

    public void requestAssets() {
        sendRaw("35=AS", true);
    }

    public void requestPositions() {
        sendRaw("35=PO", true);
    }

    public void requestAll() {
        requestAssets();
        requestPositions();
    }

    public void requestSummary() {
        // The summary request goes through TradeDataQueue rather than straight to the socket,
        // unlike the other requests.
        TradeDataQueue.getInstance().enqueue("35=sum");
    }

    /**
     * 取消订单
     *
     * @param ticket 订单id
     * @param symbol 产品名称
     */
    public void cancelOrder(String ticket, String symbol) {
        // symbol must not be null, since replace is called on it; the slash is removed as in
        // placeOrder.
        String data = "35=" + "F" + "|37=" + ticket + "|" + "55=" + symbol.replace("/", "");
        boolean isSend = sendRaw(data, true);
        if (!isSend) {
            if (NetworkUtils2.isConnected()) {
                ToastHelper.getInstance().show("当前网络状态不佳，请稍后重试", true);
            } else {
                ToastHelper.getInstance().show("请检查您的网络连接", true);
            }
        } else {
            ToastHelper.getInstance().show("发送中，请勿重复操作");
        }
    }

    /**
     * 查询某个产品的信息，开平仓等状态信息
     *
     * @param symbol 产品名称
     */
    public boolean requestPositionDetail(String symbol) {
        // symbol must not be null here either.
        String data = "35=" + "PD" + "|" + "55=" + symbol.replace("/", "");
        return sendRaw(data, true);
    }

    /**
     * 自定义标签
     *
     * @param left  截取后放在F之后的id
     * @param right 放入[]中的标记，为空时不生成F部分
     * @param seq   大于0时转换成16进制放入{}中
     */
    @NonNull
    public static String buildTag(String left, String right, long seq) {
        // With right empty, no F part is written, so left is ignored; with seq 0 or less and right
        // empty, the result is an empty string.
        StringBuilder tag = new StringBuilder();
        if (ObjectUtils.isNotEmpty(right)) {
            tag.append("F");
            tag.append(truncateId(left));
            tag.append("[").append(right).append("]");
        }
        if (seq > 0) {
            // seq is written in lower-case hex, e.g. 255 becomes {ff}.
            tag.append("{").append(Long.toHexString(seq)).append("}");
        }
        return tag.toString();
    }

    /**
     * 自定义标签
     *
     * @param seq 将sequence转换成16进制传过来
     */
    @NonNull
    public static String buildTag(long seq) {
        return buildTag(null, null, seq);
    }

    /**
     * 截取id的8位，第二个字符为'-'时跳过前两位
     */
    public static String truncateId(String id) {
        // Null, or any id too short to cut, becomes the eight-character placeholder.
        if (id == null) {
            return "xxxxxxxx";
        }

        try {
            // For "a-12345678xyz" the result is "12345678"; otherwise the first eight characters
            // are used, so "abc" falls back to the placeholder.
            if (id.charAt(1) == '-') {
                id = id.substring(2, 10);
            } else {
                id = id.substring(0, 8);
            }
        } catch (Exception e) {
            id = "xxxxxxxx";
        }
        return id;
    }


    /**
     * 发送数据，isTrade为true时走交易连接，否则走报价连接
     */
    public boolean sendRaw(String json, boolean isTrade) {
        // An empty message is never sent.
        if (ListUtils.isEmpty(json)) {
            return false;
        }
        json = json.trim();
        Logger.logDebug("ESPECIAL", "sendData2Service: " + json);

        if (isTrade) {
            if (SockConnectManager.getInstance().getOrderSocket() != null) {
                return SockConnectManager.getInstance().getOrderSocket().send(json);
            } else {
                Logger.logError(TAG, "sendData2Service: getOrderWebSocket()==null!!!");
            }
        } else {
            if (SockConnectManager.getInstance().getPriceSocket() != null) {
                return SockConnectManager.getInstance().getPriceSocket().send(json);
            } else {
                Logger.logError(TAG, "sendData2Service: getPriceWebSocket()==null!!!");
            }
        }
        return false;
    }
}
