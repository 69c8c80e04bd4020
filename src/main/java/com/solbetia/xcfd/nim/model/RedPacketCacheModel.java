package com.solbetia.xcfd.nim.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class RedPacketCacheModel extends RealmObject {

    public String uuid;

    /**
     * Starts as an empty list, so a new instance never has null ids.
     */
    public RealmList<String> ids = new RealmList<>();

    public int status;
}
