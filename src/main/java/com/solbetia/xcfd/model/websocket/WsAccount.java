/*
 * Maps an account update whose JSON keys are numeric strings onto named fields through Gson. It
 * gives defaults for frequent, marginLevel, active, locked and lockReason, and toString prints the
 * fields for logging.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;

public class WsAccount extends WsBaseModel {

    @SerializedName("1")
    public String accountID;
    @SerializedName("10012")
    public double desirableCash;
    @SerializedName("10013")
    public double margin;
    @SerializedName("10015")
    public double positionsRatio;
    @SerializedName("10016")
    public double lastProLos;
    @SerializedName("10008")
    public long lastProLosTime;
    @SerializedName("20067")
    public long version;
    @SerializedName("20068")
    public long lastUpdateTime;
    @SerializedName("10014")
    public double floatBonus;
    @SerializedName("522")
    public int level;
    @SerializedName("10046")
    public double advance_bonus;
    /**
     * reserved and vendor, like active, locked and lockReasonMsg below, have no SerializedName, so
     * Gson fills them only from keys with those exact names.
     */
    public double reserved;
    public String vendor;
    @SerializedName("1074")
    public int frequent = 0;           // 频繁交易标志
    @SerializedName("1075")
    public int marginLevel = 100;       // 风险率，默认100%
    /**
     * Without an active or locked key, the account reads as active and unlocked, because Gson runs
     * the field initializers through the default constructor.
     */
    public boolean active = true;
    public boolean locked = false;
    /**
     * 锁定用户的原因
     */
    @SerializedName("1073")
    public int lockReason = 0;
    public String lockReasonMsg;

    /**
     * Includes every field declared here except frequent and marginLevel, and none from
     * WsBaseModel.
     */
    @Override
    public String toString() {
        return "WsAccount{" +
                "accountID='" + accountID + '\'' +
                ", desirableCash=" + desirableCash +
                ", margin=" + margin +
                ", positionsRatio=" + positionsRatio +
                ", lastProLos=" + lastProLos +
                ", lastProLosTime=" + lastProLosTime +
                ", version=" + version +
                ", lastUpdateTime=" + lastUpdateTime +
                ", floatBonus=" + floatBonus +
                ", level=" + level +
                ", advance_bonus=" + advance_bonus +
                ", reserved=" + reserved +
                ", vendor='" + vendor + '\'' +
                ", active=" + active +
                ", locked=" + locked +
                ", lockReason=" + lockReason +
                ", lockReasonMsg='" + lockReasonMsg + '\'' +
                '}';
    }
}
