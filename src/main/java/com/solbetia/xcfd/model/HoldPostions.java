/*
 * List of held positions, each nesting its product and account alongside side, average price,
 * profit or loss amount and ratio.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class HoldPostions {

    /**
     * 字段说明
     * price 头寸均价
     * proportion 盈亏比例(未乘以100的结果)
     * pnl_price 盈亏额度
     */

    public List<PositionsBean> positions;

    public static class PositionsBean {

        public ProductBean product;
        public AccountBean account;

        public int side; //做多 1 做空 2
        public String update_time;   //更新时间
        public double price; //当前交易均价
        public double pnl_price; //盈亏额度
        /**
         * A fraction rather than a percent: 0.05 means 5%, so multiply by 100 before showing it as
         * a percentage.
         */
        public double proportion; //盈亏比例(未x100前)
        public String pnl_time;

        public static class ProductBean {
            public int id;
            public String symbol;
            public int category;
            public int sub_category;
            public String en_name;
            public String name;
            public int precision;
            public String updated_at;
        }

        public static class AccountBean {
            public String id;
            public String account;
        }
    }
}
