/*
 * Wraps one Serializable withdrawal record under withdraw. amount, fee and usd_rate are Strings,
 * while coupon_amount and rmb_total_amount are doubles, so parse the Strings before doing
 * arithmetic across them.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;

public class ModelWithdrawInfo {
    public ModelWithdrawInfos withdraw;

    public static class ModelWithdrawInfos implements Serializable {
        public String amount;
        public int id;
        public String no;
        public String time;
        public String name;
        public String fee;
        public int status;
        public int payment_type;
        public double coupon_amount;
        public String usd_rate;
        public double rmb_total_amount;
        public String status_name;
        public String payment_type_name;
    }
}
