/*
 * Turns an HTTP error body and status code into a non-null BaseModel whose mErrorBean carries the
 * code in both branches. A non-empty body is parsed twice, once as BaseModel and once as
 * ErrorModel. The nested error_detail message is merged with the top-level error text.
 */
package com.solbetia.xcfd.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.ErrorModel;
import com.solbetia.xcfd.util.JsonUtils;

public class ErrorParser {
    @NonNull
    public static BaseModel parseError(String httpErrorBody, int code) {
        BaseModel baseModel;
        if (httpErrorBody != null && !httpErrorBody.isEmpty()) {
            baseModel = JsonUtils.fromJsonSafe(httpErrorBody, BaseModel.class);
            baseModel = getBaseModel(httpErrorBody, baseModel);
            baseModel.mErrorBean.httpCode = code;
            // When the detail carries no message, the top-level error text, which may be null,
            // becomes the bean's message.
            if (baseModel.mErrorBean.message == null) {
                baseModel.mErrorBean.message = baseModel.error;
            }
        } else {
            baseModel = new BaseModel();
            baseModel.mErrorBean = new ErrorModel.ErrorBean();
            baseModel.mErrorBean.httpCode = code;
        }
        return baseModel;
    }

    @NonNull
    private static BaseModel getBaseModel(String string, @Nullable BaseModel baseModel) {
        // Covers bodies that parse to null as BaseModel, so the caller can always dereference the
        // result.
        if (baseModel == null) {
            baseModel = new BaseModel();
        }
        ErrorModel errorModel = JsonUtils.fromJsonSafe(string, ErrorModel.class);
        if (errorModel != null && errorModel.error_detail != null) {
            baseModel.mErrorBean = errorModel.error_detail;
            if (baseModel.mErrorBean.message != null) {
                baseModel.error = baseModel.mErrorBean.message;
            }
        } else {
            // An empty bean keeps mErrorBean non-null, because parseError sets httpCode on it
            // right after.
            baseModel.mErrorBean = new ErrorModel.ErrorBean();
        }
        return baseModel;
    }
}
