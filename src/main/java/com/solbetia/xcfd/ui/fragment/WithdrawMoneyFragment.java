/*
 * Collects the USD withdrawal amount on the first page of the withdraw flow. It reads and writes
 * fields shared with WithdrawActivity: interWithdrawList, interWithdraw and viewPager. The host
 * pushes account data through onWithdrawUpdated, which sets the rate text, the available balance
 * freeMoney and the next button's enable state. A bottom dialog lists the activity's channels, and
 * picking one stores it as activity.interWithdraw. onNextClicked checks the typed amount against
 * that channel's range, a fixed floor of 100 and freeMoney, then writes the amount into the
 * channel and moves the pager on. Coupon listing and activation go through CouponApi with the
 * user's authentication token, and two callbacks handle the replies.
 */
package com.solbetia.xcfd.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelWithdraw;
import com.solbetia.xcfd.model.config.WithdrawalFeeBean;
import com.solbetia.xcfd.model.inter.InterCWithdraw;
import com.solbetia.xcfd.net.api.CouponApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.ui.activity.WithdrawActivity;
import com.solbetia.xcfd.ui.dialog.CouponSelectDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.PhoneUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 提取保证金第一步
 */

public class WithdrawMoneyFragment extends BaseFragment implements View.OnClickListener {
    private EditText amountInput;// 输入的美元金额
    private TextView rmbText; // 美元对应的人民币
    private String rmbAmountString; // 人民币换算后数字转换文本

    private View balanceReminderView; // 余额提醒
    private TextView canWithdrawText;
    private TextView minWithdrawText;
    private TextView rateText;
    private double withdrawAmount = 0.0;
    private double freeMoney = 0.0;// 可用余额，可提金额
    private Button nextButton;
    private View rootView;
    /**
     * True between onResume and onStop; onWithdrawUpdated and setFeeList act only while it is set,
     * so data arriving while the page is stopped is not applied.
     */
    private boolean resumed;
    /**
     * Rate text rounded to four places by applyWithdraw; the RMB preview multiplies the typed USD
     * amount by it.
     */
    private String usdRate;

    private EditText couponCodeInput;
    private TextView noCouponText;
    private TextView haveCouponText;
    private String usableLabel;
    private String serviceChargeLabel;
    private String subtractLabel;
    private String economizeLabel;
    private String crossInsideLabel;
    private String geLabel;
    private String usdSymbol;
    private int themeColor;


    /**
     * Built on the first requestCoupons call and reused, unchanged, by every later request.
     */
    private Map<String, Object> couponParams;
    /**
     * Only the most recent listing call is kept, so onRelease can cancel just that one.
     */
    private Call<CouponModel> couponCall;
    private int couponTotal;
    private String activateSuccessMessage;
    private String noCouponMessage;
    private int colorB2;
    private TextView saveFeeText;
    private TextView toAccountMoneyText;
    private Dialog exchangeDialog;
    /**
     * Handles the coupon listing reply. Replies that arrive after the activity is gone or
     * finishing, or with meta.success false, are ignored; otherwise the model and total are stored
     * and the selector, if one exists, is refreshed.
     */
    ResponseCallback<CouponModel> couponCallback = new ResponseCallback<CouponModel>() {
        @Override
        public void onResp(CouponModel data, HeaderModel meta) {
            handleCouponResult(data, meta);
        }

        public void handleCouponResult(CouponModel data, HeaderModel meta) {
            if (getActivity() == null || getActivity().isFinishing() || !meta.success) {
                return;
            }
            couponModel = data;
            couponTotal = meta.total;
            if (couponAdapter != null) {
                couponAdapter.loadCoupons(couponModel.coupons);
                couponAdapter.selectCashCoupons(0.0);
            }
            // Checked after the model is stored, so a null reply still replaces couponModel; null,
            // missing or empty coupon lists all show the empty-state text.
            if (data == null || data.coupons == null || data.coupons.size() <= 0) {
                showNoCoupon();
            }
        }
    };

    /**
     * Swaps the two coupon labels so only the grey no-coupon message is visible.
     */
    private void showNoCoupon() {
        noCouponText.setText(noCouponMessage);
        noCouponText.setTextColor(colorB2);
        noCouponText.setVisibility(View.VISIBLE);
        haveCouponText.setVisibility(View.GONE);
    }

