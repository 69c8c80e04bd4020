package com.solbetia.xcfd.model.config;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * A payment option stored in Realm; recommend marks a suggested choice.
 */
public class PaymentOptionsBean extends RealmObject implements Serializable{

    public boolean recommend;

    public int i;

    public String name;

    public int cat;
    public String type;
}
