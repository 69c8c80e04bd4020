/*
 * Turns a deep-link Uri into navigation. It looks up a Routers record for the path through a
 * shared static Realm and loads the target class by reflection. For MainActivity it posts Otto bus
 * events to pick a tab; for other targets it copies query parameters into intent extras typed by
 * ValueParser. It then starts the activity, or returns the unstarted intent when no user is logged
 * in and the route needs login. openUri sends ACTION_VIEW intents, adding display parameters to H5
 * links.
 */
package com.solbetia.xcfd.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solbetia.xcfd.Constants;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.MarketDataService;
import com.solbetia.xcfd.trade.CrashReporter;
import com.solbetia.xcfd.event.CountEvent;
import com.solbetia.xcfd.event.IndexEvent;
import com.solbetia.xcfd.model.config.Routers;
import com.solbetia.xcfd.util.AppRestartUtil;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;

import io.realm.Realm;

import java.util.Set;

public class RouterService {
    public static final String TAG = "b";
    /**
     * Opened lazily by getRealm through findRouter and closed by route after each lookup.
     */
    private static Realm realm;

    /**
     * Returns an intent only when the route needs login and no user exists. Otherwise it starts
     * the activity itself and returns null; any missing input, router, class or exception also
     * gives null.
     */
    public static Intent route(Activity fromActivity, Uri deepLink) {
        Logger.logError(TAG, ": " + fromActivity + "," + deepLink);
        if (fromActivity == null || deepLink == null) {
            return null;
        }
        String path = deepLink.getPath();
        if (path == null) {
            return null;
        }
        Routers router = findRouter(path);
        if (router == null) {
            return null;
        }
        String routerFullClassPath = router.getRouterFullClassPath();
        String routerSimpleClassName = router.getRouterSimpleClassName();
        if (routerFullClassPath == null || routerSimpleClassName == null) {
            return null;
        }
        Intent intent = new Intent();
        Class targetClass = null;
        // On failure the error is reported and targetClass stays null, so route returns null after
        // extras are built and the tab event, if any, is posted.
        try {
            targetClass = Class.forName(routerFullClassPath);
        } catch (ClassNotFoundException e) {
            CrashReporter.report(AppRestartUtil.class.getSimpleName(), e, "路由跳转类型反射转换失败");
        }
        // Closes the shared Realm once the lookup is done; the next findRouter reopens it through
        // getRealm.
        closeRealm();
        // MainActivity tabs are chosen by posting events on the Otto bus, not by intent extras.
        switch (routerSimpleClassName) {
            case "MainActivity": {
                String type = deepLink.getQueryParameter("type");
                // Tabs map by path: positions 0, limit_orders 1, order_history 2, pnl_history 3,
                // overnight_history 4 as CountEvent. This branch adds no extras, so MainActivity
                // is started with a bare intent.
                switch (path) {
                    case "/trade/positions": {
                        Constants.bus.post(new CountEvent(0));
                    }
                    break;
                    //  条件单
                    case "/trade/limit_orders": {
                        Constants.bus.post(new CountEvent(1));
                    }
                    break;
                    //  委托单
                    case "/trade/order_history": {
                        Constants.bus.post(new CountEvent(2));
                    }
                    break;
                    case "/trade/pnl_history": {
                        Constants.bus.post(new CountEvent(3));
                    }
                    break;
                    case "/trade/overnight_history":
                        //  过夜费
                        Constants.bus.post(new CountEvent(4));
                        break;
                    case "/trade/market": {
                        // Only type exactly "0" gives IndexEvent(5). Any other value, or a missing
                        // type, gives 6, so /trade/market?type=1 posts IndexEvent(6).
                        if (type != null && type.equals("0")) {
                            Logger.logDebug("RouterService", "startActivityWithUri:type= TYPE_OPTIONAL " + type);
                            Constants.bus.post(new IndexEvent(5));
                        } else {
                            Logger.logDebug("RouterService", "startActivityWithUri:type= TYPE_FOREX " + type);
                            Constants.bus.post(new IndexEvent(6));
                        }
                    }
                    default: {
                        break;
                    }
                }
            }
            break;
            default: {
                // Each query key becomes one extra: boolean is tested before decimal, and anything
                // else is a quote-stripped string. For example, ?id=12&open=TRUE&rate=0.5&name='x'
                // gives id "12" as a String (no dot), open true, rate 0.5 as a double, and name
                // "x".
                Set<String> queryParameterNames = deepLink.getQueryParameterNames();
                if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
                    for (String key : queryParameterNames) {
                        // For a repeated key, getQueryParameter returns only the first value.
                        String value = deepLink.getQueryParameter(key);
                        if (value == null) {
                            continue;
                        }
                        if (ValueParser.isBoolean(value)) {
                            intent.putExtra(key, ValueParser.toBoolean(value));
                            continue;
                        }
                        if (ValueParser.isDecimal(value)) {
                            intent.putExtra(key, ValueParser.toDouble(value));
                            continue;
                        }
                        intent.putExtra(key, ValueParser.stripQuotes(value));
                    }
                }
                break;
            }
        }
        Logger.logDebug("RouterService", "startActivityWithUri: path= " + path + " targetClass= " + targetClass + " key= " + router.realmGet$key());
        if (targetClass == null){
            return null;
        }
        try {
            // Any target whose simple name contains DealActivity also gets KEY_EVENT_INTENT set to
            // 7.
            if (targetClass.getSimpleName().contains("DealActivity")) {
                intent.putExtra("KEY_EVENT_INTENT", 7);
            }
            // When login is required and no user exists, the intent is returned unstarted and the
            // caller decides how to proceed.
            if (SolbeTiaApplication.getInstance().getUserModel() == null && router.realmGet$login()) {
                intent.setClass(fromActivity, targetClass);
                return intent;
            } else {
                intent.setClass(fromActivity, targetClass);
                fromActivity.startActivity(intent);
            }
        } catch (Exception e) {
            CrashReporter.report(AppRestartUtil.class.getSimpleName(), e, "路由跳转失败");
        }
        return null;
    }

    /**
     * Queries by path through MarketDataService using the shared Realm, which stays open until
     * route closes it.
     */
    public static Routers findRouter(String url) {
        final Realm realm = getRealm();
        return MarketDataService.getInstance().queryRouter(realm, url);
    }

    private static Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    private static void closeRealm() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * Accepts only an Activity context and a non-empty uri. For the H5 scheme prefix, or when h5
     * is true, it appends name, KEY_SHOWBAR and KEY_SHOWSHARE; the title is appended as given, not
     * encoded. Any exception, including no app handling the intent, is reported and gives false.
     */
    public static boolean openUri(Context context, String uri, boolean h5, String title, boolean showBar, boolean showShare) {
        try {
            if (!(context instanceof Activity)) {
                return false;
            }
            if (StringUtils.isAnyEmpty(new String[]{uri})) {
                return false;
            }
            if (uri.startsWith("demoapp://demoapp.example/h5?") || h5) {
                if (StringUtils.isNotEmpty(title)) {
                    uri += "&name=" + title;
                }
                uri += "&KEY_SHOWBAR=" + showBar;
                uri += "&KEY_SHOWSHARE=" + showShare;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            CrashReporter.report(e, "统一路由跳转出错", false);
        }
        return false;
    }

    public static boolean openUrl(Context context, String url) {
        // Passes h5 false, so display parameters are added only when the uri already has the H5
        // prefix.
        return openUri(context, url, false, null, false, false);
    }

    /**
     * Example: an H5 uri ending url=x with title Help, showBar true and showShare false becomes
     * url=x&name=Help&KEY_SHOWBAR=true&KEY_SHOWSHARE=false.
     */
    public static boolean openUrlWithName(Context context, String url, String title, boolean showBar, boolean showShare) {
        return openUri(context, url, false, title, showBar, showShare);
    }
}
