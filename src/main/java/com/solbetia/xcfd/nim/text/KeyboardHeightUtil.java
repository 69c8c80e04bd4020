/*
 * Estimates the soft keyboard height as the gap between the physical screen height and the bottom
 * of the window's visible frame, and treats any positive gap as the keyboard showing.
 */
package com.solbetia.xcfd.nim.text;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;

public class KeyboardHeightUtil {

    public static boolean isKeyboardShowing(Activity activity) {
        int keyboardHeight = getKeyboardHeight(activity);
        return keyboardHeight > 0;
    }

    public static int getKeyboardHeight(Activity activity) {
        int keyboardHeight = 0;
        if (activity != null && !activity.isFinishing()) {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            // For example, a 1920-pixel screen whose visible frame ends at 1100 gives 820; a null
            // or finishing activity gives 0.
            keyboardHeight = screenHeight - r.bottom;
            if (keyboardHeight <= 0) {
                keyboardHeight = 0;
            }
        }
        return keyboardHeight;
    }
}
