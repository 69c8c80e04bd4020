/*
 * Shows the invite details as two swipeable tabs, invited friends and earned rewards, under a
 * fixed title with a back button that closes the screen. initTabs pairs the texts array with the
 * fragments list by index, so both must keep the same count and order.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.fragment.BonusTransactionFragment;
import com.solbetia.xcfd.ui.fragment.InvitedFragment;

import java.util.ArrayList;
import java.util.List;

public class InviteDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_detail_activity);
        initTabs();
    }
    private void initTabs() {
        String[] texts = {"已邀请好友", "获得奖励"};
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        findViewById(R.id.img_title_left).setOnClickListener(this::onBackClick);
        TextView titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText("邀请好友明细");
        // Raw list whose entries are handed to MyFragmentPagerAdapter in tab order.
        List fragments = new ArrayList<>();
        fragments.add(new InvitedFragment());
        fragments.add(new BonusTransactionFragment());
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(myFragmentPagerAdapter);
        // Binds the tab titles to the pages, after the adapter has been set on the pager.
        slidingTabLayout.setViewPager(viewPager, texts);
    }

    private void onBackClick(View view) {
        finish();
    }
}
