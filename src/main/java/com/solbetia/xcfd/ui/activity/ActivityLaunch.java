/*
 * Decides where a start goes. When the app already has activities and the Intent is not marked
 * NEW_TASK, it forwards a solbetia-scheme link to MainActivity, or otherwise just closes. On a
 * full start it adjusts display metrics, reloads the URL config and the remind preferences, then
 * takes one of three routes. It shows the cached splash, or waits two seconds before opening
 * MainActivity, or on the first run shows a four-page guide whose button opens
 * LoginRegisterActivity. The launch Intent's data reaches MainActivity as the uri extra, and the
 * timer subscription is disposed when it fires or on release.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.net.config.ConfigUrlManager;
import com.solbetia.xcfd.model.ApiSplash;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.SplashCache;
import org.apache.commons.lang3.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 启动页面
 */

public class ActivityLaunch extends BaseActivity {
    private List<View> pageViews;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    private Uri launchData;
    private Disposable timerDisposable;
    /**
     * Set to true only on the warm path, where it makes launchMain skip the transition animation.
     */
    boolean launchedFromScheme = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        //获取启动 Intent 中的数据
        Intent intent = getIntent();
        launchData = intent.getData();
        // Both conditions must hold for the warm path. An Intent flagged NEW_TASK always takes the
        // full start, even when activities already exist.
        if (!IntentExtras.getBooleanExtra(intent, "NEW_TASK") && SolbeTiaApplication.getInstance().hasCreatedActivities()) {
            //应用还存活，把数据转交给 MainActivity
            if (launchData != null && StringUtils.equals(launchData.getScheme(), "solbetia")) {
                launchedFromScheme = true;
                launchMain();
            } else finish();
            return;
        } else {
            //小屏幕适配
            if (DensityUtils.px2dp((float) DensityUtils.getScreenWidth()) < 500) {
                DensityUtils.initMetricsFromActivity(this);
            }

            ConfigUrlManager.getInstance().reload();
            SolbeTiaApplication.getInstance().setRemindUser(PrefUtils.getBooleanOrDefault("remindUser", true));
            SolbeTiaApplication.getInstance().setRemindProduct(PrefUtils.getBooleanOrDefault("remindProduct", true));

            // APP_IS_INIT is written as true when the guide is first built, so every later full
            // start takes this branch.
            if (PrefUtils.getBoolean(Constants.APP_IS_INIT)) {
                //隐藏导航栏
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                //判断是否有缓存闪屏信息
                ApiSplash.SplashEntity splashEntity = SplashCache.getCachedSplash();
                // A cached splash counts only when its cache flag is set. SplashActivity then gets
                // the entity and the launch data as a string, which is "null" when there is no
                // data, and this screen closes at once.
                if (null != splashEntity && splashEntity.cache) {
                    SplashActivity.start(this, splashEntity, launchedFromScheme, String.valueOf(launchData));
                    finish();
                } else {
                    // Without a usable splash the screen waits two seconds. onTimerTick then runs
                    // on the main thread and opens MainActivity, and any error is only logged.
                    timerDisposable = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onTimerTick, this::onTimerError);
                }
            } else {
                ViewPager viewPager = findViewById(R.id.vp_guide);
                BorderTextView borderTextView = findViewById(R.id.btn_start_to_experience);
                viewPager.setVisibility(View.VISIBLE);
                borderTextView.setVisibility(View.VISIBLE);

                selectedDrawable = getResources().getDrawable(R.drawable.shape_round_theme_color);
                normalDrawable = getResources().getDrawable(R.drawable.shape_round_color_dd);

                List<String> guideImgs = new ArrayList<>();
                pageViews = new ArrayList<>();
                //引导页图片
                guideImgs.add("bgs/onboarding_1V1_xxhdpi.png");
                guideImgs.add("bgs/onboarding_school_xxhdpi.png");
                guideImgs.add("bgs/onboarding_chance_xxhdpi.png");
                guideImgs.add("bgs/onboarding_match_xxhdpi.png");


                // Builds one page view per asset path. Each view is inflated without being
                // attached, so the adapter can add and remove it.
                for (int i = 0; i < guideImgs.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gui_pto_view, viewPager, false);
                    ImageLoader2.loadAssetFile(this, guideImgs.get(i), view.findViewById(R.id.gpv_iv_img));
                    pageViews.add(view);
                }
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return pageViews.size();
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        // The views stay in pageViews and are only detached here, so returning to
                        // a page reuses the same view and its loaded image.
                        container.removeView(pageViews.get(position));
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        container.addView(pageViews.get(position));
                        return pageViews.get(position);

                    }

                    @Override
                    public boolean isViewFromObject(View arg0, Object arg1) {
                        return arg0 == arg1;
                    }
                });

                // With a limit of 2 and four pages, pages on either side of the current one stay
                // attached. From the first or last page exactly one page is detached, and from a
                // middle page none is.
                viewPager.setOffscreenPageLimit(2);

                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageSelected(int page) {
                        super.onPageSelected(page);
                    }
                });

                borderTextView.setOnClickListener(this::onStartClick);
                // Marked before the user taps the button, so leaving the guide by any route still
                // skips the guide on the next launch.
                PrefUtils.putBoolean(Constants.APP_IS_INIT, true);
            }
        }
    }

    private void onTimerTick(Long aLong) throws Exception {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        launchMain();
    }

    private void onTimerError(Throwable throwable) throws Exception {
        Logger.logError(TAG, "accept: " + throwable.getMessage());
    }

    /**
     * The guide's button goes to login and registration rather than MainActivity, and it does not
     * pass on the launch data.
     */
    private void onStartClick(View v) {
        startActivity(new Intent(this, LoginRegisterActivity.class));
        finish();
    }

    /**
     * Scheme launches switch with no animation, while others slide in from the right. This
     * activity finishes in both cases.
     */
    private void launchMain() {
        startMainActivity();
        if (launchedFromScheme)
            overridePendingTransition(0, 0);
        else overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
        finish();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if (launchData != null)
            intent.putExtra("uri", String.valueOf(launchData));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK is told about resume and pause so it follows this activity's lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the user cannot back out of the launch screen or the guide.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Covers leaving before the two-second timer fires, so onTimerTick does not run after
        // release.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    @Override
    protected boolean swipeBackEnable() {
        return false;
    }
}
