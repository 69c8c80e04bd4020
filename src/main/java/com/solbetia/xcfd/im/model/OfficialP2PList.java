/*
 * Wraps a list of TopicModel entries in one object and keeps the given list reference.
 */
package com.solbetia.xcfd.im.model;

import java.util.List;

/**
 * 官方私聊频道数据封装
 */

public class OfficialP2PList {
    public List<TopicModel> topics;

    public OfficialP2PList(List<TopicModel> topics) {
        this.topics = topics;
    }
}
