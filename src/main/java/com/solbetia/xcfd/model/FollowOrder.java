/*
 * Holds a list of followed orders. Each order pairs the ordering user's id, name and avatar with a
 * product snapshot and a last-updated time text.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class FollowOrder {


    public List<OrdersBean> orders;

    public static class OrdersBean {

        public UserBean user;
        public ProductBean product;
        public String last_updated;

        public static class UserBean {

            public int id;
            public String name;
            public String avatar_url;
        }

        /**
         * Product snapshot: names, currency, price precision, categories, current price, previous
         * close, change percent, leverage, USD rate, and like, subscribe and status flags.
         */
        public static class ProductBean {

            public int id;
            public String name;
            public String en_name;
            public String currency;
            public int precision;
            public int category;
            public int sub_category;
            public boolean published;
            public double prev_close;
            public double change_in_percent;
            public double current_price;
            public int satoshi;
            public boolean like;
            public double usd_rate;
            public int leverage;
            public boolean subscribe;
            public boolean status;
            public String symbol;
        }
    }
}
