/*
 * Carries a MsgModel in a public field, which the constructor stores unchanged.
 */
package com.solbetia.xcfd.event2;

import com.solbetia.xcfd.im.model.MsgModel;

public class ImMessageEvent {

    public ImMessageEvent(MsgModel message) {
        this.message = message;
    }

    public MsgModel message;
}
