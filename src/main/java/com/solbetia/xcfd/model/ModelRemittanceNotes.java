/*
 * List of deposit records with the same label and icon helpers as a deposit order, plus an account
 * whose id, per its comment, marks the account kind. Category is checked before payment_type, so
 * any nonzero category reads as xswap. Here amount and usd_rate are Strings, and both the outer
 * class and its items are Serializable.
 */
package com.solbetia.xcfd.model;

import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.List;

public class ModelRemittanceNotes implements Serializable {

    /**
     *  "deposits":[{
     * id：,//订单id
     * created_at:,//订单时间
     * status_name:,//支付状态：未支付（待汇款）   等待你汇款至 汇付天下。
     * category_name：,//"category_name": "分仓",//正常行为（分仓）
     * account:{//（自定义）
     * account:,//支付的账号  如果是分仓的话
     * id:
     *                //id== 6 账号是邮箱，
     * },
     * amount: ,//订单
     * usd_rate:,//汇率
     * rmb_amount:,//充值额
     * payment_type:,//支付类型，主要的
     * payment_type_name:,//支付类型  名
     * allinpay_qrcode：,//汇付天下二维码；
     * }]
     */
    public List<DepositsNotes> deposits;

    public static class DepositsNotes implements Serializable {
        public int id;
        public String created_at;
        public String status_name;
        public String category_name;
        public AccountNotes account;
        public String payment_type_name;
        public double rmb_amount;
        public String amount;
        public String usd_rate;
        /**
         * payment_type and status both default to -1 to mark them unset, and a payment_type of -1
         * falls through to the default icon.
         */
        public int payment_type = -1;
        public int status = -1;
        public int category;
        public String allinpay_qrcode;
        public double actually_cny_paid;
        public double actually_usd_paid;

        //需要显示的字符串
        public String getPayment_type_name() {
            // Same rules as DepositOrder.getPayment_type_name: xswap first, then an empty label
            // for a null name, then the 支付 suffix when missing.
            String text;
            //xswap
            if (category != 0) {
                text = "xswap";
            } else if (payment_type_name == null) {
                return "";
            } else {
                text = payment_type_name + (StringUtils.endsWith(payment_type_name, "支付") ? "" : "支付");
            }
            return text;
        }

        //根据支付的类型得到的资源文件
        public int getResId() {
            int resId;
            if (category != 0) { //xswap
                resId = R.drawable.det_pop_bank_logo_solbetia;
            } else {
                //微信  支付宝 银行转账 银联快捷 其他
                if (payment_type == AppConfig.PAYMENT_TYPE_ALIPAY || payment_type == AppConfig.PAYMENT_TYPE_SOLBETIA_COMM) {
                    //微信 支付宝 || 查看代理商的二维码二维码
                    resId = R.drawable.det_pto_pay;
                } else if (payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_BANK) {
                    // This mapping uses pay_ico_bank for bank transfer where DepositOrder uses
                    // det_pto_bank. COUPONS and unmatched types use pay_ico_sm rather than
                    // rec_pto_sm.
                    resId = R.drawable.pay_ico_bank;//银行转账
                } else if (payment_type == AppConfig.PAYMENT_TYPE_UNIONPAY) {
                    resId = R.drawable.det_pto_union; //银联快捷
                } else if (payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_WECHAT || payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_UNION) {
                    resId = R.drawable.pay_ico_wechat;//输币
                } else if (payment_type == AppConfig.PAYMENT_TYPE_COUPONS) {//模拟专用
                    resId = R.drawable.pay_ico_sm;
                } else if (payment_type == AppConfig.PAYMENT_TYPE_COMPANY) {
                    resId = R.drawable.pay_ico_bank_quick;
                } else if (payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_FAST) {
                    resId = R.drawable.pay_ico_bank_quick;
                } else {
                    resId = R.drawable.pay_ico_sm;
                }
            }
            return resId;

        }

        /**
         * Package-private, so code outside this package cannot name the type, even though the
         * account field is public.
         */
        static class AccountNotes implements Serializable {
            public int id;//用户名id              6-邮箱，8-微信，
            public String account;
        }
    }
}
