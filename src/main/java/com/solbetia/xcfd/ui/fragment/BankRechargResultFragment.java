/*
 * Shows the outcome of a finished bank-card deposit, using the order stored on
 * BankCardAddActivity: the yuan actually paid, the dollar amount credited and any coupons applied.
 * One button opens the order detail screen for that order. The other posts a CountEvent on the app
 * bus and closes the activity.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.app.R;
import com.solbetia.xcfd.event.CountEvent;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.ui.activity.BankCardAddActivity;
import com.solbetia.xcfd.ui.activity.DepWitPaidOrderDetailActivity;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

public class BankRechargResultFragment extends BaseFragment implements View.OnClickListener {

    protected View rootView;
    protected TextView payRmbText;
    protected TextView accountUsdText;
    protected TextView bonusDetailsText;
    protected BorderTextView detailsButton;
    protected BorderTextView myDealButton;
    protected TextView couponText;
    protected FrameLayout couponView;
    private ModelDepositOrder.DepositOrder depositOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bank_recharge_success, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        depositOrder = ((BankCardAddActivity) getActivity()).depositOrder;
        ((BankCardAddActivity) getActivity()).setTitleText(getString(R.string.recharging));
        final String chinaSymbol = getString(R.string.rmb_symbol);
        final String usaSymbol = getString(R.string.usd_symbol);
        detailsButton = (BorderTextView) rootView.findViewById(R.id.see_details);
        myDealButton = (BorderTextView) rootView.findViewById(R.id.my_deal);
        payRmbText = (TextView) rootView.findViewById(R.id.tv_pay_rmb);
        accountUsdText = (TextView) rootView.findViewById(R.id.tv_to_account_usd);
        bonusDetailsText = (TextView) rootView.findViewById(R.id.tv_details);
        couponText = (TextView) rootView.findViewById(R.id.tv_coupon);
        couponView = (FrameLayout) rootView.findViewById(R.id.coupon_view);
        detailsButton.setOnClickListener(this);
        myDealButton.setOnClickListener(this);
        // With no order on the activity, every row keeps its inflated text.
        if (depositOrder != null) {
            // The credited amount is the order's amount plus its bonus, passed through
            // NumberFormatUtil.roundDown with two places.
            String accountAmount = NumberFormatUtil.roundDown(2, MathUtils.add(depositOrder.amount, depositOrder.bonus)).toString();
            payRmbText.setText(chinaSymbol + NumberFormatUtil.formatDecimal(2, depositOrder.actually_cny_paid));
            accountUsdText.setText(usaSymbol + accountAmount);
            // The principal and bonus breakdown is shown only when the bonus is non-zero; its text
            // is set even while hidden.
            bonusDetailsText.setVisibility(depositOrder.bonus == 0 ? View.GONE : View.VISIBLE);
            String bonusMessage = "[本金" + usaSymbol + NumberFormatUtil.roundDown(2, depositOrder.amount) + "，赠金" + usaSymbol + NumberFormatUtil.roundDown(2, depositOrder.bonus) + "]";
            bonusDetailsText.setText(bonusMessage);
            // The reduction coupon is shown as the dollar symbol plus its amount and the other
            // coupon as its amount plus a percent sign, each followed by its category name. When
            // both exist they are joined with a slash, e.g. reduction 5 and coupon 10 give the
            // symbol, 5, its category, a slash, 10%, then the second category.
            if (depositOrder.coupon == null && depositOrder.reduction_coupon == null) {
                couponView.setVisibility(View.GONE);
            } else {
                couponView.setVisibility(View.VISIBLE);
                String couponAmount = "";
                if (depositOrder.coupon != null && depositOrder.reduction_coupon != null) {
                    couponAmount = usaSymbol + depositOrder.reduction_coupon.amount + depositOrder.reduction_coupon.category_name
                            + "/ " + depositOrder.coupon.amount + "%"
                            + depositOrder.coupon.category_name;
                } else if (depositOrder.coupon != null && depositOrder.reduction_coupon == null) {
                    couponAmount = depositOrder.coupon.amount + "%"
                            + depositOrder.coupon.category_name;
                } else if (depositOrder.coupon == null && depositOrder.reduction_coupon != null) {
                    couponAmount = usaSymbol + depositOrder.reduction_coupon.amount
                            + depositOrder.reduction_coupon.category_name;
                }
                couponText.setText(couponAmount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.see_details:
                // Opens the detail screen with the order id and a name extra of 0.
                if (depositOrder != null) {
                    Intent intent = new Intent(getActivity(), DepWitPaidOrderDetailActivity.class);
                    intent.putExtra("name", 0);
                    intent.putExtra("id", depositOrder.id);
                    startActivity(intent);
                }
                break;
            case R.id.my_deal:
                // CountEvent(0) is posted on Constants.bus before the activity closes, so its
                // subscribers get it as the recharge flow ends.
                Constants.bus.post(new CountEvent(0));
                getActivity().finish();
                break;
        }
    }

}
