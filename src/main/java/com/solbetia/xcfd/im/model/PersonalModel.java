/*
 * Describes a channel profile parsed by Gson and turns two of its fields into display values.
 * getAvatarUrl builds and caches an avatar URL from p2pUserAvater and sender, and getTopicType
 * maps topicType to a label.
 */
package com.solbetia.xcfd.im.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solbetia.app.ApiUrls;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.SubPersonalType;
import com.solbetia.xcfd.util.LocaleUtil;
import org.apache.commons.lang3.StringUtils;

/**
 * 频道 模型
 */

public class PersonalModel {
    @SerializedName("908")
    public boolean open;
    @SerializedName("101")
    public long topicID;
    @SerializedName("915")
    public String desc;
    @SerializedName("926")
    public String welcome;
    @SerializedName("924")
    public String p2pUserName;
    /**
     * Read only through getAvatarUrl.
     */
    @SerializedName("923")
    private String p2pUserAvater;

    public PersonalModel() {
    }

    private String avatarUrl;


    /**
     * A value starting with http is used directly. Otherwise sender is zero-padded to nine digits
     * and split into three-digit folders before the avatar name: sender 1234567 gives
     * 001/234/567/. A null or empty avatar returns null and caches nothing.
     */
    public String getAvatarUrl() {
        if (TextUtils.isEmpty(avatarUrl)) {
            if (StringUtils.startsWith(p2pUserAvater, "http")) {
                avatarUrl = p2pUserAvater;
            } else {
                if (TextUtils.isEmpty(p2pUserAvater)) {
                    return null;
                }
                // sender is an int here, so it is formatted directly, whereas MsgModel first
                // parses a string.
                String userID = String.format(LocaleUtil.getDefaultLocale(), "%09d", sender);
                avatarUrl = ApiUrls.avatarUrl + userID.substring(0, 3) + "/" + userID.substring(3, 6)
                        + "/" + userID.substring(6, 9) + "/" + p2pUserAvater;
            }

        }
        return avatarUrl;
    }

    @SerializedName("916")
    public int online;


    @SerializedName("107")
    public int sender;

    @SerializedName("928")
    public SubPersonalType topicType;


    public MessageType mMessageType;

    /**
     * Returns a Chinese display label. A null topicType, values not listed, NORMAL and KOL_2 to
     * KOL_5 all keep the default label set before the switch. KOL_1, ANALYST, STAR, OFFICIAL and
     * PRESENTER each get their own label.
     */
    public String getTopicType() {
        String typeString = "个人频道";
        if (topicType != null) {
            switch (topicType) {
                case KOL_1:
                    typeString = "意见领袖一级";
                    break;
                case KOL_2:
                    typeString = "个人频道";
                    break;
                case KOL_3:
                    typeString = "个人频道";
                    break;
                case KOL_4:
                    typeString = "个人频道";
                    break;
                case KOL_5:
                    typeString = "个人频道";
                    break;
                case NORMAL:
                    typeString = "个人频道";
                    break;
                case ANALYST:
                    typeString = "分析师";
                    break;

                case STAR:
                    typeString = "明星人物";
                    break;
                case OFFICIAL:
                    typeString = "官方";
                    break;

                case PRESENTER:
                    typeString = "播报";
                    break;

                default:
                    break;
            }
        }

        return typeString;
    }
}
