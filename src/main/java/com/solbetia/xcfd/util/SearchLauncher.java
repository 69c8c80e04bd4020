/*
 * Opens NewSearchActivity with request code 0, passing the room flag, the search type and, on API
 * 21 and up, the window-coordinate center of centerAnchor; startSearch is the no-delay case of
 * startSearchDelayed.
 */
package com.solbetia.xcfd.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.solbetia.xcfd.ui.activity.NewSearchActivity;

public class SearchLauncher {

    public static void startSearch(Activity activity, View centerAnchor, boolean isRoom, int searchType) {

        SearchLauncher.startSearchDelayed(activity, centerAnchor, isRoom, 0L, searchType);
    }

    public static void startSearchDelayed(final Activity activity, final View centerAnchor, final boolean isRoom,
                                          long delay, final int searchType) {

        final Intent intent = new Intent(activity, NewSearchActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] loc = new int[2];
            centerAnchor.getLocationInWindow(loc);
            // For an anchor at (100, 400) in the window that is 60 wide and 40 high, coordinateX
            // is 130 and coordinateY is 420.
            intent.putExtra("coordinateX", loc[0] + (centerAnchor.getWidth() / 2));
            intent.putExtra("coordinateY", loc[1] + (centerAnchor.getHeight() / 2));
        }

        intent.putExtra("KEY_ROOM", isRoom);
        intent.putExtra("KEY_SEARCH_TYPE", searchType);

        // A positive delay posts the start to centerAnchor's message queue; the intent is built
        // now, so the coordinates are those at call time.
        if(delay > 0L) {
            centerAnchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchSearch(activity, intent);
                }
            }, delay);

        } else {
            activity.startActivityForResult(intent, 0);
        }
    }

    private static void launchSearch(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 0);
    }
}
