/*
 * Describes a tradable product: its identity, display precision, prices, order counts, leverage,
 * follow flags and monthly buy and sell counts. It is Serializable as a whole. Two values are
 * computed rather than read. The delegate limit comes from ExchangeRateUtil by sub_category, and
 * getChange_in_percent works out the change from current_price and prev_close instead of returning
 * the change_in_percent field.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.util.ExchangeRateUtil;
import com.solbetia.xcfd.util.MathUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.io.Serializable;

public class ProductModel implements Serializable {

    public boolean status;
    public String id;
    /**
     * 商品类型
     */
    public String category;
    /**
     * 保留位数
     */
    public int precision = 2;
    /**
     * 商品代码
     */
    public String symbol;
    /**
     * 商品中文名称
     */
    public String name;
    public int sub_category;

    public double prev_close;
    /**
     * 商品英文名称
     */
    public String en_name;
    /**
     * 现价
     */
    public String current_price;
    /**
     * 什么兑换什么类型美元
     */
    public double usd_rate;
    /**
     * 涨跌幅
     */
    public double change_in_percent;
    /**
     * 是否开市
     */
    public boolean published;
    /**
     * 杠杆倍数
     */
    public int leverage = 0;
    /**
     * 委买单数量
     */
    public int buy_count;
    /**
     * 委卖单数量
     */
    public int sell_count;
    /**
     * 委买最优价
     */
    public double bid_price;
    /**
     * 委卖最优价
     */
    public double offer_price;
    /**
     * 玩家计划单数量
     */
    public int orders_count;

    public String price;
    /**
     * 时间戳
     */
    public long t = 0;
    /**
     * 是否关联
     */
    public boolean like = false;
    /**
     * 是否关注
     */
    public boolean subscribe = false;
    /**
     * 币种
     */
    public String currency;
    /**
     * 委托限制
     */
    public double getDelegateLimitPercent() {
        // Depends only on sub_category, so products that share a sub-category share the same
        // limit.
        return ExchangeRateUtil.delegateLimitPercent(sub_category);
    }

    /**
     * 扩大倍数
     */
    public int satoshi = 1;

    /**
     * 当日最新的交易价格－刷掉的前天收盘价格）除以（刷掉的前天收盘价格）
     */
    public double getChange_in_percent() {
        return MathUtils.divide(NumberUtils.toDouble(current_price) - prev_close, prev_close);
    }

    /**
     * 进场单买涨卖跌数
     */

    public int month_buy_cnt;
    public int month_sell_cnt;

    public int month_recommend_master_buy_cnt;
    public int month_recommend_master_sell_cnt;

    @Override
    public String toString() {
        // Prints the change_in_percent field rather than getChange_in_percent, and leaves out
        // satoshi and the monthly counts.
        return "ProductModel{" +
                "status=" + status +
                ", id='" + id + '\'' +
                ", category='" + category + '\'' +
                ", precision=" + precision +
                ", symbol='" + symbol + '\'' +
                ", name='" + name + '\'' +
                ", sub_category=" + sub_category +
                ", prev_close=" + prev_close +
                ", en_name='" + en_name + '\'' +
                ", current_price='" + current_price + '\'' +
                ", usd_rate=" + usd_rate +
                ", change_in_percent=" + change_in_percent +
                ", published=" + published +
                ", leverage=" + leverage +
                ", orders_count=" + orders_count +
                ", buy_count=" + buy_count +
                ", sell_count=" + sell_count +
                ", bid_price=" + bid_price +
                ", offer_price=" + offer_price +
                ", price='" + price + '\'' +
                ", t=" + t +
                ", like=" + like +
                ", subscribe=" + subscribe +
                ", currency='" + currency + '\'' +
                '}';
    }
}
