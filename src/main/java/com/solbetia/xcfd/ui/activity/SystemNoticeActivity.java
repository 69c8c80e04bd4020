/*
 * Hosts three SystemMsgFragment pages (market, system, active) behind a sliding tab bar and opens
 * on the page named by the "type" extra. start opens the market page, and startWithType passes any
 * type string. onCreate reads the type, defaulting to "market", and then initViews builds the
 * pages and titles. initViews selects the starting page through getTabIndex, which also reports
 * the chosen index to EventTracker.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.fragment.SystemMsgFragment;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.IntentExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息
 */
public class SystemNoticeActivity extends BaseActivity {
    protected ImageButton backButton;
    protected TextView titleView;
    /**
     * Default only; onCreate overwrites it from the intent before the views are built.
     */
    public String type = "market";

    public static void start(Context context) {
        startWithType(context, "market");
    }


    public static void startWithType(Context context, String type) {
        Intent intent = new Intent(context, SystemNoticeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.system_notice_activity);
        type = IntentExtras.getStringExtra(getIntent(), "type", "market");

        initViews();

    }

    private void initViews() {
        // Title order must match the fragment order below, because the tab layout pairs titles
        // with pages by position.
        String[] mTitles = {getString(R.string.market_data), getString(R.string.system_notice),
                getString(R.string.active_message)};
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title_text);
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        backButton.setOnClickListener(this::onBackClick);
        titleView.setText(R.string.solbetia_news);
        List fragmentList = new ArrayList<>();
        fragmentList.add(SystemMsgFragment.newInstance("market"));
        fragmentList.add(SystemMsgFragment.newInstance("system"));
        fragmentList.add(SystemMsgFragment.newInstance("active"));
        MyFragmentPagerAdapter mPage = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(mPage);
        tabLayout.setViewPager(viewPager, mTitles);
        // Selecting the page after both setAdapter and setViewPager makes sure the page exists and
        // the tab indicator follows it.
        viewPager.setCurrentItem(getTabIndex(type));
    }

    private void onBackClick(View v) {
        finish();

    }

    /**
     * Maps a type to its page index and tracks that index; any unrecognised string, such as
     * "news", falls back to page 0. A null String in this switch throws NullPointerException.
     */
    public int getTabIndex(String type){
        switch (type){
            case "market":
                EventTracker.trackSolbetiaMsg(mContext, 0);
                return 0;
            case "system":
                EventTracker.trackSolbetiaMsg(mContext, 1);
                return 1;
            case "active": //活动
                EventTracker.trackSolbetiaMsg(mContext, 2);
                return 2;
            default:
                EventTracker.trackSolbetiaMsg(mContext, 0);
                return 0;
        }
    }
}
