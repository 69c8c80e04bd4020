/*
 * Shows two tabs over one ViewPager: follows at index 0 and fans at index 1, each a fragment
 * handed to MyFragmentPagerAdapter with its title in the same order. The tab strip is bound after
 * the adapter is set. An Intent extra "type" equal to the fans string opens the screen on the fans
 * tab, and the back button closes the screen.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.fragment.MyFansFragment;
import com.solbetia.xcfd.ui.fragment.MyFollowFragment;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyFriends extends BaseActivity {

    ViewPager viewPager;
    ImageButton backButton;
    private MyFollowFragment followFragment;
    private MyFansFragment fansFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        initViews();
    }


    private void initViews() {
        List<String> titles = new ArrayList<>();
        titles.add("关注");
        titles.add("粉丝");
        backButton = findViewById(R.id.ib_base_top_left);
        IndicatedTabStrip indicatedTabStrip = findViewById(R.id.indicated_tab);
        viewPager = findViewById(R.id.view_pager);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);

        // Fragments and titles are matched by position, so the two lists must keep the same order
        // and length.
        List pagers = new ArrayList<>();
        followFragment = new MyFollowFragment();
        fansFragment = new MyFansFragment();
        pagers.add(followFragment);
        pagers.add(fansFragment);
        MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), pagers, titles);
        viewPager.setAdapter(fragmentPagerAdapter);
        indicatedTabStrip.setViewPager(viewPager);

        //粉丝跳转过来 ，默认选中fans选项卡
        String type = getIntent().getStringExtra("type");
        if (StringUtils.equals(type, getString(R.string.fans))) {
            viewPager.setCurrentItem(1);
        }

    }

    /**
     * Only the back button uses this listener, and any other id does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_base_top_left:
                    finish();
                    break;

            }
        }
    };
}
