/*
 * Caches global configuration in Realm and serves it to the app: payment options, user levels,
 * withdrawal fees, loading tips and route schemes. Readers query Realm first. When a table is
 * empty, they post an UpdateConfigEvent and fall back to the bundled GlobalConfig.json asset.
 * observeUpdates turns those events into fetchConfig calls, at most one per hour, and a successful
 * fetch is written back through applyConfig so later reads hit Realm. Until observeUpdates is
 * called, posted events trigger no download. cancelRequests stops both the pending call and that
 * subscription.
 */
package com.solbetia.xcfd.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.PaymentWayModel;
import com.solbetia.xcfd.model.config.GlobalConfig;
import com.solbetia.xcfd.model.config.LoadBean;
import com.solbetia.xcfd.model.config.PaymentOptionsBean;
import com.solbetia.xcfd.model.config.Routers;
import com.solbetia.xcfd.model.config.UpdateConfigEvent;
import com.solbetia.xcfd.model.config.UserLevelsBean;
import com.solbetia.xcfd.model.config.WithdrawalFeeBean;
import com.solbetia.xcfd.net.api.GlobalConfigApi;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import io.realm.ImportFlag;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * 全局配置缓存
 */

public class MarketDataService {

    public static final String TAG = "c";
    private static final MarketDataService INSTANCE = new MarketDataService();

    /**
     * Filled on the first getLoadingTips call and returned as is afterwards; applyConfig does not
     * update it.
     */
    private List<String> loadingTips;
    /**
     * Subscription from observeUpdates, disposed in cancelRequests.
     */
    Disposable updateSubscription;
    /**
     * The latest config request; fetchConfig cancels it before starting another.
     */
    Call pendingCall;

    public static MarketDataService getInstance() {
        return INSTANCE;
    }

    private MarketDataService() {
    }

    /**
     * UpdateConfigEvent posts, including those from the getters below, lead to fetchConfig at most once an hour;
     * the Disposable is kept so cancelRequests can stop it.
     */
    public void observeUpdates() {
        // throttleFirst passes the first event at once and drops, rather than defers, any others
        // in the following hour. Because Throwable::getMessage is the error consumer, an error is
        // swallowed and ends the subscription.
        updateSubscription = RxBus.getInstance().toObservable(UpdateConfigEvent.class)
                .throttleFirst(1, TimeUnit.HOURS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> MarketDataService.this.onUpdateConfigEvent(event), Throwable::getMessage);
    }

    private void onUpdateConfigEvent(UpdateConfigEvent event) throws Exception {
        fetchConfig();
    }

    @NonNull
    private GlobalConfig readLocalConfig() {
        // Both checks throw IllegalArgumentException, so every reader's fallback path propagates
        // an exception when the asset is missing or malformed.
        String json = ResourceUtils.readAssets2String("GlobalConfig.json");
        if (ObjectUtils.isEmpty(json)) {
            throw new IllegalArgumentException("检查资源文件是否存在：GlobalConfig.json");
        }
        GlobalConfig globalConfig = JsonUtils.fromJsonSafe(json, GlobalConfig.class);
        if (globalConfig == null) {
            throw new IllegalArgumentException("检查资源文件格式是否正确：GlobalConfig.json");
        }
        return globalConfig;
    }

    //region 持久化全局配置
    public void applyConfig(@Nullable GlobalConfig config) {
        // Without a config section there is nothing to write, so no transaction is opened.
        if (config == null || config.config == null) {
            return;
        }
        // All tables are written in one Realm transaction, so readers never see a partly applied
        // config.
        Realm.getDefaultInstance().executeTransaction(realm -> writeConfig(config, realm));
    }

    private void writeConfig(@NonNull GlobalConfig config, @NonNull Realm realm) {
        GlobalConfig.ConfigBean configBean = config.config;
        // copyToRealmOrUpdate upserts by primary key; an empty list leaves the stored rows as they
        // were instead of clearing them.
        if (ObjectUtils.isNotEmpty(configBean.payment_options)) {
            realm.copyToRealmOrUpdate(configBean.payment_options, new ImportFlag[0]);
        }
        if (ObjectUtils.isNotEmpty(configBean.user_levels)) {
            realm.copyToRealmOrUpdate(configBean.user_levels, new ImportFlag[0]);
        }
        if (ObjectUtils.isNotEmpty(configBean.withdrawal_fee)) {
            realm.copyToRealmOrUpdate(configBean.withdrawal_fee, new ImportFlag[0]);
        }
        writeLoadingTips(realm, configBean.loading_tips);
        writeRouters(realm, configBean.scheme);
    }

    private void writeRouters(@NonNull Realm realm, @Nullable Map<String, Routers> scheme) {
        if (ObjectUtils.isEmpty(scheme)) {
            return;
        }
        List<Routers> data = new ArrayList<>();
        for (Map.Entry<String, Routers> stringRoutersEntry : scheme.entrySet()) {
            Routers value = stringRoutersEntry.getValue();
            // The map key becomes the row's key field, which queryRouter matches with
            // equalTo("key", ...).
            value.key = stringRoutersEntry.getKey();
            data.add(value);
        }
        realm.copyToRealmOrUpdate(data, new ImportFlag[0]);
    }

    private void writeLoadingTips(@NonNull Realm realm, @Nullable List<String> loadingTips) {
        if (ObjectUtils.isEmpty(loadingTips)) {
            return;
        }
        List<LoadBean> loadBeans = new ArrayList<>();
        for (int i = 0; i < loadingTips.size(); i++) {
            String loadingTip = loadingTips.get(i);
            // The list index is passed with each tip, e.g. ["a","b"] gives LoadBean(0,"a") and
            // LoadBean(1,"b").
            loadBeans.add(new LoadBean(i, loadingTip));
        }
        realm.copyToRealmOrUpdate(loadBeans, new ImportFlag[0]);
    }
    //endregion

