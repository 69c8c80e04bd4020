/*
 * Holds a list of fund transaction records, each keeping id, time, amount, type name, asset,
 * status name, remark and xcfd_id as strings.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class TransactionsModel {


    /**
     * 资金流水
     */
    public List<TransactionsModel.Transactions> transactions;

    /**
     * Non-static inner class: creating one with new needs an enclosing TransactionsModel instance.
     */
    public class Transactions {
        /**
         * id : 100000000000001
         * time : 2017-04-01 00:00:00
         * total_sum : 1.0
         * transaction_type_name : 入金
         * asset : USD
         * status_name : 完成
         * remark :
         */

        public String id;
        public String time;
        public String total_sum;
        public String transaction_type_name;
        public String asset;
        public String status_name;
        public String remark;
        public String xcfd_id;
    }
}
