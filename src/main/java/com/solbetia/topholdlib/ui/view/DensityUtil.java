package com.solbetia.topholdlib.ui.view;

import android.content.Context;

/**
 * dp to pixel conversion for the widget library.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
