/*
 * Shows five price-chart periods (minute, five-day, day, week and month) as child fragments that
 * share one content frame, with one picked by a row of radio buttons. A click first detaches every
 * chart that is currently resumed, then attaches the chosen chart, or creates it on first use with
 * the stored product model and a period string in its arguments. Each child is added under a fixed
 * tag, so after the fragment is recreated from saved state the same instances are found again and
 * reused. setData must be called before the view is first created, because the minute chart is
 * built during view creation and the model is only handed over when a chart is built.
 */
package com.solbetia.xcfd.ui.fragment.kchart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.fragment.BaseFragment;
import com.solbetia.xcfd.ui.widget.MyRadioButton;
import com.solbetia.xcfd.ui.widget.NestedRadioGroup;

public class KChartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached so onCreateView inflates and wires the layout only once per fragment instance, and
     * reuses the same widgets and listeners on later calls.
     */
    private View rootView;
    private NestedRadioGroup nestRadioGroup;
    private MyRadioButton rbMinK;
    private MyRadioButton rbFiveDaysK;
    private MyRadioButton rbDayK;
    private MyRadioButton rbWeekK;
    private MyRadioButton rbMonthK;
    private FrameLayout flContent;

    //Fragment
    private LineChartFragment minKFragment;
    private LineChartFragment fiveDaysKFragment;
    /**
     * Day, week and month use candle charts, while minute and five-day use line charts; each field
     * stays null until its tab is first shown or the chart is found again after a restore.
     */
    private CandleChartFragment dayKFragment;
    private CandleChartFragment weekKFragment;
    private CandleChartFragment monthKFragment;

    /**
     * Passed to a chart only when that chart is created, so a later setData does not reach charts
     * that already exist.
     */
    private ProductModel productModel;

    /**
     * These tags are both the names charts are added under and the keys restoreFragments looks
     * them up by, so each add and each lookup must use the same string.
     */
    private static final String TAG_MIN_K = "minK";
    private static final String TAG_FIVE_DAYS_K = "fiveDaysK";
    private static final String TAG_DAY_K = "dayK";
    private static final String TAG_WEEK_K = "weekK";
    private static final String TAG_MONTH_K = "monthK";

    public KChartFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Children can already exist in the child fragment manager only when the fragment is
        // recreated from saved state; on a fresh start every chart field stays null.
        if (savedInstanceState != null) {
            restoreFragments();
        }
    }

    /**
     * Re-links the fields to the children the manager recreated, then detaches every one found, so
     * the frame starts empty and the next tab click attaches just one chart instead of stacking
     * them.
     */
    private void restoreFragments() {
        minKFragment = (LineChartFragment) getChildFragmentManager().findFragmentByTag(TAG_MIN_K);
        fiveDaysKFragment = (LineChartFragment) getChildFragmentManager().findFragmentByTag(TAG_FIVE_DAYS_K);
        dayKFragment = (CandleChartFragment) getChildFragmentManager().findFragmentByTag(TAG_DAY_K);
        weekKFragment = (CandleChartFragment) getChildFragmentManager().findFragmentByTag(TAG_WEEK_K);
        monthKFragment = (CandleChartFragment) getChildFragmentManager().findFragmentByTag(TAG_MONTH_K);
        if (minKFragment != null) {
            getChildFragmentManager().beginTransaction().detach(minKFragment).commit();
        }
        if (fiveDaysKFragment != null) {
            getChildFragmentManager().beginTransaction().detach(fiveDaysKFragment).commit();
        }
        if (dayKFragment != null) {
            getChildFragmentManager().beginTransaction().detach(dayKFragment).commit();
        }
        if (weekKFragment != null) {
            getChildFragmentManager().beginTransaction().detach(weekKFragment).commit();
        }
        if (monthKFragment != null) {
            getChildFragmentManager().beginTransaction().detach(monthKFragment).commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On the first call the view is inflated and initialised; later calls return the same view
        // without running initView again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_kchart, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        rbMinK = (MyRadioButton) rootView.findViewById(R.id.rb_min_K);
        rbFiveDaysK = (MyRadioButton) rootView.findViewById(R.id.rb_five_days_K);
        rbDayK = (MyRadioButton) rootView.findViewById(R.id.rb_day_K);
        rbWeekK = (MyRadioButton) rootView.findViewById(R.id.rb_week_K);
        rbMonthK = (MyRadioButton) rootView.findViewById(R.id.rb_month_K);
        nestRadioGroup = (NestedRadioGroup) rootView.findViewById(R.id.nest_radio_group);
        flContent = (FrameLayout) rootView.findViewById(R.id.fl_content);
        rbMinK.setOnClickListener(this);
        rbFiveDaysK.setOnClickListener(this);
        rbDayK.setOnClickListener(this);
        rbWeekK.setOnClickListener(this);
        rbMonthK.setOnClickListener(this);
        // Fires onClick for the minute tab, so the minute chart is what appears first; after a
        // restore this re-attaches the recovered minute chart instead of creating a new one.
        rbMinK.performClick();
    }

    /**
     * Only stores the model; any chart built before this call keeps the model it was created with.
     */
    public void setData(ProductModel productModel) {
        this.productModel = productModel;
    }

    @Override
    public void onClick(View v) {
        // Each case forwards its own view id, and an id not listed falls through with no effect.
        switch (v.getId()) {
            case R.id.rb_min_K:
                showFragment(R.id.rb_min_K);
                break;
            case R.id.rb_five_days_K:
                showFragment(R.id.rb_five_days_K);
                break;
            case R.id.rb_day_K:
                showFragment(R.id.rb_day_K);
                break;
            case R.id.rb_week_K:
                showFragment(R.id.rb_week_K);
                break;
            case R.id.rb_month_K:
                showFragment(R.id.rb_month_K);
                break;
        }
    }

    /**
     * Example: the first click on the day tab finds dayKFragment null, builds a
     * CandleChartFragment with "1day" under Constants.K_Pager_Type and adds it with TAG_DAY_K. A
     * second visit only attaches that same instance, so its arguments and model stay as first set.
     */
    private void showFragment(int id) {
        hideFragments();
        switch (id) {
            case R.id.rb_min_K: //分时K线
                if (minKFragment != null) {
                    // Attach rebuilds the view of the detached instance; the instance itself and
                    // its arguments are kept.
                    getChildFragmentManager().beginTransaction().attach(minKFragment).commit();
                } else {
                    minKFragment = new LineChartFragment();
                    minKFragment.setData(productModel);
                    Bundle minKBundle = new Bundle();
                    // This string is the period the chart reads from its arguments; each tab
                    // passes its own value under the same key.
                    minKBundle.putString(Constants.K_Pager_Type, "1min");
                    minKFragment.setArguments(minKBundle);
                    getChildFragmentManager().beginTransaction().add(R.id.fl_content, minKFragment, TAG_MIN_K).commit();
                }
                break;
            case R.id.rb_five_days_K: //5日K线
                if (fiveDaysKFragment != null) {
                    getChildFragmentManager().beginTransaction().attach(fiveDaysKFragment).commit();
                } else {
                    fiveDaysKFragment = new LineChartFragment();
                    fiveDaysKFragment.setData(productModel);
                    Bundle fiveDaysKBundle = new Bundle();
                    fiveDaysKBundle.putString(Constants.K_Pager_Type, "5min");
                    fiveDaysKFragment.setArguments(fiveDaysKBundle);
                    getChildFragmentManager().beginTransaction().add(R.id.fl_content, fiveDaysKFragment, TAG_FIVE_DAYS_K).commit();
                }
                break;
            case R.id.rb_day_K: //日K线
                if (dayKFragment != null) {
                    getChildFragmentManager().beginTransaction().attach(dayKFragment).commit();
                } else {
                    dayKFragment = new CandleChartFragment();
                    dayKFragment.setData(productModel);
                    Bundle dayKBundle = new Bundle();
                    dayKBundle.putString(Constants.K_Pager_Type, "1day");
                    dayKFragment.setArguments(dayKBundle);
                    getChildFragmentManager().beginTransaction().add(R.id.fl_content, dayKFragment, TAG_DAY_K).commit();
                }

                break;
            case R.id.rb_week_K: //周K线
                if (weekKFragment != null) {
                    getChildFragmentManager().beginTransaction().attach(weekKFragment).commit();
                } else {
                    weekKFragment = new CandleChartFragment();
                    weekKFragment.setData(productModel);
                    Bundle weekKBundle = new Bundle();
                    weekKBundle.putString(Constants.K_Pager_Type, "1week");
                    weekKFragment.setArguments(weekKBundle);
                    getChildFragmentManager().beginTransaction().add(R.id.fl_content, weekKFragment, TAG_WEEK_K).commit();
                }
                break;
            case R.id.rb_month_K: //月K线
                if (monthKFragment != null) {
                    getChildFragmentManager().beginTransaction().attach(monthKFragment).commit();
                } else {
                    monthKFragment = new CandleChartFragment();
                    monthKFragment.setData(productModel);
                    Bundle monthKBundle = new Bundle();
                    monthKBundle.putString(Constants.K_Pager_Type, "1month");
                    monthKFragment.setArguments(monthKBundle);
                    getChildFragmentManager().beginTransaction().add(R.id.fl_content, monthKFragment, TAG_MONTH_K).commit();
                }

                break;
        }
    }

    /**
     * Each chart is detached in its own transaction, leaving the frame clear for the chart
     * showFragment attaches next.
     */
    private void hideFragments() {
        // Only a resumed chart is detached, so a null, already detached or not yet started chart
        // is skipped; a chart whose add has not yet run is not resumed and is left as is.
        if (minKFragment != null && minKFragment.isResumed()) {
            getChildFragmentManager().beginTransaction().detach(minKFragment).commit();
        }
        if (fiveDaysKFragment != null && fiveDaysKFragment.isResumed()) {
            getChildFragmentManager().beginTransaction().detach(fiveDaysKFragment).commit();
        }
        if (dayKFragment != null && dayKFragment.isResumed()) {
            getChildFragmentManager().beginTransaction().detach(dayKFragment).commit();
        }
        if (weekKFragment != null && weekKFragment.isResumed()) {
            getChildFragmentManager().beginTransaction().detach(weekKFragment).commit();
        }
        if (monthKFragment != null && monthKFragment.isResumed()) {
            getChildFragmentManager().beginTransaction().detach(monthKFragment).commit();
        }
    }
}
