/*
 * Turns a robot reply received as a message into a list entry for a topic's message view. The
 * answers field is parsed as JSON into RobotMsg items, which are wrapped with the message type and
 * topic id and returned as an entry of type 3. A missing type, a non-robot type, a zero topic id,
 * or an answer list that parses to null or empty all yield null.
 */
package com.solbetia.xcfd.im.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.model.RobotMsgListModel;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.util.JsonUtils;

import java.util.List;

public class MsgDataUtil {

    @Nullable
    public static TopicMsgEntity robotMsg2TopicMsgEntity(@NonNull MsgModel msgModel, long topicId) {

        MessageType msgType = msgModel.getMsgType();
        if (msgType == null) {
            return null;
        }


        if (!msgType.isRobot()) {
            return null;
        }


        // Zero is treated as no topic.
        if (topicId == 0) {
            return null;
        }

        List<RobotMsg> list = (List<RobotMsg>) JsonUtils.fromJsonType(msgModel.getAnswers(), new TypeToken<List<RobotMsg>>() {
        }.getType());

        if (list == null || list.isEmpty()) {
            return null;
        }

        RobotMsgListModel data = new RobotMsgListModel(msgType, topicId, list);

        // Only ANSWER and ANSWER_DEFAULT produce an entry; other robot types fall through to null.
        switch (msgType) {
            case ANSWER:
                return addNewData(data);
            case ANSWER_DEFAULT:
                // For the default answer, the first item's title is overwritten with a fixed
                // caption. The list is non-empty here because of the earlier check.
                RobotMsg msg = data.msgList.get(0);
                msg.title = "小T 不知如何回答,不如引用一位大佬的话";
                return addNewData(data);
            default:
                break;
        }


        return null;
    }

    @NonNull
    private static TopicMsgEntity addNewData(@NonNull RobotMsgListModel data) {
        // 3: robot message list entry type
        return new TopicMsgEntity(3, data, data.messageType);
    }
}
