/* Stand-in for Meiqia's MQMessageManager (not served): the messages the support agent sent, by id. */
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.bean.MQMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQMessageManager {
    private static final MQMessageManager INSTANCE = new MQMessageManager();
    final Map<Long, MQMessage> messages = new ConcurrentHashMap<>();

    public static MQMessageManager getInstance(Context context) {
        return INSTANCE;
    }

    public MQMessage getMQMessage(String msgId) {
        return messages.get(Long.parseLong(msgId));
    }

    /** All messages, oldest first. */
    public List<MQMessage> getMessages() {
        List<MQMessage> list = new ArrayList<>(messages.values());
        list.sort((a, b) -> Long.compare(a.getId(), b.getId()));
        return list;
    }
}
