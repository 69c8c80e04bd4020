/*
 * Shows a three-page swipeable guide whose pages are plain views with backgrounds loaded from
 * asset images, and marks the guide as showing in AppSettings. After 700 ms, the application-wide
 * NoviceGuidePopup is asked to show its market step over the root view, unless the activity is
 * already finishing.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.ViewPagerAdapter;
import com.solbetia.xcfd.ui.popup.NoviceGuidePopup;
import com.solbetia.xcfd.util.AppSettings;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

//不准人使用back回退
public class NoviceGuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private View rootView;

    /**
     * The empty body swallows the back key, so back cannot leave the guide.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.novice_guide_layout);
        AppSettings.getInstance().setGuideShowing(true);

        rootView = findViewById(R.id.root_view);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        View bgView1 = new View(this);
        View bgView2 = new View(this);
        View bgView3 = new View(this);
        ImageLoader2.loadAssetFile(this, "bgs/novice_guide_bg_01.png", bgView1);
        ImageLoader2.loadAssetFile(this, "bgs/novice_guide_bg_02.png", bgView2);
        ImageLoader2.loadAssetFile(this, "bgs/novice_guide_bg_03.png", bgView3);

        List<View> viewList = new ArrayList<>();
        viewList.add(bgView1);
        viewList.add(bgView2);
        viewList.add(bgView3);
        viewPager.setAdapter(new ViewPagerAdapter<>(viewList));

        // The popup shows 700 ms after creation, anchored on rootView and given this activity.
        if (viewPager != null)
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    SolbeTiaApplication.getInstance().noviceGuidePopup.showGuide(rootView, NoviceGuidePopup.GuideStep.GUIDE_MARKET,
                            NoviceGuideActivity.this);
                }
            }, 700);

        EventTracker.trackNoviceGuide(this);

    }

    /**
     * Exposes the pager to code outside the activity.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }
}
