/*
 * Holds one chat message parsed by Gson from JSON keyed by numeric strings, and derives from it
 * the values the rest of the IM code needs. The message type, media type, timestamp, avatar URL,
 * file URL and thumbnail are computed on first use and cached in fields, so later calls return the
 * stored value. getUrl and getThumbnail build server paths through getFileName, while getPath
 * looks for a local cache file by id and media type. toP2PMsgModel and toImUserInfo copy the
 * message into cache records, and updateFromUserInfo copies a cached user record back into the
 * message.
 */
package com.solbetia.xcfd.im.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.solbetia.app.ApiUrls;
import com.solbetia.xcfd.im.base.EnumMediaType;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.cache.ImUserInfo;
import com.solbetia.xcfd.im.cache.P2PMsgModel;
import com.solbetia.xcfd.im.util.ImDownLoadUtil;
import com.solbetia.xcfd.util.ContentUtils;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.LocaleUtil;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.io.File;
import java.util.List;

public class MsgModel {
    @SerializedName("101")
    public long topicID;

    @SerializedName("102")
    public long id;
    @SerializedName("107")
    public String sender;
    @SerializedName("108")
    public String name;
    @SerializedName("109")
    public String avatar;
    @SerializedName("119")
    public String atUser1;
    @SerializedName("120")
    public String atUser2;

    @SerializedName("121")
    public String atUser3;
    @SerializedName("130")
    public int level;
    @SerializedName("131")
    public int topicType;
    @SerializedName("132")
    public int code;

    @SerializedName("141")
    public String answers;
    @SerializedName("111")
    public String content;//Message Content
    @SerializedName("105")
    public int type; // Message type

    @SerializedName("112")
    public int size;
    @SerializedName("114")
    public long timestamp;
    @SerializedName("134")
    public long length;
    @SerializedName("135")
    public int mediaType;
    @SerializedName("137")
    public int width;
    @SerializedName("138")
    public int height;
    /**
     * Cached result of getMsgType; once it is set directly, as TopicMsgEntity does, type is no
     * longer consulted.
     */
    public MessageType messageType;
    /**
     * Cached result of getMediaType, filled on the first call from mediaType.
     */
    private EnumMediaType enumMediaType;
    public String welcome;

    public MsgModel() {
    }

    public MsgModel setTopicID(long topicID) {
        this.topicID = topicID;
        return this;
    }

    public MsgModel setSender(String sender) {
        this.sender = sender;
        return this;
    }

    public MsgModel setName(String name) {
        this.name = name;
        return this;
    }

    public MsgModel setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * A zero timestamp is replaced by the current time on the first call, so every later call
     * returns that same instant, including the calls in toP2PMsgModel and toImUserInfo.
     */
    public long getTimestamp() {
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }

    /**
     * Falls back to content when answers is null or empty; getSimContent parses this value as the
     * list of robot replies.
     */
    public String getAnswers() {
        return !TextUtils.isEmpty(answers) ? answers : content;
    }

    public P2PMsgModel toP2PMsgModel() {
        P2PMsgModel p2PMsgModel = new P2PMsgModel();
        p2PMsgModel.realmSet$topicID(topicID);
        p2PMsgModel.realmSet$userID(sender);
        p2PMsgModel.realmSet$content(getSimContent());
        p2PMsgModel.realmSet$timestamp(getTimestamp());
        return p2PMsgModel;
    }

    /**
     * A null name or avatar and a zero level are left unset, so the record keeps its defaults
     * instead of being overwritten with blanks.
     */
    public ImUserInfo toImUserInfo() {
        ImUserInfo userInfo = new ImUserInfo();
        userInfo.realmSet$userID(sender);
        if (name != null) {
            userInfo.realmSet$name(name);
        }
        if (avatar != null) {
            userInfo.realmSet$avatar(avatar);
        }
        if (0 != level) {
            userInfo.realmSet$level(level);
        }
        userInfo.realmSet$timestamp(getTimestamp());
        return userInfo;
    }

    /**
     * Builds a one-line preview: the raw content for text or unresolved types, the first reply's
     * title for robot types, and otherwise the type's own summary text. Robot answers that parse
     * to null or an empty list give null, and a null first entry falls through to the type
     * summary.
     */
    public String getSimContent() {
        MessageType messageType = getMsgType();
        if (messageType == null || messageType == MessageType.TXT) {
            return content;
        } else if (messageType.isRobot()) {
            List<RobotMsg> robotMsgList = JsonUtils.fromJsonType(getAnswers(), new TypeToken<List<RobotMsg>>() {
            }.getType());
            if (robotMsgList == null || robotMsgList.isEmpty()) {
                return null;
            }
            RobotMsg robotMsg = robotMsgList.get(0);
            if (robotMsg != null) {
                return robotMsg.getTitle();
            }
        }
        return messageType.getSimContent();
    }


    public boolean isMyTopic(long topicID) {
        return this.topicID == topicID;
    }

    /**
     * Resolves type once and caches it; if fromValue returns null, nothing is cached and the
     * lookup runs again on the next call.
     */
    public MessageType getMsgType() {
        if (messageType != null) {
            return messageType;
        }
        messageType = MessageType.fromValue(type);
        return messageType;
    }


    /**
     * Same lazy caching as getMsgType, here based on mediaType.
     */
    public EnumMediaType getMediaType() {
        if (enumMediaType != null) {
            return enumMediaType;
        }
        enumMediaType = EnumMediaType.fromTag(mediaType);
        return enumMediaType;
    }


    /**
     * Builds an otherwise empty message stamped with the current time.
     */
    public static MsgModel builderEmptyMsg() {
        return new MsgModel().setTimestamp(System.currentTimeMillis());
    }

