/*
 * Holds a position as sent with the market-close messages named in the class note. Gson maps the
 * short keys: "q" to qty, "d" to buySell (1 buy, 2 sell), "s" to the nanosecond version, and "x"
 * and "X" to the closing price and the closing price in USD. si has no key, so it stays 1 unless
 * code sets it or a JSON key "si" appears.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;

/**
 * MR:市价平仓:q+MA:市价平仓:PO
 */

public class WsTempPostions extends BaseModel {

    @SerializedName("c")
    public String productCode;

    @SerializedName("q")
    public int qty;

    @SerializedName("l")
    public int leverage;

    @SerializedName("p")
    public double price;

    /**
     * "P" and "N" hold the USD amounts of the price and pnl, alongside the unmarked values under
     * "p" and "n".
     */
    @SerializedName("P")
    public double priceUSD;

    @SerializedName("N")
    public double pnlUSD;

    @SerializedName("n")
    public double pnl;


    /**
     * 最后更新Unix时间戳（纳秒）
     */
    @SerializedName("T")
    public long pnlTimestamp;

    /**
     * 平仓价格
     */
    @SerializedName("x")
    public double pnlPrice;

    /**
     * 最后平仓价格(美元)
     */
    @SerializedName("X")
    public double pnlPriceUsd;

    @SerializedName("R")
    public double pnlRate;

    @SerializedName("y")
    public String currency;

    /**
     * 1-买，2-卖
     */
    @SerializedName("d")
    public int buySell;

    /**
     * 仓位方向 1-买, -1-卖
     */
    public int si = 1;
    /**
     * 数据成交时间戳（纳秒）
     */
    @SerializedName("s")
    public long version;
    /**
     * 更新时间戳
     */
    @SerializedName("u")
    public long lastUpdateTime;

    /**
     * Unlike WsPostions.toString, this version prints si and leaves numbers unquoted.
     */
    @Override
    public String toString() {
        return "WsTempPostions{" +
                "productCode='" + productCode + '\'' +
                ", qty=" + qty +
                ", leverage=" + leverage +
                ", price=" + price +
                ", priceUSD=" + priceUSD +
                ", pnlUSD=" + pnlUSD +
                ", pnl=" + pnl +
                ", pnlTimestamp=" + pnlTimestamp +
                ", pnlPrice=" + pnlPrice +
                ", pnlPriceUsd=" + pnlPriceUsd +
                ", pnlRate=" + pnlRate +
                ", currency='" + currency + '\'' +
                ", buySell=" + buySell +
                ", version=" + version +
                ", lastUpdateTime=" + lastUpdateTime +
                ", si=" + si +
                '}';
    }

}
