/*
 * Runs a deposit screen where the user picks a USD amount (a preset tier or a typed amount), a
 * payment way, optional coupons and a bank card, then submits a deposit order. On the first view
 * it loads the balance, bank cards, coupons and payment options. Rate and deposit limit load only
 * after a successful coupon response; they enable RMB conversion and the automatic pick of the
 * highest tier the user's level unlocks. Each amount or coupon change goes through updateAmount,
 * which refreshes the payable RMB and credited USD figures that the confirm dialog and
 * submitDeposit read. Both the pay button and the card dialog pass through validateRecharge, which
 * sets selectedWay and payType before the confirm dialog and the order request; the result
 * switches the host RechargeActivity to another fragment or opens another activity.
 */
package com.solbetia.xcfd.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.GlideApp;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event.RechargeInfo;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.model.BankCardsModel;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelDeposit;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.model.PaymentWayModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.config.PaymentOptionsBean;
import com.solbetia.xcfd.model.websocket.ApiData;
import com.solbetia.xcfd.model.websocket.ApiTempAccount;
import com.solbetia.xcfd.network.ApiCallback;
import com.solbetia.xcfd.network.MarketDataService;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AccountApi;
import com.solbetia.xcfd.net.api.BankCardApi;
import com.solbetia.xcfd.net.api.CouponApi;
import com.solbetia.xcfd.net.api.DepositApi;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.WebSocketApi;
import com.solbetia.xcfd.nim.text.KeyboardHeightUtil;
import com.solbetia.xcfd.ui.activity.ActivityIntroPage;
import com.solbetia.xcfd.ui.activity.BankCardAddActivity;
import com.solbetia.xcfd.ui.activity.RechargeActivity;
import com.solbetia.xcfd.ui.activity.UnionpayActivity;
import com.solbetia.xcfd.ui.dialog.CouponSelectDialog;
import com.solbetia.xcfd.ui.dialog.RechargeConfirmDialog;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EditTextUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 充值方式页面
 */
public class RechargeWayFragment extends BaseFragment {
    /**
     * Bottom-sheet card picker built on first use by showBankPayDialog and reused after that, so
     * its list, adapter and listeners outlive each show.
     */
    Dialog payDialog;

    /**
     * Payable-RMB label inside payDialog. It stays null until that dialog is first built, and
     * updateAmount checks it before mirroring the main label into it.
     */
    TextView payMoneyRmbText;//付款金额
    private Call<ModelDeposit> depositCall;
    /**
     * Stays 0 until the deposit form response arrives. While it is 0, the amount click, the text
     * watcher and the bind-time auto-select all skip RMB conversion.
     */
    private double usdRate;//实时汇率
    /**
     * Upper USD bound used by validateRecharge and by the custom-amount clamp. It is forced to 0
     * for level 1 users, so any amount fails the quota check at that level.
     */
    private double depositLimit;
    private Call<CouponModel> couponCall;
    private CouponSelectDialog couponDialog;

    protected TextView levelText;
    protected TextView rateText;
    protected TextView balanceText;
    protected RecyclerView couponRecycler;
    protected TextView noCouponView;
    protected TextView haveCouponView;
    protected FrameLayout couponLayout;
    protected TextView payMoneyRmbView;
    protected TextView toAccountMoneyView;
    protected Button payButton;

    private TextView resetAccountView;
    private SmallAlertDialog negativeDialog;
    private SmallAlertDialog resetDialog;

    RecyclerView paymentListView;
    MBaseQuickAdapter<PaymentWayModel.ResultBean, BaseViewHolder> paymentAdapter;
    /**
     * Ordered list shared with paymentAdapter and filled by arrangePaymentWays. The isChoose and
     * isShow flags on its items hold the selection and visibility state of each row.
     */
    List<PaymentWayModel.ResultBean> paymentWays;//入金方式
    /**
     * selectedWay is set only by validateRecharge, from the first row whose isChoose is true; the
     * card row click reads it, so validation must run first. chosenWay is set on each payment row
     * tap and decides which card list loadBankCards shows.
     */
    PaymentWayModel.ResultBean selectedWay;
    PaymentWayModel.ResultBean chosenWay;

    /**
     * Both are reused by every loadCoupons call, which clears and refills them before each
     * request.
     */
    ArrayList<Integer> statusFilter = new ArrayList<>();
    Map<String, Object> requestParams = PageParams.getInstance().getParams();

    /**
     * Default value before any validation. validateRecharge overwrites it from the selected way,
     * and submitDeposit and goToAccountFragment read the value left there.
     */
    int payType = 4;//入金方式
    /**
     * initViews clamps level to at most 7. maxLevelPos is the index of the highest unlocked preset
     * tier and stays -1 when no tier is unlocked, as for level 1.
     */
    private int level = 1, maxLevelPos = -1;//用户当前等级,最大可选等级
    private RechargeConfirmDialog rechargeConfirmDialog;
    /**
     * Keyed by coupon kind: key 1 holds the bonus coupon and key 3 the cash reduction coupon,
     * which updateAmount and the coupon confirm handler copy into bonusCoupon and reductionCoupon.
     */
    private SparseArrayCompat<CouponModel.CouponBean> selectedCoupons;//已选优惠券
    private double selectedAmount;//充值金额
    private double rmbAmount;//充值人民币金额
    private double couponDiscount;//入金优惠折扣
    private CouponModel couponModel;//优惠券集合
    private CouponModel.CouponBean bonusCoupon, reductionCoupon;//入金赠金券, 现金抵扣券

    private int couponTotal;//优惠券总数
    /**
     * Both are RMB strings rounded up to 2 decimals by updateAmount. rmbAmountText is the
     * converted amount before the reduction coupon; payableRmbText is after it, and never below
     * 0.00.
     */
    private String rmbAmountText, payableRmbText;//要支付的人民币金额
    private String accountAmountText;//要入金的美元账户金额
    private String openedText, geText, usableText, noCouponText, moneyOffText, bonusText,
            activateSuccessText;//优惠券相关字符串
    private String usdSymbol, rmbSymbol;//货币符号
    private int themeColor, noCouponColor;
    private EditText couponCodeInput;//优惠券输入框
    private BaseRecyclerAdapter<AmountOption> amountAdapter;//充值金额列表适配器
    private List<AmountOption> amountOptions;//充值金额
    private Dialog exchangeCouponDialog;//兑换优惠券弹出框
    private InputMethodManager inputMethodManager;
    /**
     * Once true, neither the deposit response nor the bind-time auto-select picks a tier again, so
     * a user's own choice is kept.
     */
    private boolean userSelectedAmount;//用户是否已选择充值金额
    /**
     * Position of the previous amount click. It is refreshed on the next click so its check mark
     * clears; -1 before any click.
     */
    int lastClickedPos = -1;
    /**
     * Index of the trailing custom-input slot, 7 with the eight options built in initViews.
     */
    private int customAmountIndex;//自定义充值金额列表位置

    //银行卡信息
    private List<BankCardsModel.BankCards> displayedCards = new ArrayList<>(),
            bankCards = new ArrayList<>(), quickPayCards = new ArrayList<>();//用户绑定银行卡集合
    /**
     * Shows displayedCards, which is refilled either from bankCards (every bound card) or from
     * quickPayCards (cards with quick_pay set), depending on the chosen way.
     */
    private BaseRecyclerAdapter<BankCardsModel.BankCards> bankCardAdapter;
    private BankCardsModel.BankCards selectedBankCard;//用户选择的银行卡
    private Call<BankCardsModel> bankCardsCall;

