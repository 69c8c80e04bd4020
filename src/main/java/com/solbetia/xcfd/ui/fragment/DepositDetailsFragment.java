/*
 * Shows the payee details a user needs for a manual Alipay or bank transfer, and fills them in
 * when a message arrives on the event bus. The fragment registers on Constants.bus in onCreate and
 * unregisters in onDestroy. depositOttoEvent writes into the views that initView looked up, so the
 * view must exist before a matching event is delivered. Clicks on the service-tel label, the two
 * copy labels and the finish button all go through the single onClick switch. The displayed values
 * come from shared fields on Constants (payment type, exchange rate, amounts) plus the deposit
 * order carried by the event.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.ottoevent.DepositEvent;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.FormatUtil;
import com.solbetia.xcfd.util.PhoneCallUtil;

public class DepositDetailsFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvServiceTel, tvAlipayAccountCopy, tvRemarkCopy, tvAccountName, tvAccountBank, tvExchangeRate, tvRechargeAmount;
    private TextView tvAccount, tvAccountNumber, tvRemark, tvHintPayType;
    private Button btnRechargeDetailsComplete;
    /**
     * Obtained lazily on the first copy click and reused for later copies.
     */
    private ClipboardManager clipboardManager;
    private RelativeLayout rlAccountBank;
    /**
     * Inflated once; later onCreateView calls return this same view, so initView and listener
     * binding run only once per fragment instance.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_recharge_details, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Constants.bus.unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_service_tel:
                PhoneCallUtil.permissionCall(getActivity(), getResources().getString(R.string.service_tel));
                break;
            case R.id.tv_alipay_account_copy:
                // Both copy actions take the trimmed text the view holds at click time, so they
                // copy whatever the last handled event wrote there.
                if (null == clipboardManager) clipboardManager = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                clipboardManager.setText(tvAccountNumber.getText().toString().trim());
                ToastUtil.showShortToast("已复制到剪切板");
                break;
            case R.id.tv_remark_copy:
                if (null == clipboardManager) clipboardManager = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                clipboardManager.setText(tvRemark.getText().toString().trim());
                ToastUtil.showShortToast("已复制到剪切板");
                break;
            case R.id.btn_recharge_details_complete:
                // Closes the host activity, not just this page.
                getActivity().finish();
                break;
        }
    }

    private void initView(View rootView) {
        tvAccount = (TextView) rootView.findViewById(R.id.tv_account);
        tvAccountNumber = (TextView) rootView.findViewById(R.id.tv_account_number);
        tvAlipayAccountCopy = (TextView) rootView.findViewById(R.id.tv_alipay_account_copy);
        tvRemark = (TextView) rootView.findViewById(R.id.tv_remark);
        tvRemarkCopy = (TextView) rootView.findViewById(R.id.tv_remark_copy);
        tvAccountName = (TextView) rootView.findViewById(R.id.tv_account_name);
        tvAccountBank = (TextView) rootView.findViewById(R.id.tv_account_bank);
        rlAccountBank = (RelativeLayout) rootView.findViewById(R.id.rl_account_bank);
        tvRechargeAmount = (TextView) rootView.findViewById(R.id.tv_recharge_amount);
        tvExchangeRate = (TextView) rootView.findViewById(R.id.tv_exchange_rate);
        tvServiceTel = (TextView) rootView.findViewById(R.id.tv_service_tel);
        btnRechargeDetailsComplete = (Button) rootView.findViewById(R.id.btn_recharge_details_complete);
        tvHintPayType = (TextView) rootView.findViewById(R.id.hint_pay_type);

        // Only these four views get click listeners, matching the four cases in onClick.
        tvRemarkCopy.setOnClickListener(this);
        tvServiceTel.setOnClickListener(this);
        tvAlipayAccountCopy.setOnClickListener(this);
        btnRechargeDetailsComplete.setOnClickListener(this);
    }

    @Subscribe
    public void depositOttoEvent(DepositEvent de) {
        // Only events with page 3 are handled; other events on the same bus are ignored.
        // payment_type 0 selects the Alipay layout with the bank row hidden. Any other value,
        // including 1 for bank or -1 for no choice, shows the bank account layout with the bank
        // row visible.
        if (de.page == 3) {
            if (Constants.payment_type == 0) {
                tvAccount.setText("支付宝");
                tvAccountNumber.setText(FormatUtil.stringAppend("pay@merchant.example"));
                tvHintPayType.setText("请您登录您的支付宝");
                rlAccountBank.setVisibility(View.GONE);
            } else {
                tvAccount.setText("收款账号");
                tvAccountNumber.setText(FormatUtil.stringAppend("000000000000000"));
                tvHintPayType.setText("请您登录您的银行账号");
                rlAccountBank.setVisibility(View.VISIBLE);
            }
            // The remark is the account_number of the deposit in the event's order, which the
            // remark copy button puts on the clipboard.
            tvRemark.setText(de.modelDepositOrder.deposit.account_number);
            tvAccountName.setText("示例信息技术有限公司");
            tvAccountBank.setText("招商银行上海分行静安寺分行");
            // The rate goes through FormatUtil.numFormat with 4, while the amount line
            // concatenates the raw RMB and USD values from Constants as text.
            tvExchangeRate.setText(FormatUtil.stringAppend(FormatUtil.numFormat(4, Constants.exchange_rate) + "人民币/美元"));
            tvRechargeAmount.setText(FormatUtil.stringAppend(Constants.rechargeAmountRMB + "人民币/" + Constants.rechargeAmountUSD + "美元"));
        }
    }
}
