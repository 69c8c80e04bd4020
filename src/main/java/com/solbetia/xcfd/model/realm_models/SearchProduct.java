package com.solbetia.xcfd.model.realm_models;

import io.realm.RealmObject;

public class SearchProduct extends RealmObject {

    public String id;// 品种代码

    public String name;// 品种名称
    public String en_name;
    public int sub_category;
    public boolean like;// 初始化为false
    public String current_price;
    public double change_in_percent;
    /**
     * Number of decimals used to show prices, 2 unless set otherwise.
     */
    public int precision;

    /**
     * Sets defaults Realm and JSON parsing keep unless the data overrides them: not liked, two
     * decimal places.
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
}
