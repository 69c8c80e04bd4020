/*
 * Builds a displayable error text: a generic unknown-error message, with the given detail appended
 * after a colon when it is not null.
 */
package com.solbetia.xcfd.trade;

/**
 * 错误描述
 */

public class ErrorMessages {


    public static String describeError(String errorMsg) {
        if (errorMsg == null) {
            return "未知错误";
        }
        return "未知错误:" + errorMsg;
    }
}
