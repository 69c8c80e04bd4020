/* Stand-in for JPush's JPushInterface (not served): keeps the alias the app sets; no push service sends anything here. */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** The alias last set (the signed-in user's id), or null. */
    public static String getAlias() {
        return alias;
    }

    /** No pushes arrive, so there is nothing for the quiet hours to hold back. */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId);
        }
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
