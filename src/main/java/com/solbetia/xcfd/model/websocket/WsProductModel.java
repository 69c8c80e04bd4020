/*
 * Every instance defaults its primary key productAll to "product_all", so saved copies share one
 * Realm row holding the whole product list and the last value. The realmGet$ and realmSet$ methods
 * access those fields directly.
 */
package com.solbetia.xcfd.model.websocket;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class WsProductModel extends RealmObject {

    @PrimaryKey
    public String productAll = "product_all";

    public long last;

    /**
     * 产品信息列表（key：proCode）
     */
    public RealmList<WsProcuctData> broker_products;

    public RealmList<WsProcuctData> realmGet$broker_products() {
        return broker_products;
    }

    public long realmGet$last() {
        return last;
    }

    public void realmSet$last(long last) {
        this.last = last;
    }
}
