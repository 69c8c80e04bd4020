package com.solbetia.xcfd.im.base;

/**
 * Direction of a message: IN for upstream, OUT for downstream, BOTH for either, NA for none.
 */
public enum Bound {

    //消息上行
    IN,
    //消息下行
    OUT,
    //同时存在 上行 下行
    BOTH,
    //无
    NA
}
