/*
 * Carries one MsgModel reference in a public field, stored as passed.
 */
package com.solbetia.xcfd.event2;

import com.solbetia.xcfd.im.model.MsgModel;

public class ChatMessageEvent {

    public ChatMessageEvent(MsgModel message) {
        this.message = message;
    }

    public MsgModel message;
}
