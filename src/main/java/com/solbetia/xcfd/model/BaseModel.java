/*
 * Plain public-field holder for common reply data: error code and text, message, status, links, a
 * token, an exist flag, a nested result message and an attached error bean.
 */
package com.solbetia.xcfd.model;

import android.support.annotation.NonNull;

public class BaseModel {

    public String error_code;


    public String error;
    public String msg;
    public String status;

    public String url;
    public String title;
    public String success;
    public String withdraw_url;

    public String th_token;
    public String exist;

    public ResultBean result;

    @NonNull
    public ErrorModel.ErrorBean mErrorBean;

    public static class ResultBean {
        public String msg;
    }
}
