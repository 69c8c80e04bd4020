/*
 * Shows the outcome of a Welsalia payment by reading the result string from the hosting
 * DepositActivity each time the fragment starts. Because onStart casts getActivity() to
 * DepositActivity, the fragment only works inside that activity. A state of exactly "SUCCESS"
 * shows the paid, bonus and credited amounts. Any other non-null state shows a failure with zero
 * credited, and a null state leaves the views untouched. The one button finishes the activity.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.ui.activity.DepositActivity;
import com.solbetia.xcfd.util.FormatUtil;

public class DepositSucceedFragment extends BaseFragment implements View.OnClickListener {
    protected TextView tvExchangeRate, tvRechargeRmb, tvRechargeUsd, tvBonusRmb, tvBonusUsd, tvArriveRmb, tvArriveUsd;
    protected Button btnRechargeComplete;
    private TextView tvState;
    private View payStateLayout;
    private View rateLayout;
    /**
     * Inflated once and reused by later onCreateView calls, so initView runs once.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_recharge_succeed, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read in onStart rather than onCreateView, so the text is refreshed from the activity's
        // current state every time the page starts again.
        String payState = ((DepositActivity)getActivity()).welsaLiaState;
        if (payState != null) {
            if(payState.equals("SUCCESS")) {
                tvState.setText("您已支付成功");
                btnRechargeComplete.setText("完成");
                tvExchangeRate.setText(FormatUtil.stringAppend(FormatUtil.numFormat(4, Constants.exchange_rate) + "人民币/美元"));
                tvRechargeRmb.setText(FormatUtil.stringAppend(Constants.rechargeAmountRMB + "￥/"));
                tvRechargeUsd.setText(FormatUtil.stringAppend(Constants.rechargeAmountUSD + "$"));
                // RMB figures are derived by multiplying the USD value by Constants.exchange_rate;
                // for example, a bonus of 10 at rate 6.5 gives 65.0 before numFormat with 2 is
                // applied.
                tvBonusRmb.setText(FormatUtil.stringAppend(FormatUtil.numFormat(2, Double.valueOf(Constants.rechargeBonusUSD) * Constants.exchange_rate) + "￥/"));
                tvBonusUsd.setText(FormatUtil.stringAppend(Constants.rechargeBonusUSD + "$"));
                tvArriveRmb.setText(FormatUtil.stringAppend(FormatUtil.numFormat(2, Double.valueOf(Constants.rechargeArriveUSD) * Constants.exchange_rate) + "￥/"));
                tvArriveUsd.setText(FormatUtil.stringAppend(Constants.rechargeArriveUSD + "$"));
            } else {
                // The failure branch repeats the rate, paid and bonus lines but hard-codes the
                // credited amount to 0 in both currencies.
                tvState.setText("支付失败");
                btnRechargeComplete.setText("关闭");
                tvExchangeRate.setText(FormatUtil.stringAppend(FormatUtil.numFormat(4, Constants.exchange_rate) + "人民币/美元"));
                tvRechargeRmb.setText(FormatUtil.stringAppend(Constants.rechargeAmountRMB + "￥/"));
                tvRechargeUsd.setText(FormatUtil.stringAppend(Constants.rechargeAmountUSD + "$"));
                tvBonusRmb.setText(FormatUtil.stringAppend(FormatUtil.numFormat(2, Double.valueOf(Constants.rechargeBonusUSD) * Constants.exchange_rate) + "￥/"));
                tvBonusUsd.setText(FormatUtil.stringAppend(Constants.rechargeBonusUSD + "$"));
                tvArriveRmb.setText(FormatUtil.stringAppend("0￥/"));
                tvArriveUsd.setText(FormatUtil.stringAppend("0$"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recharge_complete:
                // Closes the host activity in both states; only the button's text differs between
                // success and failure.
                getActivity().finish();
                break;
        }
    }

    private void initView(View rootView) {
        tvState = (TextView) rootView.findViewById(R.id.tv_state);
        tvRechargeRmb = (TextView) rootView.findViewById(R.id.tv_recharge_rmb);
        tvRechargeUsd = (TextView) rootView.findViewById(R.id.tv_recharge_usd);
        tvBonusRmb = (TextView) rootView.findViewById(R.id.tv_bonus_rmb);
        tvBonusUsd = (TextView) rootView.findViewById(R.id.tv_bonus_usd);
        tvArriveRmb = (TextView) rootView.findViewById(R.id.tv_arrive_rmb);
        tvArriveUsd = (TextView) rootView.findViewById(R.id.tv_arrive_usd);
        tvExchangeRate = (TextView) rootView.findViewById(R.id.tv_exchange_rate);
        btnRechargeComplete = (Button) rootView.findViewById(R.id.btn_recharge_complete);
        payStateLayout = rootView.findViewById(R.id.pay_state_layout);
        rateLayout = rootView.findViewById(R.id.rate_layout);

        // Only the complete button gets a listener, matching the single case in onClick.
        btnRechargeComplete.setOnClickListener(this);
    }
}
