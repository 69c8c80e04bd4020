/* Stand-in for SwipeBackLayout's SwipeBackActivityHelper (not served by any registry). */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Offers no getSwipeBackLayout, which the library's helper provides for tuning edges or turning
 * swiping off.
 */
public class SwipeBackActivityHelper {
    private final Activity activity;
    private SwipeBackLayout layout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        layout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        return layout == null ? null : layout.findViewById(id);
    }
}
