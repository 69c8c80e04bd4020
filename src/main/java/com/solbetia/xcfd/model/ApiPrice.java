/*
 * Price tick with a product, bid, ask, two volumes and a timestamp, mapped by Gson from one-letter
 * JSON keys.
 */
package com.solbetia.xcfd.model;

import com.google.gson.annotations.SerializedName;

public class ApiPrice {


    /**
     * Gson reads and writes this field under the key p rather than product, and each annotated
     * field below works the same way; toString still prints the Java field names.
     */
    @SerializedName("p")
    public String product;

    @SerializedName("b")
    public double bid;

    @SerializedName("a")
    public double ask;

    @SerializedName("s")
    public int bidVolume;

    @SerializedName("l")
    public int askVolume;

    @SerializedName("t")
    public long timestamp;



    @Override
    public String toString() {
        return "ApiPrice{" + "product='" + product + '\'' + ", bid=" + bid + ", ask=" + ask + ", bidVolume=" + bidVolume + ", askVolume=" + askVolume + ", timestamp=" + timestamp + '}';
    }
}
