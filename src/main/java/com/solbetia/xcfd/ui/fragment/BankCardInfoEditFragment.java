/*
 * Binds a new bank card inside BankCardAddActivity and, when that activity carries recharge info,
 * turns the bind into a deposit. The card number and card info arrive as fragment arguments.
 * Identity data comes from the activity or from a network call, and fills the holder name and a
 * masked ID number. The next-step button runs a flow keyed on its own label: one tap reveals the
 * phone row, a later tap validates input and calls bindCard. A successful bind either finishes the
 * activity with result 1 or calls createDeposit, whose result stores the order on the activity and
 * swaps in the next fragment by payment type.
 */
package com.solbetia.xcfd.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event.RechargeInfo;
import com.solbetia.xcfd.model.BankCardInfo;
import com.solbetia.xcfd.model.BankCardModel;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.IdentityModel;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.net.api.BankCardApi;
import com.solbetia.xcfd.net.api.DepositApi;
import com.solbetia.xcfd.ui.activity.ActivityIntroPage;
import com.solbetia.xcfd.ui.activity.BankCardAddActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.AppRestartUtil;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RegexUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class BankCardInfoEditFragment extends BaseFragment implements View.OnClickListener {

    protected View rootView;
    protected TextView payRmbText;
    protected TextView bankNameText;
    protected TextView bankNameSecondText;
    protected TextView userNameText;
    protected TextView idNumberText;
    protected ImageView nameExplainIcon;
    protected EditText bankBranchEdit;
    protected EditText phoneNumberEdit;
    protected ImageView phoneExplainIcon;
    protected LinearLayout agreementLayout;
    protected LinearLayout phoneLayout;
    protected BorderTextView nextStepButton;
    /**
     * Label strings are read once in initViews, and onClick compares the button text against
     * fastPaymentLabel and confirmText to tell which step the flow is in.
     */
    private String fastPaymentLabel;
    private String confirmText;
    private String phoneRequiredMessage;
    private String phoneInvalidMessage;

    /**
     * Set from the arguments in onCreate. The card number is sent both as num when binding and as
     * payment_no when creating the deposit.
     */
    String bankCardNumber;
    BankCardInfo.CardInfo cardInfo;
    /**
     * Both maps are created on first use and kept, so a retry writes into the same map and
     * overwrites the same keys.
     */
    Map<String, Object> bankParams;
    Map<String, Object> depositParams;
    private int iKnowColor;
    private CouponModel.CouponBean coupon;
    private CouponModel.CouponBean reductionCoupon;
    private String rmbAmount;
    private Call<ModelDepositOrder> depositCall;
    private String phoneNumber;
    private String bankAddress;
    private Call<BankCardModel> bindCardCall;
    /**
     * Taken from the host activity in initViews. Null means plain card binding, and non-null means
     * a successful bind is followed by a deposit.
     */
    private RechargeInfo paymentInfo;
    /**
     * Pending requests are kept here only so onRelease can cancel them.
     */
    private Call<IdentityModel> identityCall;
    private Dialog phoneExplainDialog;
    private SmallAlertDialog holderNoticeDialog;

    /**
     * The values go into the argument bundle rather than fields, so onCreate can read them back
     * when the system recreates the fragment.
     */
    public static BankCardInfoEditFragment newInstance(String bankCardNumber, BankCardInfo.CardInfo cardInfo) {
        Bundle args = new Bundle();
        BankCardInfoEditFragment fragment = new BankCardInfoEditFragment();
        args.putString("bankCard", bankCardNumber);
        args.putSerializable("cardInfo", cardInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments were set, both fields stay null and initViews leaves the bank name
        // rows empty.
        Bundle arguments = getArguments();
        if (arguments != null) {
            bankCardNumber = arguments.getString("bankCard");
        }
        if (arguments != null) {
            cardInfo = (BankCardInfo.CardInfo) arguments.getSerializable("cardInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bank_card_edit, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // Each cast assumes the host is BankCardAddActivity; any other host throws
        // ClassCastException here.
        paymentInfo = ((BankCardAddActivity) getActivity()).rechargeInfo;
        ((BankCardAddActivity) getActivity()).setTitleText("填写银行卡信息");
        iKnowColor = ContextCompat.getColor(getActivity(), R.color.charge_i_know_color);
        fastPaymentLabel = getString(R.string.open_fast_payment);
        confirmText = getString(R.string.make_sure);
        phoneRequiredMessage = getString(R.string.please_input_phone_number);
        phoneInvalidMessage = getString(R.string.input_phone_number_has_wrong);

        View fastPaymentView = rootView.findViewById(R.id.recharge_view);
        View manualPaymentView = rootView.findViewById(R.id.branch_view);
        payRmbText = (TextView) rootView.findViewById(R.id.tv_pay_rmb);
        bankNameText = (TextView) rootView.findViewById(R.id.tv_bank_name);
        bankNameSecondText = (TextView) rootView.findViewById(R.id.tv_bank_name_2);
        userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
        nameExplainIcon = (ImageView) rootView.findViewById(R.id.name_explain);
        idNumberText = (TextView) rootView.findViewById(R.id.id_number);
        bankBranchEdit = (EditText) rootView.findViewById(R.id.et_bank_branch);
        phoneNumberEdit = (EditText) rootView.findViewById(R.id.et_phone_number);
        phoneExplainIcon = (ImageView) rootView.findViewById(R.id.phone_explain);
        agreementLayout = (LinearLayout) rootView.findViewById(R.id.agreement);
        phoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_phone);
        nextStepButton = (BorderTextView) rootView.findViewById(R.id.next_step);
        // The phone row starts hidden. It is shown either just below in payment mode or by the
        // first tap on the next-step button.
        phoneLayout.setVisibility(View.GONE);
        nameExplainIcon.setOnClickListener(this);
        phoneExplainIcon.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        if (cardInfo != null) {
            bankNameText.setText(cardInfo.bank_name);
            bankNameSecondText.setText(cardInfo.bank_name);
        }
        // With recharge info present the screen is in payment mode: the branch field is hidden and
        // the button already shows the confirm label, so the first tap goes straight to the phone
        // check; the phone row is shown at once unless the payment type skips that check.
        if (paymentInfo != null) {
            manualPaymentView.setVisibility(View.GONE);
            fastPaymentView.setVisibility(View.VISIBLE);
            coupon = paymentInfo.coupon;
            reductionCoupon = paymentInfo.reductionCoupon;
            rmbAmount = paymentInfo.rmbAmount;
            payRmbText.setText(getString(R.string.rmb_symbol) + rmbAmount);
            nextStepButton.setText(confirmText);
            if (paymentInfo.paymentType != 1) {
                phoneLayout.setVisibility(View.VISIBLE);
            }
        } else {
            fastPaymentView.setVisibility(View.GONE);
            manualPaymentView.setVisibility(View.VISIBLE);
        }
        // Identity already loaded by the activity is reused so no second request is made;
        // otherwise it is fetched and filled in when the answer arrives.
        IdentityModel.Identity identity = ((BankCardAddActivity) getActivity()).identity;
        if (identity != null) {
            fillIdentity(identity);
        } else {
            loadIdentity();
        }
    }

    /**
     * Nothing is requested without a logged-in user, and the name and ID rows then stay as
     * inflated.
     */
    private void loadIdentity() {
        if (getCurrentUser() != null) {
            identityCall = AppApi.getIdentityInfo(getCurrentUser().authentication_token, new ResponseCallback() {
                @Override
                public void onResp(Object data, HeaderModel header) {
                    handleIdentity((IdentityModel) data, header);
                }

                @Override
                public void handleErr(BaseModel baseModel, int responseCode) {
                    StaticToast.showShort("身份信息获取失败");
                }

                private void handleIdentity(IdentityModel data, HeaderModel header) {
                    // The answer can arrive after the screen closed, so views are only touched
                    // while the activity is still alive.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (data != null && header.success) {
                        fillIdentity(data.identity);
                    }
                }
            });
        }
    }

    /**
     * The ID number keeps its first three characters and its last one, with fourteen asterisks
     * between, e.g. 110105199001011234 becomes 110, fourteen stars, then 4. An ID of three
     * characters or fewer leaves the ID row unchanged.
     */
    private void fillIdentity(IdentityModel.Identity identity) {
        if (identity != null) {
            userNameText.setText(identity.name);
            if (!TextUtils.isEmpty(identity.id_num) && identity.id_num.length() > 3) {
                String idNumber = identity.id_num.substring(0, 3) + "**************" + identity.id_num.substring(identity.id_num.length() - 1);
                idNumberText.setText(NumberFormatUtil.formatOrDash(idNumber));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_explain:
                showHolderNotice();
                break;
            case R.id.phone_explain:
                showPhoneExplainDialog();
                break;
            case R.id.agreement:
                ActivityIntroPage.start(getActivity(), ApiUrls.agreementUrl, "快捷支付用户协议");
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                }
                break;
            case R.id.next_step:
                CharSequence buttonText = nextStepButton.getText();
                // In manual mode the branch field is required. It is checked on every tap, before
                // the label check, so an empty branch blocks both steps.
                if (paymentInfo == null) {
                    bankAddress = bankBranchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(bankAddress)) {
                        StaticToast.showShort("请输入开户行");
                        break;
                    }
                }
                // The button label tells whether the phone step is already shown
                if (TextUtils.equals(buttonText, fastPaymentLabel) || TextUtils.equals(buttonText, confirmText)) {
                    // Payment type 1 skips phone validation. phoneNumber then keeps its earlier
                    // value, null on first use, and bindCard sends no phone key for an empty
                    // value.
                    if (paymentInfo == null || paymentInfo.paymentType != 1) {
                        phoneNumber = phoneNumberEdit.getText().toString();
                        if (TextUtils.isEmpty(phoneNumber)) {
                            StaticToast.showShort(phoneRequiredMessage);
                            break;
                        } else if (!RegexUtil.isPhoneNumber(phoneNumber)) {
                            StaticToast.showShort(phoneInvalidMessage);
                            break;
                        }
                    }
                    // The button stays disabled until handleBindResult runs, which keeps a second
                    // tap from sending a duplicate bind request.
                    nextStepButton.setEnabled(false);
                    bindCard();
                } else {
                    // In payment mode initViews already set confirmText, so this path is taken
                    // from manual mode. It switches the label so the next tap goes to the branch
                    // above, then shows the phone row and focuses it.
                    nextStepButton.setEnabled(false);
                    AppRestartUtil.hideSoftInput(bankBranchEdit, getActivity());
                    nextStepButton.setText(paymentInfo == null || paymentInfo.paymentType != 7 ? confirmText : fastPaymentLabel);
                    phoneLayout.setVisibility(View.VISIBLE);
                    if (paymentInfo != null && paymentInfo.paymentType == 1) {
                        agreementLayout.setVisibility(View.GONE);
                    }
                    phoneNumberEdit.requestFocus();
                    nextStepButton.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Nothing is sent without a logged-in user. Phone and branch are added only when non-empty; an
     * empty phone or branch adds no key.
     */
    private void bindCard() {
        if (bankParams == null) {
            bankParams = new HashMap<>();
        }
        if (getCurrentUser() != null) {
            // cardInfo from the arguments is required here. Its bank code is sent lower-cased,
            // e.g. ABC becomes abc.
            bankParams.put("bank", cardInfo.bank_code.toLowerCase());
            bankParams.put("num", bankCardNumber);
            if (!TextUtils.isEmpty(phoneNumber)) {
                bankParams.put("phone", phoneNumber);
            }
            if (!TextUtils.isEmpty(bankAddress)) {
                bankParams.put("address", bankAddress);
            }
            bindCardCall = BankCardApi.addBankCard(getActivity(), getCurrentUser().authentication_token, bankParams, new ResponseCallback() {

                @Override
                public void onResp(Object data, HeaderModel header) {
                    handleBindResult((BankCardModel) data, header);
                }

                @Override
                public void handleErr(BaseModel baseModel, int responseCode) {
                    // Once the activity is gone, the shared error handling in ResponseCallback is
                    // skipped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    super.handleErr(baseModel, responseCode);
                }

                private void handleBindResult(BankCardModel data, HeaderModel header) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The button is enabled again once the call answers, on the error path as
                    // well.
                    nextStepButton.setEnabled(true);
                    // An unsuccessful header or empty body leaves the user on this screen with the
                    // button enabled so they can try again.
                    if (header.success && data != null) {
                        StaticToast.showShort("银行卡绑定成功");
                        if (paymentInfo != null) {
                            createDeposit();
                        } else {
                            // Hands result code 1 back to whoever started BankCardAddActivity,
                            // then closes it.
                            getActivity().setResult(1);
                            getActivity().finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Called only after a successful bind in payment mode. It sends the amount and payment type
     * from the recharge info, with the just-bound card as payment_no. A coupon id is added only
     * for a coupon that was chosen.
     */
    private void createDeposit() {
        if (depositParams == null) {
            depositParams = new HashMap<>();
        }
        depositParams.put("payment_type", paymentInfo.paymentType);
        depositParams.put("rmb_amount", rmbAmount);
        depositParams.put("payment_no", bankCardNumber);
        if (coupon != null) {
            depositParams.put("coupon_id", coupon.id);
        }
        if (reductionCoupon != null) {
            depositParams.put("reduction_coupon_id", reductionCoupon.id);
        }
        if (getCurrentUser() != null) {
            depositCall = DepositApi.createDeposit(getActivity(), getCurrentUser().authentication_token, depositParams, new ResponseCallback() {
                @Override
                public void onResp(Object data, HeaderModel header) {
                    handleDepositResult((ModelDepositOrder) data, header);
                }

                private void handleDepositResult(ModelDepositOrder data, HeaderModel header) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (header.success && data != null) {
                        // The first deposit time is stored on the cached user as an ISO string
                        // from the current clock, and only when it was empty, so later deposits
                        // keep the first time.
                        if (TextUtils.isEmpty(getCurrentUser().first_deposit_at)) {
                            getCurrentUser().first_deposit_at = DateTimeHelper.formatIsoFromMillis(System.currentTimeMillis());
                        }
                        if (coupon != null || reductionCoupon != null) {
                            // Using either coupon marks the app-wide coupon list as changed.
                            SolbeTiaApplication.getInstance().setCouponsChanged(true);
                        }
                        ((BankCardAddActivity) getActivity()).depositOrder = data.deposit;
                        // Payment type 7 continues to SMS verification and type 1 to the details
                        // page; for any other type the screen stays as it is.
                        if (paymentInfo.paymentType == 7) {
                            ((BankCardAddActivity) getActivity()).showFragment(new BankCardVerificationFragment());
                        } else if (paymentInfo.paymentType == 1) {
                            ((BankCardAddActivity) getActivity()).isPaymentDone = true;
                            ((BankCardAddActivity) getActivity()).showFragment(RechargeDetailsFragment.newInstance(data.deposit));
                        }
                    }
                }
            });
        }
    }

    /**
     * The dialog is built on the first tap and reused on later ones.
     */
    private void showHolderNotice() {
        if (holderNoticeDialog == null) {
            holderNoticeDialog = new SmallAlertDialog(BankCardInfoEditFragment.this.getActivity());
            holderNoticeDialog.setTitle("持卡人说明");
            holderNoticeDialog.setMessage("为了您的资金安全，只能绑定持卡人本人的信息。");
            holderNoticeDialog.setMessageGravity(Gravity.START);
            holderNoticeDialog.setSureText("我知道了");
            holderNoticeDialog.setSureColor(iKnowColor);
        }
        holderNoticeDialog.show();
    }

    private void showPhoneExplainDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Built once at full screen size from DensityUtils. The close icon only dismisses it, so
        // the same instance can be shown again.
        if (phoneExplainDialog == null) {
            phoneExplainDialog = new Dialog(getActivity(), R.style.DialogStyle);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.phone_explain_dialog_layout, null);
            phoneExplainDialog.setContentView(view, new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight()));
            phoneExplainDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phoneExplainDialog.dismiss();
                }
            });
        }
        phoneExplainDialog.show();
    }

    /**
     * Cancels every request this fragment may have started; a null field means that request was
     * never made.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (depositCall != null) {
            depositCall.cancel();
        }
        if (bindCardCall != null) {
            bindCardCall.cancel();
        }
        if (identityCall != null) {
            identityCall.cancel();
        }
    }

}
