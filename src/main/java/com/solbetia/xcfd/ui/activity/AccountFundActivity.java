/*
 * Shows the account's funds: total value, available funds (total minus used margin), held margin
 * and bonus. Data comes from two places, both fed into updateFundView: a cached snapshot read from
 * AccountSummary on every onResume, and WsWildDog events delivered on the main thread through
 * EventBus. On the first non-null update the total counts up from zero over 700 ms, with firstLoad
 * and animationStarted limiting that to one run. Later updates set the text directly. One shared
 * click listener routes to the withdraw, history, activity-record and deposit screens.
 */
package com.solbetia.xcfd.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.WsWildDog;
import com.solbetia.xcfd.nim.ui.activity.RedPacketRecordActivity;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账户中心的资金页面
 */
public class AccountFundActivity extends ExtendBaseActivity {

    private ImageButton backButton;
    private TextView withdrawButton;
    private TextView accountFundView;
    private TextView availableFundView;
    private TextView holdFundView;
    private TextView bonusView;

    private View depositHistoryView;
    private View withdrawHistoryView;
    private View redPacketRecordView;
    private Button depositButton;
    /**
     * Stays true until the count-up animation ends or is cancelled. Together with animationStarted
     * it lets the animation run at most once per activity instance.
     */
    private boolean firstLoad = true;
    private boolean animationStarted = false; // 动画标记，防止重复执行

