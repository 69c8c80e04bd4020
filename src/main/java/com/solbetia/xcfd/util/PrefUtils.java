/*
 * Wraps one private SharedPreferences file, named by R.string.sp_config, in static getters and
 * setters for settings, login data, a splash cache and a crash count. The preferences object and a
 * single Editor are created lazily and kept in static fields. Most setters reuse that Editor and
 * call apply, which updates memory at once and writes to disk in the background. Getters fall back
 * to the empty string, false or the given default when a key is missing.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.ApiSplash;

import java.lang.reflect.Type;
import java.util.List;

/**
 * sharePrefrence工具类
 */

public class PrefUtils {

    /**
     * Built on the first getPrefs call from the application context, so
     * SolbeTiaApplication.getAppContext must already return a context by then.
     */
    private static SharedPreferences preferences;
    /**
     * Shared by most setters, and each apply commits everything put on it so far.
     */
    private static SharedPreferences.Editor editor;


    public static SharedPreferences getPrefs() {
        if (preferences == null) {
            preferences = SolbeTiaApplication.getAppContext().getSharedPreferences(
                    SolbeTiaApplication.getAppContext().getString(R.string.sp_config), Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static boolean isApkDownloadFinished() {
        return PrefUtils.getPrefs().getBoolean("apkDownloadFinished", false);
    }


    public static void setApkDownloadFinished(boolean apkDownloadFinished) {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        editor.putBoolean("apkDownloadFinished", apkDownloadFinished).apply();
    }

    public static void putString(String key, String value) {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        editor.putString(key, value).apply();
    }



    public static String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        editor.putBoolean(key, value).apply();
    }


    public static void putInt(String key, int value) {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        editor.putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }


    public static void setNimAccount(String nimAccount) {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        editor.putString("nimAcc", nimAccount).apply();
    }


    public static void setNimToken(String nimToken) {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        editor.putString("nimToken", nimToken).apply();
    }

    public static String getStringOrDefault(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }


    /**
     * Uses a fresh Editor rather than the shared one.
     */
    public static void setShowChartsGuider(boolean showChartsGuider) {
        getPrefs().edit().putBoolean("showChartsGuider", showChartsGuider).apply();
    }

    /**
     * The keys for user name, password and sp user name come from string resources, so the stored
     * key changes if those resources change.
     */
    public static String getUserName() {
        return getPrefs().getString(SolbeTiaApplication.getAppContext().getString(R.string.key_user), "");
    }

    public static void setUserName(String userName) {
        PrefUtils.putString(SolbeTiaApplication.getAppContext().getString(R.string.key_user), userName);
    }


    public static String getPassword() {
        return getPrefs().getString(SolbeTiaApplication.getAppContext().getString(R.string.key_password), "");
    }


    public static void setSpUserName(String userName) {
        PrefUtils.putString(SolbeTiaApplication.getAppContext().getString(R.string.sp_user_name), userName);
    }

    public static String getSpUserName() {
        return getPrefs().getString(SolbeTiaApplication.getAppContext().getString(R.string.sp_user_name), "");
    }


    public static void setKeyboardHeight(int height) {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        editor.putInt("keyboard_height", height).apply();
    }

    /**
     * defaultHeight is returned until setKeyboardHeight has stored a value.
     */
    public static int getKeyboardHeight(int defaultHeight) {
        return getPrefs().getInt("keyboard_height", defaultHeight);
    }


    /**
     * 移除某个键
     *
     * @param key
     */
    public static void removeKey(String key) {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        editor.remove(key).apply();
    }


    /**
     * Removes six entries: three keyed by string resources and the literal keys name, avatar and
     * token. Each removeKey call applies on its own.
     */
    public static void clearLoginInfo(Context context) {
        PrefUtils.removeKey(context.getString(R.string.key_login_type));
        PrefUtils.removeKey(context.getString(R.string.key_provider));
        PrefUtils.removeKey(context.getString(R.string.key_uid));
        PrefUtils.removeKey("name");
        PrefUtils.removeKey("avatar");
        PrefUtils.removeKey("token");
    }


    /**
     * 缓存闪屏
     *
     * @param splashEntityList
     */
    public static void saveSplashCache(List<ApiSplash.SplashEntity> splashEntityList) {
        // An empty list is not written, so it never replaces a stored splash list;
        // clearSplashCache is the way to empty it.
        if (ListUtils.isEmpty(splashEntityList)) {
            return;
        }
        PrefUtils.putString("CACHE_SPLASH", JsonUtils.toJson(splashEntityList));
    }


    public static void clearSplashCache() {
        PrefUtils.removeKey("CACHE_SPLASH");
    }


    /**
     * get splash cache
     *
     * @return
     */
    public static List<ApiSplash.SplashEntity> getSplashCache() {
        // A missing key reads as the empty string, which returns null here.
        String splashCache = getString("CACHE_SPLASH");
        if (ListUtils.isEmpty(splashCache)) {
            return null;
        }
        List<ApiSplash.SplashEntity> splashEntityList = null;
        try {
            // TypeToken keeps the generic element type so JsonUtils can rebuild SplashEntity
            // objects. A parse failure returns null, the same as having no cache.
            Type type = new TypeToken<List<ApiSplash.SplashEntity>>() {
            }.getType();
            splashEntityList = JsonUtils.fromJsonType(splashCache, type);
        } catch (Exception e) {
            //不用知道
        }
        return splashEntityList;
    }


    /**
     * 保存通知开关
     *
     * @param hasInvitation
     */
    public static void setNotify(boolean hasInvitation) {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        editor.putBoolean("KEY_NOTIFY", hasInvitation).apply();
    }

    /**
     * Notifications read as off until setNotify has stored a value.
     */
    public static boolean isNotify() {
        return getBooleanOrDefault("KEY_NOTIFY", false);
    }


    /**
     * catch crash count
     * @param count
     */
    public static void setCrashCount(int count){
        putInt("CRASH_COUNT" , count);
    }


    /**
     * Reads as zero until setCrashCount has stored a value.
     */
    public static int getCrashCount(){
        return getInt("CRASH_COUNT" ,  0);
    }



}
