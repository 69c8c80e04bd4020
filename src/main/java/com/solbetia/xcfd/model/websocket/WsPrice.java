package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;
import com.solbetia.xcfd.util.MathUtils;

/**
 * Top-of-book quote for one symbol, keyed by numeric tags.
 */
public class WsPrice extends WsBaseModel {

    /**
     * 商品名
     */
    @SerializedName("55")
    public String symbol;

    /**
     * 最后更新时间
     */
    @SerializedName("20068")
    public long lastUpdateTime;

    /**
     * 买一价
     */
    @SerializedName("132")
    public double bidPrice;

    /**
     * 卖一价
     */
    @SerializedName("133")
    public double askPrice;

    /**
     * Mid price with all its digits: bid plus ask scaled by (divided by) 2, as MathUtils.average gives it.
     */
    public double getPrice(){
        // With bid 7000.10 and ask 7000.20, the mid price is 7000.15.
        return MathUtils.average(bidPrice,askPrice);
    }

    /**
     * The printed mid price is not scaled, so it can differ from getPrice().
     */
    @Override
    public String toString() {
        return "WsPrice{" +
               ", symbol='" + symbol + '\'' +
               ", bidPrice='" +bidPrice +
               '\''+
               ", askPrice='" + askPrice +
               '\''+
               "现价："+(bidPrice+askPrice)/2 +
               '}';
    }

}
