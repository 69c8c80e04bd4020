/*
 * Shows a screen built from the activity_imtest layout and leaves all other behavior to
 * ExtendBaseActivity.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;

import com.solbetia.app.R;

public class IMTestActivity extends ExtendBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imtest);
    }
}
