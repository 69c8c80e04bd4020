/*
 * Process-wide application object that starts the app's libraries and holds the logged-in user,
 * the token and many flags exposed through getters and setters. In the main process, onCreate
 * installs crash reporting, the Realm database, a network receiver and the activity lifecycle
 * callbacks. Those callbacks count created and started activities. The first start connects the
 * socket and starts the session, and the last stop cancels toasts, backgrounds the session and
 * arms an idle timer. Destroying the last non-launch activity logs the session out, and a fired
 * timer runs onIdleTimeout, which clears the user through setUser(null) and restarts the app.
 * setUser spreads a login or logout to the push alias, crash user id, socket, message cache and
 * session.
 */
package com.solbetia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.security.rp.RPSDK;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tencent.bugly.crashreport.CrashReport;
import com.solbetia.xcfd.ui.popupwindow.GuideWindow;
import com.solbetia.xcfd.event2.UserEvent;
import com.solbetia.xcfd.im.SocketManager;
import com.solbetia.xcfd.im.cache.P2PRealmConfig;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.model.NoticesModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.nim.text.MessageCache;
import com.solbetia.xcfd.receiver.NetChangeReceiver;
import com.solbetia.xcfd.service.InitializeService;
import com.solbetia.xcfd.trade.ProductStorage;
import com.solbetia.xcfd.trade.SessionManager;
import com.solbetia.xcfd.ui.activity.ActivityLaunch;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.ui.popup.NoviceGuidePopup;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.toast.ToastHelper;
import com.solbetia.xcfd.ui.widget.refresh.RefreshInitializer;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.AppRestartUtil;
import com.solbetia.xcfd.util.CacheCleaner;
import com.solbetia.xcfd.util.ChannelUtils;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.DeviceInfo;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RxBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SolbeTiaApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate before the process check, so it is set in every process once onCreate
     * has begun; null before that.
     */
    public static SolbeTiaApplication instance;
    private UserModel user;//用户信息
    /**
     * volatile so a value written on one thread is visible to others. setUser(null) clears it, but
     * a login through setUser writes Constants.token and leaves this field to setToken.
     */
    public volatile String token;

    //统计分析
    private Tracker analyticsTracker;
    private NetChangeReceiver netChangeReceiver;
    private Disposable idleDisposable;
    public NoviceGuidePopup noviceGuidePopup;
    public GuideWindow guideWindow;
    List<String> chartPeriods;
    /**
     * Launch-screen activities are skipped by the created count but still counted by the started
     * count, which goes up and down for every activity.
     */
    int startedActivityCount, createdActivityCount;
    public boolean active;
    NoticesModel.Notices notice;
    boolean noticeShown;
    boolean pendingCheck;
    int retryCount;

    private String crashUserId;
    /**
     * Passed to the push alias calls. Login uses the current value and then increments it, so
     * starting from 1 the alias is set with 1. A later logout then deletes with 2.
     */
    private int sequenceNumber = 1;

    CrashReport.CrashHandleCallback crashHandleCallback = new CrashReport.CrashHandleCallback() {
        @Override
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                   String errorMessage,
                                                                   String errorStack) {
            // Counts crashes across launches in preferences. The first crash stores 1, and the
            // second resets the count to 0 and clears all caches, so caches are wiped on every
            // second crash. The method is synchronized on the callback, so two concurrent reports
            // cannot interleave the read and write of the count.
            int crashNum = PrefUtils.getCrashCount();
            crashNum += 1;
            if (crashNum >= 2) {
                PrefUtils.setCrashCount(0);
                CacheCleaner.getInstance().clearAllCaches();
            } else {
                PrefUtils.setCrashCount(crashNum);
            }
            return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
        }
    };
    boolean realNameChecked;
    boolean vipChecked;
    boolean logoutInProgress;
    /**
     * Both are reset on each activity start. idleHandled makes onIdleTimeout act at most once per
     * background period.
     */
    boolean inBackground = false;
    boolean idleHandled = false;
    /**
     * Read each time the idle timer is armed, so a new value applies from the next time the app
     * goes to the background.
     */
    long idleTimeoutMinutes = 30;
    /**
     * Non-launch activities in creation order. They are used to finish an older copy of a
     * single-instance screen and are dropped on destroy or idle timeout.
     */
    List<Activity> activities = new ArrayList<>();

    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof ActivityLaunch) {
                return;
            }
            createdActivityCount++;
            // These three screens are kept to one instance. The first older activity of the same
            // class is finished and removed before the new one is added.
            if (activity instanceof DealActivity || activity instanceof PublicTopicActivity
                    || activity instanceof TradeAnalyzeActivity) {
                for (int i = 0; i < activities.size(); i++) {
                    Activity topActivity = activities.get(i);
                    if (topActivity.getClass() == activity.getClass()) {
                        topActivity.finish();
                        // The break right after the removal ends the loop, so the shifted indexes
                        // are never read.
                        activities.remove(i);
                        break;
                    }
                }
            }
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            inBackground = false;
            idleHandled = false;
            // Checked before the increment below, so this block runs only when the started count
            // goes from zero to one, that is, when the app comes back to the foreground.
            if (!hasStartedActivities()) {
                if (!(activity instanceof ActivityLaunch)) {
                    SessionManager.getInstance().onStart();
                }
                SocketManager.get().connect();
                // Cancels the idle timer armed by the last stop, so returning within
                // idleTimeoutMinutes keeps the user logged in.
                if (idleDisposable != null) {
                    idleDisposable.dispose();
                }
            }
            startedActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof MainActivity) {
                EventTracker.setPageSource(-1);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            SolbeTiaApplication.this.startedActivityCount--;
            // Runs once no started activity is left; the <= also covers a count that has dropped
            // below zero.
            if (startedActivityCount <= 0) {
                Logger.logError("SolbeTiaApplication", "onActivityStopped: 应用不可见 ");
                inBackground = true;
                ToastHelper.getInstance().cancel();
                StaticToast.cancel();
                // The launch screen neither starts the session in onActivityStarted nor
                // backgrounds it here.
                if (!(activity instanceof ActivityLaunch)) {
                    SessionManager.getInstance().onBackground();
                }
                // After idleTimeoutMinutes, 30 unless changed, onIdleTick runs on the main thread
                // and calls onIdleTimeout. A start before then disposes the timer.
                idleDisposable = Observable.timer(idleTimeoutMinutes, TimeUnit.MINUTES).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(this::onIdleTick, SolbeTiaApplication::onIdleError);
            }
        }

        private void onIdleTick(Long aLong) throws Exception {
            Logger.logVerbose("SolbeTiaApplication", "准备关闭页面");
            onIdleTimeout();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof ActivityLaunch) {
                return;
            }
            // When the last non-launch activity is destroyed, the pending-check flag is cleared
            // and the session is logged out, even though the process may keep running.
            createdActivityCount--;
            activities.remove(activity);

            if (createdActivityCount <= 0) {
                setPendingCheck(false);
                SessionManager.getInstance().logout();
            }
        }
    };

    /**
     * Gives the timer subscription an error consumer, so a timer error is dropped here instead of
     * reaching RxJava's global error handler.
     */
    private static void onIdleError(Throwable throwable) throws Exception {
    }

    boolean launchDone = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        String processName = getCurrentProcessName();
        // Runs for every process of the app; only the main process "com.solbetia.xcfd" goes on past
        // the push setup. A null process name also stops here.
        if (processName == null || !processName.equals("com.solbetia.xcfd")) {
            return;
        }
        InitializeService.start(this);

        DensityUtils.initMetrics();

        // Crash reporting starts before Realm, the receivers and the session manager, so failures
        // in those later steps are raised with the crash reporter already installed.
        initCrashReport();
        initRealm();

        registerNetChangeReceiver();
        // Registered only in the main process, so activity counting and idle logout happen only
        // there.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        Utils.init(this);

        SessionManager.getInstance().init();

        initSkin();
        initRefreshLayout();
        initRealNameSdk();
    }

    private void initRealNameSdk() {
        try {
            // An exception from the real-name SDK setup is dropped, so app startup continues
            // without it.
            RPSDK.initialize(this);
        } catch (Exception ignore) {
        }
    }

    private void initCrashReport() {
        Context context = getApplicationContext();
        String processName = DeviceInfo.getProcessName(android.os.Process.myPid());

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(ChannelUtils.getChannel(context));
        strategy.setAppVersion("4.0.2");
        strategy.setAppPackageName(String.valueOf(40020));
        // Crash reports upload from this process when its name matches the package name or cannot
        // be read.
        strategy.setUploadProcess(processName == null || processName.equals(getPackageName()));
        strategy.setCrashHandleCallback(crashHandleCallback);
        CrashReport.initCrashReport(context, ApiUrls.qqAppId, false, strategy);

        CrashReport.setIsDevelopmentDevice(context, false);
        // Until login, the crash user id is the device id followed by the localized not-logged-in
        // label in parentheses. setUser replaces it on login and restores it on logout.
        CrashReport.setUserId(DeviceInfo.getDeviceId() + "(" + getString(R.string.un_login) + ")");
    }

    private void registerNetChangeReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //网络状态变化时触发
            netChangeReceiver = new NetChangeReceiver();
            // Any exception while registering is dropped, so startup carries on.
            registerReceiver(netChangeReceiver, intentFilter);
        } catch (Exception ignore) {
        }
    }

    private void initRealm() {
        Realm.init(this);
        // When a stored database needs migration to schema 14 it is deleted instead, so a schema
        // change wipes locally stored data.
        Realm.setDefaultConfiguration(
                new RealmConfiguration.Builder().schemaVersion(14).deleteRealmIfMigrationNeeded().build());
    }

    private void initRefreshLayout() {
        RefreshInitializer.init(this);
    }

    private void initSkin() {
        SkinManager.init(this);
    }

    //获取当前运行进程名
    public String getCurrentProcessName() {
        // Finds this process by matching its pid in the running-process list. It returns null when
        // the service, the list or a matching entry is missing, and onCreate treats that null as a
        // non-main process.
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList =
                am.getRunningAppProcesses();
        if (runningAppProcessInfoList == null || runningAppProcessInfoList.isEmpty()) {
            return null;
        }
        int size = runningAppProcessInfoList.size();
        int pid = android.os.Process.myPid();
        for (int i = 0; i < size; i++) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = runningAppProcessInfoList.get(i);
            if (appProcessInfo.pid == pid) {
                return appProcessInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (lifecycleCallbacks != null) {
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // The receiver check covers processes that returned from onCreate before registering it.
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {//非默认值
            // Called for its side effect, and the result is discarded. Only below JELLY_BEAN_MR1
            // does that call change the shared resources, since newer versions build a separate
            // context.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Pins the font scale to 1 whatever the system setting. With a system scale of 1.3, API 17
        // and up get resources from a new context built on a default configuration, leaving the
        // base resources as they are. Older versions overwrite the base configuration in place and
        // then return the base resources.
        if (resources != null && resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return createConfigurationContext(configuration).getResources();
            } else {
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return super.getResources();
    }

    public UserModel getUserModel() {
        return user;
    }

    /**
     * Login and logout both go through here. A non-null user starts the per-user storage, tags
     * crash reports and push with the user, connects the socket and foregrounds the session. Null
     * clears the per-user state and token, resets the session and closes the socket.
     */
    public void setUser(UserModel user) {
        this.user = user;
        com.solbetia.xcfd.Constants.token = user != null ? user.authentication_token : null;
        if (user != null) {
            P2PRealmConfig.init(user.id);
            ProductStorage.getInstance().load();
            // Cleared on the model before the UserEvent below is posted, so its listeners see no
            // deadline once advanced identity is set.
            if (user.advanced_identity_at != null) {
                user.identity_deadline = null;
            }
            RxBus.getInstance().post(UserEvent.class, new UserEvent(user));
            CrashReport.setUserId(user.name + "(" + user.id + ") 19110623");
            JPushInterface.setAlias(this, sequenceNumber++, user.id);
            SocketManager.get().connect();
            SessionManager.getInstance().onForeground();
        } else {
            setCurrentTopic(null);
            if (selectedItems != null) {
                selectedItems.clear();
            }
            if (robotMessages != null) {
                robotMessages = null;
            }
            JPushInterface.deleteAlias(this, sequenceNumber);
            setCrashUserId(null);
            MessageCache.getInstance().clear();
            token = null;
            CrashReport.setUserId(DeviceInfo.getDeviceId() + "(" + getString(R.string.un_login) + ")");
            SessionManager.getInstance().reset();
            SocketManager.get().close();
        }
    }

    public SolbeTiaApplication() {
    }

    /**
     * getInstance, getContext and getAppContext all return this same object, null until onCreate
     * runs.
     */
    public static SolbeTiaApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Created on the first call and reused afterwards. synchronized so two first calls cannot
     * create two trackers, and hits are dispatched every 10 seconds.
     */
    synchronized public Tracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(10);
            analyticsTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return analyticsTracker;
    }

    public boolean hasStartedActivities() {
        return startedActivityCount > 0;
    }

    public boolean hasCreatedActivities() {
        return createdActivityCount > 0;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Skipped if it already ran in this background period or a logout is in progress. Otherwise it
     * logs out through setUser(null) when a user is set, forgets the tracked activities without
     * finishing them, and restarts the app.
     */
    private void onIdleTimeout() {
        if (idleHandled || logoutInProgress) {
            return;
        }
        idleHandled = true;
        if (idleDisposable != null) {
            idleDisposable.dispose();
        }
        if (user != null) {
            setUser(null);
        }
        activities.clear();
        AppRestartUtil.restart(
                getInstance());
    }

    public List<String> getChartPeriods() {
        // Built once from string resources on the first call and cached, so later calls return the
        // same mutable list.
        if (chartPeriods == null) {
            chartPeriods = new ArrayList<>();
            chartPeriods.add(getString(R.string.time_share));
            chartPeriods.add(getString(R.string.hour_1));
            chartPeriods.add(getString(R.string.hour_4));
            chartPeriods.add(getString(R.string.kline_day));
            chartPeriods.add(getString(R.string.kline_week));
            chartPeriods.add(getString(R.string.kline_month));
            chartPeriods.add(getString(R.string.min_1));
            chartPeriods.add(getString(R.string.min_5));
            chartPeriods.add(getString(R.string.min_15));
            chartPeriods.add(getString(R.string.min_30));
        }
        return chartPeriods;
    }

    /**
     * Joins with commas and no trailing separator: ["a", "b"] gives "a,b" and an empty list gives
     * "". Items that contain commas are not escaped.
     */
    public String joinList(List<String> list) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            result.append(list.get(i));
            if (i != list.size() - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }

    /**
     * Null or empty text gives an empty list. String.split drops trailing empty strings, so "a,b,"
     * gives [a, b] while ",a" gives ["", a].
     */
    public List<String> splitToList(String text) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            Collections.addAll(result, text.split(","));
        }
        return result;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void markLaunchDone() {
        launchDone = true;
    }

    public boolean isLaunchDone() {
        return launchDone;
    }

    boolean couponsChanged;

    public void setCouponsChanged(boolean couponsChanged) {
        this.couponsChanged = couponsChanged;
    }

    /**
     * Reading the flag does not reset it; only setCouponsChanged changes it.
     */
    public boolean needRefreshCoupons() {
        return couponsChanged;
    }

    boolean remindUser, remindProduct;

    public void setRemindUser(boolean remindUser) {
        this.remindUser = remindUser;
    }

    public void setRemindProduct(boolean remindProduct) {
        this.remindProduct = remindProduct;
    }

    public boolean isAtRemindEnabled() {
        return remindUser;
    }

    public boolean isProductRemindEnabled() {
        return remindProduct;
    }

    boolean permissionTipShown;
    Activity currentActivity;

    public boolean hasShownPermissionTip() {
        return permissionTipShown;
    }

    public void setPermissionTipShown() {
        permissionTipShown = true;
    }

    /**
     * Holds only what setCurrentActivity stores; the lifecycle callbacks here never set it.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Changed only through this setter; the lifecycle callbacks track visibility in inBackground
     * instead.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setNotice(NoticesModel.Notices notice) {
        this.notice = notice;
    }

    public NoticesModel.Notices getNotice() {
        return notice;
    }

    public String getCrashUserId() {
        return crashUserId;
    }

    public void setCrashUserId(String crashUserId) {
        this.crashUserId = crashUserId;
    }

    public void markNoticeShown() {
        noticeShown = true;
    }

    public boolean isNoticeShown() {
        return noticeShown;
    }

    /**
     * Also cleared when the last non-launch activity is destroyed.
     */
    public void setPendingCheck(boolean pendingCheck) {
        this.pendingCheck = pendingCheck;
    }

    public boolean isPendingCheck() {
        return pendingCheck;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRealNameChecked(boolean realNameChecked) {
        this.realNameChecked = realNameChecked;
    }

    public boolean isRealNameChecked() {
        return realNameChecked;
    }

    public void setVipChecked(boolean vipChecked) {
        this.vipChecked = vipChecked;
    }

    public boolean isVipChecked() {
        return vipChecked;
    }

    public NetChangeReceiver getNetChangeReceiver() {
        return netChangeReceiver;
    }

    boolean versionChecked;
    int latestVersionCode;

    public void setVersionChecked(boolean versionChecked) {
        this.versionChecked = versionChecked;
    }

    public boolean isVersionChecked() {
        return versionChecked;
    }

    public void setLatestVersionCode(int latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    /**
     * While true, onIdleTimeout returns without logging out or restarting.
     */
    public void setLogoutInProgress(boolean logoutInProgress) {
        this.logoutInProgress = logoutInProgress;
    }

    String usableBalance;

    public void setUsableBalance(String usableBalance) {
        this.usableBalance = usableBalance;
    }

    public String getUsableBalance() {
        return usableBalance;
    }

    /**
     * setSelectedItems copies into this list instead of adopting the caller's list, and a null
     * argument just empties it. Logout clears it in setUser.
     */
    List<String> selectedItems = new ArrayList<>();

    public void setSelectedItems(List<String> selectedItems) {
        this.selectedItems.clear();
        if (selectedItems != null) {
            this.selectedItems.addAll(selectedItems);
        }
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Null until set; setUser(null) resets it to null.
     */
    List<RobotMsg> robotMessages;

    public void setRobotMessages(List<RobotMsg> robotMessages) {
        this.robotMessages = robotMessages;
    }

    public List<RobotMsg> getRobotMessages() {
        return robotMessages;
    }

    TopicModel currentTopic;

    /**
     * setUser(null) clears this on logout.
     */
    public void setCurrentTopic(TopicModel currentTopic) {
        this.currentTopic = currentTopic;
    }

    public TopicModel getCurrentTopic() {
        return currentTopic;
    }
}
