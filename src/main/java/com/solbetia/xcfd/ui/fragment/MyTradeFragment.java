/*
 * Shows the trading account screen: a header with principal, used margin, usable balance and bonus
 * figures, above a five-tab pager of holdings, pending orders and three history lists. Account
 * snapshots arrive on the main thread as WsWildDog events from the bus in Constants; each one with
 * data replaces dataModel, and updateAccountData pushes it into the hold page and the header
 * views. clearAccountData nulls the snapshot, clears the child pages and blanks the header. RxBus
 * subscriptions feed the clearing-house link and skin changes. A tab request made before the
 * fragment is added is stored and applied in onStart.
 */
package com.solbetia.xcfd.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.model.ApiCm;
import com.solbetia.xcfd.model.MainSkin;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.WsWildDog;
import com.solbetia.xcfd.ui.activity.ActivityIntroPage;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.popup.guide.GuideState;
import com.solbetia.xcfd.ui.popup.guide.MoreGuidePopup;
import com.solbetia.xcfd.ui.popup.guide.TradeGuidePopup;
import com.solbetia.xcfd.ui.widget.ScaleProgressBar;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener only to route taps on the two warning icons to showRiskPopup.
 */
public class MyTradeFragment extends BaseFragment implements View.OnClickListener{

    private TextView availableFundView;
    private View bonusLossReminder;
    private ImageView clearMarketIcon;
    /**
     * Built on the first clear-market tap and reused for later taps.
     */
    SmallAlertDialog confirmDialog;
    /**
     * Stays null until an ApiCm with a non-empty link arrives; while it is null, tapping the
     * clear-market icon does nothing.
     */
    String clearMarketLink;

    public ViewPager viewPager;
    public FragmentHold holdFragment;
    private FragmentEntrust entrustFragment;
    private NewTradeHistoryFragment historyFragment;
    public NewTradeHistoryFragment settlementFragment;
    private NewTradeHistoryFragment overnightFeeFragment;
    /**
     * Page order must match the tab titles built in initViews: 0 hold, 1 pending orders, 2
     * history, 3 settlement, 4 overnight fee. onPageSelected and navigateToPage rely on these
     * indexes.
     */
    List<Fragment> fragments;
    // 保证金百分占比
    private ScaleProgressBar holdProgress;
    // 占用
    private TextView occupyValueView;
    // 可用
    private TextView usableValueView;
    // 优惠
    private TextView bonusValueView;
    // 本金
    private TextView principalValueView;
    // 优惠占比
    private ProgressBar bonusProgress;
    private View principalWarnIcon;
    TextView forcedSellRateView;
    private View rootView;

    /**
     * One popup serves both risk types; showRiskPopup swaps its content view before each show.
     */
    private PopupWindow popupWindow;
    private View forcedSellHoldView, accountResetView;

    // 优惠抵押或亏损
    private TextView advanceBonusContent;

    // 交易数据
    private WildDogDataModel dataModel;

    long lastRefreshTime; //上次刷新时间

    // 优惠亏损
    private FrameLayout.LayoutParams bonusLayoutParams;
    // 最大优惠亏损外边距
    private int maxBonusMargin;

    /**
     * Captured when the first risk popup is built; until then setWindowAlpha does nothing.
     */
    private Window window;
    private WindowManager.LayoutParams windowLayoutParams;

    /**
     * Undoes the bus registration made in onCreate.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        Constants.bus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bonus_loss_reminder:
                showRiskPopup(2);
                break;
            case R.id.iv_principal_warn:
                showRiskPopup(1);
                break;
            default:
                break;
        }
    }

    /**
     * A null event, or an event without data, leaves the previous snapshot on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void receiveWsWildDogEvent(WsWildDog event) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (event == null) return;

        if (event.data != null) {
            dataModel = event.data;
            updateAccountData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.bus.register(this);
    }

    @Override
    protected boolean isEventBusEnabled() { return true;}


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and initViews runs only once per fragment instance, so the child
        // pages and the RxBus subscriptions are not created twice when the view is requested
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.trade_fragment_layout, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    /**
     * Set by navigateToPage. pendingPageSelect stays true when the fragment was not yet added, and
     * onStart consumes it.
     */
    int pendingPage;
    boolean pendingPageSelect;

