/*
 * Gives an AppCompat activity swipe-back behaviour through a SwipeBackActivityHelper, which is
 * created in onCreate and completed in onPostCreate. View lookups that miss the activity's own
 * hierarchy are retried through the helper.
 */
package com.solbetia.xcfd.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class ExtendSwipeBackActivity extends AppCompatActivity {

    private SwipeBackActivityHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(@IdRes int id) {
        View v = super.findViewById(id);
        // The helper check covers lookups made before onCreate has created the helper.
        if (v == null && swipeBackHelper != null)
            return (T) swipeBackHelper.findViewById(id);
        return (T) v;
    }
}
