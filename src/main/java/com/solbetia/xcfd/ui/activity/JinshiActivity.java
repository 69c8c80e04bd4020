/*
 * Shows two JinshiFragment pages, created with the arguments 0 and 1, in a ViewPager. Two radio
 * buttons are kept in step with the current page in both directions. start passes a type extra,
 * and any non-zero type opens on the second page. The back key and the close button first ask the
 * current fragment to handle back, and the activity finishes only when the fragment declines. The
 * cancel button finishes straight away.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.fragment.JinshiFragment;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.IntentExtras;

import java.util.ArrayList;
import java.util.List;

public class JinshiActivity extends ExtendBaseActivity {
    private ViewPager viewPager;
    private RadioButton topRadio;
    private RadioButton dropRadio;
    private List<JinshiFragment> fragments;

    int initialPage = 0;
    private ImageButton closeButton;
    private ImageButton cancelButton;

    /**
     * The type passed here is read in onCreate: 0 opens the first page, and any other value opens
     * the second.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, JinshiActivity.class);
        intent.putExtra("KEY_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jinshi);
        // A missing extra defaults to 0, which opens the first page.
        initialPage = IntentExtras.getIntExtra(getIntent(), "KEY_TYPE", 0);
        initViews();
        initFragments();
        setupPager();
        bindListeners();
        // Must run after bindListeners, because the simulated click only moves the pager once
        // onDropClick is attached.
        selectInitialTab();
    }

    private void selectInitialTab() {
        if (initialPage != 0) {
            // performClick runs onDropClick, which moves the pager to page 1. The page listener
            // then checks the drop radio.
            dropRadio.performClick();
        }
    }

    private void bindListeners() {
        // Keeps the radio buttons in step when the user swipes between pages. Positions other than
        // 0 and 1 are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    topRadio.setChecked(true);
                } else if (position == 1) {
                    dropRadio.setChecked(true);
                }
            }
        });
        topRadio.setOnClickListener(this::onTopClick);
        dropRadio.setOnClickListener(this::onDropClick);
        closeButton.setOnClickListener(this::onBackClick);
        cancelButton.setOnClickListener(this::onCloseClick);
    }

    private void onTopClick(View v) {
        viewPager.setCurrentItem(0);
    }

    private void onDropClick(View v) {
        viewPager.setCurrentItem(1);
    }

    /**
     * Finishes only when the current fragment did not consume the back action.
     */
    private void onBackClick(View v) {
        if (!handleBack()) {
            finish();
        }
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * 设置viewpager
     */
    private void setupPager() {
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    /**
     * 放置两个tab
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(JinshiFragment.newInstance(0));
        fragments.add(JinshiFragment.newInstance(1));
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        closeButton = findViewById(R.id.ib_close);
        cancelButton = findViewById(R.id.ib_top_cancel);
        topRadio = findViewById(R.id.rb_top);
        dropRadio = findViewById(R.id.rb_drop);
        viewPager = findViewById(R.id.view_pager);
        EventTracker.trackJinshiDiscovery(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when the current page's fragment reports that it handled back. Returns
     * false when the pager or the fragment list is not set up yet.
     */
    private boolean handleBack() {
        if (viewPager == null) {
            return false;
        }
        if (fragments == null || fragments.isEmpty()) {
            return false;
        }
        int current = viewPager.getCurrentItem();
        return fragments.get(current).back();
    }
}
