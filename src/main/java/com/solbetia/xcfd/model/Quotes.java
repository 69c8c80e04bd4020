/*
 * Realm-persisted record with five string fields and two long fields. Each realmGet$ and realmSet$
 * method reads or writes its own field directly. toString reads through the getters rather than
 * the fields.
 */
package com.solbetia.xcfd.model;

import io.realm.RealmObject;
import io.realm.com_solbetia_xcfd_model_QuotesRealmProxyInterface;

public class Quotes extends RealmObject implements com_solbetia_xcfd_model_QuotesRealmProxyInterface {


    public String t;
    public String o;
    public String h;
    public String l;
    public String c;
    public long s;
    public long e;


    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public Quotes() {
    }

    @Override
    public String toString() {
        return "Quotes{" +
                "t=" + realmGet$t() +
                ", o='" + realmGet$o() + '\'' +
                ", h='" + realmGet$h() + '\'' +
                ", l='" + realmGet$l() + '\'' +
                ", c='" + realmGet$c() + '\'' +
                ", s=" + realmGet$s() +
                ", e=" + realmGet$e() +
                '}';
    }

    @Override
    public String realmGet$t() {
        return t;
    }

    /**
     * The setters assign without any checks, so a null string is stored as given.
     */
    @Override
    public void realmSet$t(String t) {
        this.t = t;
    }

    @Override
    public String realmGet$o() {
        return o;
    }

    @Override
    public void realmSet$o(String o) {
        this.o = o;
    }

    @Override
    public String realmGet$h() {
        return h;
    }

    @Override
    public void realmSet$h(String h) {
        this.h = h;
    }

    @Override
    public String realmGet$l() {
        return l;
    }

    @Override
    public void realmSet$l(String l) {
        this.l = l;
    }

    @Override
    public String realmGet$c() {
        return c;
    }

    @Override
    public void realmSet$c(String c) {
        this.c = c;
    }

    @Override
    public long realmGet$s() {
        return s;
    }

    @Override
    public void realmSet$s(long s) {
        this.s = s;
    }

    @Override
    public long realmGet$e() {
        return e;
    }

    @Override
    public void realmSet$e(long e) {
        this.e = e;
    }
}
