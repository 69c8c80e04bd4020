/*
 * Shows the second step of a recharge and adapts it to the payment type passed in at creation. For
 * types 0 and 1 it loads the user's saved cards to prefill an account or card field, checks the
 * input, and posts a deposit order. For types 4 to 6 it shows the QR code, amounts and coupon
 * details of the order already held by the host RechargeActivity. A long press on that QR area can
 * save it to the photo gallery. Amounts, coupons and the order are read from public fields of
 * RechargeActivity, so the fragment must be hosted by that activity. Pending requests and the
 * saved bitmap are released in onRelease.
 */
package com.solbetia.xcfd.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.GlideApp;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.AccountBankCardModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.net.api.AccountApi;
import com.solbetia.xcfd.net.api.DepositApi;
import com.solbetia.xcfd.ui.activity.RechargeActivity;
import com.solbetia.xcfd.ui.dialog.BankCardChooseDialog;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.CardNumberEditText;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PhoneUtils;
import com.solbetia.xcfd.util.ImageLoader2;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class RechargeAccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "payment_type" argument; 0 shows the account input, 1 the bank card input, 4
     * to 6 the QR code view, and other values leave the default layout.
     */
    private int paymentType;

    private EditText alipayAccountInput;

    private CardNumberEditText bankCardInput;

    private View rootView;

    /**
     * Holds the text of R.string.unknown; saved card numbers equal to it are never used to prefill
     * the inputs.
     */
    private String placeholderNumber;

    private BankCardChooseDialog cardChooserDialog;

    /**
     * Cards with card_type 1 from the last card list response; the chooser dialog shows this list.
     */
    private List<AccountBankCardModel.AccountBankCards> bankCardList = new ArrayList<>();
    private SmallAlertDialog saveQrDialog;

    /**
     * The account or card number sent as "payment_no"; for types other than 0 and 1 it keeps its
     * earlier value, which is null at first.
     */
    private String paymentNo;

    /**
     * Stores the type in the arguments bundle, so onCreate can read it back after the fragment is
     * recreated.
     */
    public static RechargeAccountFragment newInstance(int paymentType) {
        RechargeAccountFragment fragment = new RechargeAccountFragment();
        Bundle args = new Bundle();
        args.putInt("payment_type", paymentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the field stays 0, the same value the account-input type uses.
            paymentType = args.getInt("payment_type");
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and then reused. Because of this, the one-time setup in
        // initViews and the card list request run only on the first creation, not each time
        // the view is attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recharge_account, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private Call<ModelDepositOrder> depositCall;

    private Call<AccountBankCardModel> bankCardsCall;

    private void initViews(View view) {
        final String rmbSymbol = getString(R.string.rmb_symbol);
        final String usdSymbol = getString(R.string.usd_symbol);
        final String offlinePayment = getString(R.string.payment_offline);
        final String code = getString(R.string.to_the_account_in_time_for_sweep_the_code);
        placeholderNumber = getString(R.string.unknown);


        final TextView tvPayMoney = (TextView) view.findViewById(R.id.tv_pay_money);
        final TextView toTheAccountMoney = (TextView) view.findViewById(R.id.to_the_account_money);
        final TextView tvPayType = (TextView) view.findViewById(R.id.tv_pay_type);
        final ImageView ivPayCode = (ImageView) view.findViewById(R.id.iv_pay_code);
        final View lLPayCode = view.findViewById(R.id.ll_pay_code);
        final View flAccount = view.findViewById(R.id.fl_account);
        alipayAccountInput = (EditText) view.findViewById(R.id.et_alipay_account);
        final View alipayAcconutLayout = view.findViewById(R.id.alipay_acconut_Layout);
        bankCardInput = (CardNumberEditText) view.findViewById(R.id.et_bank_card_account);
        final ImageButton ibCardNumberChoose = (ImageButton) view.findViewById(R.id.ib_card_number_choose);
        final View bankCardLayout = view.findViewById(R.id.bank_card_Layout);
        final TextView tvKfMobile = (TextView)view.findViewById(R.id.tv_service_tel);
        final Button btnGenerateOrder = (Button) view.findViewById(R.id.btn_generate_order);
        final View llTextContent = view.findViewById(R.id.ll_text_content);

        final TextView tvType1 = (TextView) view.findViewById(R.id.tv_type_1);
        final TextView tvType2 = (TextView) view.findViewById(R.id.tv_type_2);
        final ImageView ivQrPay = (ImageView) view.findViewById(R.id.iv_qr_pay);
        pay_code_view = view.findViewById(R.id.pay_code_view);
        // Memory and disk caches are both skipped, so this image is fetched from the URL again
        // each time the view is built.
        GlideApp.with(this).load(ApiUrls.bankQrPayImageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivQrPay);


        // Sets the text block to 105dp when there is no navigation bar or when the screen is at
        // least 680dp tall; a 720dp screen gives 720 - 640 = 80, which passes the 40dp test.
        if (DensityUtils.getNavBarHeight() == 0 || DensityUtils.px2dp(DensityUtils.getScreenHeight()) - 640 >= 40) {
            llTextContent.getLayoutParams().height = DensityUtils.dp2px(105.0F);
        }

        tvKfMobile.setOnClickListener(this);
        ibCardNumberChoose.setOnClickListener(this);
        btnGenerateOrder.setOnClickListener(this);
        // Only a long press on the QR area offers saving the code; a normal tap does nothing here.
        pay_code_view.setOnLongClickListener(this::onPayCodeLongClick);

        switch (paymentType) {
            case 0:
            case 1:
                // bankCardsCallback gets its value when the fragment object is constructed, so it
                // is already set when this runs.
                if (bankCardsCallback != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("t", "deposit");
                    bankCardsCall = AccountApi.addBankCard(getCurrentUser().authentication_token, params, bankCardsCallback);
                }
                lLPayCode.setVisibility(View.GONE);
                flAccount.setVisibility(View.VISIBLE);
                bankCardLayout.setVisibility(paymentType == 1 ? View.VISIBLE : View.GONE);
                alipayAcconutLayout.setVisibility(paymentType == 0 ? View.VISIBLE : View.GONE);
                tvPayType.setText(offlinePayment);
                if (getActivity() != null) {
                    // The activity's payUrl field is shown with the RMB symbol and its payWay
                    // field with the USD symbol; formatOrDash formats the combined string.
                    tvPayMoney.setText(NumberFormatUtil.formatOrDash(rmbSymbol + ((RechargeActivity) getActivity()).payUrl));
                    toTheAccountMoney.setText(NumberFormatUtil.formatOrDash(usdSymbol + ((RechargeActivity) getActivity()).payWay));
                }
                break;
            case 4:
            case 5:
            case 6:
                // Types 5 and 6 hide the image loaded from bankQrPayImageUrl, while type 4 keeps
                // it.
                if (paymentType == 5 || paymentType == 6) {
                    ivQrPay.setVisibility(View.GONE);
                }
                if (getActivity() != null) {
                    ((RechargeActivity) getActivity()).completionView.setVisibility(View.VISIBLE);
                }
                lLPayCode.setVisibility(View.VISIBLE);
                flAccount.setVisibility(View.GONE);

                final String minute = getString(R.string.minutes_15);
                // Finds where the 15-minutes text sits inside the full sentence so that only that
                // part is coloured with the theme colour.
                int beginIndex = code.indexOf(minute);

                SpannableString spannableString = new SpannableString(code);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_color));
                spannableString.setSpan(foregroundColorSpan, beginIndex, beginIndex + minute.length(), 0);

                tvPayType.setText(spannableString);
                // The order comes from the activity, so it must be set there before this view is
                // built. If it or its deposit is missing, setup stops here and the amounts, QR
                // image and coupon rows stay unset.
                depositOrder = ((RechargeActivity) getActivity()).depositOrder;
                if (depositOrder == null || depositOrder.deposit == null) return;
                final ModelDepositOrder.DepositOrder depositOrder = this.depositOrder.deposit;

                tvPayMoney.setText(NumberFormatUtil.formatOrDash(rmbSymbol + NumberFormatUtil.formatDecimal(2, depositOrder.actually_cny_paid)));
                // The credited sum is amount plus bonus, rounded to 2 places. For example, 100
                // plus 10.005 gives 110.01 and is shown as the USD symbol followed by 110.01.
                double actuallyPaid = MathUtils.round(MathUtils.add(depositOrder.amount, depositOrder.bonus), 2);
                toTheAccountMoney.setText(NumberFormatUtil.formatOrDash(usdSymbol + NumberFormatUtil.formatDecimal(2, actuallyPaid)));

                ImageLoader2.loadPlain((Context) getActivity(), (Object) depositOrder.qrcode, ivPayCode);
                // With any coupon, the second row describes the coupon; otherwise it repeats the
                // credited sum.
                if (depositOrder.coupon != null || depositOrder.reduction_coupon != null) {
                    tvType1.setText(getString(R.string.used_coupon));
                    String tempPercent = "";
                    if (depositOrder.coupon != null && depositOrder.reduction_coupon != null) { //赠金券和满减券，只显示赠金券的百分比
                        // With a coupon of amount 20 and a reduction coupon, this shows "20%" plus
                        // the bonus coupon text plus "..."; the reduction coupon is not spelled
                        // out.
                        tempPercent = depositOrder.coupon.amount + "%" + getString(R.string.bonus_coupon) + "...";
                    } else if (depositOrder.coupon != null) {
                        tempPercent = depositOrder.coupon.amount + "%" + getString(R.string.bonus_coupon);
                    } else if (depositOrder.reduction_coupon != null)
                        tempPercent = usdSymbol + depositOrder.reduction_coupon.amount + getString(R.string.full_cut_coupons);

                    tvType2.setText(tempPercent);
                } else {
                    tvType1.setText(getString(R.string.to_the_account));
                    tvType2.setText(NumberFormatUtil.formatOrDash(usdSymbol + NumberFormatUtil.formatDecimal(2, actuallyPaid)));
                }
                break;
            default:
                break;
        }


    }

    /**
     * Builds the dialog once and reuses it. The confirm action is set again on each press.
     * Returning false reports the long press as not consumed.
     */
    private boolean onPayCodeLongClick(View view) {
        if (saveQrDialog == null) {
            saveQrDialog = new SmallAlertDialog(getActivity());
            saveQrDialog.setTitle(getString(R.string.prompt));
            saveQrDialog.setMessage(getString(R.string.is_save_qr_code));
            saveQrDialog.setCancelText(getString(R.string.cancel));
        }
        saveQrDialog.setSure(getString(R.string.save), this::onSaveQrClick);
        saveQrDialog.showDialog();
        return false;
    }

    private void onSaveQrClick(View view) {
        // depositOrder is only set for QR types, so for types 0 and 1 saving does nothing.
        if (depositOrder == null) return;
        saveQrCode();
    }

    private Bitmap qrBitmap;

    @SuppressLint("SdCardPath")
    private void saveQrCode() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        pay_code_view.setDrawingCacheEnabled(true);
        pay_code_view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Copies the drawing cache before the cache is turned off again, because turning it off
        // can free the cached bitmap.
        qrBitmap = Bitmap.createBitmap(pay_code_view.getDrawingCache(), 0, 0, pay_code_view.getWidth(), pay_code_view.getHeight());
        pay_code_view.setDrawingCacheEnabled(false);
        if (qrBitmap == null) return;
        // Without storage permission the method returns without saving; a grant reported for
        // request code 1 in onRequestPermissionsResult runs it again.
        if (!ActivityUtil.hasStoragePermission(getActivity())) return;
        // The gallery title is the current time as yyyyMMddHHmmss, for example 20240131120501, so
        // each save gets a different title.
        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), qrBitmap, DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"), null);
        //通知系统相册更新
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/sdcard/image.jpg"))));
        // The success toast is shown even though the result of insertImage is not checked.
        StaticToast.showShort(getString(R.string.QR_code_save_success));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled; it is the code for saving the QR code, and a denial
        // shows the missing-permission toast.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrCode();
            } else {
                StaticToast.showShort(getString(R.string.no_sd_card_permission));
            }
        }
    }

    private View pay_code_view;

    private ModelDepositOrder depositOrder;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_service_tel:
                PhoneUtils.callPhone(getActivity(), getString(R.string.service_tel));
                break;
            case R.id.ib_card_number_choose:
                showCardChooser();
                break;
            case R.id.btn_generate_order:
                // Type 0 accepts a trimmed value that passes either the simple mobile number check
                // or the email check.
                if (paymentType == 0) {
                    paymentNo = alipayAccountInput.getText().toString().trim();
                    if (StringUtils.isBlank(paymentNo)) {
                        StaticToast.showShort(getString(R.string.please_input_alipy_account));
                        return;
                    }
                    String alipayAccount = paymentNo;
                    if (!RegexUtils.isMobileSimple(alipayAccount) && !RegexUtils.isEmail(alipayAccount)) {
                        StaticToast.showLong(getString(R.string.alipy_account_input_is_wrong_please_input_registered_email_or_phone_number));
                        return;
                    }
                } else if (paymentType == 1) {
                    // Spaces are stripped first because CardNumberEditText may show the number in
                    // groups.
                    paymentNo = bankCardInput.getText().toString().replaceAll(" ", "");
                    if (StringUtils.isBlank(paymentNo)) {
                        StaticToast.showLong(getString(R.string.please_input_bank_card_number));
                        return;
                    }
                    // The whole string must be one leading character other than '0' followed by 8
                    // to 28 digits, which is 9 to 29 characters in all. For example,
                    // "6222021234567890" passes and "0222021234567890" fails.
                    String regex = "[^0]\\d{8,28}";
                    if (!paymentNo.matches(regex)) {
                        StaticToast.showLong(getString(R.string.bank_card_number_input_is_wrong_please_input_the_right));
                        return;
                    }
                }


                if (getActivity() == null || getActivity().isFinishing()) return;
                final Map<String, Object> params = new HashMap<>();
                params.put("payment_type", paymentType);
                // The activity's orderNo field is sent as the RMB amount; coupon ids are added
                // only when the activity holds a coupon.
                params.put("rmb_amount", ((RechargeActivity) getActivity()).orderNo);

                if (((RechargeActivity) getActivity()).coupon != null) {
                    params.put("coupon_id", ((RechargeActivity) getActivity()).coupon.id);
                }
                if (((RechargeActivity) getActivity()).giftCoupon != null) {
                    params.put("reduction_coupon_id", ((RechargeActivity) getActivity()).giftCoupon.id);
                }
                params.put("payment_no", paymentNo);

                // With no current user no request is sent, and the button gives no feedback.
                if (getCurrentUser() != null)
                    depositCall = DepositApi.createDeposit(getActivity(), getCurrentUser().authentication_token, params, new ResponseCallback<ModelDepositOrder>() {
                        @Override
                        public void onResp(ModelDepositOrder response, HeaderModel header) {
                            handleDepositOrder(response, header);
                        }

                        void handleDepositOrder(ModelDepositOrder order, HeaderModel header) {
                            if (getActivity() == null || getActivity().isFinishing())
                                return;
                            if (header.success && order != null) {
                                // Records the first deposit time on the cached user in ISO form
                                // when none is set yet, so other screens see it without reloading
                                // the user.
                                if (TextUtils.isEmpty(getCurrentUser().first_deposit_at)) {
                                    getCurrentUser().first_deposit_at = DateTimeHelper.formatIsoFromMillis(System.currentTimeMillis());
                                }
                                if (order.deposit.coupon != null || order.deposit.reduction_coupon != null) {
                                    // Marks app-wide coupon state as changed when the new order
                                    // used a coupon, since that coupon is now spent.
                                    SolbeTiaApplication.getInstance().setCouponsChanged(true);
                                }
                                ((RechargeActivity) getActivity()).switchFragment(RechargeDetailsFragment.newInstance(order.deposit));
                            }
                        }
                    });
                break;
            default:
                break;
        }

    }

    /**
     * The dialog is created once and reused; the card list and the pick callback are passed in
     * again on each opening, so it shows the latest response.
     */
    private void showCardChooser() {

        if (cardChooserDialog == null) {
            cardChooserDialog = new BankCardChooseDialog(getActivity());
        }

        cardChooserDialog.setBankCards(bankCardList, BankCard -> fillChosenCard(BankCard));
        cardChooserDialog.show();
    }

    private void fillChosenCard(AccountBankCardModel.AccountBankCards bankCard) {
        // Clears the field before writing the picked number, and then closes the chooser.
        bankCardInput.setText("");
        bankCardInput.setText(bankCard.number);
        dismissCardChooser();
    }


    ResponseCallback<AccountBankCardModel> bankCardsCallback = new ResponseCallback<AccountBankCardModel>() {
        @Override
        public void onResp(AccountBankCardModel response, HeaderModel header) {
            handleBankCards(response, header);
        }

        // Ignores the response once the activity is gone, because the views it writes to would be
        // stale.
        void handleBankCards(AccountBankCardModel response, HeaderModel header) {
            if (getActivity() == null || getActivity().isFinishing())
                return;
            if (response != null && response.bank_cards != null && response.bank_cards.size() > 0) {
                // For type 0, cards with card_type 0 supply the account. Only the first usable
                // number fills the field, because later ones see it non-blank, and text the user
                // already typed is never replaced.
                if (paymentType == 0) {
                    for (int i = 0; i < response.bank_cards.size(); i++) {

                        if (response.bank_cards.get(i).card_type == 0) {
                            AccountBankCardModel.AccountBankCards bankCard = response.bank_cards.get(i);
                            if (StringUtils.isNotBlank(bankCard.number)
                                    && !StringUtils.equals(bankCard.number, placeholderNumber)
                                    && StringUtils.isBlank(alipayAccountInput.getText())) {
                                alipayAccountInput.setText(bankCard.number);
                            }
                        }
                    }
                } else if (paymentType == 1) {
                    // For type 1 the list is rebuilt from scratch, so repeated responses do not
                    // add the same card twice. The first usable card also fills an empty input.
                    bankCardList.clear();
                    for (int i = 0; i < response.bank_cards.size(); i++) {
                        if (response.bank_cards.get(i).card_type == 1) {
                            AccountBankCardModel.AccountBankCards bankCard = response.bank_cards.get(i);
                            if (StringUtils.isNotBlank(bankCard.number)
                                    && !StringUtils.equals(bankCard.number, placeholderNumber)) {
                                bankCardList.add(bankCard);
                                if (StringUtils.isBlank(bankCardInput.getText())) {
                                    bankCardInput.setText(bankCard.number);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Used after a pick, so it checks that the dialog exists and is showing before dismissing it.
     */
    private void dismissCardChooser() {
        if (cardChooserDialog != null && cardChooserDialog.isShowing()) {
            cardChooserDialog.dismiss();
        }
    }

    @Override
    protected void onRelease() {
        // Cancels both requests if still running, so their callbacks stop driving this fragment's
        // views. It then recycles the saved QR bitmap.
        super.onRelease();
        if (bankCardsCall != null && !bankCardsCall.isCanceled()) {
            bankCardsCall.cancel();
        }
        if (depositCall != null && !depositCall.isCanceled()) {
            depositCall.cancel();
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
    }
}
