/*
 * Inflates the level layout, creates a LevelPanel for this activity, asks it to load the user
 * detail, and releases the panel in onRelease.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.view.LevelPanel;

public class LevelActivity extends BaseActivity {
    private LevelPanel levelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_level);
        levelView = new LevelPanel(this);

        levelView.loadUserDetail();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // levelView is assigned in onCreate, which runs before release.
        levelView.release();
    }
}
