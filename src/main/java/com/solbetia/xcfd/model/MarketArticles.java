/*
 * Market article entry with helpers that format its publish time relative to now and label its
 * product with a direction.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.util.DateTimeHelper;
import org.apache.commons.lang3.time.DateUtils;

import java.util.Date;

public class MarketArticles {
    public int category; //交易标签 normal //短期交易 1 //价值投资 2
    public String content;//内容
    public int id;  //ID
    public String product_name; // 产品名
    public String product_symbol; //"产品符号",
    public String published_at; //"发布时间",
    public String title; //"标题"
    public int side; //side, // 产品买卖方向 1 做多 2 做空

    public String getTime() {
        Date date = DateTimeHelper.parseIsoDateTime(this.published_at);
        Date nDate = new Date();
        // Within the same year, an article from today shows only HH:mm:ss, e.g. 14:05:09, and one
        // from another day adds MM-dd; an article from a different year adds yyyy as well.
        if (DateTimeHelper.isSameYear(nDate, date)) {
            return DateTimeHelper.formatDate(date, DateUtils.isSameDay(nDate, date) ? "HH:mm:ss" : "MM-dd HH:mm:ss");
        } else {
            return DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        }
    }

    public String getName() {
        // Only side 1 gets the long label; every other value, including 0, gets the short label.
        return product_name + (side == 1 ? " 看多" : " 看空");
    }
}