    /**
     * 创建 Activity 的生命周期方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_fund_activity_layout);

        // Views are bound here, before onResume, so loadFundData can always write to them.
        initViews();
    }

    /**
     * 恢复 Activity 生命周期方法
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Rereads the cached snapshot each time the screen returns to the front, so changes made
        // on other screens show without waiting for the next socket event.
        loadFundData();
    }

    /**
     * 初始化界面事件
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        withdrawButton = (TextView) findViewById(R.id.btn_withdraw);
        availableFundView = (TextView) findViewById(R.id.available_fund);
        holdFundView = (TextView) findViewById(R.id.hold_fund);
        depositHistoryView = findViewById(R.id.deposit_history); // 充值记录
        withdrawHistoryView = findViewById(R.id.withdraw_history); // 取现记录
        redPacketRecordView = findViewById(R.id.red_packet_record); // 活动记录
        depositButton = (Button) findViewById(R.id.deposit_btn);
        bonusView = (TextView) findViewById(R.id.bonus);
        accountFundView = (TextView) findViewById(R.id.account_fund);

        // Placeholder values that remain until the first non-null data reaches updateFundView.
        accountFundView.setText(NumberFormatUtil.formatOrDash("$0.00"));
        holdFundView.setText(NumberFormatUtil.formatOrDash("$0.00"));
        availableFundView.setText(NumberFormatUtil.formatOrDash("$0.00"));
        bonusView.setText(NumberFormatUtil.formatOrDash(getString(R.string.bonus) + ": " + "$0.00"));
        setClickListeners();
    }

    /**
     * 设置 view 的点击事件
     */
    private void setClickListeners() {
        // One listener serves all six clickable views and dispatches by view id; an id not listed
        // falls through and does nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ib_back:
                        finish();
                        break;
                    case R.id.btn_withdraw:
                        startActivity(new Intent(AccountFundActivity.this, WithdrawActivity.class));
                        break;
                    case R.id.deposit_history: { // 充值记录
                        Intent intent = new Intent(AccountFundActivity.this, DepositWithdrawHistoryActivity.class);
                        // The "data" extra selects what the history screen lists: 0 here for
                        // deposits, 1 below for withdrawals.
                        intent.putExtra("data", 0);
                        startActivity(intent);
                        break;
                    }
                    case R.id.withdraw_history: { // 提现记录
                        Intent intent = new Intent(AccountFundActivity.this, DepositWithdrawHistoryActivity.class);
                        intent.putExtra("data", 1);
                        startActivity(intent);
                        break;
                    }

                    case R.id.red_packet_record: { // 活动记录
                        Intent intent = new Intent(AccountFundActivity.this, RedPacketRecordActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.id.deposit_btn: // 充  值
                        CDeposit2Activity.start(mActivity);
                        break;
                }
            }
        };
        backButton.setOnClickListener(clickListener);
        withdrawButton.setOnClickListener(clickListener);
        depositHistoryView.setOnClickListener(clickListener);
        withdrawHistoryView.setOnClickListener(clickListener);
        redPacketRecordView.setOnClickListener(clickListener);
        depositButton.setOnClickListener(clickListener);
    }

    /**
     * 加载资金信息数据
     */
    private void loadFundData() {
        // A null result is handled in updateFundView, which returns without touching the views.
        WildDogDataModel wildDogData = AccountSummary.getAccountData();
        updateFundView(wildDogData);
    }

    /**
     * 更新资金相关的界面信息
     */
    private void updateFundView(WildDogDataModel wildDogData) {
        // With null data every field keeps its current text.
        if (wildDogData == null) {
            return;
        }
        // Declared final so the animation listener can still read it after this method returns. It
        // is also the base for the available-funds figure.
        final double accountValue = wildDogData.getAccounValue();

        // animationStarted is set at once, so any update arriving while the animation runs takes
        // the else branch instead of starting a second animation.
        if (firstLoad && !animationStarted) {
            // 首次加载且未执行动画时，执行动画
            animationStarted = true;
            accountFundView.setText(NumberFormatUtil.formatOrDash(getString(R.string.usd_symbol) + "0.00"));
            // Each frame shows accountValue times the fraction. For example, with 1250.00 at
            // fraction 0.5 the label reads 625.00 after the currency symbol.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(700L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float fraction = (Float) animation.getAnimatedValue();
                    accountFundView.setText(NumberFormatUtil.formatOrDash(getString(R.string.usd_symbol) + NumberFormatUtil.formatDecimal(2, accountValue * fraction)));

                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    firstLoad = false; // 动画完成后重置 firstLoad
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    firstLoad = false; // 动画取消时也重置
                }
            });
            // Combined with the 700 ms duration, the count-up spans roughly 100 to 800 ms after
            // the first update.
            animator.setStartDelay(100);
            animator.start();
        } else {
            // 非首次加载或动画已执行，直接设置值
            accountFundView.setText(NumberFormatUtil.formatOrDash(getString(R.string.usd_symbol) +
                    NumberFormatUtil.formatDecimal(2, accountValue)));
        }

        // Available equals account value minus used_margin, for example 1000.00 − 250.00 = 750.00.
        // These three fields are set without animation, even on the first load.
        availableFundView.setText(NumberFormatUtil.formatOrDash(getString(R.string.usd_symbol) +
                NumberFormatUtil.formatDecimal(2, MathUtils.subtract(accountValue, wildDogData.used_margin))));
        holdFundView.setText(NumberFormatUtil.formatOrDash(getString(R.string.usd_symbol) +
                NumberFormatUtil.formatDecimal(2, wildDogData.used_margin)));
        bonusView.setText(NumberFormatUtil.formatOrDash(getString(R.string.bonus) + ": " + getString(R.string.usd_symbol) +
                NumberFormatUtil.formatDecimal(2, wildDogData.converted_value)));
    }

    /**
     * WS 获取钱包数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWsWildDogEvent(WsWildDog wsWildDog) {
        // A null event or a null payload is ignored, and the last shown values remain.
        if (wsWildDog == null) {
            return;
        }
        if (wsWildDog.data != null) {
            updateFundView(wsWildDog.data);
        }
    }

    /**
     * 是否使用事件分发机制
     */
    @Override
    protected boolean isBindEventBusHere() {
        // Opting in here is what lets the @Subscribe method above receive socket wallet updates.
        return true;
    }
}
