/* Stand-in for the Alivc player's VcPlayerLog (not served by any registry). */
package com.alivc.player;

import android.util.Log;

public class VcPlayerLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
