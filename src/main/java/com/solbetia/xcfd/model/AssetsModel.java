/*
 * List of asset records, each with profit and loss, trade amounts, overnight fees, account value,
 * and dt and end_at strings.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class AssetsModel {

    public List<AssetsBean> assets;

    public static class AssetsBean {

        public int id;
        public double total_pnl;
        public double trade_amount;
        public double overnight_fees;
        public double account_value;
        public double total_trade_amount;
        public String dt;

        public String end_at;
    }
}
