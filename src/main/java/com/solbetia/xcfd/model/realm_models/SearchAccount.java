package com.solbetia.xcfd.model.realm_models;

import io.realm.RealmObject;

/**
 * Realm-stored search result for an account; fields are public and must stay Realm-supported
 * types.
 */
public class SearchAccount extends RealmObject {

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
}
