/*
 * Describes payment methods as a list of ResultBean entries, each keyed by a type string. Every
 * derived value is computed from that string on each call: the numeric payment code, the icon, and
 * the recommended, instant, quick-pay and bank-card flags. A new method therefore has to be added
 * to each of these checks. An unknown or null type falls through to -1 and the default icon.
 */
package com.solbetia.xcfd.model;

import com.solbetia.app.R;

import java.util.List;

public class PaymentWayModel {
    public static class ResultBean {

        public String type;
        public String name;
        public boolean recommend;
        public boolean isShow = false;

        /**
         * 6        微信动态二维码
         * 5        支付宝动态二维码
         * 3        网银
         * 1        银行卡
         * 8 蚂蚁金服快捷支付
         * 7 无卡快捷
         */
        public int getPayment_type() {
            // Codes: alipay 0, card 1, weixin 2, online_banking 3, qrpay 4, alipay_qr 5, weixin_qr
            // 6, quick_pay 7, mayun_quick_pay 8, anything else -1. The constant string comes first
            // in each equals call, so a null type needs no check.
            if ("alipay".equals(type)) {
                return 0;
            } else if ("card".equals(type)) {
                return 1;
            } else if ("online_banking".equals(type)) {
                return 3;
            } else if ("weixin".equals(type)) {
                return 2;
            } else if ("qrpay".equals(type)) {
                return 4;
            } else if ("alipay_qr".equals(type)) {
                return 5;
            } else if ("weixin_qr".equals(type)) {
                return 6;
            } else if ("quick_pay".equals(type)) {
                return 7;
            } else if ("mayun_quick_pay".equals(type)) {
                return 8;
            } else {
                return -1;
            }
        }

        public boolean isRecomand() {
            // qrpay always counts as recommended, whatever the recommend flag says.
            return "qrpay".equals(type) || recommend;
        }

        /**
         * 优先提示
         */
        public boolean isHighPriority() {
            return "alipay_qr".equals(type) ||
                    "weixin_qr".equals(type);
        }

        public boolean isQuickPay() {
            return "quick_pay".equals(type);
        }

        /**
         * 是否　及时到账
         */
        public boolean isInstant() {
            // Exactly four types count as instant; card, alipay, weixin and both quick-pay types
            // do not.
            return "qrpay".equals(type) ||
                    "alipay_qr".equals(type) ||
                    "weixin_qr".equals(type) ||
                    "online_banking".equals(type);
        }

        /**
         * 是否是银行卡
         */
        public boolean isBankCard() {
            return "card".equals(type);
        }

        public int getImgIdRes() {
            // Several types share an icon: alipay with alipay_qr, and the two quick-pay types with
            // each other. online_banking, weixin and qrpay get the same icon as the fallback for
            // unknown types.
            if ("alipay".equals(type)) {
                return R.drawable.det_pto_pay;
            } else if ("card".equals(type)) {
                return R.drawable.pay_ico_bank;
            } else if ("online_banking".equals(type)) {
                return R.drawable.pay_ico_sm;
            } else if ("weixin".equals(type)) {
                return R.drawable.pay_ico_sm;
            } else if ("qrpay".equals(type)) {
                return R.drawable.pay_ico_sm;
            } else if ("alipay_qr".equals(type)) {
                return R.drawable.det_pto_pay;
            } else if ("weixin_qr".equals(type)) {
                return R.drawable.pay_ico_wechat;
            } else if ("quick_pay".equals(type)) {
                return R.drawable.pay_ico_bank_quick;
            } else if ("mayun_quick_pay".equals(type)) {
                return R.drawable.pay_ico_bank_quick;
            } else {
                return R.drawable.pay_ico_sm;
            }
        }

        public int cat;
        public int i;
        public boolean isChoose;

    }

    public List<ResultBean> result;
}
