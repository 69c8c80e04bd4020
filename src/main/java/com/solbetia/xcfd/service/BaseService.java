/*
 * Gives services a helper that registers a low-importance notification channel from an id and a
 * name.
 */
package com.solbetia.xcfd.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;

public abstract class BaseService extends Service {

    protected void createNotificationChannel(String channelId, String channelName) {
        // NotificationChannel and createNotificationChannel exist only from API 26, so this helper
        // may only be called on such devices.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
    }
}