    @Override
    public void onStart() {
        super.onStart();

        if (pendingPageSelect) {
            // If the stored page is out of range, this early return leaves the request pending and
            // also skips the foreground check below.
            if ((viewPager==null) || (fragments==null) || (pendingPage<0) || (pendingPage>=fragments.size())) return;
            pendingPageSelect = false;
            if (viewPager.getCurrentItem()!=pendingPage) {
                viewPager.setCurrentItem(pendingPage);
            }
        }

        // The isInForeground flag is one-shot: it jumps to tab 1 and is reset. Because it runs
        // after the pending page, it overrides that choice.
        if (AppConfig.isInForeground && viewPager != null) {
            viewPager.setCurrentItem(1);
            AppConfig.isInForeground = false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Summary and order requests are sent on every resume, but only while a user is logged in.
        if (getCurrentUser() != null) {
            OrderManager.getInstance().requestSummary();
            OrderManager.getInstance().requestAll();
        }

        // Guide bubbles are checked on every resume, logged in or not.
        showGuidePopup();
    }

    private void initViews(View view) {
        // 可用资金
        availableFundView = view.findViewById(R.id.text_available_fund);
        // 优惠
        bonusValueView = view.findViewById(R.id.tv_bonus_value);
        SlidingTabLayout tabLayout = view.findViewById(R.id.tab_strip);
        viewPager = view.findViewById(R.id.viewpager);

        holdProgress = view.findViewById(R.id.hold_progress);
        occupyValueView = view.findViewById(R.id.tv_occupy_value);
        usableValueView = view.findViewById(R.id.tv_usable_value);
        bonusLossReminder = view.findViewById(R.id.iv_bonus_loss_reminder);
        principalValueView = view.findViewById(R.id.tv_principal_value);
        principalWarnIcon = view.findViewById(R.id.iv_principal_warn);
        bonusProgress = view.findViewById(R.id.bonus_progress);

        // 清算所
        clearMarketIcon = view.findViewById(R.id.tfl_tv_clearmarket);
        clearMarketIcon.setOnClickListener(v -> onClearMarketClick(v));

        List<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.hold));
        tabs.add(getString(R.string.delegate));
        tabs.add(getString(R.string.history));
        // These two titles are literal strings, unlike the first three; their positions must still
        // line up with the fragments list.
        tabs.add("结算");
        tabs.add("隔夜费");

        fragments = new ArrayList<>();

        holdFragment = new FragmentHold();
        entrustFragment = new FragmentEntrust();
        // The three history instances differ only by the newInstance argument and map to tabs 2, 3
        // and 4.
        historyFragment = NewTradeHistoryFragment.newInstance(0);
        settlementFragment = NewTradeHistoryFragment.newInstance(1);
        overnightFeeFragment = NewTradeHistoryFragment.newInstance(2);

        fragments.add(holdFragment);
        fragments.add(entrustFragment);
        fragments.add(historyFragment);
        fragments.add(settlementFragment);
        fragments.add(overnightFeeFragment);

        // The child fragment manager makes the five pages belong to this fragment rather than to
        // the activity.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, tabs));
        tabLayout.setViewPager(viewPager);

        principalWarnIcon.setOnClickListener(this);
        bonusLossReminder.setOnClickListener(this);

        // 设置优惠的最大外边距
        maxBonusMargin = (int) MathUtils.subtract(MathUtils.multiply(DensityUtils.getScreenWidth(), 0.6), DensityUtils.dp2px(16f));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.logDebug(className, "onPageSelected: " + position);
                if (position == 2 && historyFragment != null) { //成交历史
                    historyFragment.loadFirstPage();
                }
                else if (position == 3 && settlementFragment != null) {
                    settlementFragment.loadFirstPage();
                }
                else if (position == 4 && overnightFeeFragment != null) {
                    overnightFeeFragment.loadFirstPage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        subscribeClearMarket();
        addDisposable(RxBus.getInstance().subscribe(MainSkin.class, event -> onSkinChanged(event)));
    }

    private void onClearMarketClick(View v) {
        // The icon is shown before any link exists only if its layout makes it visible; without a
        // link the tap is ignored.
        if (clearMarketLink == null) return;

        if (confirmDialog == null) {
            confirmDialog = new SmallAlertDialog(hostContext);
            confirmDialog.setTitle("温馨提示");
            confirmDialog.setMessage("您将跳转第三方核实账户资金");
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setSure("确认", v1 -> onConfirmClearMarket(v1));
            confirmDialog.setCancel("取消", v1 -> onCancelClearMarket(v1));
        }

        confirmDialog.showDialog();
    }

    private void onConfirmClearMarket(View v) {
        // Opens the stored link titled "Clear Markets", then closes the dialog.
        ActivityIntroPage.start(hostContext, clearMarketLink,"Clear Markets", true, false, 0, null);
        confirmDialog.dismiss();
    }

    private void onCancelClearMarket(View v) {
        confirmDialog.dismiss();
    }

    private void onSkinChanged(MainSkin skin) throws Exception {
        // Skin events can arrive after the activity is gone, so the progress bar is left alone in
        // that case.
        if (isActivityGone()) return;

        holdProgress.refreshSkin();
    }

    // for cm
    private void subscribeClearMarket() {
        // A sticky subscription means an ApiCm posted before this fragment subscribed is still
        // delivered when it subscribes.
        addDisposable(RxBus.getInstance().subscribeSticky(ApiCm.class, event -> updateClearMarket(event)));
    }

