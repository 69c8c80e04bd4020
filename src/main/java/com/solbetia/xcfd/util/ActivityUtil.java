/*
 * Static helpers for activities. They keep a weakly held list of registered activities, which
 * getActivities prunes of finished or destroyed ones, and offer several aliases of one liveness
 * test. They also hide the soft keyboard, check storage and audio permissions (requesting any that
 * are missing), and open the notification and overlay settings pages. The list is guarded by the
 * class lock, and the weak references let activities be collected without explicit removal.
 */
package com.solbetia.xcfd.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, checks permissions and opens system settings pages.
 */
public class ActivityUtil {
    /**
     * Entries leave only through pruning in getActivities. addActivity does not check for
     * duplicates, so an activity registered twice is listed twice.
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * The tracked activities that are still alive, oldest first; dead ones are dropped.
     */
    public static synchronized List<Activity> getActivities() {
        List<Activity> alive = new ArrayList<>();
        // Walking backwards lets remove(i) drop an entry without shifting the ones still to visit,
        // and inserting at index 0 restores oldest-first order.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (isAlive(activity)) {
                alive.add(0, activity);
            } else {
                activities.remove(i);
            }
        }
        return alive;
    }

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }

    public static boolean isValid(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        return isAlive(activity);
    }

    public static void closekeyboard(Activity activity) {
        // With no focused view there is no window token to dismiss the keyboard from, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean hasStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission when missing; true only if it is already granted.
     */
    private static boolean checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Every request uses code 0, so the result callback cannot tell storage from audio by
        // code. The user's answer arrives later; this call still returns false.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        return false;
    }

    public static boolean checkStoragePermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkAudioPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // From API 26, the dedicated notification page replaces the app-details page built above.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        // NEW_TASK lets a context that is not an activity start the page.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the overlay-permission page; false when the device has no such page.
     */
    public static boolean openFloatPermissionSetting(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        // Any failure to start the page, such as no activity handling the action, returns false.
        try {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
