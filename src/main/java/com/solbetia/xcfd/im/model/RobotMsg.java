/*
 * Holds one robot reply entry parsed from JSON keyed by numeric strings, and returns text trimmed
 * for display. For text-type entries, the title and content are cut to fixed lengths, and
 * getSimContent gives a one-line preview. MsgModel parses a list of these from its answers.
 */
package com.solbetia.xcfd.im.model;

import com.google.gson.annotations.SerializedName;
import com.solbetia.xcfd.im.base.MessageType;

public class RobotMsg {

    @SerializedName("134")
    public long length;
    @SerializedName("111")
    public String content;
    @SerializedName("135")
    public String mediaType;
    @SerializedName("112")
    public int size;
    @SerializedName("925")
    public String title;
    @SerializedName("105")
    public String type;
    /**
     * Filled from type on the first getMsgType call and reused afterwards.
     */
    public MessageType messageType;
    @SerializedName("923")
    public String cover;
    @SerializedName("926")
    public String welComeWords;

    /**
     * Returns the raw content for text or unresolved types, and otherwise the type's summary text.
     */
    public String getSimContent() {
        MessageType messageType = getMsgType();
        if (messageType == null || messageType == MessageType.TXT) {
            return content;
        }
        return messageType.getSimContent();
    }

    /**
     * valueOf throws for a null or unknown type string, unlike the fromValue used in MsgModel;
     * such a type yields null here.
     */
    public MessageType getMsgType() {
        if (messageType != null) {
            return messageType;
        }
        if (type == null) {
            return null;
        }
        try {
            messageType = MessageType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return messageType;
    }

    /**
     * A text title longer than 25 characters is cut to 25 and followed by "...", so it shows 28
     * characters. Content is cut the same way at 400.
     */
    public static final int TITLE_LEN = 25;
    public static final int CONTENT_LEN = 400;

    /**
     * Only text-type entries are trimmed; other types return the full title.
     */
    public String getTitle() {
        if (getMsgType() == MessageType.TXT) {
            return getSubTxt(title, TITLE_LEN);
        }
        return title;
    }

    /**
     * Null, and strings no longer than len, are returned unchanged.
     */
    private String getSubTxt(String string, int len) {
        if (string != null && string.length() > len) {
            return string.substring(0, len) + "...";
        }
        return string;
    }


    public String getContent() {
        if (getMsgType() == MessageType.TXT) {
            return getSubTxt(content, CONTENT_LEN);
        }
        return content;
    }

    @Override
    public String toString() {
        return "RobotMsg{" +
                "title='" + title + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", messageType=" + messageType +
                '}';
    }
}
