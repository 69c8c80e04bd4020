package com.solbetia.topholdlib.ui.widget.floats;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps.
 */
public class FloatPermissionUtil {

    public static boolean hasPermission(Context context) {
        // Settings.canDrawOverlays exists only from Android 6.0, so older versions report true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
