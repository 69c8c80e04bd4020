/*
 * Stores one product search result in Realm, keyed by its code. It holds display and English
 * names, a category number, a like flag, the current price, the percent change and a precision
 * value. The constructor sets defaults for like and precision before any field is assigned, and
 * each realmGet$/realmSet$ pair reads or writes its public field directly.
 */
package com.solbetia.xcfd.model.realm_models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SearchProduct extends RealmObject {

    /**
     * Primary key: each product code can appear in only one stored record.
     */
    @PrimaryKey
    public String id;// 品种代码

    public String name;// 品种名称
    public String en_name;
    /**
     * An int category number, which stays 0 when never set.
     */
    public int sub_category;
    public boolean like;// 初始化为false
    /**
     * Kept as a String, while change_in_percent is a double.
     */
    public String current_price;
    public double change_in_percent;
    public int precision;

    /**
     * Realm needs a public no-argument constructor, so objects built here start unliked with
     * precision 2 until those fields are set otherwise.
     */
    public SearchProduct() {
        this.like = false;
        this.precision = 2;
    }

    @Override
    public String toString() {
        return "ProductBean{" +
                "name='" + name + '\'' +
                ", en_name='" + en_name + '\'' +
                ", sub_category=" + sub_category +
                ", like=" + like +
                ", precision=" + precision +
                ", id='" + id + '\'' +
                ", current_price='" + current_price + '\'' +
                ", change_in_percent=" + change_in_percent +
                '}';
    }

    public double realmGet$change_in_percent() {
        return change_in_percent;
    }

    public String realmGet$current_price() {
        return current_price;
    }

    public String realmGet$en_name() {
        return en_name;
    }

    public String realmGet$id() {
        return id;
    }

    public boolean realmGet$like() {
        return like;
    }

    public String realmGet$name() {
        return name;
    }

    public int realmGet$precision() {
        return precision;
    }

    public int realmGet$sub_category() {
        return sub_category;
    }

    public void realmSet$change_in_percent(double change_in_percent) {
        this.change_in_percent = change_in_percent;
    }

    public void realmSet$current_price(String current_price) {
        this.current_price = current_price;
    }

    public void realmSet$en_name(String en_name) {
        this.en_name = en_name;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$like(boolean like) {
        this.like = like;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$precision(int precision) {
        this.precision = precision;
    }

    public void realmSet$sub_category(int sub_category) {
        this.sub_category = sub_category;
    }
}