    private void updateClearMarket(ApiCm model) throws Exception {
        if (model == null) return;
        if (clearMarketIcon == null) return;
        // With an empty link, the icon's visibility and the stored link stay as they were.
        if (ObjectUtils.isEmpty(model.u)) return;

        Log.d(className,"cm: " + model.toString());
        clearMarketIcon.setVisibility(View.VISIBLE);
        // The flag b only picks which of the two icons is drawn.
        if (model.b) {
            clearMarketIcon.setBackground(getDrawableCompat(R.drawable.cm_ico_fin));
        } else {
            clearMarketIcon.setBackground(getDrawableCompat(R.drawable.cm_ico_ent));
        }
        // The link is stored last, so the confirm dialog always opens the most recently received
        // link.
        clearMarketLink = model.u;
    }

    /**
     * 更新账户信息
     */
    private void updateAccountData() {
        // Guards against updates arriving after clearAccountData cleared the data or while the
        // activity is closing.
        if (dataModel == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The hold page receives the snapshot before the header figures are written.
        if (viewPager != null) {
            if (holdFragment != null) {
                holdFragment.updateHolds(dataModel);
            }
        }

        // Example: account_value 1000, converted_value 300 and used_margin 400 give assets 700,
        // usable 600, marginRate 0.4 and bonus ratio 30.
        double principal = dataModel.account_value; //实际本金（含优惠）
        double assets = MathUtils.subtract(principal, dataModel.converted_value); //资产（不含优惠）
        double accountValue = MathUtils.subtract(principal, dataModel.used_margin); //可用= 实际本金 - 保证金

        availableFundView.setText(NumberFormatUtil.roundTowardZeroString(2, principal));
        occupyValueView.setText(NumberFormatUtil.roundTowardZeroString(2, dataModel.used_margin));
        usableValueView.setText(NumberFormatUtil.roundTowardZeroString(2, accountValue));
        // The application keeps the usable balance as the displayed, already formatted text, so
        // other screens show exactly the same string.
        SolbeTiaApplication.getInstance().setUsableBalance(usableValueView.getText().toString());

        bonusValueView.setText(NumberFormatUtil.roundTowardZeroString(2, dataModel.converted_value));
        principalValueView.setText(NumberFormatUtil.roundTowardZeroString(2, assets));

        // 占用百分比
        double marginRate = MathUtils.divide(dataModel.used_margin, principal);
        holdProgress.setValue((float) marginRate);

        // 大于80%出现风险警告
        principalWarnIcon.setVisibility(marginRate >= 0.8 ? View.VISIBLE : View.GONE);

        // 优惠占比，本金不大于0时按100处理
        double ratio = MathUtils.multiply(MathUtils.divide(dataModel.converted_value,  principal), 100);
        // A principal of zero or below forces the bonus bar to 100, whatever the division
        // returned.
        ratio = principal <= 0 ? 100 : ratio;
        bonusProgress.setProgress((int) ratio);

        // All four conditions must hold. Example: advance_bonus 200, converted_value 300 and
        // assets 20 show the reminder; assets of 60 hide it.
        if (dataModel.advance_bonus > 0
                &&dataModel.converted_value > dataModel.advance_bonus
                && dataModel.converted_value >= 100 && assets <= 50) {
            bonusLossReminder.setVisibility(View.VISIBLE);
            if (null == bonusLayoutParams) {
                bonusLayoutParams = (FrameLayout.LayoutParams) bonusLossReminder.getLayoutParams();
            }
            // 外边距限制在 0 到最大外边距之间
            double x = MathUtils.multiply(MathUtils.divide(MathUtils.add(dataModel.advance_bonus, assets), MathUtils.add(dataModel.converted_value, 50)), maxBonusMargin);
            // maxBonusMargin is 60% of the screen width minus 16dp. Example: with maxBonusMargin
            // 600 and the values 200, 300 and 20, x = (200 + 20) / (300 + 50) × 600 ≈ 377. Results
            // below 0 or above 600 are clamped.
            x = x < 0 ? 0 : x > maxBonusMargin ? maxBonusMargin : x;
            // The margin is written into the reminder's own layout params object, cached on first
            // use.
            bonusLayoutParams.rightMargin = (int) x;
        } else {
            bonusLossReminder.setVisibility(View.GONE);
        }
    }

    /**
     * 风险弹窗
     */
    private void showRiskPopup(final int type) {
        if (getActivity() == null) return;
        // The popup and the host window references are created on the first call only; later calls
        // reuse them.
        if (popupWindow == null) {
            window = getActivity().getWindow();
            windowLayoutParams = window.getAttributes();
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Dismissing the popup, including an outside touch, restores the window to full
            // opacity.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
        }

        if (type == 1) {
            // 爆仓
            if (forcedSellHoldView == null) {
                forcedSellHoldView = LayoutInflater.from(getActivity()).inflate(R.layout.forced_sell_hold_view, null, false);
                forcedSellRateView = forcedSellHoldView.findViewById(R.id.fshv_tv_rate);
            }
            // 强制平仓率不足100时按默认值100显示
            int forcedSellRate = dataModel == null ? 100 : dataModel.marginLevel < 100 ? 100 : dataModel.marginLevel;
            String hint = "* 当占用保证金达到" + forcedSellRate + "%，账户将被强制平仓";
            forcedSellRateView.setText(hint);

            popupWindow.setContentView(forcedSellHoldView);
            popupWindow.showAsDropDown(principalWarnIcon, 0, 0);
        } else {
            if (accountResetView == null) {
                accountResetView = LayoutInflater.from(getActivity()).inflate(R.layout.account_reset_view, null, false);
                advanceBonusContent = accountResetView.findViewById(R.id.tv_advance_bonus_content);
            }
            // The int cast truncates the bonus, so 200.9 is shown as 200.
            String text = "清零线：当本金为0时，Acme将为您承担亏损$" + (int) dataModel.advance_bonus;
            advanceBonusContent.setText(NumberFormatUtil.formatOrDash(text));

            popupWindow.setContentView(accountResetView);
            popupWindow.showAsDropDown(principalValueView, 0, 0);
        }
        // The window is dimmed after the popup is shown; the dismiss listener undoes this.
        setWindowAlpha(.5f);
    }

    /**
     * 设置屏幕透明度
     *
     * @param funAlpha 透明度
     */
    private void setWindowAlpha(float funAlpha) {
        // Before the first popup has captured the window, calls do nothing.
        if (window == null || windowLayoutParams == null) return;
        windowLayoutParams.alpha = funAlpha;
        window.setAttributes(windowLayoutParams);
    }

    /** 清空数据并重置子页面 */
    public void clearAccountData() {
        if (getActivity() == null || getActivity().isFinishing()){
            return;
        }

        dataModel = null;
        if (holdFragment != null) {
            holdFragment.clearHolds();
        }
        if (entrustFragment != null) {
            entrustFragment.clearOrders();
        }
        if (historyFragment != null) {
            historyFragment.clearAndReload();
        }
        if (settlementFragment != null) {
            settlementFragment.clearAndReload();
        }
        if (overnightFeeFragment != null) {
            overnightFeeFragment.clearAndReload();
        }
        resetDisplay();
    }

    /**
     * Out-of-range pages, or calls made before initViews built the pager, are ignored without
     * storing anything.
     */
    public void navigateToPage(int newPage) {
        Logger.logDebug("RouterService", "toPage: " + newPage);
        if ((viewPager==null) || (fragments==null) || (newPage<0) || (newPage>=fragments.size())) return;

        pendingPage = newPage;
        pendingPageSelect = true;

        // When the fragment is not attached, the page stays pending and onStart applies it.
        if (!isAdded()) return;

        pendingPageSelect = false;
        if (viewPager.getCurrentItem()!=newPage) {
            viewPager.setCurrentItem(newPage);
        }
    }

    /**
     * 重置显示
     */
    private void resetDisplay() {
        // Puts "- -" placeholders in the header and resets both progress bars and both warning
        // icons.
        if (getActivity() == null || getActivity().isFinishing()) return;
        lastRefreshTime = 0;
        availableFundView.setText("- -");
        occupyValueView.setText("- -");
        usableValueView.setText("- -");
        bonusValueView.setText("- -");
        principalValueView.setText("- -");
        holdProgress.setValue(0);
        bonusProgress.setProgress(0);
        bonusLossReminder.setVisibility(View.GONE);
        principalWarnIcon.setVisibility(View.GONE);
        // Only the visible hold page is cleared right away; holdFragment.clearHolds above already
        // handled its own state.
        if (viewPager.getCurrentItem() == 0) {
            // The cast picks the WildDogDataModel overload of updateHolds for the null argument.
            holdFragment.updateHolds((WildDogDataModel) null);
        }
    }

    /** 重新请求交易数据 */
    public void requestAllOrders() {
        // Unlike onResume, this sends the request without checking for a logged-in user.
        OrderManager.getInstance().requestAll();
    }

    /** 显示引导气泡 */
    private void showGuidePopup() {
        // The trade guide takes priority. The second guide is considered only when the account
        // summary has holds.
        if ( GuideState.shouldShowTrade() ) {
            new TradeGuidePopup(getContext()).show(rootView);
        }
        else if ( ListUtils.isNotEmpty(AccountSummary.getAccountData().holds) && GuideState.shouldShowMore() ) {
            new MoreGuidePopup(getContext()).show(rootView);
        }
    }

}
