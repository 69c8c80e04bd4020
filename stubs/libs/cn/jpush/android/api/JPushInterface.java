/* Stand-in for JPush's JPushInterface (not served): keeps the alias the app sets; a message pushed to that alias
   reaches the app as the SDK's MESSAGE_RECEIVED broadcast. */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    private static String alias;
    private static Context context;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /** JPush's cloud side (called by the backend stand-in): a custom message for an alias, broadcast to the app holding it. */
    public static void pushToAlias(String to, String message) {
        Context c = context;
        if (c == null || !to.equals(alias)) return;
        String pkg = c.getPackageName();
        Intent i = new Intent(ACTION_MESSAGE_RECEIVED).addCategory(pkg).setPackage(pkg).putExtra(EXTRA_MESSAGE, message);
        new Handler(Looper.getMainLooper()).post(() -> c.sendBroadcast(i, pkg + ".permission.JPUSH_MESSAGE"));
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

    /** Messages are custom messages the app handles itself, which quiet hours do not hold back. */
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
