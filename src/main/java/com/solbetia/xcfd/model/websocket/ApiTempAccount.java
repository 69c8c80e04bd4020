/*
 * Maps one account snapshot from short JSON keys through Gson. It holds cash, reserved and margin
 * amounts, P&L, bonuses, lock and activity state, level, vendor and timestamps, and toString
 * prints most of them for logging.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;

public class ApiTempAccount extends BaseModel {

    @SerializedName("a")
    public String accountID;
    @SerializedName("C")
    public double cash;
    @SerializedName("E")
    public double reserved;
    @SerializedName("M")
    public double marginValue;
    @SerializedName("N")
    public double pnlUSD;
    @SerializedName("L")
    public boolean locked;
    @SerializedName("OB")
    public double advance_bonus;
    /**
     * 锁定用户的原因
     */
    @SerializedName("K")
    public int lockReason;
    @SerializedName("v")
    public boolean active;
    @SerializedName("T")
    public long pnlTimestamp;
    @SerializedName("B")
    public double bonus;
    /**
     * An int here, while the sequence fields in the order, hold and record models are long.
     */
    @SerializedName("s")
    public int sequence;
    @SerializedName("S")
    public String vendor;
    @SerializedName("V")
    public int level;
    @SerializedName("t")
    public long createTime;
    @SerializedName("u")
    public long updateTime;
    /**
     * Gson builds this class through its no-argument constructor, so frequent stays 0 and
     * marginLevel stays 100 when the JSON omits FQ or ML.
     */
    @SerializedName("FQ")
    public int frequent = 0;           // 频繁交易标志
    @SerializedName("ML")
    public int marginLevel = 100;       // 风险率，默认100%

    /**
     * Leaves out accountID, frequent and marginLevel, so two different accounts can print alike.
     */
    @Override
    public String toString() {
        return "ApiTempAccount{" +
                "cash=" + cash +
                ", reserved=" + reserved +
                ", marginValue=" + marginValue +
                ", pnlUSD=" + pnlUSD +
                ", pnlTimestamp=" + pnlTimestamp +
                ", bonus=" + bonus +
                ", advance_bonus=" + advance_bonus +
                ", level=" + level +
                ", vendor='" + vendor + '\'' +
                ", active=" + active +
                ", locked=" + locked +
                ", lockReason=" + lockReason +
                ", sequence=" + sequence +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }

}
