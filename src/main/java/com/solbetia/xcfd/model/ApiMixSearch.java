/*
 * Search result holding two lists side by side, matched products and matched users, as plain
 * fields with no behavior.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ApiMixSearch {

    public List<ProductsBean> products;
    public List<UsersBean> users;

    public static class ProductsBean {

        public int id;
        public String name;
        public double change_in_percent;
        public boolean status;
        public String symbol;
        public int category;
        public int sub_category;
        public String en_name;
        public boolean like;
        public boolean subscribe;


        public boolean published;
        public int leverage;
        public String currency;
        /**
         * Both prices are held as strings, while change_in_percent and usd_rate are doubles, so
         * callers must parse these two before doing any arithmetic.
         */
        public String current_price;
        public String prev_close;
        public int satoshi;
        public int precision;
        public double usd_rate;
    }

    /**
     * Each user entry keeps its monthly rates as strings, alongside a follow flag.
     */
    public static class UsersBean {

        public int id;
        public String name;
        public String avatar_url;
        public String month_profit_rate;
        public String month_winning_percentage;
        public boolean follow;
    }
}
