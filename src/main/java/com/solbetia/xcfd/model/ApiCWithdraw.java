/*
 * Withdrawal options: free money, a name, a USD rate, and gateways with bank and method string
 * lists plus methods carrying amount limits and fee settings.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ApiCWithdraw {


    public double free_money;
    public String name;
    public double usd_rate;
    public List<GatewayBean> gateway;

    public static class GatewayBean {

        public String name;
        public String code;
        public List<String> banks;
        public List<String> method;
        public List<MethodsBean> methods;

        public static class MethodsBean {

            public String code;
            /**
             * The amount limits, max_day and min_fee are ints here, so they hold whole numbers
             * only, while fee is a double.
             */
            public int min_amount;
            public int max_amount;
            public int max_day;
            public double fee;
            public String fee_unit;
            public int min_fee;
            public String fee_type;
        }
    }
}
