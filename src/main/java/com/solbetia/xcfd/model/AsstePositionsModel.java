/*
 * List of open positions, each with a side, product details, average and current price, profit, a
 * time string and an int quantity. getRealQtyStr divides the quantity by satoshi to get a display
 * string.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.List;

public class AsstePositionsModel {

    public List<PositionsBean> positions;

    public static class PositionsBean {
        public int side;
        public ProductBean product;
        public String side_name;
        public int quantity;
        public int satoshi = 1;
        public double average_price;
        public double pnl;
        public String time;

        public double price;
        public double usd_pnl;

        /**
         * The scale is the digit count of satoshi minus one. For example, satoshi 100 gives 2, so
         * quantity 250 is divided by 100 through MathUtils.divide and passed to
         * NumberFormatUtil.roundDown at scale 2. The default satoshi of 1 gives scale 0.
         */
        public String getRealQtyStr() {

            return NumberFormatUtil.roundDown(String.valueOf(satoshi).length() - 1, MathUtils.divide(quantity, satoshi)).toString();
        }


        public static class ProductBean {

            public int id;
            public String name;
            public String symbol;
            public int category;
            public int precision;
            public int sub_category;
            public String en_name;
            public String updated_at;

        }
    }
}
