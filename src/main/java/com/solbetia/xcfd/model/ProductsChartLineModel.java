/*
 * Holds line chart data under message: a list of price points (open, current, upPrice and low
 * prices plus a tradeDate string), two string lists, banner and dateIdx, and a stopIncr flag.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ProductsChartLineModel {

    /**
     * message : {"banner":["09:00","11:00","15:00","17:00","21:00"],"list":[{"upPrice":4174.183,"currentPrice":4174.183,"openPrice":4174.876,"tradeDate":"09:01","lowPrice":4174.183}],"stopIncr":false,"dateIdx":["2017-06-23","2017-06-26","2017-06-23","2017-06-26","2017-06-23"]}
     */

    public MessageBean message;

    public static class MessageBean {
        /**
         * banner : ["09:00","11:00","15:00","17:00","21:00"]
         * list : [{"upPrice":4174.183,"currentPrice":4174.183,"openPrice":4174.876,"tradeDate":"09:01","lowPrice":4174.183}]
         * stopIncr : false
         * dateIdx : ["2017-06-23","2017-06-26","2017-06-23","2017-06-26","2017-06-23"]
         */

        public boolean stopIncr;
        /**
         * banner, list and dateIdx stay null when their key is absent, while stopIncr defaults to
         * false.
         */
        public List<String> banner;
        public List<ListBean> list;
        public List<String> dateIdx;

        /**
         * Prices here are primitive float, so an absent price becomes 0f, unlike the candle
         * model's boxed Float fields, which stay null.
         */
        public static class ListBean {
            /**
             * upPrice : 4174.183
             * currentPrice : 4174.183
             * openPrice : 4174.876
             * tradeDate : 09:01
             * lowPrice : 4174.183
             */
            public float upPrice;
            public float currentPrice;
            public float openPrice;
            public String tradeDate;
            public float lowPrice;
        }
    }
}
