/*
 * Hosts three MasterFragment lists (follow, profit and win) in a ViewPager under a sliding tab
 * strip. It opens on the tab named by the "type" intent extra. The search icon starts a search
 * through SearchLauncher, and any non-cancelled result makes all three lists refresh.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.fragment.MasterFragment;
import com.solbetia.xcfd.util.SearchLauncher;
import com.solbetia.xcfd.util.IntentExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注交易员
 */
public class ActivityAttentionMaster extends BaseActivity {
    ViewPager viewPager;
    MasterFragment winFragment;
    MasterFragment profitFragment;
    MasterFragment followFragment;

    ImageView searchView;

    /**
     * Handles back, which also plays a left-to-right exit transition, and search. Any other id is
     * ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_back:
                    finish();
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;

                case R.id.iv_search:
                    SearchLauncher.startSearch(ActivityAttentionMaster.this, searchView, false, 2);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_master);
        initViews();
    }

    private void initViews() {
        // "follow" is passed as the fallback when the intent carries no type.
        String type = IntentExtras.getStringExtra(getIntent(), "type", "follow");

        // Titles must stay in the same order as the fragments list, since tab i shows title i over
        // fragment i.
        String[] mTitlesId = new String[]{
                getString(R.string.merchandiser),
                getString(R.string.master_profit),
                getString(R.string.master_win)
        };

        List<Fragment> fragments = new ArrayList<>();
        // Fragment references are kept so onActivityResult can refresh each list.
        fragments.add(followFragment = MasterFragment.newInstance("follow"));
        fragments.add(profitFragment = MasterFragment.newInstance("profit"));
        fragments.add(winFragment = MasterFragment.newInstance("win"));

        FragmentManager fm = getSupportFragmentManager();
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(fm, fragments);
        SlidingTabLayout tabLayout = findViewById(R.id.sliding_tablayout);
        searchView = findViewById(R.id.iv_search);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager, mTitlesId);
        int tabPosition = getTabPosition(type);
        viewPager.setCurrentItem(tabPosition);
        findViewById(R.id.ib_back).setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
    }

    /**
     * Maps the type to a tab index: "follow" gives 0, "profit" 1, "win" 2. Any other string falls
     * back to 0. A null type would throw, because switch on a String dereferences it.
     */
    public int getTabPosition(@NonNull String type) {
        int target = 0;
        switch (type) {
            case "follow":
                target = 0;
                break;

            case "profit":
                target = 1;
                break;

            case "win":
                target = 2;
                break;
        }
        return target;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_CANCELED, whatever the request code, refreshes all three
        // lists.
        if (resultCode != RESULT_CANCELED) { // activityResult for search
            if (followFragment != null) followFragment.autoRefresh();
            if (profitFragment != null) profitFragment.autoRefresh();
            if (winFragment != null) winFragment.autoRefresh();
        }
    }
}
