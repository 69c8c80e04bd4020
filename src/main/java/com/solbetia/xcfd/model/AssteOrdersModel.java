/*
 * List of orders, each with a side, product details, prices, profit and an int qty. getRealQtyStr
 * divides qty by satoshi to get a display string.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.List;

public class AssteOrdersModel {

    public List<OrdersBean> orders;

    public static class OrdersBean {
        public int side;
        public int satoshi = 1;
        public ProductBean product;
        public String side_name;
        public int qty;
        public double avg_px;
        public double pnl;
        public String last_updated;
        public double usd_pnl;

        /**
         * The scale is the digit count of satoshi minus one. For example, satoshi 1000 gives 3, so
         * qty 12345 is divided by 1000 through MathUtils.divide and passed to
         * NumberFormatUtil.roundDown at scale 3. The default satoshi of 1 gives scale 0.
         */
        public String getRealQtyStr() {

            return NumberFormatUtil.roundDown(String.valueOf(satoshi).length() - 1, MathUtils.divide(qty, satoshi)).toString();
        }

        public static class ProductBean {

            public int id;
            public String name;
            public String symbol;
            public int category;
            public int precision;
            public String en_name;

            public int sub_category;
            public String updated_at;
        }
    }
}
