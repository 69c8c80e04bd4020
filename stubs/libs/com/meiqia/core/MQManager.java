/* Stand-in for Meiqia's MQManager (not served): keeps the client's info; an agent's message is stored and broadcast to the app's receiver. */
package com.meiqia.core;

import android.content.Context;
import android.content.Intent;

import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnClientInfoCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class MQManager {
    private static final MQManager INSTANCE = new MQManager();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private final Map<String, String> clientInfo = new HashMap<>();

    public static MQManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void updateClientInfo(Map<String, String> info, OnClientInfoCallback callback) {
        clientInfo.putAll(info);
        // The callback always succeeds here, at once, whereas Meiqia's client sends the info to
        // its server and can report onFailure.
        callback.onSuccess();
    }

    public synchronized Map<String, String> getClientInfo() {
        return new HashMap<>(clientInfo);
    }

    public void updateMessage(long messageId, boolean isRead) {
        MQMessage message = MQMessageManager.getInstance(null).messages.get(messageId);
        if (message != null) {
            message.setIs_read(isRead);
        }
    }

    /** Delivers a message from the support agent: stored unread, then "new_msg_received_action" with its "msgId". */
    public static MQMessage receive(Context context, String content) {
        MQMessage message = new MQMessage(NEXT_ID.getAndIncrement(), content);
        MQMessageManager.getInstance(null).messages.put(message.getId(), message);
        context.sendBroadcast(new Intent("new_msg_received_action")
                .setPackage(context.getPackageName())
                .putExtra("msgId", String.valueOf(message.getId())));
        return message;
    }
}
