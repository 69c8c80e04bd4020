package com.solbetia.xcfd.model;

/**
 * Live quote for one product. Prices are Strings, so parse before comparing offer_price with
 * bid_price.
 */
public class WildDogProductModel {

    /**
     * id : 1004
     * last_traded_price : 199581
     * high : 202257
     * low : 198856
     * open : 200291
     * close : 200291
     * percentage_change : -0.003274032219971394
     * average_traded_price : 200149.98
     * total_buy_qty : 100
     * total_sell_qty : 1000
     * last_traded_qty : 50
     * total_traded_qty : 68
     * status : open
     * t : 1497950704
     * offer_price : 190167
     * bid_price : 210035
     */
    public int precision;
    /**
     * The sample t, 1497950704, counts seconds; multiply by 1000 for millisecond APIs.
     */
    public String t; //时间戳  15010239340
    public String security_id;
    public String name;
    public String price; //实际价格
    public String time;
    public String symbol;
    public String currency;
    public String leverage;
    public String offer_price;
    public String bid_price;


}
