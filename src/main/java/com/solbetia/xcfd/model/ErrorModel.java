/*
 * Wraps an error detail holding a numeric code, a message and an HTTP status code, each public and
 * unset until filled.
 */
package com.solbetia.xcfd.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ErrorModel {

    public ErrorBean error_detail;

    public static class ErrorBean {
        @Nullable
        public int code;
        @Nullable
        public String message;
        @NonNull
        public int httpCode;
    }
}
