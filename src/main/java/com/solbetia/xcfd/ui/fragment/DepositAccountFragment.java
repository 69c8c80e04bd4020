/*
 * A deposit page, hosted in DepositActivity's ViewPager, that asks for the account the money comes
 * from, checks it and submits the order. An Otto bus event for page 2 decides whether the Alipay
 * field or the bank-card field is shown, based on the shared Constants.payment_type. When the
 * entry is valid, the payment type, the yuan amount stored in Constants and the account go to
 * DepositsRequests. A successful reply with an order moves the pager to page 3 and posts that
 * order on the bus.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.DepositsRequests;
import com.solbetia.xcfd.ottoevent.DepositEvent;
import com.solbetia.xcfd.ui.activity.DepositActivity;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.PhoneCallUtil;

import java.util.HashMap;
import java.util.Map;

public class DepositAccountFragment extends BaseFragment implements View.OnClickListener {
    private Button btnGenerateOrder;
    private EditText etAlipayAccount;
    private EditText etBankCardAccount;
    private TextView tvServiceTel;
    private RelativeLayout rlAlipayAcconut;
    private RelativeLayout rlBankCard;
    private String accountName;
    private View rootView;
    private RequestCallback<ModelDepositOrder> callback;
    private Map<String, Object> params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the fragment receives DepositEvents
        // for its whole life, even while its view is off screen.
        Constants.bus.register(this);
        callback = new RequestCallback<ModelDepositOrder>() {
            @Override
            public void onResp(ModelDepositOrder order, HeaderModel header) {
                // The pager advances only when the header reports success and the order is
                // non-null; otherwise nothing happens here.
                if (header.success) {
                    if (order != null) {
                        ((DepositActivity) getActivity()).viewPager.setCurrentItem(3);
                        Constants.bus.post(new DepositEvent(3, order));
                    }
                }
            }
        };
        // One map is reused by every submit, and each click overwrites the same three keys.
        params = new HashMap<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached, so coming back to this page keeps the typed
        // account and the field visibility.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recharge_account, container, false);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_generate_order:

                // Payment type 0 is Alipay, which needs an email address or a mobile number; type
                // 1 is a bank card.
                if (Constants.payment_type == 0) {
                    accountName = etAlipayAccount.getText().toString().trim();
                    if (TextUtils.isEmpty(accountName)) {
                        ToastUtil.showShortToast("请输入支付宝账号");
                        return;
                    } else {
                        // The second pattern accepts 11 digits that start with one of the listed
                        // prefixes, such as 13x, 145, 147 or 18x; for example 13812345678 passes.
                        if (accountName.matches("^\\w+([.-]?\\w+)@\\w+([.-]?\\w+)(.\\w{2,3})+$")
                                || accountName.matches("^(13[0-9]|14[57]|15[012356789]|17[0678]|18[0-9])[0-9]{8}$")) {
                            //do nothing
                        } else {
                            ToastUtil.showLongToast("支付宝账号输入有误，请输入已注册的邮箱号或手机号");
                            return;
                        }
                    }
                } else if (Constants.payment_type == 1) {
                    accountName = etBankCardAccount.getText().toString().trim();
                    if (TextUtils.isEmpty(accountName)) {
                        ToastUtil.showShortToast("请输入银行卡号");
                        return;
                    } else {
                        // matches() has to consume the whole string, so this accepts exactly 16 or
                        // exactly 19 digits; an 18-digit number fails.
                        if (accountName.matches("^\\d{16}|\\d{19}$")) {
                            //do nothing
                        } else {
                            ToastUtil.showLongToast("银行卡号输入有误，请输入正确的银行卡号");
                            return;
                        }
                    }
                }
                params.put("payment_type", Constants.payment_type);
                // rechargeAmountRMB is the trimmed text that the amount page stored when its Next
                // button was accepted.
                params.put("rmb_amount", Constants.rechargeAmountRMB);
                params.put("payment_no", accountName);

                // Without a token no request is sent and the user sees no message.
                if (Constants.token != null) {
                    DepositsRequests.getDepositsConfim(getActivity(), Constants.token, params, callback);
                }
                break;
            case R.id.tv_service_tel:
                // Places the call to the service number through PhoneCallUtil.permissionCall.
                PhoneCallUtil.permissionCall(getActivity(), getResources().getString(R.string.service_tel));
                break;
            default:
                break;
        }
    }

    private void initView(View rootView) {
        etAlipayAccount = rootView.findViewById(R.id.et_alipay_account);
        rlAlipayAcconut = rootView.findViewById(R.id.rl_alipay_acconut);

        etBankCardAccount = rootView.findViewById(R.id.et_bank_card_account);
        rlBankCard = rootView.findViewById(R.id.rl_bank_card);

        tvServiceTel = rootView.findViewById(R.id.tv_service_tel);
        btnGenerateOrder = rootView.findViewById(R.id.btn_generate_order);

        btnGenerateOrder.setOnClickListener(this);
        tvServiceTel.setOnClickListener(this);

    }

    @Subscribe
    public void depositOttoEvent(DepositEvent de) {
        // Only events for page 2 switch the fields, and Constants.payment_type must already be set
        // when the event is posted.
        if (de.page == 2) {
            /**支付类型：0，支付宝，1，银行卡
             *  1. 如果是支付宝充值，显示支付宝账号输入框，隐藏银行卡账号框。
             *  2. 如果是银行卡充值，显示银行卡账号框，隐藏支付宝账号框。*/
            rlAlipayAcconut.setVisibility(Constants.payment_type == 0 ? View.VISIBLE : View.GONE);
            rlBankCard.setVisibility(Constants.payment_type == 1 ? View.VISIBLE : View.GONE);
        }
    }


}
