/*
 * Maps one open-position message from short JSON keys onto named fields through Gson, and derives
 * a ratio of pnlPriceUSD to pnlPrice.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;

public class ApiHold extends BaseModel {

    @SerializedName("c")
    public String productCode;
    @SerializedName("n")
    public double pnl;
    @SerializedName("d")
    public int position;
    @SerializedName("u")
    public long updateTime;
    @SerializedName("p")
    public double price;
    @SerializedName("X")
    public double pnlPriceUSD;
    @SerializedName("x")
    public double pnlPrice;
    @SerializedName("t")
    public long createTime;
    @SerializedName("y")
    public String currency;
    @SerializedName("s")
    public long sequence;
    @SerializedName("T")
    public long pnlTimestamp;
    @SerializedName("N")
    public double pnlUSD;
    @SerializedName("q")
    public int qty;
    @SerializedName("P")
    public double priceUSD;
    @SerializedName("l")
    public int leverage;

    /**
     * Has no SerializedName, so Gson fills it only from a key named si; otherwise it stays 1.
     */
    public int si = 1;
    
    public double getPnlRate(){
    	
    	// Returns 1 when pnlPrice is 0, because dividing a double by zero would give Infinity or
    	// NaN. For example, pnlPriceUSD 14.0 over pnlPrice 2.0 gives 7.0.
    	if(pnlPrice != 0){
    		return pnlPriceUSD / pnlPrice;
        }
    	return 1;
    }
}
