/*
 * Deposit options: a limit, a name, a USD rate, nested lists of payment type strings, and gateways
 * whose methods carry amount bounds and fees.
 */
package com.solbetia.xcfd.model;

import java.util.LinkedHashMap;
import java.util.List;

public class ApiCDeposit {


    public int deposit_limit;
    public String name;
    public double usd_rate;
    public List<List<String>> payment_types;
    public List<GatewayBean> gateway;

    public static class GatewayBean {

        public String name;
        public String code;
        public List<MethodsBean> methods;

        public static class MethodsBean {

            public String code;
            public double min_amount;
            public double max_amount;
            public double max_day;
            public double fee;
            /**
             * A LinkedHashMap keeps the order in which entries were put, so iterating fees follows
             * that order.
             */
            public LinkedHashMap<Integer, Double> fees;
        }
    }
}
