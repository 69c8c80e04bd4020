/*
 * Serves user profiles and P2P conversation summaries from in-memory maps backed by Realm:
 * profiles live in the default Realm and conversations in a per-user Realm from P2PRealmConfig.
 * Reads check the map first, then query Realm and cache a detached copy. Writes persist to Realm
 * and update the map. Conversation operations do nothing or return null without a logged-in user.
 * Most methods lock the instance, but getP2PTopicList, deleteP2PTopic, getServiceList,
 * getServiceListByTopicId, getAvatarUrl and clean do not.
 */
package com.solbetia.xcfd.im.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event2.UserInfoChangedEvent;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.LocaleUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImUserUtil {
    /**
     * Keyed by userID; entries loaded from the database are copies detached from Realm, so they
     * stay readable after the Realm closes.
     */
    private ConcurrentHashMap<String, ImUserInfo> userInfos = new ConcurrentHashMap<>();
    /**
     * Keyed by topicID; clean() empties only this map.
     */
    ConcurrentHashMap<Long, P2PMsgModel> p2pModels = new ConcurrentHashMap<>();

    public static class ImUserUtilHold {
        /**
         * The holder class builds the instance on first access to get().
         */
        static ImUserUtil util = new ImUserUtil();
    }

    public static ImUserUtil get() {
        return ImUserUtilHold.util;
    }

    /**
     * 将所有用户保存到数据库
     */
    public synchronized void saveUserInfo(final List<ImUserInfo> userInfos) {
        if (ObjectUtils.isEmpty(userInfos)) {
            return;
        }
        final Realm realm = Realm.getDefaultInstance();
        // copyToRealmOrUpdate inserts or replaces by userID; afterwards the caller's own objects,
        // not the managed copies, are put in the memory map.
        realm.executeTransaction((r) -> r.copyToRealmOrUpdate(userInfos, new ImportFlag[0]));
        setImUserInfo(userInfos);
        // The event goes out only after the map is updated, so subscribers that call getImUserInfo
        // see the new values.
        RxBus.getInstance().post(new UserInfoChangedEvent());
        realm.close();
    }

    public synchronized void saveUserInfo(final ImUserInfo userInfo) {
        // The lock is reentrant, so calling the synchronized list version while holding it is
        // fine.
        saveUserInfo(Collections.singletonList(userInfo));
    }

    /**
     * 获取用户对象优先从内存获取,内存中没有则从数据库获取
     */
    public synchronized ImUserInfo getImUserInfo(final String userID) {
        if (TextUtils.isEmpty(userID)) {
            return null;
        }
        ImUserInfo userInfo = userInfos.get(userID);
        if (userInfo == null) {
            // A miss queries Realm; a null result is not cached, so an unknown ID hits the
            // database on every call.
            userInfo = queryUserInfo(userID);
            if (userInfo != null) {
                userInfos.put(userID, userInfo);
            }
        }
        return userInfo;
    }

    private synchronized ImUserInfo queryUserInfo(final String userID) {
        if (TextUtils.isEmpty(userID)) {
            return null;
        }
        ImUserInfo userInfo = null;
        final Realm realm = Realm.getDefaultInstance();
        ImUserInfo result = realm.where(ImUserInfo.class).equalTo("userID", userID).findFirst();
        if (result != null) {
            // copyFromRealm detaches the row before realm.close(), since a managed object can't be
            // read after its Realm is closed.
            userInfo = realm.copyFromRealm(result);
        }
        realm.close();
        return userInfo;
    }

    /**
     * 保存数据到内存
     */
    private synchronized void setImUserInfo(final List<ImUserInfo> userInfos) {
        if (userInfos == null || userInfos.isEmpty()) {
            return;
        }
        for (int i = 0; i < userInfos.size(); i++) {
            ImUserInfo info = userInfos.get(i);
            // A later entry with the same userID overwrites an earlier one.
            this.userInfos.put(info.realmGet$userID(), info);
        }
    }

    /**
     * Unlike the single-item version, this does not post an event.
     */
    public synchronized void saveP2PTopic(final List<P2PMsgModel> p2PS) {
        if (p2PS == null || p2PS.isEmpty()) {
            return;
        }
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null) {
            return;
        }
        // Each user's conversations live in their own Realm file, chosen by user ID.
        final Realm realm = Realm.getInstance(P2PRealmConfig.getConfig(user.id));
        realm.executeTransaction((r) -> r.copyToRealmOrUpdate(p2PS, new ImportFlag[0]));
        for (P2PMsgModel p2P : p2PS) {
            setP2PTopic(p2P.realmGet$topicID(), p2P);
        }
        realm.close();
    }

    //------------------------------------single p2p----------------------------------------------//

    public synchronized void saveP2PTopic(final P2PMsgModel p2P) {
        if (p2P == null) {
            return;
        }
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null) {
            return;
        }
        // The single version caches the model and posts it on RxBus before writing it to Realm.
        setP2PTopic(p2P.realmGet$topicID(), p2P);
        RxBus.getInstance().post(p2P);
        final Realm realm = Realm.getInstance(P2PRealmConfig.getConfig(user.id));
        realm.executeTransaction((r) -> r.copyToRealmOrUpdate(p2P));
        realm.close();
    }

    public synchronized P2PMsgModel getP2PTopic(long topicID) {
        P2PMsgModel p2PS = p2pModels.get(topicID);
        if (p2PS == null) {
            p2PS = queryP2PTopic(topicID);
            if (p2PS != null) {
                // Only a found model is cached; a miss is looked up again on the next call.
                setP2PTopic(topicID, p2PS);
            }
        }
        return p2PS;
    }

    public synchronized void setP2PTopic(long topicID, P2PMsgModel p2PMsgModel) {
        this.p2pModels.put(topicID, p2PMsgModel);
    }

    private synchronized P2PMsgModel queryP2PTopic(long topicID) {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null) {
            return null;
        }
        P2PMsgModel msgModel = null;
        final Realm realm = Realm.getInstance(P2PRealmConfig.getConfig(user.id));
        P2PMsgModel result = realm.where(P2PMsgModel.class).equalTo("topicID", Long.valueOf(topicID)).findFirst();
        if (result != null) {
            msgModel = realm.copyFromRealm(result);
        }
        realm.close();
        return msgModel;
    }

    /**
     * 获取用户所有会话
     *
     * @param queryAdmin 是否需要带上运营号
     */
    @Nullable
    public List<P2PMsgModel> getP2PTopicList(boolean queryAdmin) {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null) {
            return null;
        }
        List<P2PMsgModel> p2PMsgModels = null;
        final Realm realm = Realm.getInstance(P2PRealmConfig.getConfig(user.id));
        // Rows are sorted newest first by timestamp; no rows gives null rather than an empty list.
        RealmResults resultData = realm.where(P2PMsgModel.class).sort("timestamp", Sort.DESCENDING).findAll();
        if (resultData != null && !resultData.isEmpty()) {
            p2PMsgModels = realm.copyFromRealm(resultData);
        }
        realm.close();
        if (ObjectUtils.isEmpty(p2PMsgModels)) {
            return null;
        }
        if (!queryAdmin) {
            List<P2PMsgModel> remove = new ArrayList<>();
            Set<String> adminSet = UserHelp.getAdminsIdSet();
            // If no admin set is known, the full list is returned with admin conversations still
            // included.
            if (ObjectUtils.isEmpty(adminSet)) {
                return p2PMsgModels;
            }
            // Matches are collected first and removed afterwards, because removing from the list
            // while looping over it would throw ConcurrentModificationException.
            for (P2PMsgModel p2pModel : p2PMsgModels) {
                for (String id : adminSet) {
                    if (id.equals(p2pModel.realmGet$userID())) {
                        remove.add(p2pModel);
                        break;
                    }
                }
            }
            p2PMsgModels.removeAll(remove);
            return p2PMsgModels;
        }
        return p2PMsgModels;
    }

    /**
     * 删除P2P会话
     */
    public void deleteP2PTopic(long topicID) {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null) {
            return;
        }
        final Realm realm = Realm.getInstance(P2PRealmConfig.getConfig(user.id));
        P2PMsgModel result = realm.where(P2PMsgModel.class).equalTo("topicID", Long.valueOf(topicID)).findFirst();
        if (result != null) {
            // The result was queried outside the transaction but is deleted inside it.
            realm.executeTransaction((r) -> result.deleteFromRealm());
        }
        // The memory entry is dropped even when no stored row was found.
        p2pModels.remove(topicID);
        realm.close();
    }

    /**
     * 系统服务号列表
     */
    @Nullable
    public List<ImUserInfo> getServiceList() {
        Set<String> adminSet = UserHelp.getAdminsIdSet();
        if (ObjectUtils.isEmpty(adminSet)) {
            return null;
        }
        List<ImUserInfo> list = new ArrayList<>();
        for (String id : adminSet) {
            // Admins with no stored profile are skipped.
            ImUserInfo admin = getImUserInfo(id);
            if (admin == null) {
                continue;
            }
            long topicId = TopicHelp.getP2PTopicId(id);
            // This reads Realm directly and bypasses the p2pModels map.
            P2PMsgModel p2PMsgModel = queryP2PTopic(topicId);
            if (p2PMsgModel != null) {
                // Mutates the instance held in userInfos, so the attached conversation and unread
                // count stay visible to later getImUserInfo callers.
                admin.realmSet$mP2PMsgModel(p2PMsgModel);
            }
            admin.realmSet$unRead(UnReadUtil.getTopicUnRead(topicId));
            list.add(admin);
        }
        return list;
    }

    /**
     * 按topicId获取系统服务号
     */
    @Nullable
    public ImUserInfo getServiceListByTopicId(long topicId) {
        // Rebuilds the whole service list on each call, then matches by the P2P topic ID derived
        // from each admin's ID.
        List<ImUserInfo> list = getServiceList();
        if (ObjectUtils.isEmpty(list)) {
            return null;
        }
        for (ImUserInfo admin : list) {
            if (topicId == TopicHelp.getP2PTopicId(admin.realmGet$userID())) {
                return admin;
            }
        }
        return null;
    }

    /**
     * 获取头像
     */
    public String getAvatarUrl(String userId, String avatar) {
        if (TextUtils.isEmpty(avatar) || TextUtils.isEmpty(userId)) {
            return null; // 说明没有设置新头像
        } else if (StringUtils.startsWith(avatar, "http")) {
            return avatar; // 说明使用的是第三方头像
        } else {
            // Uses the same nine-digit folder scheme as ImUserInfo.getAvatarUrl, but an empty
            // userId also returns null here.
            String number = String.format(LocaleUtil.getDefaultLocale(), "%09d",
                    NumberUtils.toLong(userId));
            return ApiUrls.avatarUrl
                    + number.substring(0, 3)
                    + "/"
                    + number.substring(3, 6)
                    + "/"
                    + number.substring(6, 9)
                    + "/"
                    + avatar;
        }
    }

    public void clean() {
        p2pModels.clear();
    }
}
