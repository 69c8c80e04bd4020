/*
 * Stores one tradable product both as a Gson target for the "product_all" data and as a Realm
 * entity. productCode, from key "c", is the primary key, so Realm keeps one row per product code.
 * pe, s, si, hs and simpleDelegate have no key and keep their defaults unless set: si 1, hs 0.0,
 * since the float literal 0f widens to double, and simpleDelegate false. The realmGet$ methods
 * read fields straight off this object.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 合找所有产品信息(product_all)
 */

public class WsProcuctData extends RealmObject{
    /**
     * 对应币种 (XBT:BTC)
     */
    @SerializedName("y")
    public String currency;

    @SerializedName("l")
    public int leverage;

    /**
     * ans全名
     */
    @SerializedName("EN")
    public String enName;

    /**
     * 商品代码 XBT
     */
    @SerializedName("c")
    @PrimaryKey
    public String productCode;

    /**
     * ans名称
     */
    @SerializedName("CN")
    public String cnName;

    /**
     * 加权溢价
     */
    public double pe;

    /**
     * 商品名
     */
    public String s;

    /**
     * 价格精度
     */
    @SerializedName("p")
    public int pc;

    /**
     * updateTime and createTime, from "u" and "t", are kept as raw strings and are not parsed into
     * times.
     */
    @SerializedName("z")
    public String zoneId;

    @SerializedName("ex")
    public int exchanger;

    @SerializedName("u")
    public String  updateTime;

    @SerializedName("t")
    public String createTime;

    @SerializedName("i")
    public String extraId;

    /**
     * 仓位方向 1-多, -1空
     */
    public int si = 1;

    /**
     * 委托单份额
     */
    public double hs = 0f;

    /**
     * 简易委托
     */
    public boolean simpleDelegate = false;

    /**
     * Each realmGet$ accessor returns its field unchanged, with no conversion or default applied.
     */
    public String realmGet$cnName() {
        return cnName;
    }

    public String realmGet$currency() {
        return currency;
    }

    public int realmGet$exchanger() {
        return exchanger;
    }

    public String realmGet$extraId() {
        return extraId;
    }

    public double realmGet$hs() {
        return hs;
    }

    public int realmGet$leverage() {
        return leverage;
    }

    public int realmGet$pc() {
        return pc;
    }

    public double realmGet$pe() {
        return pe;
    }

    public String realmGet$productCode() {
        return productCode;
    }

    public String realmGet$zoneId() {
        return zoneId;
    }
}
