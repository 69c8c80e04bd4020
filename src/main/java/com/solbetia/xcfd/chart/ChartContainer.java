/*
 * Hosts a row of period labels and one CombinedChartFragment per period, and swaps which fragment
 * is shown inside fl_fragment_content when a label is clicked. The label texts come from a saved
 * preference or the application's default period list. Clicking a label runs showFragment, which
 * detaches the fragment currently resumed and then attaches or lazily creates the one for that
 * period. Product, precision, holds, orders and article markers are cached in fields, so each
 * fragment is handed the latest values when shown, while live updates go only to resumedFragment.
 * A fragment is created only once setData has supplied a product with a non-blank symbol, so
 * setData should run before the first label click.
 */
package com.solbetia.xcfd.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.data.CandleEntry;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ProductArticleModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.ProductSimpleArticles;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.ui.activity.ChartLabeSetActivity;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.TrendChartActivity;
import com.solbetia.xcfd.ui.widget.ChartLabelRadioButton;
import com.solbetia.xcfd.ui.widget.NestedRadioGroup;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.DateTimeHelper;
import org.apache.commons.lang3.StringUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class ChartContainer extends FrameLayout implements View.OnClickListener {

    private String tag = getClass().getSimpleName();

    /**
     * Radio group whose ChartLabelRadioButton children are the period tabs; the button's text, not
     * its id, decides which fragment showFragment opens.
     */
    private NestedRadioGroup labelGroup;
    private HorizontalScrollView scrollView;
    /**
     * Ordered label texts, where child i of labelGroup shows labels.get(i); setChartLabels clears
     * and refills this same list object rather than replacing it.
     */
    private List<String> labels;
    /**
     * Built on the first tap of the more button and reused on every later tap.
     */
    private PopupWindow morePopup;

    /**
     * Localized strings loaded in initViews; showFragment compares a clicked button's text against
     * each of these, so a label text matching none of them shows no fragment.
     */
    private String timeShareLabel;      // 分时线图
    private String min1Label;           // 1分钟线
    private String min5Label;           // 5分钟线
    private String min15Label;          // 15分钟线
    private String min30Label;          // 30分钟线
    private String hour1Label;          // 1小时线
    private String hour4Label;          // 4小时线
    private String dayLabel;            // 日k线
    private String weekLabel;           // 周k线
    private String monthLabel;          // 月k线

    private TextView openPriceView;     // 开盘价
    private TextView highPriceView;     // 最高价
    private TextView lowPriceView;      // 最低价
    private TextView closePriceView;    // 收盘价
    private TextView changePriceView;   // 涨跌价
    private LinearLayout pricesLayout;  // 价格详情布局

    /**
     * One fragment per period, created on its first selection and afterwards only detached and
     * reattached, so each keeps its chart state between switches.
     */
    private CombinedChartFragment timeShareFragment;    // 分时线Fragment
    private CombinedChartFragment min1Fragment;
    private CombinedChartFragment min5Fragment;
    private CombinedChartFragment min15Fragment;
    private CombinedChartFragment min30Fragment;
    private CombinedChartFragment hour1Fragment;
    private CombinedChartFragment hour4Fragment;
    private CombinedChartFragment dayFragment;
    private CombinedChartFragment weekFragment;
    private CombinedChartFragment monthFragment;

    /**
     * Obtained from activity on the first showFragment call, not in the constructor.
     */
    private FragmentManager fragmentManager;            // 事务管理器
    /**
     * Set only when the constructing context is a FragmentActivity; showFragment and setPrice
     * depend on it.
     */
    private FragmentActivity activity;
    Context context;
    private ProductModel product;
    /**
     * Decimal places for price text and for new fragments; setData sets it to the product's
     * precision, or 2 when that is 0 or no product is given.
     */
    private int precision;

    /**
     * Read from the first ChartContainer styleable attribute with default false, and also passed
     * to every fragment created by showFragment.
     */
    public boolean scrollOnSelect;                          // 选择后是否滚动到下面

    /**
     * Article markers keyed by time formatted to the minute; only the time-share fragment receives
     * them.
     */
    private SimpleArrayMap<String, List<ProductSimpleArticles.ProductSimple>> articleSimples;

    /**
     * Latest pending orders from setDelegate, cached so fragments shown later receive them too.
     */
    List<OrderModel> orders;

    /**
     * Text of the most recently clicked label; setChartLabels uses it to reselect the same period
     * after reordering, and openTrendChart sends it on.
     */
    String selectTag;
    /**
     * The fragment last chosen by showFragment; price, hold and order updates are forwarded only
     * to it, and detachResumedFragment removes it before another is shown.
     */
    CombinedChartFragment resumedFragment;
    /**
     * Latest holdings, cached like orders and handed to each fragment as it is shown.
     */
    private WildDogDataModel.Holds holds;

    /**
     * 更多按钮
     */
    public View moreButton;
    /**
     * Notified after each label click, once the matching fragment has been chosen.
     */
    DataRefreshListener labelClickListener;

    public ChartContainer(Context context) {
        this(context, null);
    }

    public ChartContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view, captures the hosting FragmentActivity, reads
     * scrollOnSelect and wires the labels. In edit mode it returns right after super, leaving
     * every field unset.
     */
    public ChartContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            return;
        }
        this.context = context;

        View view = View.inflate(context, R.layout.chart_container_layout, this);

        // activity is always null at this point of construction, so the check only guards the
        // cast.
        if (activity == null && context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }

        // Index 0 is the first attribute of the ChartContainer styleable; recycle releases the
        // TypedArray after this single read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChartContainer);
        scrollOnSelect = ta.getBoolean(0, false);
        ta.recycle();

        initViews(view, context);
    }

    /**
     * Loads the label strings and views, then restores the user's label order before wiring
     * clicks.
     */
    private void initViews(View view, Context context) {
        timeShareLabel = context.getString(R.string.time_share);
        min1Label = context.getString(R.string.min_1);
        min5Label = context.getString(R.string.min_5);
        min15Label = context.getString(R.string.min_15);
        min30Label = context.getString(R.string.min_30);
        hour1Label = context.getString(R.string.hour_1);
        hour4Label = context.getString(R.string.hour_4);
        dayLabel = context.getString(R.string.kline_day);
        weekLabel = context.getString(R.string.kline_week);
        monthLabel = context.getString(R.string.kline_month);

        pricesLayout = (LinearLayout) view.findViewById(R.id.prices_layout);
        openPriceView = (TextView) view.findViewById(R.id.open_price);
        highPriceView = (TextView) view.findViewById(R.id.high_price);
        lowPriceView = (TextView) view.findViewById(R.id.low_price);
        closePriceView = (TextView) view.findViewById(R.id.close_price);
        changePriceView = (TextView) view.findViewById(R.id.change_price);

        moreButton = view.findViewById(R.id.tv_more);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_scrollview);
        labelGroup = (NestedRadioGroup) view.findViewById(R.id.nested_radio_group);

        // A saved order under the chart_lable_sort_new key wins; otherwise the application's
        // default period list is joined into the same string form, so splitToList can parse either
        // source.
        String sortStr = PrefUtils.getStringOrDefault(context.getString(R.string.chart_lable_sort_new), SolbeTiaApplication.getInstance().joinList(SolbeTiaApplication.getInstance().getChartPeriods()));
        labels = SolbeTiaApplication.getInstance().splitToList(sortStr);

        bindLabels(labels);

        moreButton.setOnClickListener(this);
    }

    /**
     * Gives each ChartLabelRadioButton the label at its own child index and routes its clicks to
     * onClick; a null or empty list leaves every button untouched.
     */
    private void bindLabels(List<String> labels) {
        if (labels == null || labels.size() <= 0) return;

        for (int i = 0; i < labelGroup.getChildCount(); i++) {
            if (labelGroup.getChildAt(i) instanceof ChartLabelRadioButton) {
                labelGroup.getChildAt(i).setOnClickListener(this);
                ((ChartLabelRadioButton)labelGroup.getChildAt(i)).setText(labels.get(i));
            }
        }
    }

    /**
     * 显示价格
     * @param entry 蜡烛图实体
     */
    public void setPrice(CandleEntry entry) {
        // Returns without change when there is no hosting FragmentActivity or it is finishing, so
        // views are not updated during teardown.
        if (activity == null || activity.isFinishing()) return;

        if (pricesLayout.getVisibility() != View.VISIBLE) {
            pricesLayout.setVisibility(View.VISIBLE);
        }

        openPriceView.setText(NumberFormatUtil.formatDecimal(precision, entry.getOpen()));
        highPriceView.setText(NumberFormatUtil.formatDecimal(precision, entry.getHigh()));
        lowPriceView.setText(NumberFormatUtil.formatDecimal(precision, entry.getLow()));
        closePriceView.setText(NumberFormatUtil.formatDecimal(precision, entry.getClose()));

        // Relative change from open to close; for example open 100 and close 102 give 0.02, which
        // takes the candle_rise color and is shown from 2.0 by formatPercent.
        double change = (entry.getClose() - entry.getOpen()) / entry.getOpen();
        if (change > 0) {
            changePriceView.setTextColor(ContextCompat.getColor(getContext(), R.color.candle_rise));
        } else if (change < 0) {
            changePriceView.setTextColor(ContextCompat.getColor(getContext(), R.color.candle_drop));
        } else {
            changePriceView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_66));
        }

        // formatPercent receives the value already multiplied by 100.
        changePriceView.setText(NumberFormatUtil.formatPercent(change * 100));
    }

    /**
     * 隐藏价格
     */
    public void hidePrices() {
        // GONE rather than INVISIBLE, so the price row stops taking space until setPrice shows it
        // again.
        if (pricesLayout.getVisibility() == View.VISIBLE) {
            pricesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 指标切换
     */
    public void setOnChartLabelclick(DataRefreshListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        labelClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The more button and all label buttons share this handler.
        if (v.getId() == R.id.tv_more) {
            showMoreWindow();
        } else if (v instanceof ChartLabelRadioButton) {
            ChartLabelRadioButton rb = (ChartLabelRadioButton) v;
            // showFragment runs before selectTag is updated, so the clicked label text itself
            // decides the period.
            showFragment(rb.getText().toString());
            selectTag = rb.getText().toString();
            if (scrollOnSelect) {
                scrollToButton(rb);
            }
            if (labelClickListener != null) {
                labelClickListener.refresh();
            }
        }
    }

    /**
     * 显示更多菜单弹框
     */
    private void showMoreWindow() {
        // The popup and its item listeners are built once and reused on later taps.
        if (morePopup == null) {
            View layout = View.inflate(context, R.layout.deal_more_window_layout, null);
            // Fixed 64dp width; being focusable with a non-null background and outside touch
            // enabled lets a tap outside close it.
            morePopup = new PopupWindow(layout, DensityUtils.dpToPx(64.0F), LayoutParams.WRAP_CONTENT, true);
            morePopup.setBackgroundDrawable(new ColorDrawable());
            morePopup.setOutsideTouchable(true);
            morePopup.setTouchable(true);
            morePopup.setAnimationStyle(R.style.anim_fade);
            OnClickListener listener = v -> onMoreItemClick(v);

            layout.findViewById(R.id.set).setOnClickListener(listener);             // 设置
            layout.findViewById(R.id.delegate).setOnClickListener(listener);        // 挂单
            layout.findViewById(R.id.more).setOnClickListener(listener);            // 更多
        }
        // A second tap on the more button closes the popup that is already open.
        if (!morePopup.isShowing()) {
            // Offsets place the popup 5dp left of and 35dp above the usual spot below the button.
            morePopup.showAsDropDown(moreButton, -DensityUtils.dpToPx(5.0F), -DensityUtils.dpToPx(35.0F));
        } else {
            morePopup.dismiss();
        }
    }

    /**
     *  指标区更多菜单点击事件处理
     * @param v view
     */
    private void onMoreItemClick(View v) {     // 更多按钮弹框事件分发
        // Each branch closes the popup after acting; the more item only closes it.
        switch (v.getId()) {
            case R.id.set: {                                        // 设置
                // Request code 2 returns to the hosting activity's onActivityResult; the casts
                // assume context is an Activity.
                Intent intent = new Intent(context, ChartLabeSetActivity.class);
                ((Activity)context).startActivityForResult(intent, 2);
                ((Activity)context).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                morePopup.dismiss();
            } break;

            case R.id.delegate: {                                 // 显示挂单
               // Passes true to setChartEnabled on the resumed fragment; nothing happens if no
               // fragment has been shown yet.
               setShowPostOrder(true);
                morePopup.dismiss();
            } break;

            case R.id.more: {                                       // 更多
                morePopup.dismiss();
            } break;
        }
    }


    /**
     * 指标滚动到显示下面的窗口
     * @param checkedButton button
     */
    private void scrollToButton(ChartLabelRadioButton checkedButton) {
        if (getContext() == null) return;

        if (labelGroup == null || labelGroup.getChildCount() < 2) return;

        // Scrolls so the checked button lands where child 2 sits at rest: if child 2 starts at
        // 200px and the button at 500px, the view scrolls to 300px; buttons left of child 2 scroll
        // back to the start.
        int toRightPx = labelGroup.getChildAt(2).getLeft();
        if (checkedButton.getLeft() > toRightPx) {
            scrollView.smoothScrollTo(checkedButton.getLeft() - toRightPx, 0);
        } else {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 加载Fragment
     * @param lastTag 标签
     */
    private void showFragment(String lastTag) {
        // Shows the fragment for a label by detaching the current one, then attaching the cached
        // fragment for that period or creating and adding one when none exists. Whichever fragment
        // results becomes resumedFragment and receives the cached holds, orders and product. It
        // returns early when the activity is finishing.
        if (getContext() == null || ((Activity)context).isFinishing()) return;

        if (fragmentManager == null) {
            fragmentManager = activity.getSupportFragmentManager();
        }

        // Detaching first keeps a single fragment view in fl_fragment_content, while detached
        // fragments keep their instance and state for a later attach.
        detachResumedFragment();

        // Every branch follows the same steps and differs only in label, fragment field and the
        // period key given to newInstance, such as time_share, 1m or 1mon.
        if (StringUtils.equals(lastTag, timeShareLabel)) {          // 分时图
            if (timeShareFragment != null) {
                // commitAllowingStateLoss lets the switch run even after the activity saved its
                // state, where commit would throw.
                fragmentManager.beginTransaction().attach(timeShareFragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                timeShareFragment = CombinedChartFragment.newInstance("time_share", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, timeShareFragment).commitAllowingStateLoss();
            }

            // Runs for both a reattached and a new fragment, so either one gets the current holds,
            // orders and product.
            if (timeShareFragment != null) {
                resumedFragment = timeShareFragment;
                timeShareFragment.setHold(holds);
                timeShareFragment.setOrders(orders);
                if (product != null) {
                    timeShareFragment.onProductUpdate(product);
                }
                // Only the time-share branch passes article markers; the other periods never
                // receive them.
                if (articleSimples != null) {
                    timeShareFragment.setProductArticles(articleSimples);
                }
            }

        } else if (StringUtils.equals(lastTag, min1Label)) {            // 1分钟
            if (min1Fragment != null) {
                fragmentManager.beginTransaction().attach(min1Fragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                min1Fragment = CombinedChartFragment.newInstance("1m", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, min1Fragment).commitAllowingStateLoss();
            }

            if (min1Fragment != null) {
                resumedFragment = min1Fragment;
                min1Fragment.setHold(holds);
                min1Fragment.setOrders(orders);
                if (product != null) {
                    min1Fragment.onProductUpdate(product);
                }
            }

        } else if (StringUtils.equals(lastTag, min5Label)) {

            if (min5Fragment != null) {
                fragmentManager.beginTransaction().attach(min5Fragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                min5Fragment = CombinedChartFragment.newInstance("5m", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, min5Fragment).commitAllowingStateLoss();
            }

            if (min5Fragment != null) {
                resumedFragment = min5Fragment;
                min5Fragment.setHold(holds);
                min5Fragment.setOrders(orders);
                if (product != null) {
                    min5Fragment.onProductUpdate(product);
                }
            }

        } else if (StringUtils.equals(lastTag, min15Label)) {

            if (min15Fragment != null) {
                fragmentManager.beginTransaction().attach(min15Fragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                min15Fragment = CombinedChartFragment.newInstance("15m", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, min15Fragment).commitAllowingStateLoss();
            }

            if (min15Fragment != null) {
                resumedFragment = min15Fragment;
                min15Fragment.setHold(holds);
                min15Fragment.setOrders(orders);
                if (product != null) {
                    min15Fragment.onProductUpdate(product);
                }
            }

        } else if (StringUtils.equals(lastTag, min30Label)) {

            if (min30Fragment != null) {
                fragmentManager.beginTransaction().attach(min30Fragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                min30Fragment = CombinedChartFragment.newInstance("30m", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, min30Fragment).commitAllowingStateLoss();
            }

            if (min30Fragment != null) {
                resumedFragment = min30Fragment;
                min30Fragment.setHold(holds);
                min30Fragment.setOrders(orders);
                if (product != null) {
                    min30Fragment.onProductUpdate(product);
                }
            }

        } else if (StringUtils.equals(lastTag, hour1Label)) {

            if (hour1Fragment != null) {
                fragmentManager.beginTransaction().attach(hour1Fragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                hour1Fragment = CombinedChartFragment.newInstance("1h", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, hour1Fragment).commitAllowingStateLoss();
            }

            if (hour1Fragment != null) {
                resumedFragment = hour1Fragment;
                hour1Fragment.setHold(holds);
                hour1Fragment.setOrders(orders);
                if (product != null) {
                    hour1Fragment.onProductUpdate(product);
                }
            }

        } else if (StringUtils.equals(lastTag, hour4Label)) {

            if (hour4Fragment != null) {
                fragmentManager.beginTransaction().attach(hour4Fragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                hour4Fragment = CombinedChartFragment.newInstance("4h", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, hour4Fragment).commitAllowingStateLoss();
            }

            if (hour4Fragment != null) {
                resumedFragment = hour4Fragment;
                hour4Fragment.setHold(holds);
                hour4Fragment.setOrders(orders);
                if (product != null) {
                    hour4Fragment.onProductUpdate(product);
                }
            }


        } else if (StringUtils.equals(lastTag, dayLabel)) {          // 日k线

            if (dayFragment != null) {
                fragmentManager.beginTransaction().attach(dayFragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                dayFragment = CombinedChartFragment.newInstance("1d", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, dayFragment).commitAllowingStateLoss();
            }

            if (dayFragment != null) {
                resumedFragment = dayFragment;
                dayFragment.setHold(holds);
                dayFragment.setOrders(orders);
                if (product != null) {
                    dayFragment.onProductUpdate(product);
                }
            }


        } else if (StringUtils.equals(lastTag, weekLabel)) {          // 周k线

            if (weekFragment != null) {
                fragmentManager.beginTransaction().attach(weekFragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                weekFragment = CombinedChartFragment.newInstance("1w", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, weekFragment).commitAllowingStateLoss();
            }

            if (weekFragment != null) {
                resumedFragment = weekFragment;
                weekFragment.setHold(holds);
                weekFragment.setOrders(orders);
                if (product != null) {
                    weekFragment.onProductUpdate(product);
                }
            }


        } else if (StringUtils.equals(lastTag, monthLabel)) {          // 月k线

            if (monthFragment != null) {
                fragmentManager.beginTransaction().attach(monthFragment).commitAllowingStateLoss();
            } else if (product != null && StringUtils.isNotBlank(product.symbol)) {
                monthFragment = CombinedChartFragment.newInstance("1mon", precision, scrollOnSelect, product.symbol);
                fragmentManager.beginTransaction().add(R.id.fl_fragment_content, monthFragment).commitAllowingStateLoss();
            }

            if (monthFragment != null) {
                resumedFragment = monthFragment;
                monthFragment.setHold(holds);
                monthFragment.setOrders(orders);
                if (product != null) {
                    monthFragment.onProductUpdate(product);
                }
            }
        }


    }

    /**
     * 将当前处于resumed状态的fragment detach
     */
    private void detachResumedFragment() {
        // The detach happens only while the fragment is resumed, so a fragment already detached or
        // not yet started is left alone.
        if (context == null || ((Activity)context).isFinishing()) return;

        if (resumedFragment != null && resumedFragment.isResumed() && fragmentManager != null) {
            fragmentManager.beginTransaction().detach(resumedFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Stores the product without pushing it to any fragment; the next showFragment delivers it.
     * For example precision 0 or a null model gives 2, while precision 4 gives 4.
     */
    public void setData(ProductModel model) {
        product = model;
        precision = 2;
        if (model != null) {
            precision = product.precision != 0 ? product.precision : 2;
        }
    }


    public void updatePrice(WsPrice price) {
        // Price ticks reach only the resumed fragment and only while it is added to the activity.
        if (resumedFragment != null && resumedFragment.isAdded()) {
            resumedFragment.onPriceUpdate(price);
        }
    }

    public CombinedChartFragment getResumedFragment() {
        return resumedFragment;
    }

    /**
     * 选中第一个tab
     */
    public void selectFirstTab() {
        // Clicks child 0 so the normal onClick path shows its fragment and notifies the listener;
        // any exception thrown on that path is swallowed.
        if (getContext() == null) return;
        try {
            if (labelGroup != null && labelGroup.getChildCount() > 0) {
                labelGroup.getChildAt(0).performClick();
            }
        } catch (Exception e) {

        }
    }

    public String getSelectTag() {
        return selectTag;
    }

    /**
     * Posting defers the search until the view's message queue runs, after pending layout. Every
     * button whose text equals tag is clicked, and no match leaves the selection unchanged;
     * exceptions are swallowed.
     */
    public void setSelectTab(String tag) {
        if (getContext() == null) return;
        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < labelGroup.getChildCount(); i ++) {
                        if (labelGroup.getChildAt(i) instanceof ChartLabelRadioButton
                                && StringUtils.equals(((ChartLabelRadioButton)labelGroup.getChildAt(i)).getText(), tag)) {
                            labelGroup.getChildAt(i).performClick();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Starts TrendChartActivity with request code 512 from the given DealActivity, passing
     * product, holds and the selected label under the keys data, hold_data and chart_lable_tag;
     * the intent is built from the activity field, while the result returns to the parameter.
     */
    public void openTrendChart(DealActivity activity) {
        if (activity == null) return;

        Intent intent = new Intent(this.activity, TrendChartActivity.class);
        intent.putExtra("data", product);
        intent.putExtra("hold_data", holds);
        intent.putExtra("chart_lable_tag", selectTag);
        activity.startActivityForResult(intent, 512);
    }

    public ProductModel getData() {
        return product;
    }

    /**
     * The list is cached before the finishing check, so it still reaches fragments shown later
     * even when forwarding is skipped.
     */
    public void setDelegate(List<OrderModel> models) {
        orders = models;
        if (getContext() == null || ((Activity)context).isFinishing()) return;
        if (resumedFragment != null) { resumedFragment.setOrders(models); }
    }

    /**
     * Cached first like orders; unlike setDelegate, forwarding also requires the resumed fragment
     * to be added.
     */
    public void setHold(WildDogDataModel.Holds holds) {
        this.holds = holds;
        if (getContext() == null || ((Activity)context).isFinishing()) return;
        if (resumedFragment != null && resumedFragment.isAdded()) {
            resumedFragment.setHold(holds);
        }
    }

    /**
     * Rewrites label texts in the new order once the view's queue runs, then clicks the button
     * whose new text equals selectTag, so the same period stays shown even after it moves to
     * another position; exceptions are swallowed.
     */
    public void setChartLabels(List<String> chartLabels) {
        if (getContext() == null) return;
        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty list keeps the current labels and selection.
                    if (chartLabels != null && chartLabels.size() > 0 && labels != null) {
                        labels.clear();
                        for (int i = 0; i < chartLabels.size(); i ++) {
                            labels.add(chartLabels.get(i));
                            if (labelGroup.getChildAt(i) instanceof ChartLabelRadioButton) {
                                ((ChartLabelRadioButton)labelGroup.getChildAt(i)).setText(chartLabels.get(i));
                                if (StringUtils.equals(selectTag, chartLabels.get(i))) {
                                    labelGroup.getChildAt(i).performClick();
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Forwards the flag to setChartEnabled of the resumed fragment, and does nothing before any
     * fragment is shown.
     */
    public void setShowPostOrder(boolean show) {
        if (getResumedFragment() == null) return;
        getResumedFragment().setChartEnabled(show);
    }

    /**
     * Groups article contents by their time formatted to the minute, so articles within the same
     * minute share one list under one key. Entries missing a time or content are skipped. The
     * result is stored and sent to the time-share fragment before it is returned, and null input
     * returns null without changing stored markers.
     */
    public ProductSimpleArticles buildArticles(ProductArticleModel productArticle, String productId) {
        if (productArticle == null) return null;
        ProductSimpleArticles simples = new ProductSimpleArticles();
        simples.productId = productId;
        simples.simplesMap = new SimpleArrayMap<>();
        for (int i = 0; i < productArticle.product_articles.size(); i ++) {
            ProductArticleModel.ProductArticles articles = productArticle.product_articles.get(i);
            if (StringUtils.isNoneEmpty(articles.epoch_time, articles.content)) {
                String date = DateTimeHelper.formatIsoDateTime(articles.epoch_time, "yyyy-MM-dd HH:mm");
                List<ProductSimpleArticles.ProductSimple> simpleList = simples.simplesMap.get(date);
                if (simpleList == null) {
                    simpleList = new ArrayList<>();
                    simples.simplesMap.put(date, simpleList);
                }
                simpleList.add(new ProductSimpleArticles.ProductSimple(date, articles.content));
            }
        }
        setSimpleProductArticle(simples);
        return simples;
    }

    /**
     * Keeps only the map; if the time-share fragment does not exist yet, the next showFragment for
     * that period hands it over.
     */
    public void setSimpleProductArticle(ProductSimpleArticles simples) {
        this.articleSimples = simples.simplesMap;
        if (timeShareFragment != null) {
            timeShareFragment.setProductArticles(articleSimples);
        }
    }
}
