/*
 * Shows the join-group layout and hands the activity to JoinGroupView, which gets the permission
 * results this activity receives.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.ui.view.JoinGroupView;

public class JoinGroupActivity extends BaseActivity {
    private JoinGroupView permissionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_join_group);
        permissionView = new JoinGroupView(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that arrive before the view exists are dropped.
        if (permissionView != null) {
            permissionView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
