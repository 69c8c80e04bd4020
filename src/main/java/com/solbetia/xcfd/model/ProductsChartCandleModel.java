/*
 * Holds candlestick chart data as a list of bars under message. Each bar has open, close, upPrice
 * (the high, per its comment) and low prices plus a dt value, in the order the sample lists them.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ProductsChartCandleModel {


    /**
     * message : [{"upPrice":4125.7837,"closePrice":4126.3555,"lowPrice":4125.3345,"dt":1498192500000,"openPrice":4126.047},{"upPrice":4126.8047,"closePrice":4128.5874,"lowPrice":4126.6035,"dt":1498193100000,"openPrice":4126.865},{"upPrice":4128.5957,"closePrice":4126.4336,"lowPrice":4125.7744,"dt":1498193700000,"openPrice":4128.502},{"upPrice":4126.749,"closePrice":4125.6914,"lowPrice":4125.581,"dt":1498194300000,"openPrice":4126.6523},{"upPrice":4125.8574,"closePrice":4125.35,"lowPrice":4124.624,"dt":1498194900000,"openPrice":4125.7173},{"upPrice":4125.69,"closePrice":4124.8604,"lowPrice":4123.8735,"dt":1498195500000,"openPrice":4125.399},{"upPrice":4124.9893,"closePrice":4124.686,"lowPrice":4124.3867,"dt":1498196100000,"openPrice":4124.9707},{"upPrice":4124.6963,"closePrice":4124.6074,"lowPrice":4124.195,"dt":1498196700000,"openPrice":4124.5806},{"upPrice":4124.874,"closePrice":4124.5654,"lowPrice":4124.51,"dt":1498197300000,"openPrice":4124.6455}]
     */

    public List<MessageBean> message;

    /**
     * One candle. The prices are boxed Float, so a price missing from the input stays null instead
     * of becoming 0, and callers must null-check before unboxing.
     */
    public static class MessageBean {
        /**
          * upPrice : 4125.7837  high
          * closePrice : 4126.3555
          * lowPrice : 4125.3345
          * dt : 1498192500000
          * openPrice : 4126.047
          */

        public Float upPrice;
        public Float closePrice;
        public Float lowPrice;
        /**
         * dt is a String although the sample value is an unquoted number; Gson reads a numeric
         * token into a String field, and callers convert it.
         */
        public String dt;
        public Float openPrice;


    }
}
