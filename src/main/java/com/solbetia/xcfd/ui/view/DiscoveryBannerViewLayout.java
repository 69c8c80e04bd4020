/*
 * Hosts a two-page banner pager. Its pages open the novice guide or the task centre, and send
 * users without a user model to login instead. It subscribes to NoviceGuideEvent through the
 * hosting BaseActivity, and each event triggers the first page's click. Once setRefresh has
 * supplied a refresh layout, this view turns that layout off during horizontal drags, so a page
 * swipe is not taken as a pull to refresh.
 */
package com.solbetia.xcfd.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.ViewPagerAdapter;
import com.solbetia.xcfd.event.NoviceGuideEvent;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity;
import com.solbetia.xcfd.ui.activity.NoviceGuideActivity;
import com.solbetia.xcfd.ui.activity.TaskCenterActivity;
import com.solbetia.xcfd.ui.popup.NoviceGuidePopup;
import com.solbetia.xcfd.ui.widget.LoopPageIndicator;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.util.RxBus;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import skin.support.widget.SkinCompatFrameLayout;

public class DiscoveryBannerViewLayout extends SkinCompatFrameLayout implements View.OnClickListener {
    Context context;
    DefSmartRefreshLayout refreshLayout;
    private boolean wasRefreshEnabled;

    public DiscoveryBannerViewLayout(@NonNull Context context) {
        this(context, null);
    }

    public DiscoveryBannerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoveryBannerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept so onClick can start activities.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.discovery_view_banner, this);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);

        LoopPageIndicator indicator = (LoopPageIndicator) findViewById(R.id.page_indicator);


        View item1 = LayoutInflater.from(context).inflate(R.layout.discovery_item_1, pager, false);
        View item2 = LayoutInflater.from(context).inflate(R.layout.discovery_item_2, pager, false);
        View fl_item_1 = item1.findViewById(R.id.fl_item_1);
        View fl_item_2 = item2.findViewById(R.id.fl_item_2);

        List<View> views = new ArrayList<>();
        views.add(item1);
        views.add(item2);

        pager.setAdapter(new ViewPagerAdapter(views));
        // 初始化选择第二页
        pager.setCurrentItem(1);
        // The indicator is bound at the same position, so it starts in step with the pager on the
        // second page.
        indicator.setViewPagerAt(pager, 1);

        // Listeners sit on the inner fl_item views, whose ids onClick switches on.
        fl_item_1.setOnClickListener(this);
        fl_item_2.setOnClickListener(this);

        ((BaseActivity) context).addDisposable(RxBus.getInstance().subscribe(NoviceGuideEvent.class, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Each NoviceGuideEvent replays a click on the first page, so it goes through the
                // same login check. The subscription is handed to the BaseActivity for disposal,
                // which requires the context to be a BaseActivity.
                onEvent((NoviceGuideEvent) o);
            }

            public void onEvent(NoviceGuideEvent noviceGuideEvent) {
                fl_item_1.performClick();
            }

        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_item_1:
                // A non-null user model counts as logged in. A fresh NoviceGuidePopup is stored on
                // the application before the guide activity opens.
                if (SolbeTiaApplication.getInstance().getUserModel() != null) {
                    SolbeTiaApplication.getInstance().noviceGuidePopup = new NoviceGuidePopup();
                    context.startActivity(new Intent(context, NoviceGuideActivity.class));
                } else {
                    context.startActivity(new Intent(context, LoginRegisterActivity.class));
                }

                break;
            case R.id.fl_item_2:
                if (SolbeTiaApplication.getInstance().getUserModel() != null) {
                    context.startActivity(new Intent(context, TaskCenterActivity.class));
                } else {
                    context.startActivity(new Intent(context, LoginRegisterActivity.class));
                }

                break;
        }
    }

    /**
     * X position of the last ACTION_DOWN, compared against on each move.
     */
    private int downX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Until setRefresh has been called, touches pass through without any refresh handling.
        if (refreshLayout != null ) {

            // Refresh is restored when the gesture ends, whether by up or by cancel.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the refresh layout's state at the start of the gesture so it can be
                    // restored afterwards, even if it was already disabled.
                    wasRefreshEnabled = refreshLayout.isEnabled();
                    downX = (int) ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only horizontal distance counts: a move from x 100 to 106 (6 px) disables
                    // refresh, 100 to 104 does not, and vertical movement never does. Once
                    // disabled, refresh stays off until the gesture ends.
                    boolean disabled = Math.abs(ev.getX() - downX) > 5;
                    if (disabled)
                        refreshLayout.setEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    refreshLayout.setEnabled(wasRefreshEnabled);
                    break;
            }
        }
        // Every event is still passed on to the pager and pages; this method only toggles refresh.
        return super.dispatchTouchEvent(ev);
    }

    public void setRefresh(DefSmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }
}
