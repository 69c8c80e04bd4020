/*
 * Holds one fill of an order as decoded from a websocket message. Gson binds each short JSON key
 * named in @SerializedName to its public field, and WsPD carries a list of these records under its
 * "DT" key. toString prints every field on one line for logging.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;

/**
 * 强平成交
 */

public class WsOrderDetail extends BaseModel{

    @SerializedName("EI")
    public String executedId;
    @SerializedName("I")
    public String transactionId;
    @SerializedName("q")
    public int qty;
    @SerializedName("p")
    public double price;

    //美元在以下价格成交
    @SerializedName("P")
    public double priceUSD;

    //委托单类型 1-普通委托单, 2-强平委托单, 3-被强平委托单
    @SerializedName("TP")
    public int type;
    @SerializedName("mk")
    public boolean maker = false;
    //成交时间戳(服务器时区)
    @SerializedName("u")
    public long timestamp;
    
    //当前单笔pnl
    @SerializedName("n")
    public double pnl;

    /**
     * Gson calls this no-argument constructor when it exists, so initializers such as maker =
     * false run; any key missing from the JSON leaves its field at that value or at the Java
     * default.
     */
    public WsOrderDetail(){

    }

    @Override
    public String toString() {
        return "WsOrderDetail{" +
                "executedId='" + executedId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", qty=" + qty +
                ", price=" + price +
                ", priceUSD=" + priceUSD +
                ", type=" + type +
                ", maker=" + maker +
                ", timestamp=" + timestamp +
                ", pnl=" + pnl +
                '}';
    }
}
