/*
 * Batch of pushed or listened messages of one MessageType for a single topic. isMyTopic compares a
 * given topic id with the batch's own to decide whether the batch belongs to that topic.
 */
package com.solbetia.xcfd.im.model;

import com.solbetia.xcfd.im.base.MessageType;

import java.util.List;

/**
 * 实时监听与推送的消息集合
 *
 */

public class MsgListModel {

    public MessageType messageType;
    public long topicID;
    public List<MsgModel> msgList;

    public MsgListModel(MessageType messageType, long topicID, List<MsgModel> msgList) {
        this.messageType = messageType;
        this.topicID = topicID;
        this.msgList = msgList;
    }

    public boolean isMyTopic(long topicID) {
        return this.topicID == topicID;
    }
}
