/*
 * A deposit page where the user types an amount in yuan; it converts the amount to US dollars,
 * adds a bonus by tier and shows the total that will arrive. initInfo must be called with the
 * exchange rate and the remaining dollar limit before the watcher does any math; until then only
 * the empty-input check runs. The Next button checks the dollar amount against a 10-dollar minimum
 * and the limit. It then copies the figures into Constants for the later pages and moves the pager
 * to page 1.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.ui.activity.DepositActivity;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.EditUtil;
import com.solbetia.xcfd.util.FormatUtil;
import com.solbetia.xcfd.util.MathUtil;
import com.solbetia.xcfd.util.PhoneCallUtil;

public class DepositAmountFragment extends BaseFragment implements View.OnClickListener {

    protected EditText etRechargeAmount;
    protected Button btnNext;
    protected TextView tvSign;
    protected TextView tvExchangeAmount;
    protected TextView tvBonusAmount;
    protected TextView tvArriveAmount;
    protected TextView tvExchangeRate;
    protected TextView tvServiceTel;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recharge_amount, container, false);
            initView(rootView);
        }
        return rootView;

    }

    private void initView(View rootView) {
        etRechargeAmount = rootView.findViewById(R.id.et_recharge_amount);
        tvSign = rootView.findViewById(R.id.tv_sign);
        tvExchangeAmount = rootView.findViewById(R.id.tv_exchange_amount);
        tvBonusAmount = rootView.findViewById(R.id.tv_bonus_amount);
        tvArriveAmount = rootView.findViewById(R.id.tv_arrive_amount);
        tvExchangeRate = rootView.findViewById(R.id.tv_exchange_rate);
        tvServiceTel = rootView.findViewById(R.id.tv_service_tel);
        btnNext = rootView.findViewById(R.id.btn_next);

        tvServiceTel.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        etRechargeAmount.addTextChangedListener(amountWatcher);
        // Next stays disabled until the watcher sees a non-empty amount with a known rate.
        btnNext.setEnabled(false);
    }

    public void initInfo(double exchangeRate, double depositLimit) {
        tvExchangeRate.setText(FormatUtil.stringAppend(
                FormatUtil.numFormat(4, exchangeRate) + "人民币/美元"));
        // Stored in Constants because the watcher reads the rate from there, not from a field.
        Constants.exchange_rate = exchangeRate;
        // The yuan limit is truncated; for a limit of 1000 dollars at a rate of 6.5, limit_rmb is
        // 6500 and the field accepts at most 4 characters.
        limit_rmb = (int) (depositLimit * exchangeRate);
        etRechargeAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf(limit_rmb).length())});
        deposit_limit = depositLimit;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_service_tel:
                PhoneCallUtil.permissionCall(getActivity(), getResources().getString(R.string.service_tel));
                break;
            case R.id.btn_next:
                // exchangeAmount holds the last dollar value the watcher computed; it is 0 below
                // 10 dollars and -1 before any computation, so both cases fail the minimum check.
                if (exchangeAmount < 10) {
                    ToastUtil.showShortToast("最低充值10美金");
                } else if (exchangeAmount > deposit_limit) {
                    ToastUtil.showShortToast("您的充值金额已经高于剩余限额" + deposit_limit + "美金");
                } else {
                    // Later pages read these strings; for example rechargeAmountRMB becomes
                    // rmb_amount in DepositAccountFragment's request.
                    Constants.rechargeAmountRMB = etRechargeAmount.getText().toString().trim();
                    Constants.rechargeAmountUSD = tvExchangeAmount.getText().toString();
                    Constants.rechargeBonusUSD = tvBonusAmount.getText().toString();
                    Constants.rechargeArriveUSD = tvArriveAmount.getText().toString();
                    ((DepositActivity) getActivity()).viewPager.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }


    /**
     * -1 in these three fields means not set yet; the watcher skips its math until initInfo has
     * made deposit_limit and limit_rmb positive.
     */
    private double exchangeAmount = -1;
    public double deposit_limit = -1;
    private int limit_rmb = -1;
    TextWatcher amountWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Runs EditUtil.floatEditFilter with 2 on every change, before afterTextChanged does
            // the math.
            EditUtil.floatEditFilter(etRechargeAmount, 2);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            double recharge_amount_rmb;
            double bonus_amount_usd;
            double arrive_amount_usd;

            // Empty text or an unknown rate only disables Next; the three amount labels keep their
            // previous values.
            if (TextUtils.isEmpty(etRechargeAmount.getText().toString()) || Constants.exchange_rate <= 0) {
                btnNext.setEnabled(false);
            } else {
                recharge_amount_rmb = MathUtil.stringParseDouble(etRechargeAmount.getText().toString());
                if (deposit_limit > 0 && Constants.exchange_rate > 0 && limit_rmb > 0) {
                    // An amount over the limit is replaced by limit_rmb; setText runs the watcher
                    // again, and that nested pass sees an amount within the limit.
                    if (recharge_amount_rmb > deposit_limit * Constants.exchange_rate) {
                        etRechargeAmount.setText(FormatUtil.stringAppend(limit_rmb + ""));
                        recharge_amount_rmb = limit_rmb;
                    }
                    // The dollar amount is rmb / rate; 0.005 is subtracted before cutting to two
                    // decimals, and the bonus is cut the same way.
                    if (recharge_amount_rmb / Constants.exchange_rate >= 10) {
                        exchangeAmount = MathUtil.cutLenthToDouble((recharge_amount_rmb / Constants.exchange_rate - 0.005), 2);
                        // Bonus tiers: 500 to 1000 dollars earns 100 percent, 200 to under 500
                        // earns 75 percent, 100 to under 200 earns 50 percent, and anything else
                        // earns none; for example 250 dollars earns a bonus of about 187.5, so
                        // about 437.5 arrives.
                        if (exchangeAmount >= 500 && exchangeAmount <= 1000) {
                            bonus_amount_usd = MathUtil.cutLenthToDouble((exchangeAmount - 0.005), 2);
                        } else if (exchangeAmount < 500 && exchangeAmount >= 200) {
                            bonus_amount_usd = MathUtil.cutLenthToDouble((exchangeAmount * 0.75 - 0.005), 2);
                        } else if (exchangeAmount < 200 && exchangeAmount >= 100) {
                            bonus_amount_usd = MathUtil.cutLenthToDouble((exchangeAmount * 0.5 - 0.005), 2);
                        } else {
                            bonus_amount_usd = 0;
                        }
                        arrive_amount_usd = exchangeAmount + bonus_amount_usd;
                    } else {
                        // Below 10 dollars all three figures show zero, yet Next is still enabled
                        // below and the click handler rejects the amount.
                        exchangeAmount = 0;
                        bonus_amount_usd = 0;
                        arrive_amount_usd = 0;
                    }
                    tvExchangeAmount.setText(MathUtil.cutLenthToString(exchangeAmount, 2));
                    tvBonusAmount.setText(MathUtil.cutLenthToString(bonus_amount_usd, 2));
                    tvArriveAmount.setText(MathUtil.cutLenthToString(arrive_amount_usd, 2));

                    if (!btnNext.isEnabled()) {
                        btnNext.setEnabled(true);
                    }
                } else {
                    // limits not initialised yet: leave the input as it is
                    return;
                }
            }
            // Moves the cursor to the end, which matters after the clamping setText, since that
            // would otherwise leave the cursor at the start.
            etRechargeAmount.setSelection(etRechargeAmount.length());
        }
    };
}
