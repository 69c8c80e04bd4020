/*
 * Lists overnight-fee transactions, each with its own time, pnl and usd_pnl values and a nested
 * summary of its product, including the product's symbol, names, categories and precision.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class OvernightFeeTransactionsModel {

    public List<TransactionsBean> transactions;

    public static class TransactionsBean {

        public int id;
        public String xcfd_id;
        public String time;
        public double pnl;
        public double usd_pnl;
        public ProductBean product;

        public static class ProductBean {

            public int id;
            public String symbol;
            public String en_name;
            public String name;
            public int category;
            public int sub_category;
            public int precision;
            public String updated_at;
        }
    }
}
