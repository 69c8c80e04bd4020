/*
 * Stores one account search result in Realm, keyed by its id, and prints it for logs through
 * toString. Each realmGet$ and realmSet$ pair reads or writes its public field directly.
 */
package com.solbetia.xcfd.model.realm_models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SearchAccount extends RealmObject {

    /**
     * Realm uses this primary key to identify the record, so each id can be stored only once.
     */
    @PrimaryKey
    public String id;
    public String name;
    public String month_profit_rate;

    @Override
    public String toString() {
        return "AccountBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", month_profit_rate='" + month_profit_rate + '\'' +
                '}';
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$month_profit_rate() {
        return month_profit_rate;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$month_profit_rate(String month_profit_rate) {
        this.month_profit_rate = month_profit_rate;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }
}
