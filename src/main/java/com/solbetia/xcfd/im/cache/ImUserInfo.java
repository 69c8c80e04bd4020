/*
 * Holds one user's profile as a Realm row keyed by userID, filled from JSON whose keys are numeric
 * strings. The realmGet$/realmSet$ pairs implement Realm's proxy interface, and getAvatarUrl reads
 * through them so a managed proxy returns stored values. unRead and mP2PMsgModel are filled by
 * ImUserUtil.getServiceList rather than from the JSON keys listed here.
 */
package com.solbetia.xcfd.im.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solbetia.app.ApiUrls;
import com.solbetia.xcfd.util.LocaleUtil;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_solbetia_xcfd_im_cache_ImUserInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ImUserInfo extends RealmObject implements com_solbetia_xcfd_im_cache_ImUserInfoRealmProxyInterface {
    /**
     * Gson fills these fields from the numeric keys; for example, "107" fills userID.
     */
    @SerializedName("108")
    public String name;
    @SerializedName("109")
    public String avatar;
    /**
     * As the primary key, userID makes copyToRealmOrUpdate replace an existing row with the same
     * ID.
     */
    @SerializedName("107")
    @PrimaryKey
    public String userID;
    @SerializedName("114")
    public long timestamp;
    public int unRead;  //未读消息个数
    @SerializedName("130")
    public int level;
    /**
     * Set only when a stored conversation exists for this user; otherwise it stays null.
     */
    @Nullable
    public P2PMsgModel mP2PMsgModel;
    public String getAvatarUrl() {
        // Reads go through the realmGet$ accessors, so a managed proxy returns database values.
        if (TextUtils.isEmpty(realmGet$avatar())) {
            return null; // 说明没有设置新头像
        } else if (StringUtils.startsWith(realmGet$avatar(), "http")) {
            return realmGet$avatar(); // 说明使用的是第三方头像
        } else {
            // The ID is zero-padded to nine digits and split into three folders; for example,
            // userID "12345" becomes "000012345" and gives avatarUrl + "000/012/345/" + avatar. A
            // non-numeric ID parses as 0, giving "000/000/000".
            String number = String.format(LocaleUtil.getDefaultLocale(), "%09d",
                    NumberUtils.toLong(realmGet$userID()));
            return ApiUrls.avatarUrl
                    + number.substring(0, 3)
                    + "/"
                    + number.substring(3, 6)
                    + "/"
                    + number.substring(6, 9)
                    + "/"
                    + realmGet$avatar();
        }
    }

    public ImUserInfo() {
        // Proxy subclasses created by Realm get their object context here; a plain instance skips
        // the injection.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public int realmGet$level() {
        return level;
    }

    @Override
    public P2PMsgModel realmGet$mP2PMsgModel() {
        return mP2PMsgModel;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public int realmGet$unRead() {
        return unRead;
    }

    @Override
    public String realmGet$userID() {
        return userID;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$level(int level) {
        this.level = level;
    }

    @Override
    public void realmSet$mP2PMsgModel(P2PMsgModel p2PMsgModel) {
        this.mP2PMsgModel = p2PMsgModel;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$unRead(int unRead) {
        this.unRead = unRead;
    }

    @Override
    public void realmSet$userID(String userID) {
        this.userID = userID;
    }
}
