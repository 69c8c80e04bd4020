/*
 * Assembles the text frames of the chat socket protocol, where each field is written as
 * "tag=value" and fields are joined by "|". Each getter returns one "|tag=value" fragment made of
 * a fixed prefix plus its argument. A frame is built by calling getStart first, which is the only
 * fragment without a leading pipe, then appending field fragments, and finishing with getEnd. For
 * example, getStart(5) + getTopic(42) + getEnd() yields "35=5|101=42|0=Z". The send method then
 * hands the finished string to the socket kept by SocketManager.
 */
package com.solbetia.xcfd.im.util;

import com.solbetia.xcfd.im.SocketManager;
import com.solbetia.xcfd.im.base.FieldType;

import java.util.List;

import okhttp3.WebSocket;

public class BaseHelp {

    /**
     * START has no leading pipe because it is always the first field of a frame.
     */
    static String START = "35=";//message type
    static String END = "|0=Z";//data end with '|0=Z'
    static String TOPIC = "|101=";
    static String FROMTOPIC = "|139=";
    static String MESSAGE = "|102=";
    static String ID = "|102=";
    /**
     * The tags in these prefixes come from FieldType, so changing a tag there changes every frame
     * built here.
     */
    static String SEND = "|" + FieldType.SENDER.getTag() + "=";
    static String CONTENT = "|" + FieldType.CONTEXT.getTag() + "=";
    static String PAGE = "|" + FieldType.SIZE.getTag() + "=";
    static String OFFSET = "|" + FieldType.OFFSET.getTag() + "=";
    static String LIMIT = "|" + FieldType.LIMIT.getTag() + "=";


    static String USER = "|" + FieldType.ATUSER1.getTag() + "=";
    static String INVITE_FOLLOW_ORDER = "|" + FieldType.SESSIONID.getTag() + "=";
    static String answer = "|" + FieldType.ANSWERS.getTag() + "=";

    protected static String getStart(int type) {
        return START + type;
    }

    protected static String getEnd() {
        return END;
    }

    protected static String getTopic(long topic) {
        return TOPIC + topic;
    }

    protected static String getFromTopic(long fromTopic) {
        return FROMTOPIC + fromTopic;
    }

    protected static String getMessage(long msgId) {
        return MESSAGE + msgId;
    }

    protected static String getID(long id) {
        return ID + id;
    }

    protected static String getSender(String sender) {
        return SEND + sender;
    }

    protected static String getContent(String content) {
        return CONTENT + content;
    }

    protected static String getContent(int content) {
        return CONTENT + content;
    }

    protected static String getPage(int page) {
        return PAGE + page;
    }

    protected static String getOffset(int offset) {
        return OFFSET + offset;
    }

    protected static String getLimit(int limit) {
        return LIMIT + limit;
    }

    protected static String getUser(String user) {
        return USER + user;
    }

    /**
     * Maps list positions to the numbered mention fields: index 0 goes to ATUSER1, index 1 to
     * ATUSER2 and index 2 to ATUSER3. Entries past the third add nothing. A null or empty list
     * returns "", so callers can append the result unconditionally.
     */
    protected static String getAtUser(List<String> atUser) {
        if (atUser != null && !atUser.isEmpty()) {
            String value = "";
            for (int i = 0; i < atUser.size(); i++) {
                if (i == 0) {
                    value += "|" + FieldType.ATUSER1.getTag() + "=" + atUser.get(i);
                } else if (i == 1) {
                    value += "|" + FieldType.ATUSER2.getTag() + "=" + atUser.get(i);
                } else if (i == 2) {
                    value += "|" + FieldType.ATUSER3.getTag() + "=" + atUser.get(i);
                }
            }
            return value;
        }
        return "";
    }

    /**
     * Uses the same scheme as getAtUser but with four slots, PRODUCT1 through PRODUCT4. Items past
     * the fourth are not written, and null or empty input gives "".
     */
    protected static String getProduct(List<String> products) {
        if (products != null && !products.isEmpty()) {
            String value = "";
            for (int i = 0; i < products.size(); i++) {
                if (i == 0) {
                    value += "|" + FieldType.PRODUCT1.getTag() + "=" + products.get(i);
                } else if (i == 1) {
                    value += "|" + FieldType.PRODUCT2.getTag() + "=" + products.get(i);
                } else if (i == 2) {
                    value += "|" + FieldType.PRODUCT3.getTag() + "=" + products.get(i);
                } else if (i == 3) {
                    value += "|" + FieldType.PRODUCT4.getTag() + "=" + products.get(i);
                }
            }
            return value;
        }
        return "";

    }

    protected static String getInviteFollowOrder(String followOrder) {
        return INVITE_FOLLOW_ORDER + followOrder;
    }

    protected static String getAnswer(String a) {
        return answer + a;
    }

    /**
     * Returns false when no socket is open, and otherwise whatever OkHttp's WebSocket.send
     * reports. That is false when the socket is closing or its outgoing buffer would overflow.
     * True means only that the frame was queued, not that it was delivered.
     */
    protected static boolean send(String data) {
        WebSocket client = SocketManager.get().getImSocket();
        if (client == null) {
            return false;
        }
        return client.send(data);
    }

}
