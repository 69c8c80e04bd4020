/*
 * Holds the app-wide server, asset and broadcast settings as mutable static fields; the API base,
 * realtime-sync base and site address mirror the URL values in BuildConfig, and Constants reads
 * wildDogBaseUrl when it builds its shared client.
 */
package com.solbetia.xcfd;

public class AppConfig {
    /**
     * 正式环境
     */
    public static boolean IS_DEBUG = false;
    public static String apiBaseUrl = "https://api-v2.trading-app.example/api/v2/"; //正式地址
    /**
     * Read once, when Constants first loads, so reassigning it afterwards does not change the
     * client already built.
     */
    public static String wildDogBaseUrl = "https://YOUR_WILDDOG_APP_ID.wilddogio.com";
    public static String baseAddress = "https://www.trading-app.example/";

    /**
     * 日K线链接
     */
    public static String kLink = "file:///android_asset/fs_stock/stock.html";
    /**
     * 用于版本升级
     */
    public static String APK_URL = "https://file.trading-app.example/system/app.apk";

    /**
     * 关闭APP广播
     */
    public static String ACTION_SHUT_DOWN_APP = "com.SolbeTia.LocalBroadcast.ShutDownApp";
}
