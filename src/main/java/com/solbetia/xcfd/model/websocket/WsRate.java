/*
 * Holds one rate of a product to USD, as the class note says. Callers either create it empty or
 * fill all three fields at once through the second constructor. toString prints productName under
 * the label symbol.
 */
package com.solbetia.xcfd.model.websocket;

/**
 * btc/eos... to USD
 */

public class WsRate extends WsBaseModel {

    public String productName;
    public double values;
    public long lastUpdateTime;

    public WsRate(){

    }

    public WsRate(String productName,double values,long lastUpdateTime){
        this.productName = productName;
        this.values = values;
        this.lastUpdateTime = lastUpdateTime;

    }

    @Override
    public String toString() {
        return "WsRate{" +
                "symbol='" + productName + '\'' +
                ", values=" + values +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }
}
