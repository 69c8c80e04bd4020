/*
 * Reports whether the device's manufacturer name contains any entry of a fixed list of vendor
 * names.
 */
package com.solbetia.topholdlib.ui.widget.floats;

import android.os.Build;

import java.util.Locale;

/**
 * Vendor systems that ask for the overlay permission even before Android 7.1.
 */
public class RomUtils {
    private static final String[] CHECKED_VENDORS = {"xiaomi", "huawei", "honor", "meizu", "oppo", "vivo", "qiku", "360"};

    public static boolean requiresPermissionCheck() {
        // Lower-cased with a fixed locale so matching doesn't depend on the device language; a
        // null manufacturer matches nothing and gives false.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        for (String vendor : CHECKED_VENDORS) {
            if (manufacturer.contains(vendor)) return true;
        }
        return false;
    }
}
