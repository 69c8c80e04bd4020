/*
 * Runs the SMS verification step of a quick-pay deposit inside BankCardAddActivity. It reads the
 * deposit order that the previous step stored on the activity, and shows the amount paid and a
 * masked phone number. The user asks for a code through sendSecurityCode and submits it through
 * submitSecurityCode. Asking hides the get-code link until a failure brings it back. Submitting
 * disables the confirm button until an answer arrives or the request cannot be built. A successful
 * verification marks the payment done on the activity and swaps in BankRechargResultFragment.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.BankResultModel;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.DepositApi;
import com.solbetia.xcfd.ui.activity.BankCardAddActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.NoSpaceEditText;

import retrofit2.Call;

public class BankCardVerificationFragment extends BaseFragment implements View.OnClickListener {

    protected View rootView;
    protected TextView waitForPayText;
    protected TextView payRmbText;
    protected TextView phoneNumberText;
    protected NoSpaceEditText securityCodeEdit;
    protected TextView getCodeText;
    protected BorderTextView confirmButton;
    private ModelDepositOrder.DepositOrder depositOrder;
    private Call<BankResultModel> verifyCall;
    private Call<BankResultModel> sendCodeCall;
    private String securityCode;
    private String securityCodeHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bank_card_verification, container, false);
        initViews(rootView);
        // checkRealName is also called once as the view is built, and its result is not used here.
        checkRealName();
        return rootView;
    }

    /**
     * Needs a logged-in user, an order and the order's phone; the code is sent to that phone for
     * that order id.
     */
    private void sendSecurityCode() {
        if (getCurrentUser() != null && depositOrder != null && !TextUtils.isEmpty(depositOrder.phone)) {
            sendCodeCall = DepositApi.sendQuickPaySms(getCurrentUser().authentication_token, depositOrder.id, depositOrder.phone, new ResponseCallback() {
                @Override
                public void onResp(Object data, HeaderModel header) {
                    handleSendCodeResult((BankResultModel) data, header);
                }

                @Override
                public void handleErr(BaseModel baseModel, int responseCode) {
                    super.handleErr(baseModel, responseCode);
                    // A failed request brings the get-code link back so the user can ask again.
                    getCodeText.setEnabled(true);
                    getCodeText.setVisibility(View.VISIBLE);
                }

                private void handleSendCodeResult(BankResultModel data, HeaderModel header) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (data != null && header.success) {
                        // header.success only says the call worked. result.status says whether the
                        // code was actually sent, and result.msg gives the reason when it was not,
                        // with a fixed message as fallback.
                        if (data.result.status) {
                            StaticToast.showShort("验证码已发送，请注意查收");
                        } else {
                            if (!TextUtils.isEmpty(data.result.msg)) {
                                StaticToast.showShort(data.result.msg);
                            } else {
                                StaticToast.showShort("获取验证码失败，请稍后再试");
                            }
                            getCodeText.setEnabled(true);
                            getCodeText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * securityCode must already hold the text that onClick read from the input.
     */
    private void submitSecurityCode() {
        if (getCurrentUser() != null && depositOrder != null && !TextUtils.isEmpty(securityCode)) {
            verifyCall = DepositApi.quickPay(getActivity(), getCurrentUser().authentication_token, depositOrder.id, securityCode, new ResponseCallback() {
                @Override
                public void onResp(Object data, HeaderModel header) {
                    handleVerifyResult((BankResultModel) data, header);
                }

                @Override
                public void handleErr(BaseModel baseModel, int responseCode) {
                    super.handleErr(baseModel, responseCode);
                }

                private void handleVerifyResult(BankResultModel data, HeaderModel header) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The confirm button is enabled again for any answer, so a wrong code can be
                    // corrected and sent again.
                    confirmButton.setEnabled(true);
                    if (data != null && header.success) {
                        if (data.result.status) {
                            ((BankCardAddActivity) getActivity()).isPaymentDone = true;
                            ((BankCardAddActivity) getActivity()).showFragment(new BankRechargResultFragment());
                        } else {
                            if (!TextUtils.isEmpty(data.result.msg)) {
                                StaticToast.showShort(data.result.msg);
                            } else {
                                StaticToast.showShort("验证失败");
                            }
                        }
                    }
                }
            });
        } else {
            // onClick disabled the button before calling here, so it is enabled again when no
            // request could be built.
            confirmButton.setEnabled(true);
        }
    }

    private void initViews(View rootView) {
        // The order is the one createDeposit stored on the activity. When it is null, the amount
        // and phone rows stay as inflated.
        depositOrder = ((BankCardAddActivity) getActivity()).depositOrder;
        ((BankCardAddActivity) getActivity()).setTitleText("验证码");
        securityCodeHint = getString(R.string.please_input_security_code);
        waitForPayText = (TextView) rootView.findViewById(R.id.tv_wait_for_pay);
        payRmbText = (TextView) rootView.findViewById(R.id.tv_pay_rmb);
        phoneNumberText = (TextView) rootView.findViewById(R.id.tv_phone_number);
        securityCodeEdit = (NoSpaceEditText) rootView.findViewById(R.id.et_security_code);
        getCodeText = (TextView) rootView.findViewById(R.id.get_security_code);
        confirmButton = (BorderTextView) rootView.findViewById(R.id.make_sure);
        getCodeText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (depositOrder != null) {
            payRmbText.setText(getString(R.string.rmb_symbol) + depositOrder.actually_cny_paid);
            // Keeps the first three and last four characters around four asterisks, e.g.
            // 13812345678 becomes 138****5678. A phone shorter than four characters leaves the row
            // unchanged.
            if (!TextUtils.isEmpty(depositOrder.phone) && depositOrder.phone.length() >= 4) {
                String phoneNumber = depositOrder.phone.substring(0, 3) + "****" + depositOrder.phone.substring(depositOrder.phone.length() - 4);
                phoneNumberText.setText(phoneNumber);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_security_code:
                // Both actions go ahead only when checkRealName returns false.
                if (!checkRealName()) {
                    getCodeText.setEnabled(false);
                    getCodeText.setVisibility(View.GONE);
                    sendSecurityCode();
                }
                break;
            case R.id.make_sure:
                if (checkRealName()) {
                    break;
                }
                securityCode = securityCodeEdit.getText().toString();
                // Any non-empty input is submitted; the length is not checked.
                if (TextUtils.isEmpty(securityCodeEdit.getText())) {
                    StaticToast.showShort(securityCodeHint);
                } else {
                    confirmButton.setEnabled(false);
                    submitSecurityCode();
                }
                break;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (sendCodeCall != null) {
            sendCodeCall.cancel();
        }
        if (verifyCall != null) {
            verifyCall.cancel();
        }
    }

}
