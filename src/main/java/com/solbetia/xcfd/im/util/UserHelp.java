/*
 * Builds IM socket frames from getStart, a content or user segment and getEnd, and sends them
 * through BaseHelp's send. The two WeChat updates return send's boolean; the profile queries drop
 * it. It also keeps an in-memory map of admins keyed by userId, filled by setAdmins and putAdmin
 * and backed by CacheManager. saveAdminIdCache writes the current ids there, and getAdminsIdSet
 * falls back to the cached ids while the map is empty.
 */
package com.solbetia.xcfd.im.util;

import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.cache.CacheManager;
import com.solbetia.xcfd.im.model.AdminModel;
import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Profile requests to the IM socket and the admin (official account) list the replies fill in.
 */
public class UserHelp extends BaseHelp {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why putAdmin skips admins without a
     * userId and getAdminModelById checks the id for null before calling get.
     */
    private static final Map<String, AdminModel> admins = new ConcurrentHashMap<>();

    public static void queryProfile(Set<String> userIds) {
        // The ids are joined with commas in the set's iteration order, e.g. {"a", "b"} becomes
        // "a,b".
        send(getStart(MessageType.QUERY_PROFILE.getValue()) + getContent(StringUtils.join(userIds, ",")) + getEnd());
    }

    public static void queryAdminProfile(String userId) {
        send(getStart(MessageType.QUERY_ADMIN_PROFILE.getValue()) + getUser(userId) + getEnd());
    }

    public static boolean updateWechatCode(String code) {
        return send(getStart(MessageType.UPDATE_ADMIN_WX_QR_CODE.getValue()) + getContent(code) + getEnd());
    }

    public static boolean updateWechatNumber(String number) {
        return send(getStart(MessageType.UPDATE_ADMIN_WX_NUMBER.getValue()) + getContent(number) + getEnd());
    }

    /**
     * The LIST_ADMIN reply replaces the admin list.
     */
    public static void setAdmins(List<AdminModel> list) {
        // Clearing first means a null or empty list leaves no admins, after which getAdminsIdSet
        // reads from the cache instead.
        admins.clear();
        if (list != null) {
            for (AdminModel admin : list) {
                // A later entry with the same userId overwrites an earlier one.
                putAdmin(admin);
            }
        }
    }

    public static void putAdmin(AdminModel admin) {
        if (admin != null && admin.userId != null) {
            admins.put(admin.userId, admin);
        }
    }

    public static AdminModel getAdminModelById(String userId) {
        return userId == null ? null : admins.get(userId);
    }

    /**
     * The listed admins, or the ids cached by saveAdminIdCache before they are listed.
     */
    public static Set<String> getAdminsIdSet() {
        if (admins.isEmpty()) {
            // Whatever CacheManager holds is returned as is; isAdmin checks this result for null.
            return CacheManager.getAdminList();
        }
        // A copy, so callers can change the returned set without touching the map.
        return new HashSet<>(admins.keySet());
    }

    public static boolean isAdmin(String userId) {
        Set<String> ids = getAdminsIdSet();
        return ids != null && userId != null && ids.contains(userId);
    }

    public static void saveAdminIdCache() {
        // Saving while the map is empty stores an empty set.
        CacheManager.updateAdminList(new HashSet<>(admins.keySet()));
    }

    public static void clean() {
        admins.clear();
    }
}
