/*
 * Groups robot replies with their message type and, optionally, a topic ID. The two-argument
 * constructor leaves topicID at 0, so isMyTopic then matches only topic 0.
 */
package com.solbetia.xcfd.im.model;

import com.solbetia.xcfd.im.base.MessageType;

import java.util.List;

public class RobotMsgListModel {
    public List<RobotMsg> msgList;
    public MessageType messageType;
    public long topicID;

    public RobotMsgListModel(MessageType messageType, long topicID, List<RobotMsg> msgList) {
        this.messageType = messageType;
        this.topicID = topicID;
        this.msgList = msgList;
    }

    public RobotMsgListModel(MessageType messageType, List<RobotMsg> msgList) {
        this.messageType = messageType;
        this.msgList = msgList;
    }

    public boolean isMyTopic(long topicID) {
        return this.topicID == topicID;
    }
}
