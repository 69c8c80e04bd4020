package com.solbetia.xcfd.model.websocket;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm holder for the product list; productAll defaults to "product_all".
 */
public class WsProductModel extends RealmObject {

    /**
     * Persisted like any other field, so the stored value can differ from the default.
     */
    public String productAll = "product_all";

    /**
     * A Realm field that starts at 0.
     */
    public long last;

    /**
     * 产品信息列表（key：proCode）
     */
    public RealmList<WsProcuctData> broker_products;


}
