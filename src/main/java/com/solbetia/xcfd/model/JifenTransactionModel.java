package com.solbetia.xcfd.model;

import java.util.List;

public class JifenTransactionModel {


    /**
     * Wrapper for the list of points transactions.
     */
    public List<JifenTransactionsBean> jifen_transactions;

    public static class JifenTransactionsBean {
        /**
         * category_name : 购买实物奖品
         * value : -2000
         * category : 4
         * id:1
         */
        public String category_name;
        public String created_at;
        /**
         * Signed amount; spending is negative, as in -2000 for a prize.
         */
        public int value;//交易数值
        public int category;  //0 每日签到 1 充值 2 完成任务（成长或每日） 3 完成任务（好友任务）4 购买实物奖品
        public int id;
    }
}
