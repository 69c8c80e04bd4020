/*
 * Shows two tabs of video lists in a ViewPager, plus a header link to a news screen. The tab that
 * opens first comes from the "category" intent extra, which start(Context) sets to 0. A RxBus
 * subscription, registered with addDisposable, forwards VIDEO_CHANGED events whose payload is a
 * VideoModel to the fragment at that model's category index, so the fragment can raise its play
 * count.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.ui.fragment.VideoListFragment;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.RxBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 投顾播报视频
 */
public class VideoListActivity extends BaseActivity {
    /**
     * The tab index to open first, read in onCreate before setupViews uses it.
     */
    int category;

    public static void start(Context pContext) {
        start(pContext, 0);
    }

    public static void start(Context pContext, int pCategory) {
        Intent intent = new Intent(pContext, VideoListActivity.class);
        intent.putExtra("category", pCategory);
        pContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_activity);
        category = IntentExtras.getIntExtra(getIntent(), "category");
        setupViews();
    }

    protected void setupViews() {
        findViewById(R.id.ib_back).setOnClickListener(v -> onCloseClick(v));

        // The title order must match the fragment order added below, because the tab layout pairs
        // them by position.
        String[] titles = new String[]{
                getString(R.string.investment_lecture),
                getString(R.string.one_week_watching),
        };

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tablayout);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.view_pager);

        TextView titleTextView = (TextView) findViewById(R.id.tv_title_text);
        titleTextView.setText(R.string.investment_lecture);
        TextView rightTextView = (TextView) findViewById(R.id.tv_right_text);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("资讯");
        rightTextView.setOnClickListener(v -> onNewsClick(v));

        List<Fragment> fragments = new ArrayList<>();
        // Tab index 0 holds newInstance(1) and index 1 holds newInstance(2), so page indices are
        // one less than the values passed.
        fragments.add(VideoListFragment.newInstance(1));
        fragments.add(VideoListFragment.newInstance(2));

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);

        tabLayout.setViewPager(mViewPager, titles);
        // An index of 2 or more leaves the pager on the first page.
        if (category < fragments.size()) {
            mViewPager.setCurrentItem(category);
        }
        // 视频数据变化时通知对应分类的页面
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, event -> onVideoEvent(fragments, event)));
    }

    private void onCloseClick(View pView) {
        finish();
    }

    private void onNewsClick(View pView) {
        // Opens the news screen and records a tracking event for the tap.
        JinshiActivity.start(mContext, 0);
        EventTracker.trackDiscoveryChanceJinshi(mContext);
    }

    private void onVideoEvent(List fragmentList, ValueEvent pEvent) throws Exception {
        if (isFinishing() || pEvent == null) {
            return;
        }
        if (pEvent.code == ValueEvent.VIDEO_CHANGED && pEvent.payload != null && pEvent.payload instanceof VideoModel) {
            VideoModel videoModel = (VideoModel) pEvent.payload;
            // The model's category is used directly as a page index: category 1 goes to the second
            // fragment, and values of 2 or more are ignored.
            if (videoModel.category < fragmentList.size()) {
                VideoListFragment fragment = (VideoListFragment) fragmentList.get(videoModel.category);
                fragment.incrementPlayCount(videoModel);
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }
}