    public static MsgModel builderEmptyMsg(long timestamp) {
        return new MsgModel().setTimestamp(timestamp);
    }

    public static MsgModel builderMsg(long topicID, String sender, String name) {
        return new MsgModel().setTopicID(topicID).setSender(sender).setName(name).
                setTimestamp(System.currentTimeMillis());
    }


    /**
     * Only non-null values from the user record are taken, and a zero level is ignored. A changed
     * avatar also rebuilds avatarUrl, because getAvatarUrl returns its cached value once it is
     * set.
     */
    public void updateFromUserInfo(ImUserInfo imUserInfo) {
        if (imUserInfo != null) {
            if (imUserInfo.realmGet$avatar() != null && !StringUtils.equals(imUserInfo.realmGet$avatar(), this.avatar)) {
                this.avatar = imUserInfo.realmGet$avatar();
                this.changeAvatar();
            }
            if (imUserInfo.realmGet$name() != null) {
                this.name = imUserInfo.realmGet$name();
            }
            if (0 != imUserInfo.realmGet$level() && imUserInfo.realmGet$level() != this.level) {
                this.level = imUserInfo.realmGet$level();
            }
        }
    }

    /**
     * A value starting with http is kept as is. Otherwise the sender ID is zero-padded to nine
     * digits and split into three-digit folders before the avatar name: sender 12345 gives
     * 000/012/345/. A non-numeric sender becomes 0, which gives 000/000/000.
     */
    private void changeAvatar() {
        if (StringUtils.startsWith(avatar, "http")) {
            this.avatarUrl = avatar;
        } else {
            String userID = String.format(LocaleUtil.getDefaultLocale(), "%09d", NumberUtils.toLong(sender));
            this.avatarUrl = ApiUrls.avatarUrl + userID.substring(0, 3) + "/" + userID.substring(3, 6) + "/" + userID.substring(6, 9) + "/" + this.avatar;
        }

    }

    private String avatarUrl;

    /**
     * Uses the same URL rule as changeAvatar, computed lazily; a null or empty avatar returns null
     * and caches nothing.
     */
    public String  getAvatarUrl() {
        if (TextUtils.isEmpty(avatarUrl)) {
            if (StringUtils.startsWith(avatar, "http")) {
                avatarUrl = avatar;
            } else {
                if (TextUtils.isEmpty(avatar)) {
                    return null;
                }
                String userID = String.format(LocaleUtil.getDefaultLocale(), "%09d", NumberUtils.toLong(sender));
                avatarUrl = ApiUrls.avatarUrl + userID.substring(0, 3) + "/" + userID.substring(3, 6) + "/" + userID.substring(6, 9) + "/" + avatar;
            }

        }
        return avatarUrl;
    }

    private String fileUrl;

    /**
     * Content that starts with http is the URL itself. Otherwise content is base64-decoded and
     * parsed as a MediaTypeModel. On success the URL is the getFileName path plus that model's
     * fromSize(0) suffix; on failure it is the IM base URL plus content. The result is cached in
     * fileUrl.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(fileUrl)) {
            if (StringUtils.startsWith(content, "http")) {
                fileUrl = content;
            } else {
                fileUrl = ApiUrls.imApiUrl + "/" + getFileName();
                MediaTypeModel mediaTypeModel = JsonUtils.fromJsonSafe(ContentUtils.base64Decode(content), MediaTypeModel.class);
                if (mediaTypeModel != null) {
                    fileUrl += mediaTypeModel.fromSize(0);
                } else {
                    fileUrl = ApiUrls.imApiUrl + "/" + content;
                }
            }

        }
        return fileUrl;
    }

    /**
     * Returns the local cache path for this message's id and media type only when that file
     * exists, and null otherwise.
     */
    public String getPath() {
        String cachPath = getCachPath();
        File file = new File(cachPath);
        if (!file.exists()) {
            return null;
        }
        return cachPath;
    }

    private String getCachPath() {
        return ImDownLoadUtil.getPath(id, getMediaType());
    }

    private String thumbnail;

    /**
     * Built from the same decoded content as getUrl, plus the model's thumbnail suffix. It stays
     * null when content does not parse, and the parse is retried on each call.
     */
    public String getThumbnail() {
        if (TextUtils.isEmpty(thumbnail)) {
            MediaTypeModel mediaTypeModel = JsonUtils.fromJsonSafe(ContentUtils.base64Decode(content), MediaTypeModel.class);
            if (mediaTypeModel != null) {
                thumbnail = ApiUrls.imApiUrl + "/" + getFileName() + mediaTypeModel.getThumbnail();
            }
        }
        return thumbnail;
    }

    /**
     * Builds IM/dir/topicID/a/b/c/id.tag. The dir and tag come from the media type's parent and
     * the media type, defaulting to image and an empty tag. a, b and c keep bits 32 to 46, 16 to
     * 30 and 0 to 14 of id. For example, id 4295098371, which is 2^32 + 2*65536 + 3, gives 1, 2
     * and 3.
     */
    private String getFileName() {
        String dir = "image";
        String tag = "";
        EnumMediaType enumMediaTypeModel = getMediaType();
        if (enumMediaTypeModel != null) {
            tag = enumMediaTypeModel.getName();
            dir = enumMediaTypeModel.getParent().getName();
        }
        // Shift binds tighter than &, so each term is (id << n) & Long.MAX_VALUE, then >> 48. The
        // mask clears the sign bit, so each segment is a non-negative value of up to 15 bits.
        return String.format("IM/%s/%s/%s/%s/%s/%s.%s", dir, topicID,
                (id << 16 & Long.MAX_VALUE) >> 48,
                (id << 32 & Long.MAX_VALUE) >> 48,
                (id << 48 & Long.MAX_VALUE) >> 48,
                id, tag);
    }
}
