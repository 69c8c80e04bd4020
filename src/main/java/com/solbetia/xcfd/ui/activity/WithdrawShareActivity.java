package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;

import com.solbetia.xcfd.R;

public class WithdrawShareActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_share_activity);
    }
}
