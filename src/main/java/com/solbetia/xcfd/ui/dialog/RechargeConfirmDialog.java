/*
 * Shows a recharge confirmation with the payment method, the amount to be credited plus any bonus,
 * a first-deposit hint and the coupons in use. showRechargeInfo fills these texts from the
 * caller's values. The pay button dismisses the dialog and then notifies the RechargeListener,
 * while cancel only dismisses it.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

/**
 * 充值确认窗
 */

public class RechargeConfirmDialog extends Dialog {
    RechargeListener listener;
    private Context context;
    private TextView couponText, payText, toAccountText, firstDepositHint;
    private TextView payButton;
    private String unusedText;
    private String bonusCouponText;
    private String moneyOffLabel;
    private String toAccountLabel;
    private String principalLabel;
    private String bonusLabel;

    public RechargeConfirmDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

    }

    /**
     * Width is the screen width less 74dp, but never below 286dp, so screens narrower than 360dp
     * get the 286dp floor. The result is stored in the window's layout params.
     */
    public RechargeConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
        View contentView = View.inflate(context, R.layout.recharge_dialog_layout, null);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        assert dialogWindow != null;
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = Math.max(DensityUtils.getScreenWidth() - DensityUtils.dp2px(74f), DensityUtils.dp2px(286f));
        initViews();
    }

    private void initViews() {
        unusedText = getContext().getString(R.string.unused);
        bonusCouponText = getContext().getString(R.string.bonus_coupon);
        moneyOffLabel = getContext().getString(R.string.money_off_coupon);

        toAccountLabel = getContext().getString(R.string.to_the_account);
        principalLabel = getContext().getString(R.string.principal);
        bonusLabel = getContext().getString(R.string.bonus);

        couponText = findViewById(R.id.tv_recharge_dialog_coupon);
        payText = findViewById(R.id.tv_recharge_dialog_pay);
        toAccountText = findViewById(R.id.tv_recharge_dialog_to_account);
        firstDepositHint = findViewById(R.id.tv_recharge_dialog_first);

        findViewById(R.id.tv_cancle).setOnClickListener(this::onCancelClick);
        payButton = findViewById(R.id.tv_recharge_dialog_to_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRecharge();
                }
            }
        });
    }

    private void onCancelClick(View v) {
        dismiss();

    }

    public void showRechargeInfo(String payWay, CouponModel.CouponBean couponBean, CouponModel.CouponBean cashCouponBean, double amount, double exchangeAmount) {
        payText.setText(payWay);
        // Both amounts are rounded half-up to two decimal places. The bonus part is appended only
        // for a non-zero exchangeAmount, so amount 100 with exchange 5 reads as "$" plus 100 and
        // the principal label, then "+$" plus 5 and the bonus label.
        String amountText = "$" + NumberFormatUtil.roundHalfUp(2, amount).toString() + "(" + principalLabel + ")";
        if (exchangeAmount != 0) {
            amountText += "+$" + NumberFormatUtil.roundHalfUp(2, Double.valueOf(exchangeAmount)).toString() + "(" + bonusLabel + ")";
        }
        toAccountText.setText(NumberFormatUtil.toStyledText(toAccountLabel + ": " + amountText));
        UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();
        // The first-deposit hint shows when no user model is loaded or the user's first_deposit_at
        // is empty.
        firstDepositHint.setVisibility(userModel != null && !TextUtils.isEmpty(userModel.first_deposit_at)
                ? View.GONE : View.VISIBLE);
        // The percent coupon comes first and the money-off coupon second, on a new line. Example:
        // 10 and 5 give "10%" plus the bonus label, a line break, then "$5" plus the money-off
        // label. A single coupon shows alone, and no coupon shows the unused label.
        if (couponBean == null && cashCouponBean == null) {
            couponText.setText(unusedText);

        } else {
            String couponTextStr = null;
            if (couponBean != null) {
                couponTextStr = couponBean.amount + "%" + bonusCouponText;
            }
            if(cashCouponBean != null){
                String cashCouponTextStr ="$" + cashCouponBean.amount + moneyOffLabel;
                if(!TextUtils.isEmpty(couponTextStr)){
                    couponTextStr += "\n" + cashCouponTextStr;
                }
                else{
                    couponTextStr = cashCouponTextStr;
                }
            }
            couponText.setText(couponTextStr);
        }
    }

    public void setOnRechargeListener(RechargeListener listener) {
        this.listener = listener;
    }

    /**
     * Called once per pay tap, after the dialog has been dismissed.
     */
    public interface RechargeListener {
        void onRecharge();
    }
}
