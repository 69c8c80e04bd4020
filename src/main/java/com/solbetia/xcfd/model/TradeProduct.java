/*
 * Holds one product entry with its trade count, average rate and win rate, nested under a product
 * key.
 */
package com.solbetia.xcfd.model;

public class TradeProduct {


    public ProductBean product;

    public static class ProductBean {

        public String name;
        public int ptrade_count;
        public String symbol;
        public double avg_rate;
        public double win_rate;
        public int id;
    }
}
