/*
 * Event that pairs a notification id with its NotificationModel.JPushConverModel payload, both
 * stored as given.
 */
package com.solbetia.xcfd.ottoevent;

import com.solbetia.xcfd.model.NotificationModel;

public class ConverEvent {

    public ConverEvent(int notiId, NotificationModel.JPushConverModel jPushConverModel) {
        this.notiId = notiId;

        this.jPushConverModel = jPushConverModel;
    }

    public int notiId;

    public NotificationModel.JPushConverModel jPushConverModel;

}
