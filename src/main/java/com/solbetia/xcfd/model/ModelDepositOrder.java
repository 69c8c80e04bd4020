/*
 * Deposit order held under deposit, with coupon and reduction coupon details. Helpers choose a
 * payment label, pick an icon and report a bank flag. For the label and the icon, category is
 * checked first, and any nonzero value is treated as xswap before payment_type is consulted. When
 * category is 0, the label depends on payment_type_name and the icon on payment_type. DepositOrder
 * and its coupon classes are Serializable, so an order can be serialized whole.
 */
package com.solbetia.xcfd.model;

import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

public class ModelDepositOrder {

    /**
     * deposit {
     * id：，//订单id
     * created_at:,//订单时间
     * status_name:,//支付状态：未支付（待汇款）   等待你汇款至 汇付天下。
     * category_name：,//"category_name": "分仓",//正常行为（分仓）
     * payment_no:,//订单编号：JSO120180228172329
     * coupon:{
     * code:,//邀请码
     * amount:||/折扣金额
     * }
     * mayun_unionpay: {
     * account_number,//银联卡号
     * qrcode//银联二维码
     * },
     * amount: ,//订单
     * usd_rate:,//汇率
     * rmb_amount:,//充值额
     * payment_type:,//支付类型，主要的
     * payment_type_name:,//支付类型  名
     * payment_at：,//
     * allinpay_qrcode：,//汇付天下二维码；
     * bonus：,//"bonus": "0.0", "usd_bonus": "0.0"，//随着汇款 而变化
     * <p>
     * }
     */

    public DepositOrder deposit;

    public static class DepositOrder implements Serializable {
        public int id;
        public String created_at;
        public String status_name;
        public String category_name;
        public String payment_no;
        /**
         * Starts at -1, so a value still at -1 was never set; amount, usd_rate, rmb_amount and
         * payment_type use the same default.
         */
        public int status = -1;
        public CouponBean coupon;
        public String mayun_unionpay;
        public String account_number;
        public String qrcode;
        public double amount=-1;
        public double usd_rate=-1;
        public double rmb_amount=-1;
        public int payment_type=-1;
        public String payment_type_name;
        public String payment_at;
        public String allinpay_qrcode;
        public double bonus;
        public int category;
        public boolean timeout;
        public String xcfd_at;
        public String usd_bonus;
        public double actually_cny_paid;
        public double actually_usd_paid;
        public String phone;
        public ReductionCouponBean reduction_coupon;

        /**
         * CouponBean and ReductionCouponBean carry the same fields, and status runs 0 to 4 as
         * described.
         */
        public static class CouponBean implements Serializable {
            public String code;
            public int amount;

            public int id; // 活动优惠券ID
            public int category; //活动类别
            public int redemption_limit; // 限制兑换次数
            public int points; // 兑换所需的积分数量
            public int status; //状态(0: 待发放, 1: 已发放 ,2: 已领取 ,3: 已作废 ,4: 已使用)
            public String category_name;
            public String status_name;// "status_name": "已领取",
            public String remark; // 说明
            public String title; // 标题
            public String created_at; // 创建时间
            public String source;
            public String valid_from; //有效开始时间
            public String valid_until; //有效结束时间
        }

        public static class ReductionCouponBean implements Serializable{
            public int id; // 活动优惠券ID
            public int category; //活动类别
            public int redemption_limit; // 限制兑换次数
            public int points; // 兑换所需的积分数量
            public int status; //状态(0: 待发放, 1: 已发放 ,2: 已领取 ,3: 已作废 ,4: 已使用)
            public String category_name;
            public String status_name;// "status_name": "已领取",
            public String remark; // 说明
            public String title; // 标题
            public String code;//邀请码
            public String created_at; // 创建时间
            public String source;
            public String valid_from; //有效开始时间
            public String valid_until; //有效结束时间
            public int amount;
        }

        //需要显示的字符串
        public String getPayment_type_name() {
            // A nonzero category yields xswap whatever the name is. A null name yields an empty
            // label. Otherwise 支付 is appended unless the name already ends with it: 支付宝 becomes
            // 支付宝支付, while 微信支付 stays unchanged.
            String text;
            //xswap
            if (category != 0) {
                text = "xswap";
            } else if (payment_type_name == null) {
                return "";
            } else {
                // StringUtils.endsWith tolerates null, but null was already handled above.
                text = payment_type_name + (StringUtils.endsWith(payment_type_name, "支付") ? "" : "支付");
            }
            return text;
        }

        //根据支付的类型得到的资源文件
        public int getResId() {
            int resId;
            if (category != 0) { //xswap
                // Any nonzero category uses this logo whatever payment_type holds.
                resId = R.drawable.det_pop_bank_logo_solbetia;
            } else {
                //微信  支付宝 银行转账 银联快捷 其他
                if (payment_type == AppConfig.PAYMENT_TYPE_ALIPAY) {
                    // Checks run top to bottom and the first match wins, so unmatched types,
                    // including the -1 default, reach the final else.
                    resId = R.drawable.det_pto_pay;//微信 支付宝
                } else if (payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_BANK) {
                    resId = R.drawable.det_pto_bank;//银行转账
                } else if (payment_type == AppConfig.PAYMENT_TYPE_UNIONPAY) {
                    resId = R.drawable.det_pto_union; //银联快捷
                } else if (payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_WECHAT) {
                    // ALLINPAY_WECHAT and ALLINPAY_UNION share one icon. COMPANY and ALLINPAY_FAST
                    // share another, and ALIPAY and SOLBETIA_COMM share det_pto_pay. COUPONS uses
                    // the same icon as the fallback.
                    resId = R.drawable.pay_ico_wechat;//输币
                } else if (payment_type == AppConfig.PAYMENT_TYPE_COUPONS) {//模拟专用
                    resId = R.drawable.rec_pto_sm;
                } else if (payment_type == AppConfig.PAYMENT_TYPE_SOLBETIA_COMM) {//查看代理商二维码二维码
                    resId = R.drawable.det_pto_pay;
                } else if (payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_UNION) {
                    resId = R.drawable.pay_ico_wechat;
                } else if (payment_type == AppConfig.PAYMENT_TYPE_COMPANY) {
                    resId = R.drawable.pay_ico_bank_quick;
                } else if (payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_FAST) {
                    resId = R.drawable.pay_ico_bank_quick;
                } else {
                    resId = R.drawable.rec_pto_sm;
                }
            }
            return resId;

        }

        /**
         * Only PAYMENT_TYPE_ALLINPAY_BANK and PAYMENT_TYPE_COMPANY count as bank payments.
         */
        public boolean isBank() {
            // The -1 default and every other type return false. Unlike getResId, category is not
            // checked, so an xswap order with a bank payment_type still returns true.
            if (payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_BANK || payment_type == AppConfig.PAYMENT_TYPE_COMPANY) {
                return true;
            } else {
                return false;
            }
        }
    }
}
