/*
 * Handles the first step of adding a bank card. The user types a card number; on the next-step tap
 * the fragment strips spaces, checks the format locally and asks BankCardApi whether the bank is
 * supported. A validated result passes the number and bank info to BankCardInfoEditFragment
 * through the host BankCardAddActivity. The recharge info held by that activity decides whether
 * the bank must also support quick pay. The pending request is kept so that onRelease can cancel
 * it.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbetia.app.R;
import com.solbetia.xcfd.event.RechargeInfo;
import com.solbetia.xcfd.model.BankCardInfo;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.BankCardApi;
import com.solbetia.xcfd.ui.activity.BankCardAddActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.CardNumberEditText;
import com.solbetia.xcfd.util.RegexUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;

import retrofit2.Call;

public class BankCardAddFragment extends BaseFragment {
    protected View view;
    protected CardNumberEditText cardNumberEdit;
    protected ImageView clearCardButton;
    protected BorderTextView nextStepButton;
    private Call<BankCardInfo> bankCardCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bank_card_add, container, false);
        initViews(view);
        // The real-name check runs once when the view is created and again before each lookup.
        checkRealName();
        return view;
    }

    private void initViews(View view) {
        // Read once when the views are built and captured by the callback, so what it holds now
        // decides routing for every later lookup. The host must be a BankCardAddActivity or this
        // cast fails.
        RechargeInfo rechargeInfo = ((BankCardAddActivity) getActivity()).rechargeInfo;

        cardNumberEdit = (CardNumberEditText) view.findViewById(R.id.et_bank_card);
        clearCardButton = (ImageView) view.findViewById(R.id.clean_card_number);
        nextStepButton = (BorderTextView) view.findViewById(R.id.next_step);

        cardNumberEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The clear icon is shown only while the field has text.
                clearCardButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        clearCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardNumberEdit.setText("");
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentUser() == null) return;

                // A true result from checkRealName stops the tap before any lookup.
                if (checkRealName()) return;

                // 获取银行信息
                final String accountNumber = cardNumberEdit.getText().toString().replaceAll(" ", "");
                // Spaces are stripped before these checks, so "1234 5678" is checked and sent as
                // "12345678".
                if (TextUtils.isEmpty(accountNumber)) {
                    StaticToast.showShort("请输入银行卡号");
                    return;
                }
                if (!RegexUtil.isAccountNumber(accountNumber)) {
                    StaticToast.showShort("请输入正确的银行卡号");
                    return;
                }

                // Disabled so repeat taps cannot start a second lookup while one is running;
                // handleResponse turns it back on.
                nextStepButton.setEnabled(false);

                bankCardCall = BankCardApi.getBankCard(getCurrentUser().authentication_token, accountNumber, new ResponseCallback() {
                            @Override
                            public void onResp(Object result, HeaderModel header) {
                                handleResponse((BankCardInfo) result, header);
                            }

                            @Override
                            public void handleErr(BaseModel error, int resp) {
                                // The callback may arrive after the host is gone, so both handlers
                                // return early when the activity is missing or finishing.
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }

                                // A 400 gets its own toast; other codes fall back to the default
                                // handling.
                                if (resp == 400) {
                                    StaticToast.showShort("银行卡号无效");
                                } else {
                                    super.handleErr(error, resp);
                                }
                            }

                            public void handleResponse(BankCardInfo bankCardInfo, HeaderModel header) {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }

                                nextStepButton.setEnabled(true);

                                // A missing body or a failed header stops here without a message,
                                // after the button has been re-enabled.
                                if (bankCardInfo == null || !header.success) {
                                    return;
                                }
                                // For a validated bank, no recharge info or type 1 goes straight
                                // to the edit step, type 7 also needs quick_pay, and any other
                                // type does nothing. For a bank that is not validated, the
                                // server's message is shown if present, else a generic toast. A
                                // null result shows nothing.
                                if (bankCardInfo.result != null) {
                                    if (bankCardInfo.result.validated) {
                                        if (rechargeInfo == null) {
                                            ((BankCardAddActivity) getActivity()).showFragment(
                                                    BankCardInfoEditFragment.newInstance(accountNumber, bankCardInfo.result));
                                        } else if (rechargeInfo.type == 1) {
                                            ((BankCardAddActivity) getActivity()).showFragment(
                                                    BankCardInfoEditFragment.newInstance(accountNumber, bankCardInfo.result));
                                        } else if (rechargeInfo.type == 7) {
                                            // For type 7, a bank without quick pay gets a toast
                                            // instead of moving on.
                                            if (bankCardInfo.result.quick_pay) {
                                                ((BankCardAddActivity) getActivity()).showFragment(
                                                        BankCardInfoEditFragment.newInstance(accountNumber, bankCardInfo.result));
                                            } else {
                                                StaticToast.showShort("暂不支持该银行快捷支付");
                                            }
                                        }

                                    } else if (!TextUtils.isEmpty(bankCardInfo.result.message)) {
                                        StaticToast.showShort(bankCardInfo.result.message);
                                    } else {
                                        StaticToast.showShort("暂不支持该银行卡");
                                    }
                                }
                            }
                        }
                );
            }
        });

    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels any lookup still in flight when the fragment is released.
        if (bankCardCall != null) {
            bankCardCall.cancel();
        }
    }
}
