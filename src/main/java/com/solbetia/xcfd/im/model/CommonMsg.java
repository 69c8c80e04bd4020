/*
 * Gson-mapped chat message whose JSON keys are numeric strings. It holds ids, the sender, the
 * content, media size and date-part fields. getSimContent gives short preview text: the text
 * itself for text messages and a bracketed label for voice, image, file and video. Both
 * constructors stamp the timestamp with the current time, and the static builders only wrap them.
 */
package com.solbetia.xcfd.im.model;

import com.google.gson.annotations.SerializedName;
import com.solbetia.xcfd.im.base.MessageType;

/**
 * 消息实体类
 *
 */
public class CommonMsg {

    /**
     * 消息ID
     */
    @SerializedName("102")
    public long id;
    /**
     * TopicID
     */
    @SerializedName("101")
    public long topicID;
    /**
     * This is the field getSimContent passes to MessageType.fromValue, so it decides the preview
     * kind; the separate type field below does not.
     */
    @SerializedName("35")
    public int value;
    /**
     * 是否删除
     */
    @SerializedName("103")
    public boolean deleted;
    /**
     * 删除原因
     */
    @SerializedName("104")
    public int deletedCode;
    @SerializedName("105")
    public int type;

    @SerializedName("139")
    public long fromTopic;

    @SerializedName("106")
    public int parentType;
    /**
     * 用户ID
     */
    @SerializedName("107")
    public long sender;

    @SerializedName("108")
    public String name;

    @SerializedName("109")
    public String avatar;
    @SerializedName("110")
    public int source;
    /**
     * 消息文本
     */
    @SerializedName("111")
    public String content;

    @SerializedName("112")
    public int size;

    @SerializedName("113")
    public int unit;
    /**
     * 发送时间
     */
    @SerializedName("114")
    public long timestamp;

    @SerializedName("115")
    public String product1;
    @SerializedName("116")
    public String product2;
    @SerializedName("117")
    public String product3;
    @SerializedName("118")
    public String product4;
    /**
     * The three mention slots hold user ids as longs, and an absent slot stays 0.
     */
    @SerializedName("119")
    public long atUser1;
    @SerializedName("120")
    public long atUser2;
    @SerializedName("121")
    public long atUser3;
    /**
     * 更新时间
     */
    @SerializedName("122")
    public long updateTime;


    @SerializedName("123")
    public int year;
    @SerializedName("124")
    public int month;
    @SerializedName("125")
    public int day;
    @SerializedName("126")
    public int hour;
    @SerializedName("127")
    public int week;

    @SerializedName("128")
    public String uuid;
    /**
     * 会话ID
     */
    @SerializedName("129")
    public String sessionId;
    @SerializedName("130")
    public int level;

    /**
     * 所属房间类型
     */
    @SerializedName("131")
    public int topicType;
    @SerializedName("132")
    public int code;

    @SerializedName("133")
    public long timeline;
    /**
     * length 消息长度
     */
    @SerializedName("134")
    public long length;
    @SerializedName("135")
    public int mediaType;

    @SerializedName("136")
    public int parentMediaType;

    @SerializedName("138")
    public int height;

    @SerializedName("137")
    public int width;


    @SerializedName("141")
    public String answers;


    @SerializedName("140")
    public long clientSequence;

    /**
     * Any message kind outside the five handled cases returns null. For a text message, content
     * itself may be null.
     */
    public String getSimContent() {
        String simContent = null;
        MessageType messageType = MessageType.fromValue(value);
        switch (messageType) {
            case TXT:
                simContent = content;
                break;
            case VOICE:
                simContent = "[语音]";
                break;
            case IMG:
                simContent = "[图片]";
                break;
            case FILE:
                simContent = "[文件]";
                break;
            case VIDEO:
                simContent = "[视频]";
                break;
        }
        return simContent;
    }


    /**
     * Gson uses this no-argument constructor, so a message whose JSON lacks key 114 keeps the
     * parse time as its timestamp.
     */
    public CommonMsg() {
        timestamp = System.currentTimeMillis();
    }

    /**
     * Sets the topic, sender and name and stamps the current time; every other field keeps its
     * default.
     */
    public CommonMsg(long topicID, long sender, String name) {
        this.topicID = topicID;
        timestamp = System.currentTimeMillis();
        this.sender = sender;
        this.name = name;

    }

    /**
     * Same as calling the no-argument constructor.
     */
    public static CommonMsg builderEmptyMsg() {
        return new CommonMsg();
    }

    /**
     * Same as calling the three-argument constructor.
     */
    public static CommonMsg builderMsg(long topicID, long sender, String name) {
        return new CommonMsg(topicID, sender, name);
    }
}
