package com.solbetia.xcfd.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ModelWithdrawNotes implements Serializable {


    /**
     * {
     *   "withdraws": [
     *       {
     *       "name": "提现财易通",
     *       "amount": 10,
     *       "no": "RCD1110308",
     *       "id": 110,
     *       "status": 2,
     *       "status_name": "审核拒绝"
     *       "rejection_reason":。//拒绝原因
     *  },
     *          {
     * "name": "提现开泰",
     * "amount": 5。,//用户申请提现的金额   4.49
     * "no": "RCD1110606",。//订单编号
     * "id": 105,。//订单id
     * "status": 1,。//  1=已提交   3=审核通过   4=已完成   2=审核拒绝
     * "status_name": "已提交"
     * },
     *       ]
     *  }
     */

    public List<WithdrawsNotes> withdraws;

    /**
     * One withdrawal record; several timestamps exist and getValidTime picks among them.
     */
    public static class WithdrawsNotes implements Serializable {
        public int id;
        public String name;
        public String no;
        public String time;
        public int status;
        public String status_name;
        public int coupon_amount;

        public String usd_rate;
        public String amount;
        public double rmb_withdraw_amount; //入账金额
        public double rmb_total_amount; //退款金额

        public double rmb_fee_amount;
        public String bank_code;
        public String bank_name;
        public String rejection_reason;
        public String xcfd_at; //更新时间
        public String payment_at; //更新时间

        public double fee; //用来计算费率
        public double total_fee; //用来计算费率


        //优先返回 payment_at，其次 xcfd_at，最后 time
        public String getValidTime() {
            if (!TextUtils.isEmpty(payment_at)) {
                return payment_at;
            }
            if (!TextUtils.isEmpty(xcfd_at)) {
                return xcfd_at;
            }
            return time;
        }

    }
}
