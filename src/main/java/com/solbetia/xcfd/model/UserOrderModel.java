/*
 * Serializable snapshot of one current user order: product, average price as text, price
 * precision, side name, profit rate and times.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户当前订单model
 */

public class UserOrderModel implements Serializable {


    public String id;
    public String product_id;
    public Date last_updated;
    public String avg_px;
    public int product_precision;
    public String side_name;
    public double profit_rate;
    public long time;
}
