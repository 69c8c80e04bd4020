/*
 * Chart interval values whose toString yields the request string, e.g. ONE_DAY prints as "1day"
 * when concatenated into a parameter.
 */
package com.solbetia.xcfd.model;

/**
 *SmallLineFragment 请求参数
 */
public enum LineType {

    ONE_MIN("1min"),
    FIVE_MIN("5min"),
    ONE_DAY("1day"),
    ONE_WEEK("1week"),
    ONE_MONTH("1month");

    private final String name;

    LineType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
