/*
 * Stores the admin ID set and the robot message list as JSON strings in the shared CacheUtils
 * store. The admin key carries the production/test flag, and the robot key carries the logged-in
 * user's ID, so environments and users keep separate entries. Readers return null when no entry
 * exists. The singleton instance only exposes empty lifecycle hooks.
 */
package com.solbetia.xcfd.im.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.reflect.TypeToken;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.CacheUtils;
import com.solbetia.xcfd.util.JsonUtils;

import java.util.List;
import java.util.Set;

public class CacheManager {
    public static final String KEY_ADMIN_JSON = "KEY_ADMIN_JSON";
    private static String KEY_ROBOT_JSON = "KEY_ROBOT_JSON";
    // 区分生产和测试环境
    public static String getKeyAdminJson() {
        // Appends the boolean from ApiUrls.isProduction(), giving, for example,
        // KEY_ADMIN_JSONtrue, so production and test builds never read each other's list.
        return KEY_ADMIN_JSON + ApiUrls.isProduction();
    }

    @Nullable
    public static Set<String> getAdminList() {
        // A missing entry returns null; otherwise the JSON is parsed back into a Set of IDs.
        String json = CacheUtils.getCache().getString(getKeyAdminJson());
        if (json == null) {
            return null;
        }
        return JsonUtils.fromJsonType(json, new TypeToken<Set<String>>(){}.getType());
    }

    public static void updateAdminList(Set<String> admins) {
        // Null or empty input is ignored, so a previously cached admin list stays in place rather
        // than being cleared.
        if (ObjectUtils.isEmpty(admins)) {
            return;
        }
        CacheUtils.getCache().put(getKeyAdminJson(), JsonUtils.toJson(admins));
    }

    // 区分用户id
    public static String getKeyRobotJson() {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user != null) {
            // With user ID 42 the key is 42_KEY_ROBOT_JSON; with no user logged in, the bare key
            // is shared.
            return user.id + "_" + KEY_ROBOT_JSON;
        }
        return KEY_ROBOT_JSON;
    }

    @Nullable
    public static List<TopicMsgEntity> getRobotCacheList() {
        String json = CacheUtils.getCache().getString(getKeyRobotJson());
        if (json == null) {
            return null;
        }
        return JsonUtils.fromJsonType(json, new TypeToken<List<TopicMsgEntity>>(){}.getType());
    }

    public static void updateRobotCache(@NonNull List<TopicMsgEntity> list) {
        // Replaces the whole cached list; unlike updateAdminList there is no empty check, so an
        // empty list is still written.
        CacheUtils.getCache().put(getKeyRobotJson(), JsonUtils.toJson(list));
    }

    //----------------------------------------------------------------------------------------------
    //-----------------------------------CacheManager Singleton-------------------------------------
    private static final CacheManager ourInstance = new CacheManager();

    public static CacheManager getInstance() {
        return ourInstance;
    }

    //-------------------------------------生命周期------------------------------------------------
    private CacheManager() {

    }

    /**
     * The lifecycle hooks have empty bodies, so calling them changes nothing.
     */
    public void launch() { }

    public void login() { }

    public void loginout() { }

    public void resume() { }

    public void background() { }

    public void shutdown() { }
}
