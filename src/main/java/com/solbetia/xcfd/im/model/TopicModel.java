/*
 * Describes one chat topic parsed by Gson: its last message, unread counters, the peer user of a
 * private chat, and the user's permission. It converts itself into cache records and builds a
 * preview of the last message. It also checks whether the user may enter or post, and shows a
 * toast when not.
 */
package com.solbetia.xcfd.im.model;

import com.google.gson.annotations.SerializedName;
import com.solbetia.xcfd.im.base.AuthType;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.SubP2PType;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.cache.ImUserInfo;
import com.solbetia.xcfd.im.cache.P2PMsgModel;
import com.solbetia.xcfd.ui.toast.StaticToast;

public class TopicModel {

    @SerializedName("908")
    public boolean open;
    @SerializedName("101")
    public long topicID;
    @SerializedName("900")
    public String lastMsg;
    @SerializedName("903")
    public long lastMsgID;
    @SerializedName("902")
    public long lastMsgTime;
    @SerializedName("905")
    public int level;
    @SerializedName("922")
    public AuthType authType;
    @SerializedName("131")
    public TopicType topicType;
    @SerializedName("105")
    public int type;
    @SerializedName("913")
    public String p2pUserID;
    @SerializedName("923")
    public String p2pUserAvater;
    @SerializedName("915")
    public String desc;
    @SerializedName("924")
    public String p2pUserName;
    @SerializedName("906")
    public long lastReadMsgID;
    @SerializedName("907")
    public long lastReadMsgIime;
    @SerializedName("917")
    public int unreadCount1;
    @SerializedName("918")
    public int unreadCount2;
    @SerializedName("919")
    public int unreadCount3;
    @SerializedName("920")
    public int unreadCount4;
    @SerializedName("921")
    public int unreadCount5;
    @SerializedName("916")
    public int onLineCount;
    @SerializedName("929")
    private SubP2PType mSubP2PType;

    /**
     * A missing value defaults to C2C.
     */
    public SubP2PType getSubP2PType() {
        return mSubP2PType != null ? mSubP2PType : SubP2PType.C2C;
    }

    /**
     * A zero lastMsgTime is replaced by the current time in the record only; lastMsgTime itself
     * stays 0.
     */
    public P2PMsgModel toP2PMsgModel() {
        P2PMsgModel p2PMsgModel = new P2PMsgModel();
        p2PMsgModel.realmSet$topicID(topicID);
        p2PMsgModel.realmSet$userID(p2pUserID);
        p2PMsgModel.realmSet$content(getSimContent());
        p2PMsgModel.realmSet$timestamp(lastMsgTime != 0 ? lastMsgTime : System.currentTimeMillis());
        return p2PMsgModel;
    }

    /**
     * Unlike MsgModel.toImUserInfo, this copies every field, even when it is null or zero.
     */
    public ImUserInfo toImUserInfo() {
        ImUserInfo userInfo = new ImUserInfo();
        userInfo.realmSet$userID(p2pUserID);
        userInfo.realmSet$avatar(p2pUserAvater);
        userInfo.realmSet$name(p2pUserName);
        userInfo.realmSet$timestamp(lastMsgTime != 0 ? lastMsgTime : System.currentTimeMillis());
        userInfo.realmSet$level(level);
        return userInfo;
    }

    @Deprecated
    public boolean isPublicTopic() {
        // A null topicType counts as not public.
        return topicType != null ? topicType == TopicType.PUBLIC || topicType == TopicType.LEVEL_PUBLIC : false;
    }


    /**
     * Reports the largest of the five counters, not their sum: 3, 0, 7, 0, 0 gives 7.
     */
    public int getUnReadCount() {
        return max(unreadCount1, unreadCount2, unreadCount3, unreadCount4, unreadCount5);
    }

    /**
     * Starts from 0, so no arguments or only negative ones return 0.
     */
    public int max(int... vals) {
        int max = 0;
        for (int val : vals) {
            max = Math.max(max, val);
        }
        return max;
    }

    public MessageType getLastMsgType() {
        return MessageType.fromValue(type);
    }

    /**
     * Returns the raw lastMsg for text or unresolved types, and otherwise the type's summary.
     */
    public String getSimContent() {
        MessageType messageType = getLastMsgType();
        if (messageType == null || messageType == MessageType.TXT) {
            return lastMsg;
        }
        return messageType.getSimContent();
    }

    /**
     * FORBIDDEN is checked before the topic ID, so a forbidden user sees that toast even for topic
     * 0. Each refusal shows a long toast as a side effect, so call this only where that message
     * should appear.
     */
    public boolean canEnter() {
        if (authType == AuthType.FORBIDDEN) {
            StaticToast.showLong("已被禁止进入该聊天室");
            return false;
        }


        if (topicID == 0) {
            StaticToast.showLong("聊天室不存在");
            return false;
        }

        return true;
    }


    /**
     * READ, FORBIDDEN and MUTE all block posting with the same toast; any other value, including
     * null, allows it.
     */
    public boolean canWrite() {
        if (authType == AuthType.READ || authType == AuthType.FORBIDDEN
                || authType == AuthType.MUTE) {
            StaticToast.showLong("已被禁止发送消息");
            return false;
        }
        return true;
    }

    @SerializedName("933")
    public String cusSvcId;

    public boolean isMyTopic(long topicID) {
        return this.topicID == topicID;
    }
}
