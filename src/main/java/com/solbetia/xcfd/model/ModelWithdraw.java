/*
 * Withdrawal options: a name, payment type pairs held as string arrays, a free allowance, and a
 * rate kept as text.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ModelWithdraw {
    /**
     * {
     *    "name": "提现1",
     *    "payment_types": [{
     *        "微信支付"：6,
     *        "白名单账户": 7
     *    }],
     *    "free_money": 0.0,
     *    "usd_rate": "6.5325"
     *}
     */
        public String name;
        public List<String[]> payment_types;
        public double free_money; //免费额度
        public String usd_rate;
}
