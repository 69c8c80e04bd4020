package com.solbetia.xcfd.model;

import java.util.List;

public class ModelBonusTask {
    /**
     * {
     *   "tasks":[
     *   {
     *   "name":"每日交易：完成 10 手",
     *   "user_value": 1,  //当天交易的量
     *   "status": false,  //是否值得的bonus
     *   "receive_status": false, //这个bonus 是否领取过
     *   "amount": 88,  //这个交易值的bonus
     *   "symbol": "USDT"
     * }, {
     *   "name":"每日分仓：分仓 3 万美金",
     *   "user_value": 30000,
     *   "status": true,
     *   "receive_status": true,
     *   "amount": 88,
     *   "symbol": "USDT"
     * }, {
     *   "name":"存款：存款 9 笔人民币",
     *   "user_value": 9,
     *   "status": false,
     *   "receive_status": false,
     *   "amount": 88,
     *   "symbol": "USDT"
     * }
     * ]
     * }
     */

    public List<TasksEntity> tasks;

    /**
     * One bonus task; status means the goal is met and receive_status means the bonus was claimed.
     */
    public static class TasksEntity {
        public String name;
        public double user_value;
        public boolean status;
        public boolean receive_status;
        public double amount;
        public String symbol;
    }
}