    //region 网络请求刷新全局配置
    public void fetchConfig() {
        // Cancelling makes Retrofit report the old call through onFailure, which this callback
        // overrides to do nothing.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        pendingCall = GlobalConfigApi.fetchGlobalConfig(new ResponseCallback<GlobalConfig>() {
        	@Override
	        public void onResp(GlobalConfig body, HeaderModel header) {
		        handleResponse(body, header);
	        }
        	
            public void handleResponse(GlobalConfig body, HeaderModel headerModel) {
                // success comes from the 2xx status and non-2xx responses arrive with a null body,
                // so failures leave the stored config untouched.
                if (headerModel.success && body != null) {
                    applyConfig(body);
                }
            }

            // Empty override: failed or cancelled fetches get no dialog dismissal, no logging and
            // no onResp call.
            @Override
            public void onFailure(@NonNull Call call, @NonNull Throwable t) {
            }
        });
    }
    //endregion

    public void cancelRequests() {
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (updateSubscription != null) {
            updateSubscription.dispose();
        }
    }

    //region 读取全局配置
    @NonNull
    public List<String> getLoadingTips() {
        // Realm is opened and closed within this call; the strings are copied out before close.
        if (loadingTips == null) {
            Realm realm = Realm.getDefaultInstance();
            try {
                List<LoadBean> loadBeans = realm.copyFromRealm(realm.where(LoadBean.class).findAll());
                if (ObjectUtils.isEmpty(loadBeans)) {
                    // An empty table requests a refresh while the bundled tips are used and
                    // memoized for now.
                    postUpdateEvent();
                    loadingTips = readLocalConfig().config.loading_tips;
                } else {
                    loadingTips = new ArrayList<>();
                    for (LoadBean loadBean : loadBeans) {
                        loadingTips.add(loadBean.realmGet$loading_tips());
                    }
                }
            } finally {
                realm.close();
            }
        }
        return loadingTips;
    }

    @Nullable
    public Routers queryRouter(Realm realm, String routeKey) {
        // The caller owns realm and must keep it open; this method does not close it.
        if (realm == null || routeKey == null) {
            return null;
        }
        Routers routers = realm.where(Routers.class).equalTo("key", routeKey).findFirst();
        if (routers == null) {
            // A missing route is treated as stale config and requests a refresh.
            postUpdateEvent();
            return null;
        }
        // Returns a detached copy, so the result outlives the caller's realm.
        return realm.copyFromRealm(routers);
    }

    @NonNull
    public List<WithdrawalFeeBean> getWithdrawalFees() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // copyFromRealm detaches the rows, which is needed because realm is closed in finally
            // before the caller reads them.
            List<WithdrawalFeeBean> withdrawalFees = realm.copyFromRealm(realm.where(WithdrawalFeeBean.class).findAll());
            if (!ObjectUtils.isEmpty(withdrawalFees)) {
                return withdrawalFees;
            }
            // Empty table: request a refresh and answer from the bundled asset, which throws if
            // the asset is missing or malformed.
            postUpdateEvent();
            return readLocalConfig().config.withdrawal_fee;
        } finally {
            realm.close();
        }
    }

    @NonNull
    public List<PaymentOptionsBean> getPaymentOptions() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Same Realm-then-asset fallback as getWithdrawalFees.
            List<PaymentOptionsBean> swapPaymentOptions = realm.copyFromRealm(realm.where(PaymentOptionsBean.class).findAll());
            if (!ObjectUtils.isEmpty(swapPaymentOptions)) {
                return swapPaymentOptions;
            }
            postUpdateEvent();
            return readLocalConfig().config.payment_options;
        } finally {
            realm.close();
        }
    }

    @NonNull
    public List<UserLevelsBean> getUserLevels() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Same Realm-then-asset fallback as getWithdrawalFees.
            List<UserLevelsBean> userLevels = realm.copyFromRealm(realm.where(UserLevelsBean.class).findAll());
            if (!ObjectUtils.isEmpty(userLevels)) {
                return userLevels;
            }
            postUpdateEvent();
            return readLocalConfig().config.user_levels;
        } finally {
            realm.close();
        }
    }

    //把支付选项转化为支付方式
    @NonNull
    public List<PaymentWayModel.ResultBean> toPaymentWays(List<PaymentOptionsBean> paymentOptions) {
        // paymentOptions must not be null; each option maps to one ResultBean in the same order,
        // with five fields copied.
        List<PaymentWayModel.ResultBean> swapPaymentWays = new ArrayList<>();
        for (PaymentOptionsBean paymentOptionRealm : paymentOptions) {
            PaymentWayModel.ResultBean paymentWay = new PaymentWayModel.ResultBean();
            paymentWay.i = paymentOptionRealm.realmGet$i();
            paymentWay.cat = paymentOptionRealm.realmGet$cat();
            paymentWay.name = paymentOptionRealm.realmGet$name();
            paymentWay.type = paymentOptionRealm.realmGet$type();
            paymentWay.recommend = paymentOptionRealm.realmGet$recommend();
            swapPaymentWays.add(paymentWay);
        }
        return swapPaymentWays;
    }
    //endregion

    private void postUpdateEvent() {
        // Posting only requests a refresh; the hourly throttle in observeUpdates decides whether
        // fetchConfig actually runs.
        RxBus.getInstance().post(new UpdateConfigEvent());
    }
}
