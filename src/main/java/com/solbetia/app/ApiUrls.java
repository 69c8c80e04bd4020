/*
 * Keeps the app's endpoint URLs in public static fields that network code reads. Each builder
 * returns one fixed host and seeds its field during class init, and refreshUrls reruns all eleven
 * builders. applyUrlBean copies hosts from a UrlModel.UrlBean into the fields through the setters.
 * It then has the account, history, Retrofit and IM clients reload their base URLs, so those
 * clients must read these fields after the setters have run. A static map also turns a payment
 * channel and account type into a display label.
 */
package com.solbetia.app;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.HistoryCache;
import com.solbetia.xcfd.im.net.ImRequests;
import com.solbetia.xcfd.model.UrlModel;
import com.solbetia.xcfd.trade.RetrofitClient;
import com.solbetia.xcfd.trade.RetrofitClient2;

import java.util.HashMap;
import java.util.Map;

public class ApiUrls {


    public static String buildApiUrl() {
        isProduction();
        return "https://api.swapdesk.example/api/v2/";
    }

    /**
     * Set from buildApiUrl during class init, then overwritten by applyUrlBean or refreshUrls, so
     * a copy taken earlier keeps the old host.
     */
    public static String apiUrl = buildApiUrl();

    public static String buildBaseUrl() {
        isProduction();
        return "https://api.swapdesk.example/";
    }

    public static String baseUrl = buildBaseUrl();

    /**
     * limitUrl, agreementUrl and the two image URLs below have no builder, so refreshUrls leaves
     * them alone and only applyUrlBean replaces them.
     */
    public static String limitUrl = "https://h5.brokerhub.example/limit.html";
    public static String agreementUrl = "https://h5.brokerhub.example/agreement.html";

    public static String shutDownAction = "com.SolbeTia.LocalBroadcast.ShutDownApp";
    public static String qqAppId = "YOUR_QQ_APP_ID";

    public static String bankQrPayImageUrl = "https://static-production.brokerhub.example/uploads/bank_cards/qrpay_img.png";
    public static String withdrawBannerUrl = "https://static-production.brokerhub.example/mobile_banner/activity_withdraw.jpg";


    public static String buildMarketUrl() {
        isProduction();
        return "https://market-prod.swapdesk.example";
    }

    public static String marketUrl = buildMarketUrl();


    public static String buildTradeUrl() {
        isProduction();
        return "https://trade-prod.swapdesk.example";
    }

    public static String tradeUrl = buildTradeUrl();


    public static String buildImUrl() {
        isProduction();
        return "https://im-prod.swapdesk.example";
    }

    public static String imUrl = buildImUrl();

    public static String buildImSocketUrl() {
        isProduction();
        return "https://im-prod.swapdesk.example";
    }

    public static String imSocketUrl = buildImSocketUrl();

    public static String buildMarketApiUrl() {
        isProduction();
        return "https://api-prod-market.swapdesk.example/";
    }

    public static String marketApiUrl = buildMarketApiUrl();

    public static String buildTradeApiUrl() {
        isProduction();
        return "https://api-prod-trade.swapdesk.example/";
    }

    public static String tradeApiUrl = buildTradeApiUrl();


    public static String buildAvatarUrl() {
        isProduction();
        return "https://static-production.swapdesk.example/uploads/user/avatar/";
    }

    public static String avatarUrl = buildAvatarUrl();

    public static String buildImApiUrl() {
        isProduction();
        return "https://im-api-prod.swapdesk.example";
    }

    public static String imApiUrl = buildImApiUrl();

    public static String buildMobileH5Url() {
        isProduction();
        return "https://mobile-h5.swapdesk.example/";
    }

    public static String mobileH5Url = buildMobileH5Url();


    /**
     * Always returns true, so every isProduction check in this class passes, including the one
     * that guards the static_file images in applyUrlBean.
     */
    public static boolean isProduction() {
        return true;
    }

    /**
     * Rebuilds the eleven builder-backed fields, which drops any host applyUrlBean set on them. It
     * tells no network client to reload.
     */
    public static void refreshUrls() {
        apiUrl = buildApiUrl();
        baseUrl = buildBaseUrl();
        marketUrl = buildMarketUrl();
        tradeUrl = buildTradeUrl();
        imUrl = buildImUrl();
        imSocketUrl = buildImSocketUrl();
        marketApiUrl = buildMarketApiUrl();
        tradeApiUrl = buildTradeApiUrl();
        avatarUrl = buildAvatarUrl();
        imApiUrl = buildImApiUrl();
        mobileH5Url = buildMobileH5Url();
    }

