/*
 * Carries a MessageType behind a getter. The private no-argument constructor makes callers pass
 * one, but null is still accepted, so the getter is marked @Nullable.
 */
package com.solbetia.xcfd.event2;

import android.support.annotation.Nullable;

import com.solbetia.xcfd.im.base.MessageType;

public class MessageTypeEvent {

    private MessageTypeEvent() {

    }

    public MessageTypeEvent(MessageType messageType) {
        this.messageType = messageType;
    }

    private MessageType messageType;

    @Nullable
    public MessageType getMessageType() {
        return messageType;
    }
}