    private SmallAlertDialog confirmDialog;
    private Dialog bonusNoteDialog;
    private Call<ModelDepositOrder> depositOrderCall;
    private View cardDivider;
    private Call<BaseModel> resetAccountCall;
    private View negativeBalanceView;
    /**
     * Applies the deposit form response: stores rate and limit, and, if the user has not picked an
     * amount yet, refreshes the top unlocked tier so its bind step can select it.
     */
    ResponseCallback<ModelDeposit> depositCallback = new ResponseCallback<ModelDeposit>() {
        @Override
        public void onResp(ModelDeposit o, HeaderModel header) {
            // Responses that arrive after the host activity is gone or finishing are dropped, so
            // no views are touched.
            if (getActivity() == null || getActivity().isFinishing()) return;


            if (!header.success || o == null) return;

            if (null != amountAdapter) {
                if (!userSelectedAmount) {
                    //自动从该级别最大入金额开始选择
                    Logger.logDebug("RechargeWayFragment", "onResp: maxSelectedPos= " + maxLevelPos);
                    // Level 1 has no unlocked tier, so nothing is refreshed. The bind-time
                    // auto-select also waits for a nonzero usdRate, which is assigned just below.
                    if (maxLevelPos != -1) {
                        amountAdapter.changePosition(maxLevelPos);
                    }


                }
            }
            // The rate is cut to four decimals by formatting it and parsing it back. Text that
            // fails to parse becomes 0, which keeps conversion disabled.
            usdRate = NumberUtils.toDouble(NumberFormatUtil.formatDecimal(4, o.usd_rate));
            depositLimit = o.deposit_limit;
            // Level 1 users get a zero limit whatever the server sends.
            if (level == 1) depositLimit = 0;

            rateText.setText(NumberFormatUtil.formatOrDash(usdRate + getString(R.string.rmb_and_usd)));
        }
    };
    /**
     * Stores the coupon list and total and feeds an open coupon dialog. Only then does it request
     * the deposit form, so rate and limit load only after a successful coupon response.
     */
    ResponseCallback<CouponModel> couponCallback = new ResponseCallback<CouponModel>() {
        @Override
        public void onResp(CouponModel coupons, HeaderModel header) {
            if (getActivity() == null || getActivity().isFinishing()) return;

            if (!header.success || coupons == null) return;

            couponModel = coupons;
            // The total comes from the response header, not from the list size. The coupon confirm
            // handler uses it to tell "no coupons at all" apart from "none chosen".
            couponTotal = header.total;
            if (couponDialog != null) {
                couponDialog.loadCoupons(couponModel.coupons);
            }

            // A null or empty list switches the coupon row to the grey no-coupon text; the deposit
            // form is still requested.
            if (coupons.coupons == null || coupons.coupons.size() <= 0) {
                showNoCouponText();
            }
            //获取入金配置等
            depositCall = DepositApi.fetchNewDepositForm(getCurrentUser().authentication_token, depositCallback);
        }
    };
    /**
     * Shared by real taps, touch-ups on the custom input and the bind-time auto-select. It leaves
     * exactly one option selected and recomputes the amounts.
     */
    BaseRecyclerAdapter.OnItemClickListener<AmountOption> amountClickCallback = new BaseRecyclerAdapter.OnItemClickListener<AmountOption>() {
        @Override
        public void onItemClick(BaseViewHolder holder, int position, AmountOption option) {
            //只能选择已解锁的档位或自定义金额
            if (position > maxLevelPos && position != customAmountIndex) return;

            if (couponDialog != null) {
                // Lets the coupon dialog choose coupons again for the new amount.
                couponDialog.autoSelectEnabled = true;
            }
            for (AmountOption amountOption : amountOptions) {
                amountOption.selected = false;
            }
            AmountOption current = amountOptions.get(position);
            current.selected = true;
            userSelectedAmount = true;
            // Only the old row is refreshed here; the new row's check icon is shown directly on
            // the holder passed in.
            if (lastClickedPos != -1 && lastClickedPos != position) {
                amountAdapter.changePosition(lastClickedPos);
            }
            holder.getView(R.id.iv_check).setVisibility(View.VISIBLE);
            if (position == customAmountIndex) {
                EditText amountInput = holder.getView(R.id.et_input_amount);
                if (!amountInput.hasFocus()) {
                    amountInput.requestFocus();
                }
                if (!KeyboardHeightUtil.isKeyboardShowing(getActivity())) {
                    inputMethodManager.showSoftInput(amountInput, 0);
                }
                selectedAmount = NumberUtils.toDouble(amountInput.getText().toString());
            } else {
                // For a preset tier the keyboard is closed and focus moves to the check icon, so
                // the custom input loses focus.
                if (KeyboardHeightUtil.isKeyboardShowing(getActivity())) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                holder.getView(R.id.iv_check).setFocusable(true);
                holder.getView(R.id.iv_check).setFocusableInTouchMode(true);
                holder.getView(R.id.iv_check).requestFocus();
                selectedAmount = current.amount.intValue();
            }
            // Without a rate the amount is kept but nothing is converted. Example: 100 USD at a
            // rate of 7.1 gives rmbAmount 710, shown rounded up to 2 decimals; updateAmount then
            // applies the coupons.
            if (usdRate != 0) {
                rmbAmount = MathUtils.multiply(selectedAmount, usdRate);
                ((TextView) holder.getView(R.id.tv_rmb_money)).setText(rmbSymbol
                        + NumberFormatUtil.roundUp(2, rmbAmount).toString());
                updateAmount(selectedAmount);
            }
            lastClickedPos = position;
        }
    };
    /**
     * Routes clicks from the coupon row, the pay button, the negative-balance notice and the reset
     * link.
     */
    View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_coupon:
                    showCouponDialog();
                    break;
                case R.id.btn_to_pay:
                    // Users at level 2 or above must first pass checkRealName; a true result stops
                    // the click.
                    if (getCurrentUser() != null && getCurrentUser().level >= 2) {
                        if (checkRealName()) return;
                    }
                    if (validateRecharge()) {
                        return;
                    }
                    // validateRecharge has just set payType. Types 1 and 7 need a bank card, and
                    // cards are picked in the dialog opened from the payment list, so the pay
                    // button only shows a prompt for them.
                    if (payType == 1 || payType == 7) {
                        StaticToast.showLong("请选择入金方式");
                    } else {
                        confirmRecharge();
                    }
                    break;
                case R.id.balance_is_negative:
                    //联系客服
                    startActivity(new Intent(hostActivity, ServiceListActivity.class));
                    break;
                case R.id.frw_tv_resetAccount://重置账户
                    showResetAccountDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the cancel and exchange buttons of the coupon-code dialog built in
     * showExchangeCouponDialog.
     */
    View.OnClickListener exchangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancle:
                    if (exchangeCouponDialog.isShowing()) {
                        exchangeCouponDialog.dismiss();
                    }
                    break;
                case R.id.tv_exchange:
                    // A blank code stops here with a prompt, and no request is sent.
                    if (StringUtils.isBlank(couponCodeInput.getText())) {
                        StaticToast.showLong(getString(R.string.input_coupon_code));
                        return;
                    }

