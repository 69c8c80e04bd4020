/*
 * Wraps one asset summary with profit and loss, bonus, account value, free money, required margin,
 * deposit, withdrawal, overnight fee and order figures, plus a dt string.
 */
package com.solbetia.xcfd.model;

public class AssetModel {


    public AssetBean asset;

    public static class AssetBean {

        public int id;
        public double total_pnl;
        public double bonus;
        public double account_value;
        public double free_money;
        public double required_margin;
        public double deposit;
        public double withdrawal;
        public double overnight_fees;

        /**
         * 实时浮动盈亏
         */
        public double positions_pnl;

        /**
         * 今日平仓盈亏
         */
        public double orders_pnl;
        public int orders_count;
        public String dt;
    }
}
