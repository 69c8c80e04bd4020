package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "DT" key holds a list of order details for one product code, as in the sample below.
 */
public class WsPD extends WsBaseModel {
    /**
 "PD" {
     "c": "Q:USD_XBT",
     "DT": {
         "I": "4935f5576b345df",
         "q": - 123,
         " p": 7020.1,
         "TP": 2
     }, {
         "I": "4935f5576b345df",
         "q": - 123,
         " p": 8000.1,
         "TP": 2
     },
     "ec": "PD",
     "et": 5
 }
 */

    @SerializedName("c")
    public String productCode;

    /**
     * Null when the message has no "DT" key; an empty array gives an empty list.
     */
    @SerializedName("DT")
    public List<WsOrderDetail> mWsOrderDetailList;

    /**
     * Includes modelCategory and errCode inherited from WsBaseModel.
     */
    @Override
    public String toString() {
        return "WsPD{" +
                "productCode='" + productCode + '\'' +
                ", modelCategory='" + modelCategory + '\'' +
                ", mWsOrderDetailList=" + mWsOrderDetailList +
                ", errCode='" + errCode + '\'' +
                '}';
    }
}