                    // The activation request is sent only when the user has a non-blank token.
                    if (StringUtils.isNoneBlank(getCurrentUser().authentication_token) && exchangeCallback != null) {

                        CouponApi.activateCoupon(hostContext, couponCodeInput.getText().toString(),
                                getCurrentUser().authentication_token, exchangeCallback);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Closes the code dialog on every outcome before the result is checked.
     */
    ResponseCallback<CouponModel> exchangeCallback = new ResponseCallback<CouponModel>() {
        @Override
        public void onResp(CouponModel o, HeaderModel header) {
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (exchangeCouponDialog.isShowing()) {
                exchangeCouponDialog.dismiss();
            }
            if (!header.success || o == null) return;

            // Marks coupons as changed app-wide and reloads them. That reload also fetches the
            // deposit form again through couponCallback.
            SolbeTiaApplication.getInstance().setCouponsChanged(true);
            StaticToast.showLong(activateSuccessText);

            //重新加载一遍优惠券
            loadCoupons();
        }

        @Override
        public void handleErr(BaseModel err, int code) {
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (exchangeCouponDialog.isShowing()) {
                exchangeCouponDialog.dismiss();
            }
            // Errors with code 500, or errors without a message, only close the dialog.
            if (code != 500 && err != null && StringUtils.isNotBlank(err.error)) {
                StaticToast.showLong(err.error);
            }
        }
    };

    public RechargeWayFragment() {
    }

    /**
     * 设置入金方式列表点击事件
     */
    private void bindPaymentClicks() {
        // A tap makes that row the only chosen one. For quick-pay or bank-card rows it first opens
        // the card picker. The chosen flag is what validateRecharge later reads.
        paymentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // chosenWay is cleared first, so a tap past the last way, such as the footer,
                // leaves it null and changes nothing else.
                chosenWay = null;
                if (position >= paymentWays.size()) return;

                chosenWay = paymentWays.get(position);

                if (chosenWay.isQuickPay() || chosenWay.isBankCard()) {//快捷支付中选择银行卡
                    showBankPayDialog(chosenWay);
                }

                for (int i = 0; i < paymentWays.size(); i++) {
                    paymentWays.get(i).isChoose = (i == position);
                }

                paymentAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 可选快捷支付需要选用银行卡
     */
    private void showBankPayDialog(PaymentWayModel.ResultBean chosenWay) {
        // The dialog, its list and its listeners are built only once. Later calls only refresh the
        // card list and the amount label before showing it.
        if (payDialog == null) {
            payDialog = new Dialog(getActivity(), R.style.DialogStyle);
            payDialog.setContentView(R.layout.bank_pay_dialog_layout);

            RecyclerView recyclerView = payDialog.findViewById(R.id.dialog_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new SkinDividerDecoration(hostContext));

            cardDivider = payDialog.findViewById(R.id.fl_div);
            View tv_limit = payDialog.findViewById(R.id.tv_limit);
            payMoneyRmbText = payDialog.findViewById(R.id.tv_pay_money_rmb);
            // This visibility is set once, from the payType value at first build.
            tv_limit.setVisibility(payType == 7 ? View.VISIBLE : View.GONE);

            Window win = payDialog.getWindow();
            assert win != null;
            win.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;

            View footView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bank_pay_dialog_bottom, recyclerView, false);

            payDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payDialog.dismiss();
                }
            });
            //限额说明
            payDialog.findViewById(R.id.tv_limit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payDialog.dismiss();
                    ActivityIntroPage.start(hostContext, ApiUrls.limitUrl, "限额说明");
                    getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                }
            });
            // The footer starts the add-card flow. It needs real-name status, a passing
            // validateRecharge and a computed RMB amount. It then shows the confirm dialog in
            // bank-pay mode, and confirming opens BankCardAddActivity.
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //银行卡充值之前,必须已经实名认证
                    if (checkRealName()) return;
                    if (validateRecharge()) return;
                    if (TextUtils.isEmpty(rmbAmountText)) {
                        StaticToast.showShort("入金金额不能为空");
                        return;
                    }
                    payDialog.dismiss();
                    showRechargeConfirm(true);
                }
            });

            // Binds rows from displayedCards: bank name, icon (with a placeholder) and a masked
            // number.
            bankCardAdapter = new BaseRecyclerAdapter<BankCardsModel.BankCards>(getActivity(), displayedCards, R.layout.item_bank_pay_dialog_layout) {
                @Override
                public void onBindHolder(BaseViewHolder holder, final int position, BankCardsModel.BankCards item, Object payload) {

                    bindBankCard(holder, position, item, payload);
                }

                public void bindBankCard(BaseViewHolder holder, final int position, final BankCardsModel.BankCards bankCard, Object payload) {
                    holder.setText(R.id.tv_bank_name, bankCard.bank_name);

                    ImageView iv_bank_icon = holder.getView(R.id.iv_bank_icon);
                    GlideApp.with(getActivity())
                            .load(bankCard.bank_ico)
                            .placeholder(R.drawable.bank)
                            .into(iv_bank_icon);

                    //银行卡后四位
                    if (TextUtils.isEmpty(bankCard.num) || bankCard.num.length() < 4) {
                        holder.setText(R.id.tv_bank_num, "- -");
                    } else {
                        // Only the last four characters of the number are shown; e.g. a number
                        // ending 6789 shows (尾号6789). Numbers shorter than four characters show a
                        // dash pair.
                        holder.setText(R.id.tv_bank_num, "(尾号" + bankCard.num.substring(bankCard.num.length() - 4) + ")");
                    }

                    // A row tap runs validateRecharge first, which also sets selectedWay.
                    // Bank-card ways then need real-name status, quick-pay ways need a phone
                    // number on the card, and either way the card is stored and the confirm dialog
                    // opens.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (validateRecharge()) {
                                return;
                            }

                            if (RechargeWayFragment.this.selectedWay.isBankCard()) {
                                //银行卡充值之前,必须已经实名认证
                                if (checkRealName()) return;
                                selectedBankCard = bankCard;
                                if (payDialog != null) payDialog.dismiss();
                                confirmRecharge();
                            } else if (RechargeWayFragment.this.selectedWay.isQuickPay()) {
                                if (TextUtils.isEmpty(bankCard.phone)) {
                                    StaticToast.showShort("手机号码为空,请完善银行卡信息");
                                    return;
                                }
                                selectedBankCard = bankCard;
                                if (payDialog != null) payDialog.dismiss();
                                confirmRecharge();
                            }
                        }
                    });
                }

            };
            // The placeholder empty view keeps the footer visible when no card is listed.
            bankCardAdapter.setEmptyView(new View(getActivity()));
            bankCardAdapter.addFooterView(footView);
            recyclerView.setAdapter(bankCardAdapter);
        }

        // The shown list is refilled from the source list for the chosen way (all cards or
        // quick-pay cards) when the two sizes differ.
        if (chosenWay.isBankCard()) {
            if (displayedCards.size() != bankCards.size()) {
                displayedCards.clear();
                displayedCards.addAll(bankCards);
                bankCardAdapter.setData(displayedCards);
            }
        } else if (chosenWay.isQuickPay()) {
            if (displayedCards.size() != quickPayCards.size()) {
                displayedCards.clear();
                displayedCards.addAll(quickPayCards);
                bankCardAdapter.setData(displayedCards);
            }
        }

        // Copies the main payable label at open time; updateAmount keeps it in sync while the
        // dialog is showing.
        payMoneyRmbText.setText(payMoneyRmbView.getText());

        // The divider above the footer appears only when at least one card is listed.
        cardDivider.setVisibility(null != displayedCards && displayedCards.size() > 0 ? View.VISIBLE : View.GONE);
        payDialog.show();
    }

    /**
     * Creates the empty payment list and the coupon dialog. updateAmount returns early until the
     * coupon dialog exists.
     */
    private void initPaymentWays() {
        paymentWays = new ArrayList<>();
        initCouponDialog();
    }

    private void initPaymentAdapter() {
        // Binds each payment way. Quick-pay and bank-card rows get a forward arrow instead of a
        // checkbox, because tapping them opens the card picker.
        paymentAdapter = new MBaseQuickAdapter<PaymentWayModel.ResultBean, BaseViewHolder>(R.layout.item_fragment_recharge_way, paymentWays, getContext()) {
            @Override
            protected void convert(BaseViewHolder helper, PaymentWayModel.ResultBean item) {
                bindPaymentWay(helper, item);
            }

            protected void bindPaymentWay(BaseViewHolder holder, PaymentWayModel.ResultBean payMode) {
                ImageView ifrw_iv_img = holder.getView(R.id.ifrw_iv_img);
                TextView ifrw_tv_title = holder.getView(R.id.ifrw_tv_title);
                BorderTextView ifrw_btv_recomend = holder.getView(R.id.ifrw_btv_recomend);
                TextView ifrw_tv_instance = holder.getView(R.id.ifrw_tv_instance);
                ImageView iv_next = holder.getView(R.id.iv_next);
                CheckBox cb_choose = holder.getView(R.id.cb_choose);
                cb_choose.setChecked(payMode.isChoose);
                if (payMode.isQuickPay() || payMode.isBankCard()) {
                    cb_choose.setVisibility(View.GONE);
                    iv_next.setVisibility(View.VISIBLE);
                } else {
                    iv_next.setVisibility(View.GONE);
                    cb_choose.setVisibility(View.VISIBLE);
                }

                // Hidden ways get zero-size layout params, so they take no space until the footer
                // shows them. Shown rows are 69dp tall.
                if (!payMode.isShow) {
                    holder.itemView.setVisibility(View.GONE);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
                    holder.itemView.setLayoutParams(params);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(69));
                    holder.itemView.setLayoutParams(params);


                    ifrw_iv_img.setImageResource(payMode.getImgIdRes());
                    ifrw_tv_title.setText(payMode.name);
                    ifrw_btv_recomend.setVisibility(payMode.isRecomand() ? View.VISIBLE : View.INVISIBLE);
                    //到账方式
                    if (payMode.isInstant()) {
                        ifrw_tv_instance.setText("即时到帐");
                    } else if (payMode.isQuickPay() || payMode.type.equals("mayun_quick_pay")) {
                        ifrw_tv_instance.setText("安全快捷，即时到帐");
                    } else {
                        ifrw_tv_instance.setText("生成汇款单，转账支付");
                    }
                }

            }
        };
        paymentListView.setAdapter(paymentAdapter);
        paymentListView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The "more ways" footer shows every way and then removes itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.parts_fragment_recharge_way_paymoreway, null);

        paymentAdapter.addFooterView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentAdapter.removeAllFooterView();
                for (PaymentWayModel.ResultBean pay : paymentWays) {
                    pay.isShow = true;
                }
                paymentAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Shows account_value. When account_value minus converted_value is negative, it shows that
     * difference instead, opens the negative-balance notice and shows the reset link. Example: 50
     * and 80 give -30.00.
     */
    private void updateBalance(WildDogDataModel dogDataModel) {
        //账户余额
        balanceText.setText(NumberFormatUtil.formatDecimal(2, dogDataModel.account_value));
        double deposits = dogDataModel.account_value - dogDataModel.converted_value;

        if (deposits < 0) {
            showNegativeBalanceDialog();
            resetAccountView.setVisibility(View.VISIBLE);

            //显示负数余额
            balanceText.setText(NumberFormatUtil.formatDecimal(2, deposits));
        }
    }

    /**
     * Shows the first-deposit bonus notice only for users without first_deposit_at and returns
     * true when it does. It returns false when the activity is gone, the confirm dialog is open or
     * no user is loaded. The dialog is built once and reused.
     */
    @SuppressLint("SetTextI18n")
    private boolean showFirstDepositBonus() {

        if (isActivityGone()) return false;

        if (confirmDialog != null && confirmDialog.isShowing()) return false;

        if(getCurrentUser()==null) return false;
        //非首次入金, 不用再显示
        if (!TextUtils.isEmpty(getCurrentUser().first_deposit_at)) return false;

        if (bonusNoteDialog == null) {
            bonusNoteDialog = new Dialog(getActivity(), R.style.DialogStyle);
            bonusNoteDialog.setContentView(R.layout.deposit_bouns_notes);

            Window win = bonusNoteDialog.getWindow();
            assert win != null;
            win.setWindowAnimations(R.style.notes_dialog_animation);
            bonusNoteDialog.setCanceledOnTouchOutside(true);
            Button btnKnow = bonusNoteDialog.findViewById(R.id.btn_i_know);
            TextView tvOneNotes = bonusNoteDialog.findViewById(R.id.tv_content_1);
            TextView tvTwoNotes = bonusNoteDialog.findViewById(R.id.tv_content_2);
            tvOneNotes.setText(getString(R.string.recharge_first_success_bonus));
            tvOneNotes.setTextColor(getResources().getColor(R.color.theme_color));
            tvTwoNotes.setText(getString(R.string.question_to_contact_customer_service) + getString(R.string.customer_service_number));
            btnKnow.setOnClickListener(this::dismissBonusNote);
        }
        bonusNoteDialog.show();
        return true;
    }

    private void dismissBonusNote(View v) {
        bonusNoteDialog.dismiss();
    }


    /**
     * Puts the coupon row into its grey no-coupon state and hides the "have coupon" label.
     */
    private void showNoCouponText() {
        noCouponView.setText(noCouponText);
        noCouponView.setTextColor(noCouponColor);
        noCouponView.setVisibility(View.VISIBLE);
        haveCouponView.setVisibility(View.GONE);
    }

    /**
     * Starts every first-view load. Level 2+ users get the real-name check first. Balance, bank
     * cards, coupons and payment options are separate calls; the deposit form is chained from the
     * coupon response.
     */
    private void loadData() {
        if (getCurrentUser() == null) return;
        if (getCurrentUser().level >= 2) {
            checkRealName();
        }
        showFirstDepositBonus();
        loadTempAccount();

        loadBankCards();
        loadCoupons();
        loadPaymentOptions();

    }

    /**
     * Pushes the fetched account into WebSocketApi, then reads the summary back from
     * AccountSummary to refresh the balance. A null summary leaves the balance as it is.
     */
    private void loadTempAccount() {
        com.solbetia.xcfd.trade.AccountApi.getAccount(new ApiCallback<ApiData<ApiTempAccount>>(this) {
            @Override
            public void onSuccess(ApiData<ApiTempAccount> data) {
                if (data.isSuccess()) {
                    WebSocketApi.refreshAccount(WebSocketApi.toWsAccount(data.data));
                    WildDogDataModel accountData = AccountSummary.getAccountData();
                    if (accountData == null) return;
                    updateBalance(accountData);
                } else {
                    StaticToast.showShort(data.getErrMsg());
                }
            }
        });
    }

    /**
     * Fetches bound cards and splits them into the two lists that the card picker switches
     * between.
     */
    private void loadBankCards() {
        bankCardsCall = BankCardApi.listBankCards(getCurrentUser().authentication_token,
                new ResponseCallback<BankCardsModel>() {
                    @Override
                    public void onResp(BankCardsModel o, HeaderModel header) {
                        if (getActivity() == null || getActivity().isFinishing()) return;

                        if (null != header && header.success) {
                            displayedCards.clear();
                            quickPayCards.clear();
                            bankCards.clear();

                            // Every card goes into bankCards; cards with quick_pay set also go
                            // into quickPayCards.
                            for (BankCardsModel.BankCards card : o.bank_cards) {
                                if (card.quick_pay) {
                                    quickPayCards.add(card);
                                }
                                bankCards.add(card);
                            }

                            // With no way chosen yet, quick-pay cards are the default list.
                            if (chosenWay == null || chosenWay.isQuickPay()) {

                                displayedCards.addAll(quickPayCards);

                            } else {
                                displayedCards.addAll(bankCards);
                            }

                            // The card adapter and divider exist only after the card picker was
                            // first opened. Before that, the lists are only kept for later use.
                            if (bankCardAdapter != null) {
                                cardDivider.setVisibility(null != displayedCards && displayedCards.size() > 0 ? View.VISIBLE : View.GONE);
                                bankCardAdapter.setData(displayedCards);
                            }
                        }
                    }
                });
    }

    /**
     * Converts the payment options held by MarketDataService into payment ways and orders them
     * into the shown list.
     */
    private void loadPaymentOptions() {
        List<PaymentOptionsBean> paymentOptions = MarketDataService.getInstance().getPaymentOptions();
        List<PaymentWayModel.ResultBean> _paymentWays = MarketDataService.getInstance().toPaymentWays(paymentOptions);
        arrangePaymentWays(_paymentWays);

    }
    /**
     * Orders ways in two passes. Example: input [A plain, B quick-pay, C recommended]. The first
     * pass gives [C]. The second appends A, then puts B at index 1 because C is recommended,
     * giving [C, B, A]. C is shown and chosen, B is shown, and A stays hidden until the footer is
     * tapped. Ways with cat -1 are skipped in both passes.
     */
    private void arrangePaymentWays(List<PaymentWayModel.ResultBean> _paymentWays) {
        for (int i = 0; i < _paymentWays.size(); i++) {
            PaymentWayModel.ResultBean resultBean = _paymentWays.get(i);
            if (resultBean.cat == -1) continue;
            if (resultBean.isRecomand()) {
                // Each recommended way goes to the front, so several recommended ways end up in
                // reverse input order; high-priority ways are appended after them.
                paymentWays.add(0, resultBean);
            } else if (resultBean.isHighPriority()) {
                paymentWays.add(resultBean);
            }
        }
        // Ways placed in the first pass are removed, so the second pass sees only the rest. This
        // changes the list that was passed in.
        _paymentWays.removeAll(paymentWays);
        for (int i = 0; i < _paymentWays.size(); i++) {
            PaymentWayModel.ResultBean resultBean = _paymentWays.get(i);

            if (resultBean.cat == -1) continue;
            // Quick pay is always shown. It goes right after a leading recommended or
            // high-priority way, otherwise to the front.
            if (resultBean.isQuickPay()) {
                resultBean.isShow = true;
                //如果集合里有推荐或者优先入金方式，那么快捷支付方式默认展示，其他默认隐藏
                if (paymentWays.size() > 0 && (paymentWays.get(0).isRecomand() || paymentWays.get(0).isHighPriority())) {
                    paymentWays.add(1, resultBean);
                } else {
                    paymentWays.add(0, resultBean);
                }
            } else {
                paymentWays.add(resultBean);
            }
        }

        //选择推荐里的第一个
        if (paymentWays.size() > 0) {
            paymentWays.get(0).isShow = true;
            paymentWays.get(0).isChoose = true;
            if (paymentWays.size() == 2) {
                paymentWays.get(1).isShow = true;
                //说明paymentWays里面只有两个入金方式，那么footerView就不需要了
                paymentAdapter.removeAllFooterView();
            }
        }
        paymentAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the first page of coupons; couponCallback handles the result and then requests the
     * deposit form.
     */
    private void loadCoupons() {

        statusFilter.clear();
        requestParams.clear();

        statusFilter.add(1);
        statusFilter.add(3);

        requestParams.put("status", 1);//优惠券状态
        requestParams.put("page", 1);//优惠券页数

        couponCall = CouponApi.listCoupons(requestParams, statusFilter,
                getCurrentUser().authentication_token,
                couponCallback);
    }

    /**
     * Binds views and builds the amount tiers, whose unlocked range depends on the user's level.
     * It must run before loadData, since the callbacks write into these views.
     */
    private void initViews(View view) {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        level = getCurrentUser().level;
        // Level 1 users are told deposits start at V2; their maxLevelPos stays -1.
        if (level == 1) {
            StaticToast.showShort("V2开启入金特权");
        }
        if (level > 7) level = 7;//避免大于最高等级

        // Level to highest unlocked tier: 2 unlocks index 1, 3 unlocks 3, 4 unlocks 4, 5 unlocks
        // 5, and 6 or 7 unlock 6.
        if (level == 2) {
            maxLevelPos = 1;
        } else if (level == 3) {
            maxLevelPos = 3;
        } else if (level == 4) {
            maxLevelPos = 4;
        } else if (level == 5) {
            maxLevelPos = 5;
        } else if (level >= 6) {
            maxLevelPos = 6;
        }

        // Seven preset USD tiers plus a trailing 0 entry, which becomes the custom-input row.
        amountOptions = new ArrayList<>();
        amountOptions.add(new AmountOption(10, false));
        amountOptions.add(new AmountOption(100, false));
        amountOptions.add(new AmountOption(200, false));
        amountOptions.add(new AmountOption(500, false));
        amountOptions.add(new AmountOption(1000, false));
        amountOptions.add(new AmountOption(1500, false));
        amountOptions.add(new AmountOption(2000, false));
        amountOptions.add(new AmountOption(0, false));//显示输入框

        openedText = getString(R.string.opened);
        geText = getString(R.string.ge);
        usableText = getString(R.string.usable);
        noCouponText = getString(R.string.no_coupon_to_use);
        bonusText = getString(R.string.recharge_bonus_coupon);
        moneyOffText = getString(R.string.money_off_coupon);
        activateSuccessText = getString(R.string.activate_coupon_code_suc);
        usdSymbol = getString(R.string.usd_symbol);
        rmbSymbol = getString(R.string.rmb_symbol);
        themeColor = ContextCompat.getColor(getActivity(), R.color.theme_color);
        noCouponColor = ContextCompat.getColor(getActivity(), R.color.color_b2);

        TextView contactView = view.findViewById(R.id.tv_contact_customer_service);
        levelText = view.findViewById(R.id.tv_level);
        rateText = view.findViewById(R.id.tv_rate);
        balanceText = view.findViewById(R.id.tv_balance);
        negativeBalanceView = view.findViewById(R.id.balance_is_negative);
        couponRecycler = view.findViewById(R.id.recycler_view);
        noCouponView = view.findViewById(R.id.tv_no_coupon_to_use);
        haveCouponView = view.findViewById(R.id.tv_have_coupon);
        couponLayout = view.findViewById(R.id.fl_coupon);
        payMoneyRmbView = view.findViewById(R.id.tv_pay_money_rmb);
        toAccountMoneyView = view.findViewById(R.id.tv_to_the_account_money_usd);
        payButton = view.findViewById(R.id.btn_to_pay);

        resetAccountView = view.findViewById(R.id.frw_tv_resetAccount);
        paymentListView = view.findViewById(R.id.frw_rv_listview);

        couponRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        couponRecycler.setHasFixedSize(true);
        couponRecycler.setItemAnimator(null);

        contactView.setText(Html.fromHtml("<u>" + getString(R.string.contact_customer_service) + "</u>"));
        levelText.setText(String.valueOf(level));


        negativeBalanceView.setOnClickListener(payClickListener);
        couponLayout.setOnClickListener(payClickListener);
        payButton.setOnClickListener(payClickListener);

        resetAccountView.setOnClickListener(payClickListener);

        // The custom slot is the last entry, index 7 here, and the click guard and view type rely
        // on it.
        customAmountIndex = amountOptions.size() - 1;

        amountAdapter = new BaseRecyclerAdapter<AmountOption>(getActivity(), amountOptions) {
            int editItemType = 1;


            @Override
            public int getRealItemViewType(int position) {
                // The last data position gets the edit layout; all others use the preset layout.
                if (position == datas.size() - 1) {
                    return editItemType;//输入金额
                }
                return super.getRealItemViewType(position);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onBindHolder(BaseViewHolder holder, final int position, final AmountOption item, Object payload) {
                bindAmountItem(holder, position, item, payload);

            }

            @Override
            public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
                if (viewType == editItemType) {
                    return createBaseViewHolder(parent, R.layout.item_recharge_edit);
                } else {
                    return createBaseViewHolder(parent, R.layout.item_recharge_layout);
                }
            }

            @SuppressLint("ClickableViewAccessibility")
            public void bindAmountItem(final BaseViewHolder holder, final int position, final AmountOption option, Object payload) {
                // The first row gets a 12dp left margin, the others 9dp; only the last row gets a
                // 12dp right margin.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

                //最外层list类型的view左右间距
                lp.leftMargin = position == 0 ? DensityUtils.dp2px(12) : DensityUtils.dp2px(9);
                lp.rightMargin = position == getItemCount() - 1 ? DensityUtils.dp2px(12) : 0;

                holder.getView(R.id.iv_check).setVisibility(option.selected ? View.VISIBLE : View.GONE);

                // Every row starts with the opened text in its RMB field; a click or typing
                // replaces it with the converted RMB figure.
                holder.setText(R.id.tv_rmb_money, openedText);
                if (getItemViewType(position) == editItemType) {
                    final EditText amountInput = holder.getView(R.id.et_input_amount);

                    // A touch-up on the input counts as a row click without consuming the event,
                    // so the EditText still gets focus and cursor handling.
                    amountInput.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                amountClickCallback.onItemClick(holder, position, option);
                            }
                            return false;
                        }
                    });

                    //输入框绑定文本监听
                    SimpleTextWatcher watcher = new SimpleTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            //限制输入框只能输入小数点后两位数
                            EditTextUtil.limitDecimalPlaces(amountInput, 2);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Typed amounts above depositLimit are replaced by the limit. Example:
                            // limit 3000 and typed 5000 set the text to 3000.0 with the cursor at
                            // the end. That setText fires this watcher again, and the second pass
                            // converts 3000.
                            if (usdRate > 0) {
                                selectedAmount = NumberUtils.toDouble(amountInput.getText().toString());
                                if (selectedAmount > depositLimit) {
                                    selectedAmount = depositLimit;
                                    amountInput.setText(String.valueOf(depositLimit));
                                    amountInput.setSelection(amountInput.length());
                                } else {
                                    rmbAmount = MathUtils.multiply(selectedAmount, usdRate);
                                    holder.setText(R.id.tv_rmb_money, rmbSymbol + NumberFormatUtil
                                            .roundUp(2, rmbAmount).toString());
                                    updateAmount(selectedAmount);
                                }
                            } else {
                                // Without a rate, typed text is cleared and the totals show
                                // dashes. Clearing fires the watcher again with blank text, which
                                // only repeats the dash display.
                                if (StringUtils.isNotBlank(amountInput.getText())) {
                                    amountInput.setText("");
                                }
                                holder.setText(R.id.tv_rmb_money, "");
                                payMoneyRmbView.setText("- -");
                                toAccountMoneyView.setVisibility(View.GONE);
                            }

                        }
                    };
                    amountInput.removeTextChangedListener(watcher);
                    amountInput.addTextChangedListener(watcher);

                } else {
                    //非输入框的内容
                    //user level mapping to text
                    if (position <= 1) {
                        // Required level for each preset row: rows 0 and 1 need level 2, rows 2
                        // and 3 level 3, rows 4, 5 and 6 levels 4, 5 and 6. This matches the
                        // maxLevelPos table above.
                        holder.setText(R.id.tv_item_level, String.valueOf(2));
                    } else if (position <= 3) {
                        holder.setText(R.id.tv_item_level, String.valueOf(3));
                    } else if (position == 4) {
                        holder.setText(R.id.tv_item_level, String.valueOf(4));
                    } else if (position == 5) {
                        holder.setText(R.id.tv_item_level, String.valueOf(5));
                    } else if (position == 6) {
                        holder.setText(R.id.tv_item_level, String.valueOf(6));
                    }

                    holder.setText(R.id.tv_amount, usdSymbol + NumberFormatUtil.formatDecimal(2, option.amount));
                    // Unlocked rows show their RMB field; locked rows show the lock icons instead.
                    if (position <= maxLevelPos) {
                        holder.getView(R.id.iv_lock).setVisibility(View.GONE);
                        holder.getView(R.id.lv_lock).setVisibility(View.GONE);
                        holder.getView(R.id.tv_rmb_money).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.iv_lock).setVisibility(View.VISIBLE);
                        holder.getView(R.id.lv_lock).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_rmb_money).setVisibility(View.GONE);
                    }

                }
                //进入页面时,自动选中最高入金档位
                if (!userSelectedAmount && amountClickCallback != null && usdRate != 0 && position == maxLevelPos) {
                    // The flag is set before the simulated click, so later binds of this row do
                    // not run it again.
                    userSelectedAmount = true;
                    amountClickCallback.onItemClick(holder, position, option);
                }

            }
        };
        couponRecycler.setAdapter(amountAdapter);

        // 根据当前等级,展示入金最大档位
        amountAdapter.setOnItemClickListener(amountClickCallback);
        // Level 1 has no unlocked tier, so the list stays at its start.
        if (maxLevelPos != -1) {
            couponRecycler.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls by maxLevelPos × 159dp, e.g. 3 × 159dp for level 3. post waits until
                    // the list is laid out.
                    couponRecycler.scrollBy(maxLevelPos * DensityUtils.dp2px(159), 0);
                }
            });
        }
    }

    /**
     * Picks the best coupons for a USD amount and recomputes all totals. Callers must set
     * rmbAmount first. Example: 100 USD at rate 7, a 10 bonus coupon and a 5 reduction coupon give
     * a bonus of 10, credited 110 USD, an RMB discount of 35, and payable 700 − 35 = 665.00.
     */
    private void updateAmount(double amount) {
        // Until the coupon dialog exists, no coupons are picked and nothing is updated.
        if (couponDialog == null) return;
        couponDialog.selectOptimalCoupons(amount);
        selectedCoupons = couponDialog.selectedCoupons;

        bonusCoupon = selectedCoupons.get(1);
        reductionCoupon = selectedCoupons.get(3);

        rmbAmountText = NumberFormatUtil.roundUp(2, rmbAmount).toString();
        // A zero amount hides the credited-USD line.
        toAccountMoneyView.setVisibility(amount == 0 ? View.GONE : View.VISIBLE);

        //计算赠金
        couponDiscount = 0;
        if (bonusCoupon != null) {
            // The bonus coupon amount is a percent of the USD amount, rounded to 2 decimals.
            double percent = MathUtils.divide(bonusCoupon.amount, 100);
            double bonusAmount = MathUtils.multiply(amount, percent);
            couponDiscount = MathUtils.round(bonusAmount, 2);
        }

        //计算折扣优惠券
        double rmbCouponDiscountAmount = 0;//优惠抵扣金额
        if (reductionCoupon != null) {
            // The reduction coupon amount is in USD and is converted to RMB at the current rate.
            rmbCouponDiscountAmount = MathUtils.multiply(reductionCoupon.amount, usdRate);
        }
        //要支付的人民币金额=充值人民币金额-人民币优惠券金额
        double rmbAccountAmount = MathUtils.subtract(rmbAmount, rmbCouponDiscountAmount);

        // A reduction larger than the RMB amount yields a payable of 0.00, never a negative value.
        payableRmbText = NumberFormatUtil.roundUp(2, (rmbAccountAmount < 0 ? 0.00 : rmbAccountAmount)).toString();
        payMoneyRmbView.setText(NumberFormatUtil.formatOrDash(rmbSymbol + payableRmbText));

        //到账USD = 入金金额 + 赠金
        double addUpApplyMoney = MathUtils.add(amount, couponDiscount);//赠金后合计入金额
        accountAmountText = NumberFormatUtil.formatDecimal(2, MathUtils.round(addUpApplyMoney, 2));
        toAccountMoneyView.setText(NumberFormatUtil.formatOrDash("(到账" + usdSymbol + accountAmountText + ")"));

        //更新弹出框的显示内容
        if (payMoneyRmbText != null && payDialog.isShowing()) {
            payMoneyRmbText.setText(payMoneyRmbView.getText());
        }
    }

    /**
     * 确认入金
     */
    private void confirmRecharge() {
        showRechargeConfirm(false);
    }

    /**
     * 展示入金弹出框详情
     */
    private void showRechargeConfirm(final boolean bankPay) {
        // Shows the confirm dialog with the current payable text, coupons, amount and bonus.
        // bankPay picks between submitting an order and opening the add-card flow.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (rechargeConfirmDialog == null) {
            rechargeConfirmDialog = new RechargeConfirmDialog(getActivity());
        }

        // The listener is replaced on every show, so it always holds the current bankPay value.
        rechargeConfirmDialog.setOnRechargeListener(new RechargeConfirmDialog.RechargeListener() {
            @Override
            public void onRecharge() {
                if (!bankPay) {
                    submitDeposit();
                } else {
                    Intent intent = new Intent(getActivity(), BankCardAddActivity.class);
                    // Hands the coupons, RMB amount and payType to the add-card screen, then
                    // finishes this activity.
                    intent.putExtra("RechargeInfo", new RechargeInfo(bonusCoupon, reductionCoupon, rmbAmountText, payType));
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        rechargeConfirmDialog.showRechargeInfo(payMoneyRmbView.getText().toString(),
                bonusCoupon, reductionCoupon, selectedAmount, couponDiscount);
        rechargeConfirmDialog.show();
    }

    /**
     * 提交入金申请
     */
    private void submitDeposit() {
        // Only payment types 1, 4, 5, 6, 7 and 8 create an order; any other type goes straight to
        // the account fragment.
        if (payType == 1 || payType == 4 || payType == 5 ||
                payType == 6 || payType == 7 || payType == 8) {
            Map<String, Object> map = new HashMap<>();
            map.put("payment_type", payType);//调用入金接口区分支付方式
            map.put("rmb_amount", rmbAmountText);//使用usd_rate的换算值

            // Types 1 and 7 send the number of the card picked in the card dialog.
            if (payType == 1 || payType == 7) { //银行卡,快捷入金需要银行卡号
                map.put("payment_no", selectedBankCard.num);
            } else if (map.get("payment_no") != null) {
                map.remove("payment_no");
            }

            // Coupon ids are sent only for the coupons chosen, so either one can be missing.
            if (bonusCoupon != null) {
                map.put("coupon_id", bonusCoupon.id);//赠金券ID
            }
            if (reductionCoupon != null) {
                map.put("reduction_coupon_id", reductionCoupon.id);//现金抵扣券ID
            }

            if (getCurrentUser() != null) {
                depositOrderCall = DepositApi.createDeposit(getActivity(), getCurrentUser().authentication_token, map, new ResponseCallback<ModelDepositOrder>() {
                    @Override
                    public void onResp(ModelDepositOrder o, HeaderModel header) {
                        if (getActivity() == null || getActivity().isFinishing()) return;

                        // The pay button is re-enabled on any response that reaches a live
                        // activity.
                        payButton.setEnabled(true);
                        if (header.success && o != null) {
                            //首次充值成功,以后不再显示入金须知
                            if (TextUtils.isEmpty(getCurrentUser().first_deposit_at)) {
                                // Stamped locally, so showFirstDepositBonus skips the notice from
                                // now on.
                                getCurrentUser().first_deposit_at = DateTimeHelper.formatIsoFromMillis(System.currentTimeMillis());
                            }
                            //入金成功,更新优惠券数据
                            if (bonusCoupon != null || reductionCoupon != null) {
                                // Coupons used in the order are marked as changed app-wide.
                                SolbeTiaApplication.getInstance().setCouponsChanged(true);
                            }
                            //充值成功后可以展示充值详情
                            ((RechargeActivity) getActivity()).depositOrder = o;
                            // Routing after success: type 1 shows the deposit details fragment; a
                            // deposit with payment_type 8 opens the returned HTML in
                            // UnionpayActivity; other non-7 types go to the account fragment; type
                            // 7 opens BankCardAddActivity with the deposit and the card's phone.
                            if (payType == 1) {
                                //线下银行卡转账, 显示充值详情
                                showDepositDetails(o.deposit);
                            } else {
                                //是否为云借记卡支付
                                if (o.deposit.payment_type == 8) {
                                    //云借记卡--银行返回支付, 跳转银行app支付
                                    UnionpayActivity.startWithHtml(getActivity(), o.deposit.mayun_unionpay);
                                    getActivity().finish();
                                } else if (payType != 7) { //非快捷支付
                                    goToAccountFragment();
                                } else {//快捷支付
                                    o.deposit.phone = selectedBankCard.phone;
                                    Intent intent = new Intent(getActivity(), BankCardAddActivity.class);
                                    intent.putExtra("data", o.deposit);
                                    startActivity(intent);
                                    getActivity().finish();
                                }

                            }
                        }
                    }
                });
            }
        } else {
            goToAccountFragment();
        }

    }


    /**
     * Returns true when the recharge must stop, after showing a toast. It also sets selectedWay,
     * and sets payType once the amount checks pass.
     */
    private boolean validateRecharge() {
        selectedWay = null;

        for (PaymentWayModel.ResultBean resultBean : paymentWays) {
            if (resultBean.isChoose) {
                selectedWay = resultBean;
                break;
            }
        }

        if (selectedWay == null) {
            StaticToast.showLong("请选择入金方式");
            return true;
        }

        // The floor is 10 USD, raised to the highest redemption_limit among the chosen coupons.
        // Example: 50 USD with a bonus coupon limit of 100 fails with the 100 message; 150 goes on
        // to the deposit limit check.
        double minPayLimit = 10;

        if (selectedAmount < minPayLimit) {
            StaticToast.showShort(getString(R.string.recharge_10_usd_at_least));
            return true;
        } else {
            if (bonusCoupon != null && minPayLimit < bonusCoupon.redemption_limit) {
                minPayLimit = bonusCoupon.redemption_limit;
            }
            if (reductionCoupon != null && minPayLimit < reductionCoupon.redemption_limit) {
                minPayLimit = reductionCoupon.redemption_limit;
            }
            if (selectedAmount < minPayLimit) {
                StaticToast.showShort("入金需大于" + minPayLimit + "美金");
                return true;
            }
            // Amounts above depositLimit fail, which includes every amount at level 1.
            if (selectedAmount > depositLimit) {
                StaticToast.showShort(getString(R.string.recharge_money_is_larger_than_quotas) + depositLimit + getString(R.string.usd));
                return true;
            }
        }


        payType = selectedWay.getPayment_type();

        // A way that maps to payment type -1 cannot be used.
        if (payType == -1) {
            StaticToast.showLong("入金方式不可用");
            return true;
        }

        long curTime = System.currentTimeMillis();

        if (bonusCoupon != null) {
            // A coupon missing either date string is rejected before any parsing.
            if (!StringUtils.isNoneBlank(bonusCoupon.valid_from, bonusCoupon.valid_until)) {
                StaticToast.showShort("入金赠金券无效");
                return true;
            }

            Date validFrom = DateTimeHelper.parseDate(bonusCoupon.valid_from, "yyyy-MM-dd");
            Date validUntil = DateTimeHelper.parseDate(bonusCoupon.valid_until, "yyyy-MM-dd");

            // Dates that fail to parse come back null and skip their check.
            if (validFrom != null && validFrom.getTime() > curTime) {
                StaticToast.showShort("入金赠金券未到有效期");
                return true;
            }
            // A full day (86,400,000 ms) is added to the parsed until date before comparing, so
            // the coupon stays valid for one more day after that instant.
            if (validUntil != null && validUntil.getTime() + 24 * 3600 * 1000 < curTime) {
                StaticToast.showShort("入金赠金券已过有效期");
                return true;
            }
        }
        // The reduction coupon goes through the same date rules as the bonus coupon, with its own
        // messages.
        if (reductionCoupon != null) {
            if (!StringUtils.isNoneBlank(reductionCoupon.valid_from, reductionCoupon.valid_until)) {
                StaticToast.showShort("现金抵扣券无效");
                return true;
            }

            Date validFrom = DateTimeHelper.parseDate(reductionCoupon.valid_from, "yyyy-MM-dd");
            Date validUntil = DateTimeHelper.parseDate(reductionCoupon.valid_until, "yyyy-MM-dd");

            if (validFrom != null && validFrom.getTime() > curTime) {
                StaticToast.showShort("现金抵扣券未到有效期");
                return true;
            }
            if (validUntil != null && validUntil.getTime() + 24 * 3600 * 1000 < curTime) {
                StaticToast.showShort("现金抵扣券已过有效期");
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the negative-balance notice once, pointing the user to the reset option, and shows it
     * each time it is called.
     */
    private void showNegativeBalanceDialog() {
        if (negativeDialog == null) {
            negativeDialog = new SmallAlertDialog(hostContext);
            negativeDialog.getIconView().setVisibility(View.VISIBLE);
            TextView mContentTextView = negativeDialog.getContentTextView();
            mContentTextView.setGravity(Gravity.LEFT);
            mContentTextView.setVisibility(View.VISIBLE);
            SpanUtils spanUtils = SpanUtils.with(mContentTextView)
                    .append("您当前本金为负，若您此时入金，入金资金会优先填补您的亏损，您可选择")
                    .setForegroundColor(getSkinColor(R.color.txt_333_skin))
                    .append("【重置账户】")
                    .setForegroundColor(getSkinColor(R.color.red_skin))
                    .append("，您的账户将被归零，本金为负部分由ACME承担")
                    .setForegroundColor(getSkinColor(R.color.txt_333_skin));
            spanUtils.create();
            negativeDialog.setButtonText("知道了");
            negativeDialog.setButtonTextColor(getSkinColor(R.color.charge_i_know_color));
        }
        negativeDialog.showDialog();
    }

    /**
     * 显示重置账户弹出框
     */
    private void showResetAccountDialog() {
        // Builds the reset confirmation once. It cannot be closed by tapping outside or pressing
        // back, only with its two buttons.
        if (resetDialog == null) {
            resetDialog = new SmallAlertDialog(getActivity());
            resetDialog.setCanceledOnTouchOutside(false);//设置点击空白处不可关闭
            resetDialog.setCancelable(false);//设置点击返回按钮不可关闭
            TextView mTitleTextView = resetDialog.getTitleTextView();
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText("");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitleTextView.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dp2px(0);
            mTitleTextView.setLayoutParams(layoutParams);
            TextView mContentTextView = resetDialog.getContentTextView();
            mContentTextView.setVisibility(View.VISIBLE);
            SpanUtils spanUtils = SpanUtils.with(mContentTextView)
                    .append("您的账户将被重置，且余额将被设为USD  ")
                    .setForegroundColor(getSkinColor(R.color.txt_333_skin))
                    .append("0.00")
                    .setForegroundColor(getSkinColor(R.color.red_skin));
            spanUtils.create();
            TextView confirm = resetDialog.getConfirmTextView();
            TextView mCancelTextView = resetDialog.getCancelTextView();
            confirm.setVisibility(View.VISIBLE);
            mCancelTextView.setVisibility(View.VISIBLE);
            resetDialog.getButtonDivider().setVisibility(View.VISIBLE);
            resetDialog.getButtonLayout().setVisibility(View.VISIBLE);
            int color = getActivity().getResources().getColor(R.color.charge_i_know_color);
            mCancelTextView.setTextColor(color);
            confirm.setTextColor(color);
            confirm.setText("确认");
            mCancelTextView.setText("取消");
            mCancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetDialog.dismiss();
                }
            });
            // Confirm sends the reset request and closes the dialog without waiting for the
            // result.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetAccount();
                    resetDialog.dismiss();
                }
            });
        }
        resetDialog.showDialog();
    }

    /**
     * Resets the account; on success it hides the reset link and shows a 0.00 balance.
     */
    private void resetAccount() {
        if (getCurrentUser() == null) return;
        resetAccountCall = AccountApi.resetAccount(getCurrentUser().authentication_token, new ResponseCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel baseModel, HeaderModel header) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                // A missing body or header shows a toast and logs an error.
                if (baseModel == null || header == null) {
                    StaticToast.showLong("等级不足");
                    Logger.logError("RechargeWayFragment", "onResp:NPE ");
                    return;
                }
                String error = baseModel.error;
                // A non-blank error message in the body counts as failure and is shown as is.
                if (!StringUtils.isBlank(error)) {
                    StaticToast.showLong(error);
                } else {
                    resetAccountView.setVisibility(View.GONE);

                    balanceText.setText("0.00");

                }
            }
        });
    }

    /**
     * Copies the computed RMB, payable and credited strings and both coupons into fields of the
     * host RechargeActivity, then switches to the account fragment for the current payType.
     */
    private void goToAccountFragment() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        ((RechargeActivity) getActivity()).orderNo = rmbAmountText;
        ((RechargeActivity) getActivity()).payUrl = payableRmbText;
        ((RechargeActivity) getActivity()).payWay = accountAmountText;
        ((RechargeActivity) getActivity()).coupon = bonusCoupon;
        ((RechargeActivity) getActivity()).giftCoupon = reductionCoupon;
        ((RechargeActivity) getActivity()).switchFragment(RechargeAccountFragment.newInstance(payType));
    }

    /**
     * Switches the host activity to the details fragment for a created deposit order.
     */
    private void showDepositDetails(ModelDepositOrder.DepositOrder depositOrder) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        ((RechargeActivity) getActivity()).switchFragment(RechargeDetailsFragment.newInstance(depositOrder));
    }

    /**
     * Shows the coupon dialog with cached coupons, or reloads them when none have arrived yet;
     * couponCallback then feeds the open dialog.
     */
    private void showCouponDialog() {
        couponDialog.show();
        if (couponModel != null) {//有拿到网络数据
            couponDialog.loadCoupons(couponModel.coupons);
        } else {//一定是重新拿一次
            loadCoupons();
        }

    }

    /**
     * Builds the coupon dialog once. Its confirm button copies the chosen coupons, updates the
     * coupon row text and recomputes the totals.
     */
    private void initCouponDialog() {
        if (couponDialog == null) {
            couponDialog = new CouponSelectDialog(getActivity(), noCouponView, RechargeWayFragment.this);//优惠券
            couponDialog.setCouponStyle(couponDialog.typeYellow);
            couponDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_sure://确定按钮, 关闭弹出框
                            if (couponDialog.isShowing()) {
                                // The chosen coupons are read only while the dialog is showing,
                                // then the dialog is closed.
                                selectedCoupons = couponDialog.selectedCoupons;
                                bonusCoupon = selectedCoupons.get(1);
                                reductionCoupon = selectedCoupons.get(3);

                                if (selectedCoupons != null && selectedCoupons.size() > 0) {
                                    haveCouponView.setVisibility(View.GONE);
                                    noCouponView.setVisibility(View.VISIBLE);
                                    String couponText = "";
                                    // With both coupons the text joins the bonus percent text and
                                    // the money-off text with a slash. With only one coupon, only
                                    // that coupon's text is used.
                                    if (bonusCoupon != null && reductionCoupon != null) {
                                        couponText = bonusCoupon.amount + "%" + bonusText + "/" + moneyOffText + usdSymbol + reductionCoupon.amount;
                                    } else if (bonusCoupon != null || reductionCoupon != null) {
                                        if (bonusCoupon != null) {
                                            couponText = bonusCoupon.amount + "%" + bonusText;
                                        }
                                        if (reductionCoupon != null) {
                                            couponText = moneyOffText + usdSymbol + reductionCoupon.amount;
                                        }
                                    }

                                    noCouponView.setText(couponText);
                                    noCouponView.setTextColor(themeColor);

                                    updateAmount(selectedAmount);
                                } else {
                                    updateAmount(selectedAmount);
                                    // couponTotal 0 means the user has no coupons at all;
                                    // otherwise the text says that coupons exist but none is used.
                                    if (couponTotal == 0) {//无任何优惠券
                                        haveCouponView.setVisibility(View.GONE);
                                        noCouponView.setVisibility(View.VISIBLE);
                                        noCouponView.setText(noCouponText);
                                        noCouponView.setTextColor(noCouponColor);
                                    } else {//有优惠券
                                        noCouponView.setText(getContext().getString(R.string.nonuse_coupon));
                                        noCouponView.setTextColor(getContext().getResources().getColor(R.color.color_b2));
                                        noCouponView.setVisibility(View.VISIBLE);
                                    }
                                }
                                couponDialog.dismiss();
                            }
                            break;
                    }
                }
            });
        }
    }


    /**
     * Dismisses the coupon dialog and opens the coupon-code exchange dialog, creating it the first
     * time.
     */
    public void showExchangeCouponDialog() {
        if (couponDialog.isShowing()) {
            couponDialog.dismiss();
        }

        if (exchangeCouponDialog == null) {
            exchangeCouponDialog = new Dialog(getActivity(), R.style.DialogStyle);
            exchangeCouponDialog.setContentView(R.layout.withdraw_exchange_coupon_dialog);
            exchangeCouponDialog.setCanceledOnTouchOutside(false);

            Window win = exchangeCouponDialog.getWindow();
            assert win != null;

            android.view.WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            exchangeCouponDialog.onWindowAttributesChanged(lp);

            couponCodeInput = exchangeCouponDialog.findViewById(R.id.et_code);
            final TextView tvCancel = exchangeCouponDialog.findViewById(R.id.tv_cancle);
            final TextView tvExchange = exchangeCouponDialog.findViewById(R.id.tv_exchange);

            tvCancel.setOnClickListener(exchangeClickListener);
            tvExchange.setOnClickListener(exchangeClickListener);
        }
        exchangeCouponDialog.show();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (depositCall != null && !depositCall.isCanceled()) {
            depositCall.cancel();
        }
        if (couponCall != null && !couponCall.isCanceled()) {
            couponCall.cancel();
        }
        if (depositOrderCall != null && !depositOrderCall.isCanceled()) {
            depositOrderCall.cancel();
        }
        if (resetAccountCall != null && !resetAccountCall.isCanceled()) {
            resetAccountCall.cancel();
        }
        if (bankCardsCall != null && !bankCardsCall.isCanceled()) {
            bankCardsCall.cancel();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (bonusNoteDialog != null && bonusNoteDialog.isShowing()) {
            bonusNoteDialog.dismiss();
        }
    }


    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and all setup are created only on the first call; later calls return the same
        // cached view without loading again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recharge_way, container, false);
            initViews(rootView);
            initPaymentWays();
            // paymentWays is created in initPaymentWays, so the adapter built here must come after
            // it, or it would be bound to a null list.
            initPaymentAdapter();
            loadData();
            bindPaymentClicks();
        }
        return rootView;

    }


    /**
     * One amount row: a whole USD amount (0 for the custom-input slot) and whether it is the
     * selected row.
     */
    static class AmountOption {
        public Integer amount;
        public boolean selected;

        public AmountOption(Integer amount, boolean selected) {
            this.amount = amount;
            this.selected = selected;
        }
    }
}
