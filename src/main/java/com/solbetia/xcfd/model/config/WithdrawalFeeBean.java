/*
 * Stores one withdrawal fee band from begin to end in Realm, keyed by begin, so no two bands can
 * share a start value.
 */
package com.solbetia.xcfd.model.config;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class WithdrawalFeeBean extends RealmObject implements Serializable{

    @PrimaryKey
    public int begin;
    public int end;
    public int fee;
}
