/*
 * Stores one payment option in Realm, keyed by the integer i, with a name, a category number, a
 * type string and a recommend flag. Each realmGet$ method returns its matching field directly.
 */
package com.solbetia.xcfd.model.config;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class PaymentOptionsBean extends RealmObject implements Serializable{

    public boolean recommend;

    @PrimaryKey
    public int i;

    public String name;

    public int cat;
    public String type;

    public int realmGet$cat() {
        return cat;
    }

    public int realmGet$i() {
        return i;
    }

    public String realmGet$name() {
        return name;
    }

    public boolean realmGet$recommend() {
        return recommend;
    }

    public String realmGet$type() {
        return type;
    }
}
