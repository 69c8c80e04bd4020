/*
 * Builds a coupon screen with three tabs, titled unused, used and useless. Each tab is a
 * CouponDetailFragment that receives a "type" argument of 1, 2 or 3. The fragments and titles go
 * into a ViewPager, and the ViewPager is tied to the tab strip. The back button closes the screen
 * and the rules button opens RulesActivity. Any activity result with result code 1 reloads only
 * the first tab.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.fragment.CouponDetailFragment;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the type 1 fragment is kept, because onActivityResult reloads only that one.
     */
    private CouponDetailFragment detailFragment;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_layout);
        initViews();
    }

    private void initViews() {
        IndicatedTabStrip tabStrip = findViewById(R.id.tab_strip);
        ViewPager viewPager = findViewById(R.id.viewpager);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.tv_rules).setOnClickListener(this);
        // The titles are matched to the fragments list by position, so both lists must stay in the
        // same order.
        List<String> tabTags = new ArrayList<>();
        tabTags.add(getString(R.string.unused));
        tabTags.add(getString(R.string.used));
        tabTags.add(getString(R.string.useless));

        Bundle bundle = new Bundle();
        // The type values 1, 2 and 3 follow the tab order: unused, used, useless.
        bundle.putInt("type", 1);
        detailFragment = new CouponDetailFragment();
        detailFragment.setArguments(bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 2);
        CouponDetailFragment detailFragment1 = new CouponDetailFragment();
        detailFragment1.setArguments(bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 3);
        CouponDetailFragment detailFragment2 = new CouponDetailFragment();
        detailFragment2.setArguments(bundle2);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(detailFragment);
        fragments.add(detailFragment1);
        fragments.add(detailFragment2);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabTags));
        // One offscreen page is kept on each side of the current one, so neighbouring tabs are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setViewPager(viewPager);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_rules:
                startActivity(new Intent(this, RulesActivity.class));
                break;
        }
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that comes back with result code 1 triggers the reload. The isAdded check
        // skips a fragment that is not attached to the activity.
        if (resultCode == 1) {
            if (detailFragment != null && detailFragment.isAdded()){
                detailFragment.reload();
            }
        }
    }
}
