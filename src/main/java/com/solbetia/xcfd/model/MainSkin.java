/*
 * Holds a reference to the MainActivity passed in at construction.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.ui.activity.MainActivity;

public class MainSkin {
    public MainActivity mMainActivity;

    public MainSkin(MainActivity activity) {
        mMainActivity = activity;
    }
}
