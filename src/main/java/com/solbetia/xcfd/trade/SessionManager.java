/*
 * Ties app lifecycle events to the trading connections through shared singletons. init starts the
 * trade data queue thread and loads configuration, onStart and onForeground rotate the device key
 * before connecting sockets, and onBackground disconnects unless the floating window is running.
 * logout and reset tear the sockets down and clear account data.
 */
package com.solbetia.xcfd.trade;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.CmRequester;
import com.solbetia.xcfd.network.MarketDataService;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.widget.windowfloat.FloatDataStore;
import com.solbetia.xcfd.ui.widget.windowfloat.FloatWindowManager;
import com.solbetia.xcfd.util.GuideHelper;

public class SessionManager {

    private static SessionManager instance = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public static void clearCache() {
        AccountSummary.synAccountAndHolds();
    }

    /**
     * True only when a user model exists and either activities have started or the floating window
     * is running; a null user model always gives false.
     */
    public static boolean isAvailable() {
        UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();
        boolean isLogin = SolbeTiaApplication.getInstance().hasStartedActivities();
        boolean isFloatStarted = FloatWindowManager.getInstance().isStarted();

        if (userModel == null) {
            return false;
        } else {
            if (isLogin) {
                return true;
            } else {
                if (isFloatStarted) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 初始化
     */
    public void init() {
        TradeDataQueue.getInstance().startThread();
        WebSocketConfig.init();
        GuideHelper.initTitles();
        MarketDataService.getInstance().fetchConfig();
        MarketDataService.getInstance().observeUpdates();
        FloatWindowManager.getInstance().init();
    }

    /**
     * 前台启动建立连接
     */
    public void onStart() {
        AccountApi.rotateDeviceKey();
        SockConnectManager.getInstance().connect();
    }

    public void onBackground() {
        // The running floating window needs live data, so sockets are left connected in the
        // background.
        if (FloatWindowManager.getInstance().isStarted()) {
            return;
        }
        SockConnectManager.getInstance().disconnect();
    }

    /**
     * 退出登录
     */
    public void logout() {
        UserHelp.saveAdminIdCache();
        SockConnectManager.getInstance().disconnectAll(true);
        AccountSummary.resetAccountData();
        MarketDataService.getInstance().cancelRequests();
    }

    public void onForeground() {
        AccountApi.rotateDeviceKey();
        SockConnectManager.getInstance().connect();
        // The null check must come first, since the next condition reads .show from the same
        // loaded data.
        if (FloatDataStore.loadFloatData() == null) {
            return;
        }
        // Restarts the floating window only if it was hidden and the saved data still asks for it
        // to show.
        if (FloatDataStore.isFloatHidden() && FloatDataStore.loadFloatData().show) {
            FloatWindowManager.getInstance().start();
        }
    }

    /**
     * Unlike logout, also resets WebSocketApi, stops the floating window, clears the request token
     * and empties the trade queue, but skips saving the admin id cache.
     */
    public void reset() {
        SockConnectManager.getInstance().disconnectAll(true);
        WebSocketApi.reset();
        AccountSummary.resetAccountData();
        FloatWindowManager.getInstance().stop();
        CmRequester.setToken(null);
        TradeDataQueue.getInstance().clearQueue();
    }
}
