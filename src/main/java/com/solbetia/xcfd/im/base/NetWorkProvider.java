package com.solbetia.xcfd.im.base;

/**
 * Mobile carrier; NA means unknown or not a carrier.
 */
public enum NetWorkProvider {

    NA,

    //中国移动
    CN_MOBILE,

    //中国电信
    CN_NET,

    //中国联通
    CN_UNICOM

}
