/*
 * Lists price subscriptions per user and product, each with greater-than and less-than threshold
 * prices held as strings.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class SubscribePricesModel {

    public List<SubscribePrice> subscribe_prices;

    public static class SubscribePrice {

        public String id;
        public String user_id;
        public String product_id;
        public String greater_than_price;
        public String less_than_price;
    }
}