    /**
     * A null bean returns before any field changes, and no client is reset.
     */
    public static void applyUrlBean(UrlModel.UrlBean urlBean) {
        if (urlBean == null) {
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing field keeps the current URL. A
        // present field gets a fixed suffix: api host H becomes H + "/api/v2/", the same path
        // buildApiUrl ends with.
        if (!TextUtils.isEmpty(urlBean.api))
            ApiUrls.setApiUrl(urlBean.api + "/api/v2/");
        if (!TextUtils.isEmpty(urlBean.im_api))
            ApiUrls.setImSocketUrl(urlBean.im_api + "/");
        if (!TextUtils.isEmpty(urlBean.im_socket))
            ApiUrls.setImUrl(urlBean.im_socket + "/websocket");
        if (!TextUtils.isEmpty(urlBean.market_api))
            ApiUrls.setMarketApiUrl(urlBean.market_api + "/");
        if (!TextUtils.isEmpty(urlBean.trade_api))
            ApiUrls.setTradeApiUrl(urlBean.trade_api + "/");
        // Socket hosts get "/websocket" appended, so websocket_order host H gives tradeUrl H +
        // "/websocket".
        if (!TextUtils.isEmpty(urlBean.websocket_order))
            ApiUrls.setTradeUrl(urlBean.websocket_order + "/websocket");
        if (!TextUtils.isEmpty(urlBean.websocket_price))
            ApiUrls.setMarketUrl(urlBean.websocket_price + "/websocket");
        if (!TextUtils.isEmpty(urlBean.web))
            ApiUrls.setBaseUrl(urlBean.web + "/");
        // One static_file host feeds three URLs with different paths. The two image URLs sit under
        // isProduction, which is always true.
        if (!TextUtils.isEmpty(urlBean.static_file)) {
            ApiUrls.setAvatarUrl(urlBean.static_file + "/uploads/user/avatar/");
            if (ApiUrls.isProduction()) {
                ApiUrls.setBankQrPayImageUrl(urlBean.static_file + "/uploads/bank_cards/qrpay_img.png");
                ApiUrls.setWithdrawBannerUrl(urlBean.static_file + "/mobile_banner/activity_withdraw.jpg");
            }
        }
        // Stored as given, with no suffix added.
        if (!TextUtils.isEmpty(urlBean.im_static_file))
            ApiUrls.setImApiUrl(urlBean.im_static_file);
        if (!TextUtils.isEmpty(urlBean.mobile_h5))
            ApiUrls.setMobileH5Url(urlBean.mobile_h5 + "/");

        // One h5 host feeds both pages, so they always change together.
        if (!TextUtils.isEmpty(urlBean.h5)) {
            ApiUrls.setLimitUrl(urlBean.h5 + "/limit.html");
            ApiUrls.setAgreementUrl(urlBean.h5 + "/agreement.html");
        }

        // These resets run after every setter, and they also run when every field was empty, so
        // each client reloads whatever the fields now hold. Moving them above the setters would
        // leave the clients on the old hosts.
        AccountManager.getInstance().resetBaseUrl();
        HistoryCache.getInstance().resetBaseUrl();

        RetrofitClient.getInstance().resetBaseUrl();
        ImRequests.changeBaseUrl();
        RetrofitClient2.getInstance().updateBaseUrl();
    }

    /**
     * Also mirrors the value into com.solbetia.xcfd.AppConfig.apiBaseUrl, which is a different
     * class from this package's AppConfig. refreshUrls assigns ApiUrls.apiUrl directly, so it does
     * not touch that mirror.
     */
    public static void setApiUrl(String apiUrl) {
        ApiUrls.apiUrl = apiUrl;
        com.solbetia.xcfd.AppConfig.apiBaseUrl = apiUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        ApiUrls.baseUrl = baseUrl;
    }

    public static void setLimitUrl(String limitUrl) {
        ApiUrls.limitUrl = limitUrl;
    }

    public static void setAgreementUrl(String agreementUrl) {
        ApiUrls.agreementUrl = agreementUrl;
    }

    public static void setBankQrPayImageUrl(String bankQrPayImageUrl) {
        ApiUrls.bankQrPayImageUrl = bankQrPayImageUrl;
    }

    public static void setWithdrawBannerUrl(String withdrawBannerUrl) {
        ApiUrls.withdrawBannerUrl = withdrawBannerUrl;
    }

    public static void setMarketUrl(String marketUrl) {
        ApiUrls.marketUrl = marketUrl;
    }

    public static void setTradeUrl(String tradeUrl) {
        ApiUrls.tradeUrl = tradeUrl;
    }

    public static void setImUrl(String imUrl) {
        ApiUrls.imUrl = imUrl;
    }

    public static void setImSocketUrl(String imSocketUrl) {
        ApiUrls.imSocketUrl = imSocketUrl;
    }

    public static void setMarketApiUrl(String marketApiUrl) {
        ApiUrls.marketApiUrl = marketApiUrl;
    }

    public static void setTradeApiUrl(String tradeApiUrl) {
        ApiUrls.tradeApiUrl = tradeApiUrl;
    }

    public static void setAvatarUrl(String avatarUrl) {
        ApiUrls.avatarUrl = avatarUrl;
    }

    public static void setImApiUrl(String imApiUrl) {
        ApiUrls.imApiUrl = imApiUrl;
    }

    public static void setMobileH5Url(String mobileH5Url) {
        ApiUrls.mobileH5Url = mobileH5Url;
    }

    /**
     * Keys take the form channel + "(" + accountType + ")" in lower case. The static block below
     * fills the map once.
     */
    static Map<String, String> paymentChannelNames = new HashMap<>();

    static {
        paymentChannelNames.put("cup2(cpd)", "CUP2(储蓄卡)");
        paymentChannelNames.put("cup2(cpc)", "CUP2(信用卡)");
        paymentChannelNames.put("cup3(usdt)", "CUP3(USDT)");
        paymentChannelNames.put("cup4(p2p)", "CUP4(储蓄卡)");

        paymentChannelNames.put("cup5(cpd)", "CUP5(储蓄卡2)");
        paymentChannelNames.put("cup5(p2p)", "CUP5(储蓄卡1)");

        paymentChannelNames.put("cup6(cpd)", "CUP6(储蓄卡)");
        paymentChannelNames.put("cup6(alipay)", "CUP6(支付宝)");
    }

    /**
     * Never returns null. It returns "" when either argument is null or the key is unknown. For
     * example, ("cup6", "alipay") builds "cup6(alipay)" and finds a label, while ("CUP6",
     * "alipay") misses because the lookup is case-sensitive, so it returns "".
     */
    @NonNull
    public static String getPaymentChannelName(String channelName, String accountType) {
        if (channelName == null || accountType == null) {
            return "";
        }
        String key = channelName + "(" + accountType + ")";
        String name = paymentChannelNames.get(key);
        if (name == null) {
            return "";
        }
        return name;
    }


}
