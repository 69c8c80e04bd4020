/*
 * Reads and writes app settings in one private SharedPreferences file named "SolbeTiaSp", obtained
 * lazily from the application instance. Getters read straight from the cached preferences with
 * fixed defaults. Setters share one lazily created Editor and persist with apply, which updates
 * memory at once and writes to disk in the background. Notification flags default to true and the
 * download flag defaults to false.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solbetia.app.SolbeTiaApplication;

public class SharedpreferenceUtil {

    private static String configName = "SolbeTiaSp";
    private static SharedPreferences preferences;
    /**
     * Every setter reuses this one Editor, and each apply commits whatever has been put on it so
     * far.
     */
    private static SharedPreferences.Editor editor;

    public static SharedPreferences getSp() {
        if (preferences == null) {
            preferences = SolbeTiaApplication.getInstance().getSharedPreferences(configName,Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void showGuider(boolean show) {
        if (editor == null) {
            editor = getSp().edit();
        }
        editor.putBoolean("showGuider", show).apply();
    }

    public static void setNewUser(boolean isNew) {
        if (editor == null) {
            editor = getSp().edit();
        }
        editor.putBoolean("isNewUser", isNew).apply();
    }

    /**
     * The three flags go into a single apply, so readers see them change together.
     */
    public static void showNotifications(boolean showPrivateMsg, boolean showTrade, boolean showRemindPrice) {
        if (editor == null) {
            editor = getSp().edit();
        }
        editor.putBoolean("showPrivateMsgNotification", showPrivateMsg);
        editor.putBoolean("showTradeNotification", showTrade);
        editor.putBoolean("showRemindPriceNotification", showRemindPrice);
        editor.apply();
    }

    public static boolean showPrivateMsgNotif() {
        return getSp().getBoolean("showPrivateMsgNotification", true);
    }

    public static boolean showTradeNotif() {
        return getSp().getBoolean("showTradeNotification", true);
    }

    public static boolean showRemindPriceNotif() {
        return getSp().getBoolean("showRemindPriceNotification", true);
    }

    public static boolean isApkDownloadFinished() {
        return getSp().getBoolean("apkDownloadFinished", false);
    }

    public static void setApkDownloadFinished(boolean finished) {
        if (editor == null) {
            editor = getSp().edit();
        }
        editor.putBoolean("apkDownloadFinished", finished).apply();
    }


    public static void saveString(String key, String value){
        if (editor == null) {
            editor = getSp().edit();
        }
        editor.putString(key, value).apply();
    }

    /**
     * Returns dft when the key is absent. A key stored with another type, such as one written by
     * saveBoolean, makes getString throw ClassCastException.
     */
    public static String getString(String key, String dft){
        return getSp().getString(key, dft);
    }

    public static void saveBoolean(String key, boolean dft){
        if (editor == null) {
            editor = getSp().edit();
        }
        editor.putBoolean(key, dft).apply();
    }

    public static boolean getBoolean(String key, boolean dft){
        return getSp().getBoolean(key, dft);
    }

}
