/*
 * Maps one trade record from short JSON keys through Gson, including an optional list of order
 * details. It offers signed and unsigned quantity views scaled by si.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.List;

public class ApiRecord extends BaseModel {

    @SerializedName("c")
    public String productCode;
    @SerializedName("d")
    public int dir;
    @SerializedName("t")
    public long createTime;
    /**
     * timestamp, pnl and pnlUSD are boxed, so they are null when their keys are missing; unboxing
     * them then throws NullPointerException.
     */
    @SerializedName("u")
    public Long timestamp;
    @SerializedName("q")
    public int qty;
    @SerializedName("p")
    public double price;
    @SerializedName("n")
    public Double pnl;
    @SerializedName("y")
    public String currency;
    @SerializedName("P")
    public double priceUSD;
    @SerializedName("RP")
    public double ratePnl;
    @SerializedName("N")
    public Double pnlUSD;
    @SerializedName("RT")
    public double rate;
    @SerializedName("I")
    public String transId;
    @SerializedName("TP")
    public int type;
    @SerializedName("EI")
    public String executedId;
    @SerializedName("ND")
    public String netId;
    @SerializedName("a")
    public String accountId;//account id
    @SerializedName("s")
    public long sequence;
    @SerializedName("DT")
    public List<WsOrderDetail> mWsOrderDetailList;
    public int si = 1;

    // 真实的qty
    public double getRealQty() {
        return MathUtils.divideByScale(qty, si);
    }

    public String getRealQtyStr() {
        // Applies Math.abs before scaling, while getRealQty keeps the sign; for example, qty -3
        // with si 1 gives "3" here.
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divideByScale(Math.abs(qty), si)).toString();
    }

}
