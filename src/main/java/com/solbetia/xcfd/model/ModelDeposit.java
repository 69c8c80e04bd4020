package com.solbetia.xcfd.model;

import java.util.List;

public class ModelDeposit {
    /**
     * {
     *   "name": "公司入金",  //需要的参数
     *   "payment_types":[[ //需要的参数
     *       "招商银行","1" //参数是价格
     *   ]],
     *   "usd_rate": "6.54",
     *   "deposit_limit": "2500.0"
     * }
     */
    public String name;
    /**
     * Each entry is a name and value pair of strings.
     */
    public List<String[]> payment_types;
    /**
     * Rate and limit default to 0 when missing.
     */
    public double usd_rate=0;
    public double deposit_limit=0; //入金限额
}
