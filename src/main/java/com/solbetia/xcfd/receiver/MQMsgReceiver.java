/*
 * Handles the new_msg_received_action broadcast by looking up the message named by its msgId
 * extra. While the application reports itself active, the message is updated through MQManager;
 * otherwise MessageEvent(0) is posted on RxBus. Other actions, a missing action or an empty msgId
 * are ignored.
 */
package com.solbetia.xcfd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meiqia.core.MQManager;
import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event.MessageEvent;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.Logger;

public class MQMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if ("new_msg_received_action".equals(intent.getAction())) {
            String msgId = intent.getStringExtra("msgId");
            if (TextUtils.isEmpty(msgId)) {
                return;
            }

            // 收到新消息，获取新消息
            MQMessage mqMessage = MQMessageManager.getInstance(context).getMQMessage(msgId);
            if (SolbeTiaApplication.getInstance().isActive()) {
                MQManager.getInstance(context).updateMessage(mqMessage.getId(), true);
            } else {
                RxBus.getInstance().post(new MessageEvent(0));
            }

            Logger.logDebug("MQMsgReceiver", "onReceive: 新消息is_read= " + mqMessage.is_read() + " Content=" + mqMessage.getContent() + " getStatus=" + mqMessage.getStatus());
        }
    }
}
