/*
 * Caches the broker product configuration in Realm through a lazily reopened shared instance. load
 * seeds the store from the bundled asset when it is empty and fetches from the server when it is
 * empty or more than a day old. The loading flag stops load from running again until clearLoading
 * resets it. stop closes the Realm instance and cancels any request still in flight.
 */
package com.solbetia.xcfd.trade;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.websocket.WsProductModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.Logger;

import io.realm.Realm;

import retrofit2.Call;

/**
 * 产品本地存储
 */

public class ProductStorage {

    private static class SingletonHolder {
        static ProductStorage instance = new ProductStorage();
    }

    public static ProductStorage getInstance() {
        return SingletonHolder.instance;
    }

    private Realm realm;

    /**
     * Set by load and reset only by clearLoading, so a second load call returns immediately until
     * then.
     */
    boolean loading = false;

    private Call request;

    public void load() {
        if (loading) {
            return;
        }
        loading = true;

        // 为空则先从本地加载，为空或超过一天则去server拉取
        WsProductModel config = getRealm()
                .where(WsProductModel.class).findFirst();
        boolean empty = config == null || config.realmGet$broker_products().isEmpty();
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; this stays within int range.
        boolean expired = config != null && config.realmGet$last() < System.currentTimeMillis() - 1000 * 60 * 60 * 24;
        if (empty || expired) {
            if (empty) {
                // Seeding from the asset first gives readers product data while the server request
                // is still pending.
                loadFromLocal();
            }
            fetchFromServer();
        } else {
            // The cache is fresh, so the instance opened for the query is closed.
            if (realm != null) {
                realm.close();
            }
        }
    }

    public void loadFromLocal() {
        WsProductModel model = JsonUtils.fromJsonSafe(ProductConfigLoader.getConfigJson(), WsProductModel.class);
        if (model != null) {
            getRealm()
                    .executeTransaction(realm -> {
                        realm.copyToRealmOrUpdate(model);
                        Logger.logDebug("WsProductStorage", "execute: 从本地读取配置信息缓存");
                    });
        }
    }

    public void fetchFromServer() {
        // Cancels any earlier request so that only one fetch is in flight.
        if (request != null) {
            request.cancel();
        }
        request = ProductApi.getBrokerProducts(new ResponseCallback() {
            @Override
            public void onResp(Object obj, HeaderModel model) {
                WsProductModel model1 = (WsProductModel) obj;
                // A null response or one without products is ignored, leaving the existing cache
                // in place.
                if (model1 == null
                        || ObjectUtils.isEmpty(model1.realmGet$broker_products())) {
                    return;
                }
                Logger.logDebug("WsProductStorage", "accept: 请求成功 准备缓存");
                long end = System.currentTimeMillis();
                getRealm()
                        .executeTransaction(realm -> {
                            // Stamps the fetch time that load's expiry check compares against.
                            model1.realmSet$last(System.currentTimeMillis());
                            realm.copyToRealmOrUpdate(model1);
                        });
                if (realm != null) {
                    realm.close();
                }
            }

            @Override
            public void handleErr(BaseModel baseModel, int from) {
            }
        });
    }

    public Realm getRealm() {
        // 判断是否关闭
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    public void stop() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        if (request != null) {
            request.cancel();
        }
    }

    public void clearLoading() {
        loading = false;
    }

}
