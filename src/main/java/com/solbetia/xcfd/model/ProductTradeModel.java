/*
 * Serializable per-product trading summary: average profit rate, trade count and win rate,
 * alongside the product's id, name and symbol.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;

public class ProductTradeModel implements Serializable {

    /**
     * 商品id
     */
    public String id;
    /**
     * 总平均盈利
     */
    public double avg_rate;
    /**
     * 商品名称
     */
    public String name;
    /**
     * 商品code
     */
    public String symbol;
    /**
     * 交易次数
     */
    public int ptrade_count;
    public double win_rate;
}
