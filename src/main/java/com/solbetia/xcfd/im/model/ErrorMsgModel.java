/*
 * Gson-mapped server error for a topic. getError, p2pForbidden and allForbidden each look up
 * errorCode in ImErrorMsgConfig, and errorType is not read by any of them.
 */
package com.solbetia.xcfd.im.model;

import com.google.gson.annotations.SerializedName;
import com.solbetia.xcfd.im.base.ImErrorMsgConfig;

public class ErrorMsgModel {

    /**
     * 错误类型
     */
    @SerializedName("2")
    public int errorType;

    /**
     * 错误码
     */
    @SerializedName("1")
    public int errorCode;

    @SerializedName("101")
    public long topicID;

    /**
     * Kept as a string here, while CommonMsg maps the same key to a long.
     */
    @SerializedName("119")
    public String atUser1;

    /**
     * Returns the text ImErrorMsgConfig holds for this errorCode.
     */
    public String getError() {
        return ImErrorMsgConfig.getErrorMsg(errorCode);
    }

    /**
     * 是否被禁止私信
     */
    public boolean p2pForbidden() {
        return ImErrorMsgConfig.p2pForbidden(errorCode);
    }

    /**
     * 全员禁言
     */
    public boolean allForbidden(){
        return ImErrorMsgConfig.allForbidden(errorCode);
    }
}
