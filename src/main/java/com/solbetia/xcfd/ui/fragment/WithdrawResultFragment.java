/*
 * Shows the final page of the withdraw flow. On each resume it reads the channel chosen on
 * WithdrawActivity and prints its bank name with the last four digits of the bank number. It also
 * shows the amount with its fee, and offers links to the history screen or to close the host.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.inter.InterCWithdraw;
import com.solbetia.xcfd.ui.activity.DepositWithdrawHistoryActivity;
import com.solbetia.xcfd.ui.activity.WithdrawActivity;
import com.solbetia.xcfd.util.NumberFormatUtil;

public class WithdrawResultFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    protected TextView bankNameText;
    protected TextView chargeText;
    protected RelativeLayout historyLayout;
    protected Button nextButton;
    WithdrawActivity activity;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated once; later calls reuse rootView and its bound views.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_withdraw_result, null);
            activity = (WithdrawActivity) hostActivity;
            bindViews(rootView);

        }
        return rootView;
    }

    private void bindViews(View view) {
        bankNameText = (TextView) view.findViewById(R.id.tv_bank_name);
        chargeText = (TextView) view.findViewById(R.id.tv_charge);
        historyLayout = (RelativeLayout) view.findViewById(R.id.rl_withdraw_history);
        nextButton = (Button) view.findViewById(R.id.btn_next_step);

        historyLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_withdraw_history:
                Intent intent = new Intent(getActivity(), DepositWithdrawHistoryActivity.class);
                // Passes 1 under the "data" extra to the history screen.
                intent.putExtra("data", 1);
                startActivity(intent);
                break;
            case R.id.btn_next_step:
                // Disabled first so repeated taps do not call finish again while the activity
                // closes.
                nextButton.setEnabled(false);
                hostActivity.finish();
                break;
        }
    }

    /**
     * Runs on every resume, so the text follows the channel and amount set most recently on the
     * first page.
     */
    public void onResume() {
        super.onResume();
        InterCWithdraw interWithdraw = activity.interWithdraw;
        if (interWithdraw == null) {
            activity.toast("配置出错");
            return;
        }
        String bankNo = interWithdraw.bankNo;
        // Requires a non-null bankNo of at least four characters; a shorter one throws
        // StringIndexOutOfBoundsException. For example, a number ending in 1234 yields "1234".
        String subNo = bankNo.substring(bankNo.length() - 4);
        bankNameText.setText(interWithdraw.bankName + " (" + subNo + ")");
        // 手续费
        chargeText.setText("$" + NumberFormatUtil.formatDecimal(2, interWithdraw.amount) + "(手续费" + interWithdraw.feeFormat() + ")");

    }
}
