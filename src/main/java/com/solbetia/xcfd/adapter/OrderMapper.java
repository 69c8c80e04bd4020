/*
 * Converts server order and position models into the display models the list screens use, each as
 * a new list. Positions become ShareOrder, with a leverage-scaled profit rate. User orders become
 * hold details, and follow orders become follow records. toShareOrders returns an empty list for
 * empty input, while the other two return null. Timestamps are parsed as extended ISO 8601 with a
 * time zone. A parse failure is swallowed and leaves the time field unset.
 */
package com.solbetia.xcfd.adapter;

import android.support.annotation.Nullable;

import com.solbetia.xcfd.model.FollowOrder;
import com.solbetia.xcfd.model.FollwOrderRecord;
import com.solbetia.xcfd.model.HoldPostions;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.UserOrderModel;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.TimeUtils2;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderMapper {
    private static final String TAG = OrderMapper.class.getSimpleName();

    public static List<ShareOrder> toShareOrders(List<HoldPostions.PositionsBean> models) {
        List<ShareOrder> orders = new ArrayList<>();
        for (HoldPostions.PositionsBean model : models) {
            // Positions without a product are dropped, since symbol, precision and the leverage
            // lookup all need it.
            if (model.product == null) continue;

            ShareOrder order = new ShareOrder();
            order.precision = model.product.precision;
            order.symbol = model.product.symbol;
            order.symbolzh = model.product.name;
            order.avgPrice = model.price;
            // Side 0 maps to buy = 1; every other side value maps to 0 (sell).
            order.buy = model.side == 0 ? 1 : 0;
            // Proportion arrives as a percentage, e.g. 25 becomes 0.25.
            order.holdRatio = model.proportion / 100.0;
            order.price = model.pnl_price;
            int direction = order.buy == 1 ? 1 : -1;
            // Relative price move: with avgPrice 100 and price 110 this gives 0.1.
            double value = MathUtils.divide(order.price - order.avgPrice, order.avgPrice);
            value = direction * value;
            // The sign flips for sells, then the move is scaled by the symbol's leverage. A buy at
            // 0.1 with leverage 10 gives 1.0, and a sell gives -1.0.
            order.profitRate = value * WebSocketConfig.getLeverage(order.symbol);
            try {
                // If update_time does not parse, the exception is ignored and timestamp keeps its
                // default.
                Date date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(model.update_time);
                order.timestamp = TimeUtils2.toTimestamp(date);
            } catch (ParseException e) {
            }
            HoldPostions.PositionsBean.AccountBean account = model.account;
            if (account != null) {
                order.userId = account.account;
            }
            // Positions carry no order id in this mapping.
            order.orderId = null;
            orders.add(order);
        }
        return orders;
    }

    @Nullable
    public static List<ShareOrder.HoldDetail> toHoldDetails(List<UserOrderModel> models) {
        // Empty input yields null, not an empty list, so callers must null-check.
        if (ListUtils.isEmpty(models)) {
            return null;
        }
        List<ShareOrder.HoldDetail> holdDetails = new ArrayList<>();
        for (UserOrderModel model : models) {
            ShareOrder.HoldDetail detail = new ShareOrder.HoldDetail();
            detail.finalPrice = model.avg_px;
            // profit_rate is a percentage, e.g. 12.5 becomes 0.125.
            detail.profitRate = model.profit_rate / 100.0;
            detail.time = TimeUtils2.toTimestamp(model.last_updated);
            // buy is true only when side_name is exactly "买入"; any other text, or null, counts as
            // sell.
            detail.buy = "买入".equals(model.side_name);
            holdDetails.add(detail);
        }
        return holdDetails;
    }

    @Nullable
    public static List<FollwOrderRecord> toFollowRecords(List<FollowOrder.OrdersBean> followOrders) {
        // Same null-on-empty rule as toHoldDetails.
        if (ListUtils.isEmpty(followOrders)) {
            return null;
        }
        List<FollwOrderRecord> followRecords = new ArrayList<>();
        for (FollowOrder.OrdersBean order : followOrders) {
            FollwOrderRecord record = new FollwOrderRecord();
            // Each order must carry a user and a product. A null one stops the whole mapping with
            // a NullPointerException.
            record.userId = String.valueOf(order.user.id);
            record.avatar_url = order.user.avatar_url;
            record.name = order.user.name;
            record.symbolZh = order.product.name;
            try {
                // An unparsable last_updated leaves record.time at its default instead of failing
                // the list.
                Date date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(order.last_updated);
                record.time = TimeUtils2.toTimestamp(date);
            } catch (ParseException e) {
            }
            followRecords.add(record);
        }
        return followRecords;
    }
}
