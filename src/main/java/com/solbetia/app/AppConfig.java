/*
 * Holds process-wide settings and shared objects in static fields: a clock-format flag, one Gson,
 * two EventBus instances, UI state flags, payment type codes, preference keys and a video cache
 * path. Most fields are non-final, so any code can change them at runtime.
 */
package com.solbetia.app;

import android.os.Environment;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.solbetia.xcfd.util.DensityUtils;

public class AppConfig {
    /**
     * Read once at class load, which needs SolbeTiaApplication.getContext() to return a context
     * already. Later changes to the system setting are not seen.
     */
    public final static boolean is24HourFormat = DateFormat.is24HourFormat(SolbeTiaApplication.getContext());

    public static String selectedCoin;
    public static boolean isFirstLaunch = false;
    public static boolean isRefreshing = false;
    public static final Gson gson = new Gson();
    /**
     * These are two separate buses, and an event posted to one reaches only subscribers registered
     * on that same bus.
     */
    public static final org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.builder()
                .logSubscriberExceptions(false).logNoSubscriberMessages(true).build(), defaultEventBus = org.greenrobot.eventbus.EventBus.getDefault();

    public static boolean isInForeground = false;

    public static int selectedIndex = -1;
    public static boolean isSoundEnabled = true;

    public static int pendingIndex = -1;

    /**
     * Deposit payment_type codes 0 to 8, a closed list. Code that filters on them compares the int values, so
     * changing one breaks that compare.
     */
    public static int PAYMENT_TYPE_ALIPAY = 0;
    public static int PAYMENT_TYPE_ALLINPAY_BANK = 1;
    public static int PAYMENT_TYPE_ALLINPAY_WECHAT = 2;
    public static int PAYMENT_TYPE_UNIONPAY = 3;
    public static int PAYMENT_TYPE_COUPONS = 4;
    public static int PAYMENT_TYPE_SOLBETIA_COMM = 5;
    public static int PAYMENT_TYPE_ALLINPAY_UNION = 6;
    public static int PAYMENT_TYPE_COMPANY = 7;
    public static int PAYMENT_TYPE_ALLINPAY_FAST = 8;

    public static boolean isVideoRecording = false;


    public static String toSellHoldKey = "to_sell_hold";
    public static final int cornerRadiusPx = DensityUtils.dpToPx(12.0F);


    public static String isRobotKey = "is_robot";
    public static int modeOne = 1;
    public static int modeTwo = 2;

    /**
     * Built once at class load from the external storage root.
     */
    public static String videoCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video_save_cache";
    public static String videoDataKey = "video_data";
    public static String wechatUrl = "https://u.wechat.com/";


}
