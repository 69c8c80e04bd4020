package com.solbetia.xcfd;

public class AppState {
    /** Id of the notification a foreground service shows. */
    public static final int FOREGROUND_NOTIFICATION_ID = 1;
}
