/*
 * Wraps one chat list row for a multi-type adapter. viewType selects the row layout, and the row
 * carries either a message or a group of robot replies.
 */
package com.solbetia.xcfd.im.model;

import com.solbetia.xcfd.adapter.commonAdapter.MultiTypeItem;
import com.solbetia.xcfd.im.base.MessageType;

public class TopicMsgEntity implements MultiTypeItem {
    public int viewType;
    public MsgModel msgModel;
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_SELF = 1;
    public static final int TYPE_FORM = 2;

    public static final int TYPE_ROBOT = 3;

    public RobotMsgListModel robotMsgListModel;

    public TopicMsgEntity(int viewType, MsgModel model) {
        this.viewType = viewType;
        msgModel = model;
    }

    /**
     * Creates a blank MsgModel whose preset messageType makes its getMsgType return that type
     * without looking at type.
     */
    public TopicMsgEntity(int viewType, RobotMsgListModel robotMsgListModel, MessageType messageType) {
        this.viewType = viewType;
        this.robotMsgListModel = robotMsgListModel;
        msgModel = new MsgModel();
        msgModel.messageType = messageType;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    public boolean isSelf() {
        return viewType == TYPE_SELF;
    }
}
