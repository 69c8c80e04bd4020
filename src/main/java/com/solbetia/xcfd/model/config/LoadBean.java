/*
 * Stores one loading tip in Realm, keyed by an integer id. The two-argument constructor sets both
 * fields, and the empty constructor leaves them at their defaults for Realm.
 */
package com.solbetia.xcfd.model.config;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class LoadBean extends RealmObject implements Serializable {

    @PrimaryKey
    public int id;

    public String loading_tips;

    public LoadBean(){

    }
    public LoadBean(int i, String tips) {
        this.id = i;
        this.loading_tips = tips;
    }

    public String realmGet$loading_tips() {
        return loading_tips;
    }
}
