package com.solbetia.xcfd.model;

import java.io.Serializable;

/**
 * One held position. Every field is a String, so qty, avg_px and value must be parsed before
 * arithmetic. Field types must stay Serializable.
 */
public class ModelHolds implements Serializable{

    /**
     //     * id : 1e0ae003cbb22516ae64d08f6fbd0a14
     //     * name : 美元日元
     //     * security_id : SPC6227
     //     * qty : 6
     //     * avg_px : 104.92
     //     * value : 941499.72
     //     * currency : JPY
     //     * profit_and_loss : 2288.40
     //     * symbol : USDJPY
     //     * account_value : 0
     //     * used_margin : 0
     //     * converted_value : 0.0
     //     * converted_profit_and_loss : 20.4
     * */

    public String name;
    public String qty;
    public String security_id;
    public String avg_px;
    public String value;
    public String currency;
    public String profit_and_loss;
    public String symbol;
    public String converted_value;
    public String converted_profit_and_loss;//折算后损益
    public String account_value;
    public String used_margin; //dont hold


}
