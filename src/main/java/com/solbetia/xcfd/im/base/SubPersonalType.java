/*
 * Personal topic subtypes, ranging from normal and official to five KOL levels.
 */
package com.solbetia.xcfd.im.base;

public enum SubPersonalType {

    //普通
    NORMAL,

    //官方分析师
    OFFICIAL,

    ANALYST,

    //讲师
    PRESENTER,

    STAR,

    //kol等级
    KOL_1,
    KOL_2,
    KOL_3,
    KOL_4,
    KOL_5
}
