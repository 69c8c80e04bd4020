/*
 * Generic envelope for a server reply: a payload of type T plus a status, a sequence number and a
 * success flag. Callers check isSuccess() first and call getErrMsg() only when it returns false.
 */
package com.solbetia.xcfd.model.websocket;

public class ApiData<T> {


    /**
     * data     : 具体返回值
     * status   : 状态，1表示成功
     * sequence : 序列号
     */

    public T data;
    public int status;
    private boolean success;
    private String errMsg;

    public String sequence;

    /*判断服务器是否出错*/
    public boolean isSuccess() {
        // A status of 1 always wins. Any other status falls back to the success field; for
        // example, status 0 with success true still counts as success.
        if (status == 1) {
            return true;
        } else {
            return success;
        }
    }

    /*根据status返回错误信息*/
    public String getErrMsg() {
        // The message depends only on status, not on the errMsg field. Status 1 returns a reminder
        // to check success first, and every status not listed gets the same generic server-error
        // text as 700005.
        if (status == 1) {
            return "无错误，请先判断!success后再使用";
        } else if (status == 700000) {
            return "无效的token";
        } else if (status == 700001) {
            return "token过期";
        } else if (status == 700005) {
            return "API:服务器异常，请稍后重试";
        } else if (status == 700006) {
            return "CM:参数错误";
        } else {
            return "API:服务器异常，请稍后重试";
        }
    }

    @Override
    public String toString() {
        return "ApiData{" +
                "data=" + data +
                ", status=" + status +
                ", success=" + success +
                ", errMsg='" + errMsg + '\'' +
                ", sequence='" + sequence + '\'' +
                '}';
    }
}
