/*
 * Realm-persisted record keyed by uuid, holding a list of string ids and an integer status. The
 * realmGet$ and realmSet$ methods read and assign the public fields directly; ids has a getter but
 * no setter.
 */
package com.solbetia.xcfd.nim.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RedPacketCacheModel extends RealmObject {

    @PrimaryKey
    public String uuid;

    public RealmList<String> ids = new RealmList<>();

    public int status;

    public RealmList<String> realmGet$ids() {
        return ids;
    }

    public int realmGet$status() {
        return status;
    }

    public String realmGet$uuid() {
        return uuid;
    }

    public void realmSet$status(int status) {
        this.status = status;
    }

    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }
}
