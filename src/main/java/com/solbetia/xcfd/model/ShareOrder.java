/*
 * Collects an order's data for sharing: symbol names, prices, profit and win statistics, hold
 * details and share text. HoldDetail also implements Serializable because this Serializable class
 * keeps a list of them, and a non-serializable element would make serialization fail.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;
import java.util.List;

public class ShareOrder implements Serializable {
    public String orderId;
    public String symbol;
    public String symbolzh;
    public double avgPrice;
    public int buy;
    public double avgProfit;
    public double winRate;
    public int tradeNums;
    public int precision;
    public long timestamp;
    public double price;
    public double profitRate;
    public String userId;
    public List<HoldDetail> mHoldDetailList;
    public double holdRatio;
    public String shareContent;
    /**
     * 如果是从贴子过来的分享这个 不为0 记录贴子的id
     */
    public long mFromTopicId = 0;
    public String innerUserId;


    public static class HoldDetail implements Serializable{
        public boolean buy;
        public String finalPrice;
        public long time;
        public double profitRate;
    }
}