    private CouponModel couponModel;
    private CouponSelectDialog couponAdapter;
    /**
     * Set by setFeeList; a null argument leaves the previous list in place.
     */
    private List<WithdrawalFeeBean> feeList;
    private FrameLayout withdrawTypeLayout;
    private TextView chooseTypeText;
    private TextView chooseRangeText;
    /**
     * Built lazily by getWithdrawTypeDialog and reused for every later opening.
     */
    private Dialog withdrawTypeDialog;
    /**
     * Host activity, cast from hostActivity in onCreateView; the channel list, the selected
     * channel and the pager all live there.
     */
    WithdrawActivity activity;
    WithdrawTypeAdapter withdrawTypeAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are inflated and wired only once; later calls return the same rootView, so field
        // state survives the view being requested again.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_withdraw_money, null);
            // The cast requires the host to be a WithdrawActivity; any other host throws
            // ClassCastException.
            activity = (WithdrawActivity) hostActivity;
            bindViews(rootView);
            bindListeners();
            initExtras();
            // The result is ignored here; onNextClicked calls it again and stops the submission
            // when it returns true.
            checkRealName();
        }
        return rootView;
    }

    private void bindListeners() {
        withdrawTypeLayout.setOnClickListener((v) -> {
            showWithdrawTypeDialog(v);
        });
        nextButton.setOnClickListener((v) -> {
            onNextClicked(v);
        });
    }

    /**
     * Shows the channel sheet, or a waiting toast when getWithdrawTypeDialog returns null because
     * the activity has no channels yet.
     */
    private void showWithdrawTypeDialog(View v) {
        Dialog dialog = getWithdrawTypeDialog();
        if (dialog != null) {
            dialog.show();
        } else {
            activity.toast("请稍后，配置加载中...");
        }
    }


    /**
     * Runs the checks in order and stops at the first failure with a toast: blank input, no
     * channel chosen, below the channel minimum, above a nonzero channel maximum, below 100, above
     * freeMoney. Example: with a channel minimum of 50, no maximum and freeMoney 300, input 80
     * fails the 100 check, while 120 passes and the pager moves to page 1 with amount 120.
     */
    private void onNextClicked(View v) {
        if (checkRealName()) {
            return;
        }
        String input = amountInput.getText().toString().trim();
        double value = NumberUtils.toDouble(input);
        if (StringUtils.isEmpty(input)) {
            StaticToast.showShort(getString(R.string.withdraw_money_cant_be_blank));
            activity.toast("入金金额为空");
            return;
        }
        InterCWithdraw interWithdraw = activity.interWithdraw;
        if (interWithdraw == null) {
            activity.toast("请先选择出金方式");
            return;
        }
        // The channel minimum is checked before the fixed floor of 100, so for a channel minimum
        // below 100 the stricter floor still applies afterwards.
        if (value < interWithdraw.getMinAmountUsd()) {
            String message = "出金渠道要求出金范围:大于" + interWithdraw.getMinAmountUsdFormat() + "USD";
            activity.toast(message);
            return;
        }
        // A maximum of 0 means the channel has no upper limit, so this check is skipped.
        if (interWithdraw.getMaxAmountUsd() != 0 && value > interWithdraw.getMaxAmountUsd()) {
            String message = "出金渠道要求出金范围:小于" + interWithdraw.getMaxAmountUsdFormat() + "USD";
            activity.toast(message);
            return;
        }
        if (value < 100) {
            StaticToast.showShort(getString(R.string.min_withdraw_money));
            return;
        }
        // freeMoney comes from the last applyWithdraw; before any update it is 0.0, so every
        // positive amount is rejected here.
        if (value > freeMoney) {
            StaticToast.showShort(getString(R.string.withdraw_money_is_large_than_can_withdraw_money));
            return;
        }

        // 设置出金金额(USD)
        interWithdraw.amount = NumberUtils.toDouble(input);
        // The amount stored on the shared channel object just above is the value
        // WithdrawResultFragment later shows.
        activity.viewPager.setCurrentItem(1);
    }


    /**
     * Sends a request only when a user with a non-blank token exists; otherwise nothing is sent
     * and couponCallback never runs.
     */
    private void requestCoupons() {
        if (getCurrentUser() == null || !StringUtils.isNoneBlank(getCurrentUser().authentication_token)) {
            return;
        }
        if (couponParams == null) {
            couponParams = PageParams.getInstance().newParams();
            couponParams.put("category", 2);
            couponParams.put("status", 1);
            couponParams.put("page", 1);
        }
        couponCall = CouponApi.listCoupons(couponParams, null, getCurrentUser().authentication_token, couponCallback);

    }

    /**
     * Caches label strings and colors before looking up views, so later text building reads these
     * fields instead of resources. Of the views found here, only the balance reminder and the
     * withdraw-all label are routed to onClick.
     */
    private void bindViews(View view) {
        geLabel = getString(R.string.ge);
        crossInsideLabel = getString(R.string.cross_inside);
        usableLabel = getString(R.string.usable);
        activateSuccessMessage = getString(R.string.activate_coupon_code_suc);
        noCouponMessage = getString(R.string.no_coupon_to_use);
        serviceChargeLabel = getString(R.string.service_charge);
        subtractLabel = getString(R.string.subtract);
        usdSymbol = getString(R.string.usd_symbol);
        economizeLabel = getString(R.string.economize);
        colorB2 = getResources().getColor(R.color.color_b2);
        themeColor = getResources().getColor(R.color.theme_color);

        amountInput = (EditText) view.findViewById(R.id.withdraw_money_usd);
        rmbText = (TextView) view.findViewById(R.id.withdraw_money_rmb);
        balanceReminderView = view.findViewById(R.id.balance_reminder);
        canWithdrawText = (TextView) view.findViewById(R.id.tv_can_withdraw_money);
        minWithdrawText = (TextView) view.findViewById(R.id.tv_min_withdraw_money);
        rateText = (TextView) view.findViewById(R.id.tv_rate);
        nextButton = (Button) view.findViewById(R.id.btn_next_step);
        View couponContainer = view.findViewById(R.id.fl_coupon);

        noCouponText = (TextView) view.findViewById(R.id.tv_no_coupon_to_use);
        haveCouponText = (TextView) view.findViewById(R.id.tv_have_coupon);
        toAccountMoneyText = (TextView) view.findViewById(R.id.tv_to_the_account_money);
        saveFeeText = (TextView) view.findViewById(R.id.tv_save_fee);
        withdrawAllText = (TextView) view.findViewById(R.id.tv_withdraw_all);


        withdrawTypeLayout = (FrameLayout) view.findViewById(R.id.fl_withdrawType);
        chooseTypeText = (TextView) view.findViewById(R.id.tv_choose_withdrawType);
        chooseRangeText = (TextView) view.findViewById(R.id.tv_choose_range);

        balanceReminderView.setOnClickListener(this);
        withdrawAllText.setOnClickListener(this);
    }


    private TextView withdrawAllText;

    @Override
    public void onClick(View v) {
        // Dispatches by view id, so any view given this listener must use one of these ids to have
        // an effect.
        switch (v.getId()) {
            case R.id.btn_agree:
                break;
            case R.id.fl_coupon:
                break;
            case R.id.balance_reminder:
                // Dials the service number from string resources, and only while the fragment is
                // attached to an activity.
                if (getActivity() != null) {
                    PhoneUtils.callPhone(getActivity(), getString(R.string.service_tel));
                }
                break;
            case R.id.tv_withdraw_all:
                // 全部提取
                if (freeMoney != 0) {
                    amountInput.setText(String.valueOf(freeMoney));
                    // Moves the cursor to the end of the inserted text.
                    amountInput.setSelection(amountInput.getText().length());
                }
                break;
        }
    }

    /**
     * Shared by the cancel and exchange buttons of the coupon code dialog.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancle:
                    // exchangeDialog exists by this point because showExchangeCouponDialog() creates
                    // it before these listeners are set.
                    if (exchangeDialog.isShowing()) {
                        exchangeDialog.dismiss();
                    }
                    break;
                case R.id.tv_exchange:
                    // StringUtils.isBlank takes the Editable as a CharSequence, so whitespace-only
                    // codes are rejected as well.
                    if (StringUtils.isBlank(couponCodeInput.getText())) {
                        StaticToast.showLong(getString(R.string.input_coupon_code));
                        return;
                    }
                    // Activation is sent only for a logged-in user with a token; otherwise the tap
                    // ends here and the dialog stays open.
                    if (getCurrentUser() != null && StringUtils.isNoneBlank(getCurrentUser().authentication_token) && exchangeCallback != null) {
                        CouponApi.activateCoupon(hostContext
                                , couponCodeInput.getText().toString()
                                , getCurrentUser().authentication_token,
                                exchangeCallback);
                    }
                    break;
            }
        }
    };
    /**
     * Handles the activation reply. On success it flags the application-wide coupon change, shows
     * the success text and reloads the list through requestCoupons, so couponCallback refreshes
     * the coupon labels.
     */
    ResponseCallback<CouponModel> exchangeCallback = new ResponseCallback<CouponModel>() {
        @Override
        public void onResp(CouponModel data, HeaderModel meta) {
            handleCouponResult(data, meta);
        }

        @Override
        public void handleErr(BaseModel model, int httpCode) {
            // HTTP 500 replies show nothing; other errors show the server's error text when it is
            // not blank.
            if (httpCode != 500) {
                if (model != null && StringUtils.isNotBlank(model.error)) {
                    StaticToast.showLong(model.error);
                }
            }
        }

        public void handleCouponResult(CouponModel data, HeaderModel meta) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // The dialog is closed before the success check, so a failed activation also closes
            // it.
            if (exchangeDialog.isShowing()) {
                exchangeDialog.dismiss();
            }
            if (!meta.success || data == null) {
                return;
            }
            // 激活成功
            SolbeTiaApplication.getInstance().setCouponsChanged(true);
            StaticToast.showLong(activateSuccessMessage);
            requestCoupons();
        }
    };

    /**
     * Creates the dialog once, centred, full width and wrapping its height, and binds the code
     * input and both buttons; later calls only show it again, keeping any code already typed.
     */
    public void showExchangeCouponDialog() {
        if (exchangeDialog == null) {
            exchangeDialog = new Dialog(hostActivity, R.style.DialogStyle);
            exchangeDialog.setContentView(R.layout.withdraw_exchange_coupon_dialog);
            exchangeDialog.setCanceledOnTouchOutside(false);

            Window window = exchangeDialog.getWindow();
            assert window != null;
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
            params.width = -1;
            params.height = -2;
            exchangeDialog.onWindowAttributesChanged(params);
            couponCodeInput = (EditText) exchangeDialog.findViewById(R.id.et_code);
            TextView tv_cancle = (TextView) exchangeDialog.findViewById(R.id.tv_cancle);
            TextView tv_exchange = (TextView) exchangeDialog.findViewById(R.id.tv_exchange);
            tv_cancle.setOnClickListener(clickListener);
            tv_exchange.setOnClickListener(clickListener);
        }
        exchangeDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Entry point for fresh account data from the host; it is dropped while the page is not
     * resumed.
     */
    public void onWithdrawUpdated(ModelWithdraw withdraw) {
        if (!resumed || withdraw == null) {
            return;
        }
        applyWithdraw(withdraw);
    }

    private void applyWithdraw(ModelWithdraw withdraw) {
        if (withdraw == null) {
            return;
        }
        // Rate, rate text and RMB preview change only when usd_rate is not blank; otherwise the
        // previous rate stays.
        if (StringUtils.isNotBlank(withdraw.usd_rate)) {
            usdRate = MathUtils.toFixed(withdraw.usd_rate, 4);
            rateText.setText(usdRate + " " + getResources().getString(R.string.rmb_and_usd));
            if (StringUtils.isNotBlank(amountInput.getText())) {
                // Example: input 100 with rate 6.8000 multiplies to 680.0, which is passed to
                // MathUtils.format with 2 decimals for display.
                Double rmbValue = Double.valueOf(MathUtils.multiply(amountInput.getText().toString(), usdRate));
                rmbAmountString = MathUtils.format(rmbValue, 2, false);
                rmbText.setText(rmbAmountString);
            }
        }
        freeMoney = withdraw.free_money;
        // Within this class the button is only ever enabled, here; a later zero or negative
        // balance does not disable it. Withdraw-all shows from 100 upward, matching the floor in
        // onNextClicked.
        if (freeMoney > 0.0) {
            nextButton.setEnabled(true);
            withdrawAllText.setVisibility(freeMoney >= 100 ? View.VISIBLE : View.GONE);
        }

        // Uses the raw double text of free_money, so 250 is shown as 250.0.
        canWithdrawText.setText(getString(R.string.can_withdraw_money) +
                ": " + getString(R.string.usd_symbol) + withdraw.free_money);

        // A negative balance shows the reminder, which dials the service line when tapped.
        if (freeMoney < 0) {
            balanceReminderView.setVisibility(View.VISIBLE);
        } else {
            balanceReminderView.setVisibility(View.GONE);
        }

    }

    public EditText getAmountInput() {
        return amountInput;
    }


    public Button getNextButton() {
        return nextButton;
    }

    private boolean pendingSubmit;


    /**
     * Stores a non-null fee list; while resumed with pendingSubmit set, it replays the next-button
     * click so validation runs again.
     */
    public void setFeeList(List<WithdrawalFeeBean> data) {
        if (data == null) {
            return;
        }
        this.feeList = data;
        if (resumed && pendingSubmit) {
            nextButton.performClick();
        }
    }

    /**
     * Builds the bottom sheet once, then on every call refills its adapter from
     * activity.interWithdrawList. It returns null, leaving the sheet hidden, while that list is
     * empty. The list is dereferenced without a null check.
     */
    private Dialog getWithdrawTypeDialog() {
        RecyclerView recyclerView;
        if (withdrawTypeDialog == null) {
            withdrawTypeDialog = new Dialog(hostActivity, R.style.DialogStyle);
            withdrawTypeDialog.setContentView(R.layout.dialog__choose_withdraw_type);
            Window window = withdrawTypeDialog.getWindow();
            assert window != null;
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            withdrawTypeDialog.onWindowAttributesChanged(params);
            withdrawTypeDialog.setCanceledOnTouchOutside(true);
            ImageButton btnCancle = (ImageButton) withdrawTypeDialog.findViewById(R.id.ib_cancle);
            recyclerView = (RecyclerView) withdrawTypeDialog.findViewById(R.id.recycler_View);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            // Rows are separated by dividers inset 12dp from the left, with none after the last
            // row.
            recyclerView.addItemDecoration(new DividerDecoration().setLeftInset(DensityUtils.dp2px(12.0F)).setDrawLast(false));
            withdrawTypeAdapter = new WithdrawTypeAdapter(hostActivity, new ArrayList<>());
            recyclerView.setAdapter(withdrawTypeAdapter);
            btnCancle.setOnClickListener((v) -> {
                dismissWithdrawType(v);
            });
        }
        // 如果adapter没数据 展示请稍后
        List<InterCWithdraw> interWithdrawList = activity.interWithdrawList;
        if (interWithdrawList.isEmpty()) {
            return null;
        }
        // Clearing before re-adding makes each opening reflect the activity's current list.
        withdrawTypeAdapter.getData().clear();
        withdrawTypeAdapter.addData(interWithdrawList);
        withdrawTypeAdapter.notifyDataSetChanged();
        return withdrawTypeDialog;
    }

    private void dismissWithdrawType(View v) {
        withdrawTypeDialog.dismiss();
    }

    /**
     * Cancels the last coupon listing call, if one was made, when the fragment is released.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (couponCall != null) {
            couponCall.cancel();
        }
    }

    private class WithdrawTypeAdapter extends BaseRecyclerAdapter<InterCWithdraw> {
        WithdrawTypeAdapter(Context context, List<InterCWithdraw> data) {
            super(context, data, R.layout.item_withdraw_type);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, InterCWithdraw item, Object payloads) {
            String channelName = ApiUrls.getPaymentChannelName(item.code, item.method);
            String rangeFormat = "$" + item.getMinAmountUsdFormat() + "~";
            if (item.getMaxAmountUsd() == 0) {
                rangeFormat += "无限制(手续费" + item.feeFormat() + ")";
            } else {
                rangeFormat += item.getMaxAmountUsdFormat() + "$(手续费" + item.feeFormat() + ")";
            }
            holder.setText(R.id.tv_bank_name, channelName);
            // Copied into a final local because the lambda can only capture effectively final
            // variables, and rangeFormat is reassigned above.
            String finalRangeFormat = rangeFormat;
            holder.itemView.setOnClickListener((v) -> {
                onItemSelected(channelName, finalRangeFormat, item, v);
            });
            holder.setText(R.id.tv_bank_range, rangeFormat);
        }

        /**
         * Writes the choice into the shared activity.interWithdraw read by onNextClicked and
         * WithdrawResultFragment, updates the two labels and closes the sheet.
         */
        private void onItemSelected(String channelName, String rangeFormat, InterCWithdraw interWithdraw, View v) {
            chooseTypeText.setText(channelName);
            chooseRangeText.setText(rangeFormat);
            activity.interWithdraw = interWithdraw;
            hideWithdrawTypeDialog();
        }
    }

    /**
     * Dismisses only when the sheet exists and is showing, so it can be called before the sheet is
     * built.
     */
    private void hideWithdrawTypeDialog() {
        if (withdrawTypeDialog != null && withdrawTypeDialog.isShowing()) {
            withdrawTypeDialog.dismiss();
        }
    }

    private void initExtras() {

    }

}
