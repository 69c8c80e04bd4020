/*
 * Gson-mapped record for a room administrator, holding a user id, a role type, two contact strings
 * and an update time. isAdmin tells whether the type names an administrator role.
 */
package com.solbetia.xcfd.im.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.StringUtils;

/**
 * 房间管理员消息模型
 */

public class AdminModel {

    /**
     * admin 用户 ID
     */
    @SerializedName("107")
    public String userId;

    /**
     * type
     * ADMIN / CS
     */
    @SerializedName("TP")
    public String type;

    @SerializedName("142")
    public String wxCode;

    /**
     * 微信号
     */
    @SerializedName("143")
    public String wxNumber;

    /**
     * 更新时间
     */
    @SerializedName("122")
    public long updateTime;

    /**
     * True only for exactly "CS" or "ADMIN". The check is case-sensitive, so "admin" or a null
     * type gives false.
     */
    public boolean isAdmin() {
        return StringUtils.equalsAny(type, "CS", "ADMIN");
    }
}
