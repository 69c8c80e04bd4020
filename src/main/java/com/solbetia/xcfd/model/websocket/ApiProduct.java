/*
 * Maps one product definition from short JSON keys through Gson: code, Chinese and English names,
 * currency, an extra id, exchange number, zone id, leverage and precision.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;

public class ApiProduct extends BaseModel {

    @SerializedName("c")
    public String productCode;
    @SerializedName("CN")
    public String cnName;
    @SerializedName("EN")
    public String enName;
    @SerializedName("y")
    public String currency;
    @SerializedName("i")
    public String extraId;
    @SerializedName("ex")
    public int exchanger;
    @SerializedName("z")
    public String zoneId;
    @SerializedName("l")
    public int leverage;
    @SerializedName("p")
    public int pc;          // 产品精度

}
