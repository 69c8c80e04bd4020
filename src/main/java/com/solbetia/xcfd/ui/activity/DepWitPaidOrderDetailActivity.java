/*
 * Shows the details of either a deposit order or a withdrawal, chosen by the int extra "name": 0
 * for a deposit, 1 for a withdrawal. Deposits are fetched by the "id" extra through DepositApi.
 * Withdrawals are not fetched; they arrive as a WithdrawsNotes object from RxBus and are stored
 * for the cancel action. Both paths fill the same three-step timeline and gray out steps that have
 * no timestamp. bindViews must run before loadByOrderType because every loader writes through the
 * view fields it sets. onRelease cancels the deposit call, drops the withdrawal bus entry and
 * stops the banner animation.
 */
package com.solbetia.xcfd.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.model.ModelWithdrawNotes;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.DepositApi;
import com.solbetia.xcfd.net.api.WithdrawApi;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.util.Date;

import retrofit2.Call;

/**
 * 充值、提现订单详情页
 */

public class DepWitPaidOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancelButton;
    private LinearLayout shareImageContainer;
    private View shareImage;
    private TextView titleView;
    private ImageView typeIcon;
    private TextView paymentTypeView;
    private String rmbSymbol;
    private String usdSymbol;
    private int grayColor;
    private View line1;
    private TextView shouldPayView;
    private TextView amountView;
    private TextView feeView;
    private TextView titleStateView;
    private TextView createdTimeView;
    private TextView paidTimeView;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    /**
     * Set only by the RxBus subscriber. It stays null until an event arrives, and the cancel click
     * is ignored while it is null.
     */
    ModelWithdrawNotes.WithdrawsNotes withdrawNotes;
    private TextView stateView;
    private View line2;
    private TextView successView;
    private TextView successTimeView;
    private Call<ModelDepositOrder> orderCall;
    /**
     * Created only on the withdrawal path, so it is null for deposits.
     */
    ObjectAnimator animator;
    /**
     * Stays -1 unless the intent carries a type, and onRelease checks it to decide whether to
     * clear the withdrawal bus entry.
     */
    private int orderType = -1;
    /**
     * These three labels are loaded only on the deposit path, just before the request is sent.
     */
    private String usedCouponLabel;
    private String rechargeBonusLabel;
    private String moneyOffLabel;
    private TextView detailView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.paid_order_detail_layout);
        // Runs after setContentView because it looks up the status bar spacer view in the inflated
        // layout.
        setupStatusBar();
        bindViews();
        loadByOrderType();
    }

    private void setupStatusBar() {
        // Below KitKat the translucent status flag is not applied, and the spacer keeps its layout
        // size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        Window window = getWindow();
        //如果大于4.4，去掉状态栏颜色
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View statusBar = findViewById(R.id.status_Bar);
        // The spacer is sized to the status bar so content drawn under the translucent bar is
        // pushed below it.
        statusBar.getLayoutParams().height = DensityUtils.getStatusBarHeight();
        statusBar.setVisibility(View.VISIBLE);
    }

    /**
     * 加载不同的订单
     */
    private void loadByOrderType() {
        // Any value other than 0 or 1 loads nothing, leaving the layout's default text and title.
        orderType = IntentExtras.getIntExtra(getIntent(), "name", -1);
        if (orderType == 0) { //充值订单
            titleView.setText(getString(R.string.order_details));
            loadDepositOrder();
        } else if (orderType == 1) { //提现订单
            titleView.setText(getString(R.string.withdrawal_detail));
            // Withdrawal details come through RxBus instead of the network, and the subscription
            // is handed to addDisposable. Null events are ignored.
            addDisposable(RxBus.getInstance().subscribe(ModelWithdrawNotes.WithdrawsNotes.class, new Consumer<ModelWithdrawNotes.WithdrawsNotes>() {
                @Override public void accept(ModelWithdrawNotes.WithdrawsNotes withdrawNotes) throws Exception {
                    if (withdrawNotes != null) {
                        DepWitPaidOrderDetailActivity.this.withdrawNotes = withdrawNotes;
                        showWithdrawDetail(withdrawNotes);
                    }
                }
            }));
        }
    }

    private void loadDepositOrder() {
        // Without a user there is no token for the request, so the screen shows a toast and
        // closes.
        if (getCurrentUser() == null) {
            StaticToast.showLong(getString(R.string.please_login_first));
            finish();
            return;
        }
        // The promotional banner is used only for withdrawals, so it is hidden here.
        shareImageContainer.setVisibility(View.GONE);
        int orderId = IntentExtras.getIntExtra(getIntent(), "id", -1);
        // -1 is the default returned when the intent has no "id" extra.
        if (orderId == -1) {
            StaticToast.showLong(getString(R.string.no_order_information));
            finish();
        } else {
            usedCouponLabel = getString(R.string.used_coupon);
            rechargeBonusLabel = getString(R.string.recharge_bonus_coupon);
            moneyOffLabel = getString(R.string.money_off_coupon);
            // The call is kept so onRelease can cancel it if the screen closes first.
            orderCall = DepositApi.getDeposit(getCurrentUser().authentication_token, orderId, new ResponseCallback() {
                @Override public void onResp(Object o, HeaderModel header) {
                    showDepositOrder((ModelDepositOrder) o, header);
                }
            });
        }
    }

    private void showDepositOrder(ModelDepositOrder order, HeaderModel header) {
        if (isFinishing()) return;
        // A failed header or missing data returns silently and leaves the layout defaults in
        // place.
        if (!header.success || order == null || order.deposit == null) {
            return;
        }
        // A category of 0 hides the detail line. INVISIBLE keeps its space so the layout does not
        // shift. A category_name of X shows as "[X]".
        if (order.deposit.category != 0) {
            detailView.setText(NumberFormatUtil.formatOrDash("[" + order.deposit.category_name + "]"));
        } else {
            detailView.setVisibility(View.INVISIBLE);
        }
        ImageLoader2.loadResource(this, order.deposit.getResId(), typeIcon);
        paymentTypeView.setText(order.deposit.getPayment_type_name());

        double rmb_amount = order.deposit.rmb_amount;
        double actuallyCnyPaid = order.deposit.actually_cny_paid;
        // The main amount is what was actually paid. If it differs from rmb_amount, for example 90
        // paid against 100, the 100 is also shown struck through above it.
        amountView.setText(NumberFormatUtil.formatOrDash(rmbSymbol + NumberFormatUtil.formatDecimal(2, actuallyCnyPaid)));
        if (rmb_amount != actuallyCnyPaid) { //实付金额
            shouldPayView.setVisibility(View.VISIBLE);
            shouldPayView.setText(NumberFormatUtil.formatOrDash(rmbSymbol + NumberFormatUtil.formatDecimal(2, rmb_amount)));
            // setFlags replaces every paint flag, so anti-aliasing is turned back on on the next
            // line.
            shouldPayView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            shouldPayView.getPaint().setAntiAlias(true);
        }


        // Two optional coupons are described: a percentage bonus coupon and a money-off coupon in
        // USD. With a bonus of 5 and a reduction of 10, the text reads "(" used-label " :  5%"
        // bonus-label " / " money-off-label, the USD symbol and 10 ")". With neither coupon the
        // string stays empty and feeView keeps its layout text.
        String couponStr = "";
        if (order.deposit.coupon != null && order.deposit.reduction_coupon != null) {
            couponStr = "(" + usedCouponLabel + " :  " + order.deposit.coupon.amount + "%" + rechargeBonusLabel + " / " +
                    moneyOffLabel + usdSymbol + order.deposit.reduction_coupon.amount + ")";
        } else if (order.deposit.coupon != null) {
            couponStr = "(" + usedCouponLabel + " :  " + order.deposit.coupon.amount + "%" + rechargeBonusLabel + ")";

        } else if (order.deposit.reduction_coupon != null) {
            couponStr = "(" + usedCouponLabel + " :  " + moneyOffLabel + usdSymbol + order.deposit.reduction_coupon.amount + ")";
        }
        if (!TextUtils.isEmpty(couponStr)) feeView.setText(couponStr);

        titleStateView.setText(order.deposit.status_name);
        Date date;
        // Timestamps are parsed as ISO 8601 with a time zone and shown as yyyy-MM-dd HH:mm:ss. A
        // parse failure is swallowed and leaves the view unchanged, while an empty value shows "-
        // -".
        if (!TextUtils.isEmpty(order.deposit.created_at)) {
            try {
                date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(order.deposit.created_at);
                createdTimeView.setText(DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
            } catch (ParseException ignored) {
            }
        } else {
            createdTimeView.setText("- -");
        }

        if (!TextUtils.isEmpty(order.deposit.payment_at)) {
            try {
                date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(order.deposit.payment_at);
                paidTimeView.setText(DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
            } catch (ParseException ignored) {
            }
        } else {
            // With no payment time, the first connector line and the state label turn gray and the
            // second step icon switches to the unfinished image.
            line1.setBackgroundColor(grayColor);
            stateView.setTextColor(grayColor);
            paidTimeView.setText("- -");
            ImageLoader2.loadResource(this, R.drawable.pay_for_ico_un, secondIcon);
        }
        // The third step, success, is driven by xcfd_at in the same way.
        if (!TextUtils.isEmpty(order.deposit.xcfd_at)) {
            try {
                date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(order.deposit.xcfd_at);
                successTimeView.setText(DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
            } catch (ParseException ignored) {
            }
        } else {
            line2.setBackgroundColor(grayColor);
            successView.setTextColor(grayColor);
            successTimeView.setText("- -");
            ImageLoader2.loadResource(this, R.drawable.pay_for_ico_un, thirdIcon);
        }

    }

    private void showWithdrawDetail(ModelWithdrawNotes.WithdrawsNotes notes) {
        if (notes == null) {
            StaticToast.showLong(getString(R.string.no_data_get));
            return;
        }
        // Only withdrawals make the banner clickable; a click opens WithdrawShareActivity.
        shareImageContainer.setOnClickListener(this);
        ImageLoader2.loadIntoView(this, ApiUrls.withdrawBannerUrl, shareImage, false);
        // The banner's alpha pulses between 1 and 0.5 every second, reversing endlessly until
        // onRelease cancels it.
        animator = ObjectAnimator.ofFloat(shareImageContainer, "alpha", 1f, 0.5f).setDuration(1000);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();


        ImageLoader2.loadBankLogo(mActivity, notes.bank_code, typeIcon);
        paymentTypeView.setText(notes.bank_name);

        double rmb_total_amount = notes.rmb_total_amount;
        amountView.setText(NumberFormatUtil.formatOrDash(rmbSymbol + NumberFormatUtil.formatDecimal(2, rmb_total_amount)));
        if (notes.fee != notes.total_fee) {
            shouldPayView.setVisibility(View.VISIBLE);
            double afterFee = notes.rmb_withdraw_amount - notes.fee * NumberUtils.toDouble(notes.usd_rate);
            shouldPayView.setText(NumberFormatUtil.formatOrDash(rmbSymbol + NumberFormatUtil.formatDecimal(2, afterFee)));
            shouldPayView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            shouldPayView.getPaint().setAntiAlias(true);
        }
        // Only the last four characters of the account number are shown, so "6222001234" becomes
        // "1234". The length must be greater than 4, so a number of exactly four characters hides
        // the line.
        if (notes.no != null && notes.no.length() > 4) {
            detailView.setText(NumberFormatUtil.formatOrDash("尾号 " + notes.no.substring(notes.no.length() - 4)));
        } else detailView.setVisibility(View.INVISIBLE);
        // Uses the same fee condition as the struck-through amount, so the two always appear
        // together.
        if (notes.fee != notes.total_fee)
            feeView.setText(NumberFormatUtil.formatOrDash("使用了一张" + usdSymbol + notes.coupon_amount + "免手续费券"));

        titleStateView.setText(notes.status_name);
        // Status 3 shows the audit-success text; every other status shows the auditing text.
        stateView.setText(notes.status == 3 ? R.string.audit_success : R.string.auditing);
        successView.setText(getString(R.string.withdrawal_success));
        // Cancelling is offered only while the status is 1.
        cancelButton.setVisibility(notes.status == 1 ? View.VISIBLE : View.GONE);

        // Status 5 hides the banner, the second connector and the whole success step, and marks
        // the state in the theme color. A non-empty rejection reason is added below.
        if (notes.status == 5) { //拒绝
            shareImageContainer.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            findViewById(R.id.ll_successContainer).setVisibility(View.GONE);
            stateView.setText("拒绝");
            stateView.setTextColor(getCompatColor(R.color.theme_color));
            line1.setBackgroundColor(getCompatColor(R.color.theme_color));

            if (ObjectUtils.isNotEmpty(notes.rejection_reason)) {
                TextView podl_tv_rejctResson = findViewById(R.id.podl_tv_rejctResson);
                podl_tv_rejctResson.setVisibility(View.VISIBLE);
                podl_tv_rejctResson.setText("拒绝原因：" + notes.rejection_reason);
            }

        }
        // A null time leaves the created-time view untouched, while an empty string shows "- -".
        if (notes.time != null) {
            Date date;
            if (!TextUtils.isEmpty(notes.time)) {
                try {
                    date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(notes.time);
                    createdTimeView.setText(DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
                } catch (ParseException ignored) {
                }
            } else {
                createdTimeView.setText("- -");
            }
        }

        // These steps run after the status 5 block, so an empty xcfd_at re-grays the line and
        // state text it colored.
        Date date;
        // For withdrawals the second step uses xcfd_at and the third uses payment_at, the reverse
        // of the deposit mapping.
        if (!TextUtils.isEmpty(notes.xcfd_at)) {
            try {
                date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(notes.xcfd_at);
                paidTimeView.setText(DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
            } catch (ParseException ignored) {
            }
        } else {
            paidTimeView.setText("- -");
            line1.setBackgroundColor(grayColor);
            stateView.setTextColor(grayColor);
            ImageLoader2.loadResource(this, R.drawable.pay_for_ico_un, secondIcon);
        }
        if (!TextUtils.isEmpty(notes.payment_at)) {
            try {
                date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(notes.payment_at);
                successTimeView.setText(DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
            } catch (ParseException ignored) {
            }
        } else {
            successTimeView.setText("- -");
            line2.setBackgroundColor(grayColor);
            successView.setTextColor(grayColor);
            ImageLoader2.loadResource(this, R.drawable.pay_for_ico_un, thirdIcon);
        }
    }

    private void bindViews() {
        // The symbols and the gray color are cached here because both loaders read them.
        rmbSymbol = getString(R.string.rmb_symbol);
        usdSymbol = getString(R.string.usd_symbol);
        // The skin-aware lookup is used so the gray follows the active skin.
        grayColor = getSkinCompatColor(R.color.color_99);
        ImageButton back = findViewById(R.id.ib_back);
        titleView = findViewById(R.id.title_name);
        cancelButton = findViewById(R.id.cancel_button);
        typeIcon = findViewById(R.id.type_icon);
        shareImage = findViewById(R.id.share_image);
        shareImageContainer = findViewById(R.id.share_image_container);
        paymentTypeView = findViewById(R.id.tv_payment_type_name);
        amountView = findViewById(R.id.tv_amount);
        shouldPayView = findViewById(R.id.tv_shouldPay);
        feeView = findViewById(R.id.tv_fee);
        titleStateView = findViewById(R.id.tv_title_state);
        createdTimeView = findViewById(R.id.created_time);
        paidTimeView = findViewById(R.id.paid_time);
        secondIcon = findViewById(R.id.order_detail_sec_icon);
        thirdIcon = findViewById(R.id.order_detail_trd_icon);
        stateView = findViewById(R.id.tv_detail_state);
        detailView = findViewById(R.id.tv_detail);
        successView = findViewById(R.id.tv_success);
        successTimeView = findViewById(R.id.order_suc_time);
        line1 = findViewById(R.id.line_1);
        line2 = findViewById(R.id.line_2);
        back.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // On devices without a navigation bar, the banner gets a 30dp bottom margin, but only when
        // it sits in a ConstraintLayout.
        if (!DensityUtils.hasNavBar()) {
            ViewGroup.LayoutParams layoutParams = shareImageContainer.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = DensityUtils.dp2px(30);
            }
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button: //取消提现
                // The click is ignored until a user is signed in and the withdrawal event has
                // arrived.
                if (getCurrentUser() == null || withdrawNotes == null) return;
                SmallAlertDialog dialog = new SmallAlertDialog(this);
                // The dialog can be closed only through its buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(getString(R.string.prompt_message));
                dialog.setMessage(getString(R.string.are_you_sure_to_cancel_withdrawal));
                dialog.setSure(getString(R.string.sure), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The cancel request is sent only after the user confirms.
                        WithdrawApi.cancelWithdraw(getCurrentUser().authentication_token, withdrawNotes.id, new ResponseCallback() {
                            @Override public void onResp(Object o, HeaderModel header) {
                                onCancelResult((BaseModel) o, header);
                            }
                        });
                    }
                });
                dialog.setCancelText(getString(R.string.cancel));
                dialog.showDialog();
                break;
            case R.id.share_image_container: //点击奖励大图
                startActivity(new Intent(this, WithdrawShareActivity.class));
                break;
            case R.id.ib_back:
                finish();
                // The finishing animation slides in the opposite direction to signal going back.
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;
        }
    }

    private void onCancelResult(BaseModel baseModel, HeaderModel header) {
        // The reply may arrive after the screen has started closing, so nothing is shown then.
        if (isFinishing()) return;
        if (!header.success) {
            StaticToast.showLong(getString(R.string.cancel_failed));
        } else {
            // On success the server's own message is shown.
            StaticToast.showLong(baseModel.msg);
        }
        //通知更新列表, 无论成否都要刷新
        setResult(1);
        finish();
        overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
    }

    @Override protected void onRelease() {
        super.onRelease();
        if (orderCall != null) {
            orderCall.cancel();
        }
        // For withdrawals, the sticky bus entry is removed so this withdrawal is not delivered
        // again to a later subscriber.
        if (orderType == 1) RxBus.getInstance().removeSticky(ModelWithdrawNotes.WithdrawsNotes.class);
        // Stops the endlessly repeating banner animation.
        if (animator != null) animator.cancel();
    }

}
