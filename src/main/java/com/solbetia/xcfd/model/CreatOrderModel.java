/*
 * Wraps one created order: side, duration, type and status both as codes and as readable names,
 * plus quantity, activity and cancel flags, and the traded product.
 */
package com.solbetia.xcfd.model;

public class CreatOrderModel {

    public OrderBean order;

    public static class OrderBean {
        public int id;
        public String last_updated;
        public int side;
        public int qty;
        public int duration;
        public boolean can_cancel;
        public int status;
        public int ord_type;
        public boolean is_active;

        public String side_name;
        public String duration_name;
        public String status_name;
        public String ord_type_name;

        public ProductBean product;

        /**
         * Product snapshot with current price, previous close, percent change, leverage, USD rate,
         * categories and the decimal precision used to show prices.
         */
        public static class ProductBean {
            public String symbol;
            public boolean subscribe;
            public boolean status;
            public String name;
            public String en_name;
            public boolean like;
            public double change_in_percent;
            public boolean published;
            public double current_price;
            public int category;
            public double usd_rate;
            public int id;
            public int precision;
            public double prev_close;
            public int sub_category;
            public int leverage;
        }
    }
}
