/*
 * Shows one unpaid deposit order and counts down the time left to pay it. onCreate reads an order
 * id and a notes object from the intent, then loadOrder binds the views through initViews and
 * fetches the order. initViews picks sections, icon and labels from the notes' payment_type, and
 * the response callback fills in amounts, the coupon hint, the deposit button state and a
 * once-per-second CountdownHandler. onClick handles navigation, order deletion, the deposit
 * action, support contact and clipboard copies, and a long press saves the scan-code image to the
 * gallery on an io thread. onRelease cancels the order call, the save subscription and any pending
 * countdown ticks.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.AppConfig;
import com.solbetia.app.GlideApp;
import com.solbetia.app.R;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.model.ModelRemittanceNotes;
import com.solbetia.xcfd.net.api.DepositApi;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.LocaleUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.PhoneUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

import retrofit2.Call;

/**
 * A single onClick serves every view registered in initViews and branches on the view id, so a new
 * clickable view needs both a registration there and a case there.
 */
public class DepositUnpaidOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView hourUnitText;
    private TextView priceText;
    private TextView exchangeRateText;
    private TextView payRmbText;
    private TextView payUsdText;
    //qr code
    LinearLayout originPartsLayout;
    LinearLayout scanPartsLayout;
    /**
     * Loaded from ApiUrls.bankQrPayImageUrl with caching turned off, and hidden again for the
     * Solbetia comm and AllinPay union types.
     */
    ImageView qrImage;
    /**
     * Built on the first long press of the scan image and reused on later presses, so its title,
     * message and buttons are set only once.
     */
    SmallAlertDialog saveDialog;
    /**
     * Holds only the latest save subscription; onRelease disposes it so a running save stops
     * delivering its result.
     */
    Disposable saveDisposable;
    private TextView bonusRmbText;
    private TextView bonusUsdText;
    private TextView finalRmbText;
    private TextView finalUsdText;
    private TextView foundTimeText;
    private TextView depositButton;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView couponHintText;
    private TextView remarkText;
    private TextView accountNumberText;
    /**
     * Looked up on the first copy tap and kept, so both copy buttons share one instance.
     */
    private ClipboardManager clipboardManager;
    /**
     * Kept only so onRelease can cancel a request that is still running.
     */
    private Call<ModelDepositOrder> orderCall;
    /**
     * -1 means the intent carried no id, and loadOrder then finishes the activity.
     */
    private int orderId;
    /**
     * Read from the "data" extra. It decides the layout before the order is fetched, while the
     * amounts come from the fetched deposit.
     */
    private ModelRemittanceNotes.DepositsNotes depositNotes;
    /**
     * Stays null until a successful response, so a deposit tap before then does nothing.
     */
    private ModelDepositOrder.DepositOrder deposit;
    /**
     * Created only when time is left, so onRelease checks it for null.
     */
    private CountdownHandler countdownHandler;
    /**
     * Seconds left before the order times out. A zero or negative value shows 00:00:00 and starts
     * no countdown.
     */
    private long countdownSeconds;
    private String usdSymbol;
    private String rmbSymbol;
    private String usedCouponLabel;//已使用充值奖励券(25%)/立减券($50)
    private String rechargeBonusCouponLabel;
    private String moneyOffCouponLabel;
    private String toTheAccountLabel;//到账
    private TextView pspHitText;
    private ImageView pspScanImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dep_order_detail_layout);
        Intent intent = getIntent();
        // Falls back to -1 when the extra is missing, the value loadOrder treats as "no order".
        orderId = IntentExtras.getIntExtra(intent, "id", -1);
        depositNotes = (ModelRemittanceNotes.DepositsNotes) intent.getSerializableExtra("data");

        usdSymbol = getString(R.string.usd_symbol);
        rmbSymbol = getString(R.string.rmb_symbol);
        loadOrder();
    }

    /**
     * Views are bound before the checks so the callback always has views to write to. Then a
     * missing user and a missing order id each show a toast and finish the activity.
     */
    private void loadOrder() {
        initViews();
        if (getCurrentUser() == null) {
            StaticToast.showLong(getString(R.string.please_login_first));
            finish();
            return;
        }
        if (orderId == -1) {
            StaticToast.showLong(getString(R.string.no_order_information));
            finish();
            return;
        }
        // The call is stored in orderCall, and the response comes back through onResp, which
        // passes it on to handleOrder.
        orderCall = DepositApi.getDeposit(getCurrentUser().authentication_token, orderId, new ResponseCallback<ModelDepositOrder>() {
            @Override
            public void onResp(ModelDepositOrder resp, HeaderModel header) {
                handleOrder(resp, header);
            }

            public void handleOrder(ModelDepositOrder result, HeaderModel header) {
                // Drops a response that arrives while the activity is finishing, so no views of a
                // closing screen get updated.
                if (isFinishing()) {
                    return;
                }

                // A failed header or an empty body leaves the screen with only the layout set up
                // by initViews, and the deposit button keeps its layout state.
                if (!header.success || result == null || result.deposit == null) {
                    return;
                }

                // Stored for the deposit button handler, which reads phone, payment_type and
                // mayun_unionpay from it.
                deposit = result.deposit;

                // For payment_type -1 nothing below runs, so the amounts, coupon hint and
                // countdown stay empty.
                if (result.deposit.payment_type != -1) {
                    //实到账金额 = 存款 + 赠送
                    double final_amount = MathUtils.round(
                            MathUtils.add(
                                    result.deposit.amount,
                                    result.deposit.bonus
                            )
                            , 2);
                    // Alipay and AllinPay bank orders only show the account number as the remark.
                    // Pay, bonus and final rows and the found time are filled only for UnionPay
                    // and AllinPay WeChat. final_amount is amount plus bonus rounded to two
                    // places; for example 100 + 25.5 gives 125.5.
                    if (result.deposit.payment_type == AppConfig.PAYMENT_TYPE_ALIPAY) {
                        remarkText.setText(result.deposit.account_number);
                    } else if (result.deposit.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_BANK) {
                        remarkText.setText(result.deposit.account_number);
                    } else if (result.deposit.payment_type == AppConfig.PAYMENT_TYPE_UNIONPAY
                            || result.deposit.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_WECHAT) {
                        //支付金额
                        payRmbText.setText(
                                NumberFormatUtil.formatOrDash(rmbSymbol
                                        + NumberFormatUtil.formatDecimal(
                                        2,
                                        result.deposit.actually_cny_paid)
                                        + " /")
                        );

                        // Shows the USD actually paid, as reported by the server, with two
                        // decimals.
                        payUsdText.setText(
                                NumberFormatUtil.formatOrDash(
                                        usdSymbol
                                                + NumberFormatUtil.formatDecimal(
                                                2,
                                                result.deposit.actually_usd_paid)
                                )
                        );

                        //赠送RMB
                        bonusRmbText.setText(
                                NumberFormatUtil.formatOrDash(
                                        rmbSymbol
                                                + NumberFormatUtil.formatDecimal(
                                                2,
                                                MathUtils.round(result.deposit.bonus, 2))
                                                + " /")
                        );
                        //赠送USD
                        bonusUsdText.setText(
                                NumberFormatUtil.formatOrDash(usdSymbol
                                        + NumberFormatUtil.formatDecimal(
                                        2,
                                        MathUtils.multiply(result.deposit.bonus,
                                                result.deposit.usd_rate))
                                )
                        );
                        //到账人民币
                        finalRmbText.setText(
                                NumberFormatUtil.formatOrDash(
                                        rmbSymbol
                                                + NumberFormatUtil.formatDecimal(
                                                2,
                                                MathUtils.round(
                                                        MathUtils.multiply(
                                                                final_amount,
                                                                result.deposit.usd_rate
                                                        ), 2
                                                )
                                        )
                                        + " /"
                                )
                        );
                        //到账美元
                        finalUsdText.setText(
                                NumberFormatUtil.formatOrDash(
                                        usdSymbol
                                                + NumberFormatUtil.formatDecimal(
                                                2, final_amount
                                        )
                                )
                        );
                        //获取发现时间
                        if (StringUtils.isNotBlank(result.deposit.created_at)) {
                            // created_at must be ISO 8601 with a time zone. A string that fails to
                            // parse leaves foundTimeText unchanged instead of failing the whole
                            // response.
                            try {
                                Date date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(result.deposit.created_at);
                                // Reformatted to a fixed year-month-day hour:minute:second pattern
                                // for display.
                                String timestampString = DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm:ss");
                                foundTimeText.setText(timestampString);
                            } catch (ParseException e) {
                                // 时间格式不对时不显示
                            }
                        }
                    }
                    //使用优惠券情况
                    if (result.deposit.coupon == null && result.deposit.reduction_coupon == null) {
                        // With neither coupon, the hint row is removed from the layout entirely.
                        couponHintText.setVisibility(View.GONE);
                    } else {
                        couponHintText.setVisibility(View.VISIBLE);
                        // With both coupons, amount 25 and reduction 50 give "(" + usedCouponLabel
                        // + " :  25%" + rechargeBonusCouponLabel + " / " + moneyOffCouponLabel +
                        // usdSymbol + "50)".
                        String hint = "";
                        if (result.deposit.coupon != null
                                && result.deposit.reduction_coupon != null) {
                            //同时使用了两种优惠券
                            hint = "(" + usedCouponLabel + " :  " + result.deposit.coupon.amount + "%"
                                    + rechargeBonusCouponLabel + " / "
                                    + moneyOffCouponLabel + usdSymbol + result.deposit.reduction_coupon.amount + ")";

                        } else {
                            //只使用了一种优惠券
                            if (result.deposit.coupon != null) {
                                // In this branch exactly one coupon is non-null, so only one of
                                // the two assignments runs and neither overwrites the other.
                                hint = "(" + usedCouponLabel + " :  " + result.deposit.coupon.amount + "%"
                                        + rechargeBonusCouponLabel + ")";
                            }
                            if (result.deposit.reduction_coupon != null) {
                                hint = "(" + usedCouponLabel + " :  "
                                        + moneyOffCouponLabel + usdSymbol + result.deposit.reduction_coupon.amount + ")";
                            }

                        }
                        // The empty starting value is always replaced here, because this branch
                        // runs only when at least one coupon exists.
                        couponHintText.setText(hint);
                    }

                    // Only the CNY part passes through formatOrDash, and the credited USD part is
                    // appended after it. For example 700 paid and final_amount 125 give rmbSymbol
                    // + "700.00 / " + toTheAccountLabel + usdSymbol + "125.00".
                    priceText.setText(NumberFormatUtil.formatOrDash(
                            rmbSymbol
                                    + NumberFormatUtil.formatDecimal(
                                    2,
                                    result.deposit.actually_cny_paid)
                            )
                                    + " / "
                                    + toTheAccountLabel
                                    + usdSymbol
                                    + NumberFormatUtil.formatDecimal(
                                    2,
                                    final_amount
                            )

                    );

                    // The button is enabled only for an order that has not timed out and is either
                    // a company order with a reserved phone number or an AllinPay fast order. This matches the two actions
                    // in the deposit button handler.
                    if (!result.deposit.timeout
                            && (result.deposit.payment_type == AppConfig.PAYMENT_TYPE_COMPANY && result.deposit.phone != null
                            || result.deposit.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_FAST)) {

                        // This code only ever enables the button. The countdown handler disables
                        // it when the remaining time reaches zero.
                        depositButton.setEnabled(true);
                    }

                    // Computed once from created_at; the countdown then counts down locally from
                    // this starting point.
                    long secondsAfterCreation = DateTimeHelper.secondsSince(result.deposit.created_at);
                    if (result.deposit.payment_type == AppConfig.PAYMENT_TYPE_COUPONS
                            || result.deposit.payment_type == AppConfig.PAYMENT_TYPE_SOLBETIA_COMM
                            || result.deposit.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_UNION
                            || result.deposit.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_FAST) {
                        // Only the hour digits and their unit are hidden. The countdown still
                        // writes hours into hourText.
                        hourText.setVisibility(View.GONE);
                        hourUnitText.setVisibility(View.GONE);
                    }

                    // Chosen from the raw payment type number; see getTimeoutSeconds.
                    long timeoutSeconds = getTimeoutSeconds(result.deposit.payment_type);

                    // Timeout and elapsed time are both in seconds, so this value is a count of
                    // seconds. Example: a type 7 order created 600 s ago leaves
                    // 1800 - 600 = 1200 s, shown as 00:20:00.
                    countdownSeconds = timeoutSeconds - secondsAfterCreation;
                    // Message 0 starts the tick chain. It only schedules the first decrement one
                    // second later.
                    if (countdownSeconds > 0) {
                        countdownHandler = new CountdownHandler(countdownSeconds, hourText, minuteText, secondText, depositButton);
                        countdownHandler.sendEmptyMessage(0);
                    } else {
                        // Shows a zeroed clock without creating a handler, so onRelease has
                        // nothing to clear.
                        hourText.setText(NumberFormatUtil.formatOrDash("00"));
                        minuteText.setText(NumberFormatUtil.formatOrDash("00"));
                        secondText.setText(NumberFormatUtil.formatOrDash("00"));
                    }
                    // The rate is shown with four decimals and a fixed currency-pair suffix from
                    // resources.
                    exchangeRateText.setText(
                            NumberFormatUtil
                                    .formatOrDash(NumberFormatUtil.formatDecimal(4, result.deposit.usd_rate)
                                            + getString(R.string.rmb_and_usd))
                    );
                }
            }
        });
    }

    /**
     * Switches on literal payment type numbers. Types 4, 5, 6 and 8 get 900 s, type 7 gets 1800 s,
     * and any other value gets 86400 s.
     */
    private Long getTimeoutSeconds(int paymentType) {
        long timeoutSeconds;
        switch (paymentType) {
            case 4:
            case 5:
            case 6:
            case 8:
                // 15分钟
                timeoutSeconds = 15 * 60;
                break;
            case 7:
                // 30分钟
                timeoutSeconds = 30 * 60;
                break;
            default:
                // 24小时
                timeoutSeconds = 24 * 60 * 60;
                break;
        }
        return timeoutSeconds;
    }

    /**
     * Static, so it holds the four views it updates but no reference to the activity itself.
     */
    private static class CountdownHandler extends Handler {
        /**
         * Lowered by one on each message 1. Message 0 leaves it unchanged.
         */
        long remainingSeconds;
        TextView hourView;
        TextView minuteView;
        TextView secondView;
        TextView depositView;

        CountdownHandler(long remainingSeconds, TextView hourView, TextView minuteView, TextView secondView, TextView depositView) {
            this.remainingSeconds = remainingSeconds;
            this.hourView = hourView;
            this.minuteView = minuteView;
            this.secondView = secondView;
            this.depositView = depositView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    remainingSeconds--;
                    sendEmptyMessageDelayed(1, 1000);
                    break;
            }

            // Removing both message kinds stops the self-rescheduling loop. Disabling depositView
            // means an expired order can no longer start payment from this screen.
            if (remainingSeconds <= 0) {
                removeMessages(1);
                removeMessages(0);
                depositView.setEnabled(false);
            }

            // Splits seconds into clock fields, for example 4000 s gives 4000 / 3600 = 1 hour, 400
            // / 60 = 6 minutes and 400 % 60 = 40 seconds, shown as 01:06:40. Values at or below
            // zero print 00.
            hourView.setText(String.format(LocaleUtil.getDefaultLocale(), "%02d", remainingSeconds > 0 ? remainingSeconds / 3600 : 0));
            minuteView.setText(String.format(LocaleUtil.getDefaultLocale(), "%02d", remainingSeconds > 0 ? remainingSeconds % 3600 / 60 : 0));
            secondView.setText(String.format(LocaleUtil.getDefaultLocale(), "%02d", remainingSeconds > 0 ? remainingSeconds % 60 : 0));
        }
    }

    /**
     * Loads the coupon and credit labels that the response handler concatenates, then binds the
     * views and lays out the screen from depositNotes.payment_type.
     */
    private void initViews() {
        usedCouponLabel = getString(R.string.used_coupon);
        rechargeBonusCouponLabel = getString(R.string.recharge_bonus_coupon);
        moneyOffCouponLabel = getString(R.string.money_off_coupon);
        toTheAccountLabel = getString(R.string.to_the_account);
        ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
        TextView cancelOrderButton = (TextView) findViewById(R.id.cancel_order);

        TextView topHint = (TextView) findViewById(R.id.top_hint);
        View topHintLayout = findViewById(R.id.top_hint_layout);
        ImageView typeIcon = (ImageView) findViewById(R.id.deposit_type_icon);
        TextView typeText = (TextView) findViewById(R.id.deposit_type_text);
        priceText = (TextView) findViewById(R.id.price);
        TextView copyAccountNumber = (TextView) findViewById(R.id.tv_account_copy);
        exchangeRateText = (TextView) findViewById(R.id.tv_current_exchange_rate);
        payRmbText = (TextView) findViewById(R.id.tv_pay_rmb);
        payUsdText = (TextView) findViewById(R.id.tv_pay_usd);
        bonusRmbText = (TextView) findViewById(R.id.tv_bonus_rmb);
        bonusUsdText = (TextView) findViewById(R.id.tv_bonus_usd);
        finalRmbText = (TextView) findViewById(R.id.tv_final_rmb);
        finalUsdText = (TextView) findViewById(R.id.tv_final_usd);
        foundTimeText = (TextView) findViewById(R.id.found_time);
        View _unionpayLayout = findViewById(R.id.type_union_pay_layout);
        TextView cus_ser_btn = (TextView) findViewById(R.id.cus_ser_btn);
        TextView phoneButton = (TextView) findViewById(R.id.phone_btn);
        depositButton = (TextView) findViewById(R.id.deposit_btn);
        hourText = (TextView) findViewById(R.id.hour);
        hourUnitText = (TextView) findViewById(R.id.tv_hour);
        minuteText = (TextView) findViewById(R.id.minute);
        secondText = (TextView) findViewById(R.id.second);
        View alipayTipsLayout = findViewById(R.id.tips_bottom);
        couponHintText = (TextView) findViewById(R.id.tv_coupon_hint);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        TextView copyRemarkText = (TextView) findViewById(R.id.tv_remark_copy);
        TextView accountNameText = (TextView) findViewById(R.id.tv_account_name);
        accountNumberText = (TextView) findViewById(R.id.tv_account_number);
        View companyAccountLayout = findViewById(R.id.alipay_and_bank_layout);
        View bankLayout = findViewById(R.id.company_account_bank);
        //QR PSP
        originPartsLayout = (LinearLayout) findViewById(R.id.dodl_ll_originparts);
        scanPartsLayout = (LinearLayout) findViewById(R.id.dodl_ll_scanparts);
        qrImage = (ImageView) findViewById(R.id.iv_qr_pay);
        pspHitText = (TextView) findViewById(R.id.psp_tv_hit);
        pspScanImage = (ImageView) findViewById(R.id.psp_iv_scanimg);

        // Both disk and memory caching are off, so the image is downloaded again each time the
        // screen opens.
        GlideApp.with(this)
                .load(ApiUrls.bankQrPayImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(qrImage);

        // Every listener is this activity, so each click ends up in the switch in onClick.
        depositButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        copyAccountNumber.setOnClickListener(this);
        copyRemarkText.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        cus_ser_btn.setOnClickListener(this);

        /*下面这段代码是将字符传中的15分钟标红，相对于的语言对应修改相对应的字符串。比如字符串中的15分钟标红，
          先获取到字符串，在获取15分钟这个单位的字符串。然后获取该字符串在“请在15分钟内微信扫码转账”这句话中的位置
          ，设置字体颜色的同时控制改字符的起始位置*/
        String inTime = getString(R.string.to_the_account_in_time_for_sweep_the_code);
        // The highlighted span runs from indexOf up to indexOf plus the substring length, end
        // excluded. For example a 6-character substring at index 3 colours characters 3 to 8.
        String _minute = getString(R.string.minutes_15);
        int indexOf = inTime.indexOf(_minute);
        SpannableString _spannableString = new SpannableString(inTime);
        _spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)),
                indexOf,
                (indexOf + _minute.length()),
                0);
        pspHitText.setText(_spannableString);

        // Alipay and AllinPay bank are remittance types that show the company account section. The bank
        // type also shows the bank row.
        if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_ALIPAY
                || depositNotes.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_BANK) {
            topHintLayout.setVisibility(View.VISIBLE);
            companyAccountLayout.setVisibility(View.VISIBLE);
            alipayTipsLayout.setVisibility(View.VISIBLE);
            // Here accountNumberText gets a label string, and the account copy button copies
            // whatever text that view holds.
            if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_BANK) {
                bankLayout.setVisibility(View.VISIBLE);
                accountNameText.setText(getString(R.string.withdrawal_account));
                accountNumberText.setText(getString(R.string.bank_account));
                topHint.setText(NumberFormatUtil.formatOrDash(getString(R.string.please_login_you_bank_account_and_remittance_in_24_hours)));
                ImageLoader2.loadResource(this, R.drawable.det_pto_bank, typeIcon);
                typeText.setText(getString(R.string.bank_card));

            } else if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_ALIPAY) {
                accountNameText.setText(getString(R.string.alipy));
                accountNumberText.setText(getString(R.string.alipay_account));
                topHint.setText(NumberFormatUtil.formatOrDash(getString(R.string.please_login_you_alipy_and_remittance_in_24_hours)));
                ImageLoader2.loadResource(this, R.drawable.det_pto_pay, typeIcon);
                typeText.setText(getString(R.string.alipy));

            }
        } else {
            // Other types hide the top hint and company account section. UnionPay and WeChat show
            // the union pay layout, while company and AllinPay fast show the server-supplied
            // payment_type_name.
            topHintLayout.setVisibility(View.GONE);
            companyAccountLayout.setVisibility(View.GONE);
            if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_UNIONPAY) {
                _unionpayLayout.setVisibility(View.VISIBLE);
                ImageLoader2.loadResource(this, R.drawable.det_pto_union, typeIcon);
                typeText.setText(getString(R.string.unionpay_online));
            } else if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_WECHAT) {
                _unionpayLayout.setVisibility(View.VISIBLE);
                ImageLoader2.loadResource(this, R.drawable.pay_ico_wechat, typeIcon);
                typeText.setText(getString(R.string.wechat_pay));
            } else if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_COMPANY) {
                ImageLoader2.loadResource(this, R.drawable.pay_ico_bank_quick, typeIcon);
                typeText.setText(depositNotes.payment_type_name);
            } else if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_FAST) {
                ImageLoader2.loadResource(this, R.drawable.pay_ico_bank_quick, typeIcon);
                typeText.setText(depositNotes.payment_type_name);
            }
        }

        // Coupons, Solbetia comm and AllinPay union are the scan-code types. They swap the normal parts for
        // the scan parts, hide the bottom bar, and remove the scroll view's bottom margin that
        // made room for it.
        if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_COUPONS
                || depositNotes.payment_type == AppConfig.PAYMENT_TYPE_SOLBETIA_COMM
                || depositNotes.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_UNION) {
            //隐藏占位布局
            originPartsLayout.setVisibility(View.GONE);
            scanPartsLayout.setVisibility(View.VISIBLE);
            topHintLayout.setVisibility(View.GONE);
            findViewById(R.id.dodl_fl_bottomparts).setVisibility(View.GONE);
            ScrollView scrollView = (ScrollView) findViewById(R.id.dodl_sv_scrollview);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
            // The cast assumes the scroll view's parent is a FrameLayout. Otherwise the cast
            // throws a ClassCastException when the screen opens.
            lp.bottomMargin = 0;
            scrollView.setLayoutParams(lp);
            _unionpayLayout.setVisibility(View.GONE);
            if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_COUPONS) {
                ImageLoader2.loadResource(this, R.drawable.rec_pto_sm, typeIcon);
                typeText.setText(getString(R.string.sweep_the_code_to_pay));
            } else if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_SOLBETIA_COMM) {
                qrImage.setVisibility(View.GONE);
                ImageLoader2.loadResource(this, R.drawable.det_pto_pay, typeIcon);
                typeText.setText(getString(R.string.sweep_the_code_to_pay_ali));
            } else if (depositNotes.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_UNION) {
                qrImage.setVisibility(View.GONE);
                ImageLoader2.loadResource(this, R.drawable.pay_ico_wechat, typeIcon);
                typeText.setText(getString(R.string.sweep_the_code_to_pay_wx));
            } else {
                ImageLoader2.loadResource(this, R.drawable.rec_pto_sm, typeIcon);
                typeText.setText(getString(R.string.sweep_the_code_to_pay));
            }
            //使用allin pay提供的二维码图片
            final String qrCodeUrl = depositNotes.allinpay_qrcode;
            // The image and the long-press save both use allinpay_qrcode from the notes, not the
            // fixed bank QR URL loaded into qrImage.
            ImageLoader2.loadPlain(this, qrCodeUrl, pspScanImage);
            pspScanImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSaveQrDialog(pspScanImage, qrCodeUrl);
                    // Returning true consumes the long press, so no click is also delivered to the
                    // image.
                    return true;
                }
            });
        }

    }

    /**
     * The url given on the first call is captured by the save listener of the dialog that is built
     * then and reused.
     */
    private void showSaveQrDialog(ImageView imageView, final String url) {
        if (saveDialog == null) {
            saveDialog = new SmallAlertDialog(this);
            saveDialog.setTitle(getString(R.string.prompt));
            saveDialog.setMessage(getString(R.string.is_save_qr_code));
            saveDialog.setSure(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImageToGallery(DepositUnpaidOrderDetailActivity.this, url);
                }
            });
            saveDialog.setCancelText(getString(R.string.cancel));
        }
        saveDialog.showDialog();
    }

    /**
     * Glide's submit().get() blocks, so the load and insert run on Schedulers.io and the toast is
     * shown on the main thread. The emitter sends 1 for a stored image and -1 for a failure, and
     * sends nothing when the bitmap is null or the activity is no longer valid.
     */
    private void saveImageToGallery(final DepositUnpaidOrderDetailActivity activity, final String url) {
        Logger.logDebug("DepositUnpaidOrderDetailActivity", "saveImageToGallery: ");
        saveDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                try {
                    Bitmap bitmap = GlideApp.with(activity)
                            .asBitmap()
                            .load(url)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    if (bitmap != null && ActivityUtil.isActivityValid(activity)) {
                        //插入图片到本地相册
                        String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap
                                , DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"), null);
                        e.onNext(saved != null ? 1 : -1);
                    }
                } catch (Exception ex) {
                    e.onNext(-1);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer flag) throws Exception {
                        // Any value other than 1 shows the error toast.
                        if (flag == 1) {
                            //通知图库更新
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(new File("/sdcard/image.jpg"))));
                            StaticToast.showShort(getString(R.string.QR_code_save_success));
                        } else {
                            StaticToast.showShort(getString(R.string.QR_code_save_error));
                        }
                    }
                });
    }

    /**
     * Dispatches on the id of the tapped view. Every branch except deletion and the copy buttons
     * leaves this screen or starts another one.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                // Applied right after finish so the screen closes with a slide animation instead
                // of the default one.
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;

            case R.id.cancel_order:
                // Neither back nor an outside touch closes this dialog, so the user must choose
                // sure or cancel.
                SmallAlertDialog dialog = new SmallAlertDialog(this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(getString(R.string.prompt_message));
                dialog.setMessage(getString(R.string.is_confirm_delete_order));
                dialog.setSure(getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete call is not stored, so onRelease does not cancel it. The
                        // isFinishing check in the callback ignores a late response.
                        DepositApi.deleteDeposit(getCurrentUser().authentication_token, orderId, new ResponseCallback<BaseModel>() {
                            @Override
                            public void onResp(BaseModel resp, HeaderModel header) {
                                handleCancel(resp, header);
                            }

                            public void handleCancel(BaseModel result, HeaderModel header) {
                                if (isFinishing()) {
                                    return;
                                }

                                // On failure the toast shows a fixed message, and on success it
                                // shows the server's msg.
                                if (!header.success) {
                                    StaticToast.showLong(getString(R.string.delete_failed));
                                } else {
                                    StaticToast.showLong(result.msg);
                                }

                                // The result is set to 1 whether or not the delete succeeded, so
                                // the caller gets the same result either way.
                                setResult(1);
                                finish();
                                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                            }
                        });
                    }
                });
                dialog.setCancelText(getString(R.string.cancel));
                dialog.showDialog();

                break;

            case R.id.deposit_btn:
                // 有预留手机号时先去填写银行卡信息，银联支付则打开支付页面
                if (deposit != null) {
                    if (!TextUtils.isEmpty(deposit.phone)) {
                        intent = new Intent(this, BankCardAddActivity.class);
                        intent.putExtra("data", deposit);
                        // Request code 200 is handled in onActivityResult, which closes this
                        // screen as well.
                        startActivityForResult(intent, 200);
                    } else if (deposit.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_FAST) {
                        // Passes the server-supplied mayun_unionpay content to UnionpayActivity.
                        UnionpayActivity.startWithHtml(mActivity, deposit.mayun_unionpay);
                    }
                }
                break;
            case R.id.cus_ser_btn:
                //联系在线客服
                Intent intent1 = new Intent(mActivity, ServiceListActivity.class);
                startActivity(intent1);
                break;
            case R.id.phone_btn:
                PhoneUtils.callPhone(this, getResources().getString(R.string.service_tel));
                break;

            // Copies the trimmed text that is currently shown, whatever initViews or the response
            // wrote into the view.
            case R.id.tv_account_copy:
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                }
                clipboardManager.setText(accountNumberText.getText().toString().trim());
                StaticToast.showShort(getString(R.string.has_been_copied_to_the_clipboard));
                break;

            case R.id.tv_remark_copy:
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                }
                clipboardManager.setText(remarkText.getText().toString().trim());
                StaticToast.showShort(getString(R.string.has_been_copied_to_the_clipboard));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 3 is handled. If permission was granted, the service number is
        // dialled; otherwise a toast is shown.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhoneUtils.callPhone(this, getResources().getString(R.string.service_tel));
                } else {
                    StaticToast.showShort(getString(R.string.no_permission_to_call));
                }
                break;

        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (orderCall != null) {
            orderCall.cancel();
        }
        if (saveDisposable != null)
            saveDisposable.dispose();
        if (countdownHandler != null) {
            // Passing null clears every pending tick and any posted callback in one call.
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                setResult(1);
                finish();
                break;
        }
    }
}
