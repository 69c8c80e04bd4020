/*
 * Hosts five period buttons and swaps a chart fragment into the fl_content container of its
 * inflated layout, depending on which button is clicked. setData stores the product and simulates
 * a click on the minute button, so the minute chart is shown first. Each later click detaches
 * whichever fragment is resumed, then either reattaches the cached fragment for that period or
 * creates it. Fragments are created lazily and kept in fields, so each one receives the product
 * model and its period string only once, when it is created. Nothing is shown unless the context
 * is a FragmentActivity, whose fragment manager runs every transaction.
 */
package com.solbetia.xcfd.ui.widget.kcharts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.fragment.kchart.CandleChartFragment;
import com.solbetia.xcfd.ui.fragment.kchart.LineChartFragment;
import com.solbetia.xcfd.ui.widget.MyRadioButton;
import com.solbetia.xcfd.util.Logger;

public class KChartLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Set only when the inflating context is a FragmentActivity; while it is null, clicks show
     * nothing.
     */
    private FragmentActivity activity;

    private MyRadioButton rbMinK;
    private MyRadioButton rbFiveDaysK;
    private MyRadioButton rbDayK;
    private MyRadioButton rbWeekK;
    private MyRadioButton rbMonthK;
    /**
     * Each field stays null until its button is first clicked; after that the same instance is
     * reattached each time.
     */
    private LineChartFragment minKFragment, fiveDaysKFragment;
    private CandleChartFragment dayKFragment, weekKFragment, monthKFragment;
    /**
     * Handed to a fragment only when that fragment is created, so a later setData does not reach
     * fragments that already exist.
     */
    private ProductModel productModel;

    public KChartLayout(Context context) {
        this(context, null);
    }

    public KChartLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KChartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this layout itself, so the buttons are looked up in this view's own tree.
        View v = inflate(context, R.layout.fragment_kchart, this);
        if (activity == null && context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        initView(v);
    }


    /**
     * Each button reports to onClick, which passes the clicked id on to showFragment.
     */
    private void initView(View convertView) {
        Logger.logDebug("KChartLayout", "initView: ");
        rbMinK = convertView.findViewById(R.id.rb_min_K);
        rbFiveDaysK = convertView.findViewById(R.id.rb_five_days_K);
        rbDayK = convertView.findViewById(R.id.rb_day_K);
        rbWeekK = convertView.findViewById(R.id.rb_week_K);
        rbMonthK = convertView.findViewById(R.id.rb_month_K);
        rbMinK.setOnClickListener(this);
        rbFiveDaysK.setOnClickListener(this);
        rbDayK.setOnClickListener(this);
        rbWeekK.setOnClickListener(this);
        rbMonthK.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Logger.logDebug("KChartLayout", "onClick: ");
        // All five ids take the same path; any other id is ignored.
        switch (view.getId()) {
            case R.id.rb_min_K://分钟K
                showFragment(view.getId());
                break;
            case R.id.rb_five_days_K://五日K
                showFragment(view.getId());
                break;
            case R.id.rb_day_K://日K
                showFragment(view.getId());
                break;
            case R.id.rb_week_K://周K
                showFragment(view.getId());
                break;
            case R.id.rb_month_K://月K
                showFragment(view.getId());
                break;
        }
    }

    private void showFragment(int id) {
        Logger.logDebug("KChartLayout", "showFragment: ");
        if (activity != null) {
            // Detaching first leaves only the chosen period on screen. Each detach and attach
            // commits its own transaction, and commit schedules the change rather than running it
            // immediately.
            hideFragments();
            switch (id) {
                case R.id.rb_min_K:
                    // A cached fragment is reattached and keeps the product and arguments it was
                    // created with.
                    if (minKFragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().attach(minKFragment).commit();
                    } else {
                        // A new fragment gets the product, setPortrait(false) and a period string
                        // under Constants.K_Pager_Type before it replaces the container's content.
                        minKFragment = new LineChartFragment();
                        minKFragment.setData(productModel);
                        minKFragment.setPortrait(false);
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.K_Pager_Type, "1min");
                        minKFragment.setArguments(bundle);
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fl_content, minKFragment)
                                .commit();
                    }
                    break;
                case R.id.rb_five_days_K:
                    if (fiveDaysKFragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().attach(fiveDaysKFragment).commit();
                    } else {
                        fiveDaysKFragment = new LineChartFragment();
                        fiveDaysKFragment.setData(productModel);
                        fiveDaysKFragment.setPortrait(false);
                        Bundle bundle = new Bundle();
                        // This button's fragment is a line chart that receives the value "5min".
                        bundle.putString(Constants.K_Pager_Type, "5min");
                        fiveDaysKFragment.setArguments(bundle);
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fl_content, fiveDaysKFragment)
                                .commit();
                    }
                    break;
                // The day, week and month buttons use candle chart fragments, with "1day", "1week"
                // and "1month" respectively.
                case R.id.rb_day_K:
                    if (dayKFragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().attach(dayKFragment).commit();
                    } else {
                        dayKFragment = new CandleChartFragment();
                        dayKFragment.setData(productModel);
                        dayKFragment.setPortrait(false);
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.K_Pager_Type, "1day");
                        dayKFragment.setArguments(bundle);
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fl_content, dayKFragment)
                                .commit();
                    }
                    break;
                case R.id.rb_week_K:
                    if (weekKFragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().attach(weekKFragment).commit();
                    } else {
                        weekKFragment = new CandleChartFragment();
                        weekKFragment.setData(productModel);
                        weekKFragment.setPortrait(false);
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.K_Pager_Type, "1week");
                        weekKFragment.setArguments(bundle);
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fl_content, weekKFragment)
                                .commit();
                    }
                    break;
                case R.id.rb_month_K:
                    if (monthKFragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().attach(monthKFragment).commit();
                    } else {
                        monthKFragment = new CandleChartFragment();
                        monthKFragment.setData(productModel);
                        monthKFragment.setPortrait(false);
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.K_Pager_Type, "1month");
                        monthKFragment.setArguments(bundle);
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fl_content, monthKFragment)
                                .commit();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each of the five fragments is detached only if it exists and is currently resumed; null or
     * non-resumed fragments are skipped.
     */
    private void hideFragments() {
        if (minKFragment != null && minKFragment.isResumed())
            activity.getSupportFragmentManager().beginTransaction().detach(minKFragment).commit();
        if (fiveDaysKFragment != null && fiveDaysKFragment.isResumed())
            activity.getSupportFragmentManager().beginTransaction().detach(fiveDaysKFragment).commit();
        if (dayKFragment != null && dayKFragment.isResumed())
            activity.getSupportFragmentManager().beginTransaction().detach(dayKFragment).commit();
        if (weekKFragment != null && weekKFragment.isResumed())
            activity.getSupportFragmentManager().beginTransaction().detach(weekKFragment).commit();
        if (monthKFragment != null && monthKFragment.isResumed())
            activity.getSupportFragmentManager().beginTransaction().detach(monthKFragment).commit();
    }

    /**
     * The product reaches a fragment only if this runs before that fragment is created.
     */
    public void setData(ProductModel productModel) {
        Logger.logDebug("KChartLayout", "setAxisValues: ");
        this.productModel = productModel;
        // performClick invokes the registered listener, so this shows the minute chart, creating
        // it with the new product if it does not yet exist.
        rbMinK.performClick();
    }
}
