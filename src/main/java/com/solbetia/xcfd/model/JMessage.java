/*
 * Generic push message in which type names a MessageType constant, data holds a typed payload, and
 * app_path goes to the router when the message is opened. Nested classes describe payload shapes
 * for notices, notifications, price subscriptions, followed trades and market articles.
 * TempJMessage carries only type and resolves it in the same way. LiveFollow maps snake_case keys
 * to camelCase fields through Gson SerializedName.
 */
package com.solbetia.xcfd.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.solbetia.xcfd.route.RouterService;

public class JMessage<T> {
    public T data;
    public String type;
    public String app_path;
    public String uri;// 展示在消息通知的uri
    public int notificationId;

    /**
     * Routes only by app_path; uri, data and notificationId take no part in opening.
     */
    public void goIntent(Context ctx) {
        RouterService.openUrl(ctx, app_path);
    }

    @Override
    public String toString() {
        return "JMessage{" +
                "data=" + data +
                ", type='" + type + '\'' +
                ", app_path='" + app_path + '\'' +
                ", uri='" + uri + '\'' +
                ", notificationId=" + notificationId +
                '}';
    }

    @Nullable
    public JMessage.MessageType getType() {
        // A null type yields null instead of throwing, so callers must handle a null result.
        if (type == null) return null;
        // valueOf is case-sensitive and exact: notice resolves, but Notice or any unlisted name
        // throws IllegalArgumentException out to the caller.
        return MessageType.valueOf(type);
    }

    public enum MessageType {
        subscribe_price,
        live_follow,
        notification,
        notice,
        market_article
    }

    public static class TempJMessage {
        public String type;

        @Nullable
        public JMessage.MessageType getType() {
            // Same rule as JMessage.getType: a null type gives null, and an unknown name throws.
            if (type == null) return null;
            return MessageType.valueOf(type);
        }
    }

    public static class Notice {
        public String category;
        public String category_name;
        public String title;
    }

    public static class Notification {
        public String title;
        public String content;
        public String user_id;
    }

    /**
     * Declared non-static, unlike Notice and Notification, so each instance is tied to an
     * enclosing JMessage.
     */
    public class SubscribePrice {

        /**
         * name : Bitcoin Cash/USD
         * symbol : BTCC/USD
         * id : 7673
         */
        public String name;
        public String symbol;
        public String id;

        @Override
        public String toString() {
            return "SubscribePrice{" +
                    "name='" + name + '\'' +
                    ", symbol='" + symbol + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    /**
     * Also non-static, so it needs an enclosing JMessage, and its own User and Product classes in
     * turn need an enclosing LiveFollow.
     */
    public class LiveFollow {

        /**
         * product : {"id":16717,"name":"Bitcoin Cash","symbol":"BTCC/USD"}
         * side : 1
         * stop_px :
         * avg_px : 20
         * time_in_force : 2
         * ord_type : 1
         * qty : 10
         * price : 20
         * custom_typ : 2
         * side_name : 买 / 做多
         * time_in_force_name : 立即全部成交或者撤销
         * ord_type_name : 限价单
         * custom_typ_name : 正常开仓
         */
        public User user;
        public Product product;
        public int side;
        /**
         * Kept as a String because the sample shows stop_px can arrive with no value.
         */
        @SerializedName(value = "stop_px")
        public String stopPx;
        @SerializedName(value = "avg_px")
        public double avgPx;
        @SerializedName(value = "time_in_force")
        public int timeInForce;
        @SerializedName(value = "ord_type")
        public int ordType;
        public int qty;
        /**
         * price stays a String while avgPx is a double, so convert price before comparing the two.
         */
        public String price;
        @SerializedName(value = "custom_typ")
        public int customTyp;
        @SerializedName(value = "side_name")
        public String sideName;
        @SerializedName(value = "time_in_force_name")
        public String timeInForceName;
        @SerializedName(value = "ord_type_name")
        public String ordTypeName;
        @SerializedName(value = "custom_typ_name")
        public String customTypName;

        /**
         * Fields print in a different order from their declaration, and product and user print
         * through Object.toString because neither class overrides it.
         */
        @Override
        public String toString() {
            return "LiveFollow{" +
                    "sideName='" + sideName + '\'' +
                    ", qty=" + qty +
                    ", customTyp=" + customTyp +
                    ", customTypName='" + customTypName + '\'' +
                    ", product=" + product +
                    ", timeInForce=" + timeInForce +
                    ", price='" + price + '\'' +
                    ", side=" + side +
                    ", ordTypeName='" + ordTypeName + '\'' +
                    ", avgPx=" + avgPx +
                    ", user=" + user +
                    ", timeInForceName='" + timeInForceName + '\'' +
                    ", stopPx='" + stopPx + '\'' +
                    ", ordType=" + ordType +
                    '}';
        }

        public class User {
            public int id;
            public String name;
            @SerializedName(value = "avatar_url")
            public String avatarUrl;
        }

        public class Product {
            /**
             * id : 16717
             * name : Bitcoin Cash
             * symbol : BTCC/USD
             */
            public int id;
            public String name;
            public String symbol;
        }
    }

    public static class MarketArticle{
        public  int id;
        public  String title;
        public  String content;
        public  String product_name;
        public  String category;
        public  int side;
        public  String published_at;
    }

}
