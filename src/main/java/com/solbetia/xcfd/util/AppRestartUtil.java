/*
 * Handles app shutdown and restart using ActivityUtil's list of live activities. finishAll
 * finishes each one, exit also kills the process, and restart relaunches the launch intent in a
 * fresh, cleared task. The keyboard helpers hide the soft input for a given view.
 */
package com.solbetia.xcfd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Closes, exits or restarts the app, and hides the soft keyboard.
 */
public class AppRestartUtil {

    public static void finishAll(Activity activity) {
        for (Activity open : ActivityUtil.getActivities()) {
            open.finish();
        }
        // The argument also covers an activity that was never registered with ActivityUtil.
        if (activity != null) {
            activity.finish();
        }
    }

    public static void exit(Activity activity) {
        finishAll(activity);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Starts the launcher screen in a new, cleared task.
     */
    public static void restart(Context context) {
        // Null is passed because no caller activity is involved; only the tracked activities are
        // finished.
        finishAll(null);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // For a package with no launcher activity the intent is null, and the app stays closed.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static void hideSoftInput(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view, Activity activity) {
        hideSoftInput(view, activity);
    }
}
