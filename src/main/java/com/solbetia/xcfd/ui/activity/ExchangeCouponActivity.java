/*
 * Shows one coupon product received over RxBus and lets the signed-in user exchange points for it,
 * then offers to use the new coupon at once. onCreate finds the views and subscribes; each product
 * that arrives is stored and drawn by bindProduct. The exchange button starts buyCouponProduct,
 * whose response goes through exchangeCallback to handleExchange. On success it flags the coupon
 * list as changed, deducts the points locally and shows a dialog. The dialog's use button either
 * redeems the coupon (category 0) through useCallback and handleUse, or opens the deposit or
 * withdrawal screen. onRelease cancels both pending requests.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.CouponProductModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.CouponApi;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class ExchangeCouponActivity extends BaseActivity implements View.OnClickListener {
    protected ImageButton backButton;
    TextView usdSymbolView;
    TextView percentSymbolView;
    protected TextView amountView;
    protected TextView categoryNameView;
    protected TextView remarkView;
    protected TextView pointsView;
    protected TextView explainView;
    protected TextView exchangeRuleView;
    protected TextView remark2View;
    protected TextView useValidityView;
    protected TextView applyRangeView;
    protected Button exchangeButton;
    /**
     * Set only by bindProduct; while it is null, taps on the exchange button do nothing.
     */
    private CouponProductModel.CouponProduct couponProduct;
    private SmallAlertDialog messageDialog;
    /**
     * Both calls are kept so that onRelease can cancel whichever is still in flight.
     */
    private Call<CouponModel> useCall;
    private Call<CouponModel> exchangeCall;
    /**
     * These labels are read once in initViews and joined into the condition text in bindProduct.
     */
    private String reachLabel;
    private String canUseLabel;
    private String depositLabel;
    private String withdrawLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_exchange_coupon);
        initViews();
        loadCouponProduct();
    }

    private void initViews() {
        reachLabel = getString(R.string.jifen_reach);
        canUseLabel = getString(R.string.jifen_canUse);
        depositLabel = getString(R.string.deposit);
        withdrawLabel = getString(R.string.withdraw);

        backButton = findViewById(R.id.back);
        usdSymbolView = findViewById(R.id.tv_usd_symbol);
        percentSymbolView = findViewById(R.id.tv_percent_symbol);

        amountView = findViewById(R.id.tv_amount);
        categoryNameView = findViewById(R.id.tv_category_name);
        remarkView = findViewById(R.id.tv_remark);
        pointsView = findViewById(R.id.tv_points);
        explainView = findViewById(R.id.tv_explain);
        exchangeRuleView = findViewById(R.id.exchange_rule);
        remark2View = findViewById(R.id.tv_remark_2);
        useValidityView = findViewById(R.id.tv_use_validity);
        applyRangeView = findViewById(R.id.tv_apply_range);
        exchangeButton = findViewById(R.id.btn_exchange);

        backButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
    }

    private void loadCouponProduct() {
        // The product comes only from whatever posts a CouponProduct on RxBus; the subscription is
        // handed to addDisposable, and each later post rebinds the screen.
        addDisposable(RxBus.getInstance().subscribe(CouponProductModel.CouponProduct.class, product -> bindProduct(product)));
    }

    private void bindProduct(CouponProductModel.CouponProduct product) {
        this.couponProduct = product;
        if (product != null) {
            // A daily limit of 0 is written back into the product as 1, and a validity of 0 as 3
            // days, so a product with both at 0 shows one exchange per day and three days.
            if (product.daily_limit == 0) {
                product.daily_limit = 1;
            }
            exchangeRuleView.setText(NumberFormatUtil.formatOrDash("一个账号每天限兑" + product.daily_limit + "次"));
            if (product.valid_until == 0) {
                product.valid_until = 3;
            }
            useValidityView.setText(NumberFormatUtil.formatOrDash("兑换后" + product.valid_until + "天"));

            // Only the number is shown; the unit comes from the dollar or percent symbol view
            // toggled at the end of this method.
            amountView.setText(String.valueOf(product.amount));
            // A blank category name leaves the previous text in place instead of clearing it.
            if (StringUtils.isNotBlank(product.category_name)) {
                categoryNameView.setText(product.category_name);
            }
            pointsView.setText(String.valueOf(product.points));

            // Categories 1 and 3 share the deposit-page texts and differ only in apply range.
            // Category 2 uses the withdrawal texts. Any other category leaves the three remark
            // views untouched.
            if (product.category == 0) {
                //不限
                remarkView.setText(getString(R.string.unconditional_to_use));
                remark2View.setText(getString(R.string.unconditional_to_use));
                applyRangeView.setText(getString(R.string.coupon_0_apply_range));
            } else if (product.category == 1 || product.category == 3) {
                // With a threshold, e.g. redemption_limit 100, the remark becomes depositLabel +
                // reachLabel + "$100" + canUseLabel. Without one, it falls back to the generic
                // deposit-page text.
                if (product.redemption_limit > 0) {
                    remarkView.setText(NumberFormatUtil.formatOrDash(depositLabel + reachLabel + "$" + product.redemption_limit + canUseLabel));
                } else {
                    remarkView.setText(getString(R.string.recharge_page_use));
                }
                remark2View.setText(getString(R.string.recharge_page_use));
                if (product.category == 3) {
                    applyRangeView.setText(getString(R.string.coupon_3_apply_range));
                } else {
                    applyRangeView.setText(getString(R.string.coupon_1_apply_range));
                }
            } else if (product.category == 2) {
                if (product.redemption_limit > 0) {
                    remarkView.setText(NumberFormatUtil.formatOrDash(withdrawLabel + reachLabel + "$" + product.redemption_limit + canUseLabel));
                } else {
                    remarkView.setText(getString(R.string.withdrawl_page_use));
                }
                remark2View.setText(getString(R.string.withdrawl_page_use));
                applyRangeView.setText(getString(R.string.coupon_2_apply_range));
            }
            //折扣券单位是%
            if (product.category == 1) {
                usdSymbolView.setVisibility(View.GONE);
                percentSymbolView.setVisibility(View.VISIBLE);
            } else {
                percentSymbolView.setVisibility(View.GONE);
                usdSymbolView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_exchange) {
            // The tap is silently ignored unless there is a current user with a non-blank token
            // and a product has arrived.
            if (getCurrentUser() != null && StringUtils.isNotBlank(getCurrentUser().authentication_token)) {
                if (couponProduct != null) {
                    // Disabled so that repeated taps cannot send several exchanges; handleExchange
                    // enables it again when the response arrives.
                    exchangeButton.setEnabled(false);
                    exchangeCall = CouponApi.buyCouponProduct(this, couponProduct.id, getCurrentUser().authentication_token, exchangeCallback);
                }
            }
        } else if (id == R.id.back) {
            finish();
        }
    }

    private void handleExchange(CouponModel couponModel, HeaderModel headerModel) {
        // A response can arrive after the screen has started finishing; it is then dropped without
        // touching views, and the button stays disabled.
        if (isFinishing()) return;
        exchangeButton.setEnabled(true);
        if (headerModel.success) {
            //更新优惠券列表
            SolbeTiaApplication.getInstance().setCouponsChanged(true);
            if (getCurrentUser() != null) {
                // Adjusts the cached user's point balance locally by the product's cost.
                getCurrentUser().jifen -= couponProduct.points;
            }
            //兑换成功，弹窗到用户使用优惠券页面
            if (messageDialog == null) {
                messageDialog = new SmallAlertDialog(ExchangeCouponActivity.this);
                messageDialog.setTitle(getString(R.string.exchange_success));
                // The message reads you_got_a + amount + category_name + coupon_at, for example
                // the amount 10 followed directly by the category name.
                messageDialog.setMessage(getString(R.string.you_got_a) + couponProduct.amount + couponProduct.category_name + getString(R.string.coupon_at));
                messageDialog.setMessageGravity(Gravity.START);
                messageDialog.setSureText(getString(R.string.i_know));
                messageDialog.setSureColor(getResources().getColor(R.color.charge_i_know_color));
                messageDialog.setCancelColor(getResources().getColor(R.color.charge_i_know_color));
                messageDialog.setCancel(getString(R.string.use_at_once), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (couponProduct.category == 0) {
                            // Disables the use button while the redeem request is pending;
                            // handleUse enables it again.
                            messageDialog.setCancelEnabled(false);
                            useCall = CouponApi.redeemCoupon(ExchangeCouponActivity.this, couponModel.coupon.id, getCurrentUser().authentication_token, useCallback);
                        } else if (couponProduct.category == 1 || couponProduct.category == 3) {
                            // Deposit-type coupons (categories 1 and 3) are not redeemed here; the
                            // user is sent to the deposit screen instead.
                            CDeposit2Activity.start(mActivity);
                        } else if (couponProduct.category == 2) {
                            startActivity(new Intent(ExchangeCouponActivity.this, WithdrawActivity.class));
                        }
                    }
                });
            }
            messageDialog.showDialog();
        }
    }

    private void handleUse(CouponModel couponModel, HeaderModel headerModel) {
        if (isFinishing()) return;
        // messageDialog is never null here, because useCall is only started from that dialog's
        // button.
        messageDialog.setCancelEnabled(true);
        // A null model or a failed header only re-enables the button; the user can tap it again.
        if (couponModel != null) {
            if (headerModel.success) {
                //更新优惠券列表
                SolbeTiaApplication.getInstance().setCouponsChanged(true);
                StaticToast.showShort(getString(R.string.use_success));
                finish();
            }
        }
    }

    @Override
    protected void onRelease() {
        // Cancels any request still in flight when the activity is released.
        super.onRelease();
        if (useCall != null) {
            useCall.cancel();
        }
        if (exchangeCall != null) {
            exchangeCall.cancel();
        }
    }

    /**
     * Created with the activity, so it already exists when onClick passes it to buyCouponProduct.
     */
    ResponseCallback<CouponModel> exchangeCallback = new ResponseCallback<CouponModel>() {
        @Override
        public void onResp(CouponModel resp, HeaderModel headerModel) {
            handleExchange(resp, headerModel);
        }
    };

    ResponseCallback<CouponModel> useCallback = new ResponseCallback<CouponModel>() {
        @Override
        public void onResp(CouponModel resp, HeaderModel headerModel) {
            handleUse(resp, headerModel);
        }
    };

}
