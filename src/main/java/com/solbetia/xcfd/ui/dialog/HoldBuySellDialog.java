/*
 * Shows a bottom-attached dialog for one open position (holds) that either adds to it or closes
 * all or part of it, with the mode chosen by actionId. A caller first runs bindHold, which stores
 * the price, balance and position. It also resolves leverage and USD rate from the position,
 * AccountSummary or Realm, and requests the product's enabled status. onCreateView wires the views
 * and sets the maximum add quantity as the input hint, fetching product info when leverage or rate
 * is still unknown, and onStart shows only the widgets of the current mode. Radio buttons and
 * typing fill qtyEdit, a text watcher recomputes the estimated margin, and the confirm buttons
 * validate before calling OrderManager.placeOrder and dismissing; updateData feeds in fresh prices
 * and balance while the dialog is open.
 */
package com.solbetia.xcfd.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ProductsInfoModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.model.websocket.WsProcuctData;
import com.solbetia.xcfd.model.websocket.WsProductModel;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.ui.toast.ToastUtils;
import com.solbetia.xcfd.ui.widget.NestedRadioGroup;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.EditTextUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;
import retrofit2.Call;

public class HoldBuySellDialog extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Pending product-status request; requestProductStatus cancels it before starting a new one,
     * so only the latest response sets productEnabled.
     */
    Call<ProductsInfoModel> productCall;
    /**
     * Overwritten by the product-status response; while false, both confirm buttons show a toast
     * and dismiss instead of ordering.
     */
    private boolean productEnabled = true;// 默认产品可用

    protected TextView overweightText;
    protected TextView balanceText;
    protected TextView overweightPriceText;
    /**
     * Position being acted on; set by bindHold and replaced on each updateData, then read by
     * formatting, the radio handlers and the order code.
     */
    public WildDogDataModel.Holds holds;
    protected TextView varietyNameText;
    private TextView holdQtyView;
    protected Button sureOverweightButton;
    protected Button sureCoverButton;
    protected EditText qtyEdit;
    protected View balanceView;
    protected Button cancelButton;
    private Map<String, Object> paramMap;
    private ResponseCallback<ProductsInfoModel> productInfoCallback;
    private TextView reckonMoneyView;
    /**
     * Leverage used in every margin formula; 0 means unknown, which skips the margin estimate in
     * the watcher and updateData. It is filled from holds.leverage in bindHold, then Realm in
     * loadLeverage, then the product response, each step only while it is still 0.
     */
    private int leverage;
    /**
     * Multiplier that turns price into USD in the margin formulas; 0 means unknown and makes
     * loadProductInfo fetch product info.
     */
    private double usdRate;
    private String moreThanHoldMsg;
    private Window dialogWindow;
    private String usdSymbol;
    private String canOverweightAbout;
    private double balance;
    /**
     * Largest add quantity the balance covers, balance / requiredMargin; stays 0 until computed,
     * and any entered amount above it opens the deposit prompt instead of an order.
     */
    private double maxOverweightQty;
    /**
     * Margin for one unit: price * usdRate / leverage.
     */
    private double requiredMargin;
    private String reckonMoneyOnly;
    private String geUnit;
    private int themeColor;
    private int grayColor;
    /**
     * Set to true just before code writes qtyEdit from a radio click, so the watcher keeps that
     * radio checked; the watcher resets it after every change, so hand-typed input clears all
     * checks.
     */
    private boolean suppressTextWatch;
    private String hundredMillionUnit;
    private String tenMillionUnit;
    private String millionUnit;
    protected TextView coverOrUnderweightText;

    private String thousandUnit;
    private String tenThousandUnit;

    /**
     * Id of the view that opened the dialog: R.id.rl_add_reduce selects add mode and R.id.rl_cover
     * selects close mode; other ids show neither set of widgets.
     */
    int actionId;
    /**
     * Last margin estimate from updateReckonMoney, quoted as the needed amount in the deposit
     * prompt.
     */
    private double needAmount;

    private String rechargeNotes;
    private String needText;
    private String usableText;

    /**
     * Built lazily on first use and reused; only its message is refreshed on each show.
     */
    private CustomerDialog depositDialog;
    /**
     * Maximum fraction digits accepted in qtyEdit: the digit count of holds.si minus one, e.g. si
     * 100 gives 2.
     */
    private int decimalPlaces;
    /**
     * Price string from bindHold or updateData; the product response fills it only while it is
     * empty.
     */
    String currentPrice;
    private View rootView;

    /**
     * Inflates the layout, wires the views, then sets the max-add hint. bindHold must already have
     * run, because loadProductInfo reads actionId, holds, balance and currentPrice.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The view is inflated on every onCreateView, since a view and window kept from an earlier
        // dialog cannot be reused; initViews and the product load run each time.
        rootView = inflater.inflate(R.layout.hold_overweight, container, false);
        initViews(rootView);
        loadProductInfo(); // 加载请求实时行情
        return rootView;
    }

    /**
     * Sets qtyEdit's hint to the maximum add quantity. With leverage and usdRate known it computes
     * this locally; otherwise it requests product info (empty token) and the callback fills
     * whatever is missing. Example: price 1.2, usdRate 1, leverage 100 give requiredMargin 0.012,
     * so a balance of 60 allows 5000.
     */
    private void loadProductInfo() {
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        // The callback is created once and reused by later calls.
        if (productInfoCallback == null) {
            productInfoCallback = new ResponseCallback<ProductsInfoModel>() {

                @Override
                public void onResp(final ProductsInfoModel result, HeaderModel headerModel) {
                    handleProductInfo(result, headerModel);
                }

                // 处理请求接口返回信息
                public void handleProductInfo(final ProductsInfoModel result, final HeaderModel headerModel) {
                    // The response can arrive after the activity has closed; UI updates are
                    // skipped then.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (result != null && result.product != null) {
                        // Only add mode with a positive balance recomputes; otherwise the hint is
                        // left unchanged.
                        if (actionId == R.id.rl_add_reduce && balance > 0) {
                            if (TextUtils.isEmpty(currentPrice)) {
                                currentPrice = result.product.current_price;
                            }
                            if (!TextUtils.isEmpty(currentPrice)) {
                                // Only values still 0 are taken from the response, so values from
                                // bindHold and loadLeverage win.
                                if (leverage == 0 && result.product.leverage != 0) {
                                    leverage = result.product.leverage;
                                }
                                if (usdRate == 0 && result.product.usd_rate != 0) {
                                    usdRate = result.product.usd_rate;
                                }
                                // If leverage is still 0, maxOverweightQty keeps its earlier
                                // value, but the hint is still rewritten with it.
                                if (leverage != 0) {
                                    requiredMargin = (NumberUtils.toDouble(currentPrice) * usdRate) / leverage;
                                    maxOverweightQty = MathUtils.divide(balance, requiredMargin);
                                }
                            } else {
                                // No price from either source means nothing can be added.
                                maxOverweightQty = 0;
                            }
                            qtyEdit.setHint(NumberFormatUtil.toStyledText(canOverweightAbout + formatAmount(maxOverweightQty) + geUnit));
                        }
                    }
                }
            };
        }
        // Close mode never computes a limit here, and neither path runs without a product id.
        if (holds != null && StringUtils.isNotBlank(holds.product_id) && actionId == R.id.rl_add_reduce) {
            if (leverage != 0 && usdRate != 0) {
                // The local path also needs a balance, a nonzero real quantity and a price; if any
                // is missing, no hint is set and no request is made.
                if (balance > 0 && holds.getRealQty() != 0 && !TextUtils.isEmpty(currentPrice)) {
                    requiredMargin = (NumberUtils.toDouble(currentPrice) * usdRate) / leverage;
                    maxOverweightQty = MathUtils.divide(balance, requiredMargin);
                    qtyEdit.setHint(NumberFormatUtil.toStyledText(canOverweightAbout + formatAmount(maxOverweightQty) + geUnit));
                }
            } else {
                Logger.logDebug("HoldBuySellDialog", "initNetWork: 从接口中获取数据");
                // 杠杆或汇率未知时从接口获取
                ProductApi.getProductInfo("", holds.product_id, productInfoCallback);
            }
        }
    }

    /**
     * Truncates to int and shortens with localized unit strings by integer division: 25,000,000
     * becomes 2 + tenMillionUnit, 45,678 becomes 4 + tenThousandUnit, 1,999 becomes 1 +
     * thousandUnit, and 999 stays "999". Values above Integer.MAX_VALUE saturate on the cast, and
     * negatives fall to the plain-number branch.
     */
    private String formatAmount(double number) {
        int initNumber = (int) number;
        if (initNumber >= 100000000) {//亿
            return initNumber / 100000000 + hundredMillionUnit;
        } else if (initNumber >= 10000000) {//1000万-1亿
            return initNumber / 10000000 + tenMillionUnit;
        } else if (initNumber >= 1000000) {//100万-1000万
            return initNumber / 1000000 + millionUnit;
        } else if (initNumber >= 10000) {//10000-100万
            return initNumber / 10000 + tenThousandUnit;
        } else if (initNumber >= 1000) { //1000-1万
            return initNumber / 1000 + thousandUnit;
        } else if (initNumber != 0) { //1-1000
            return String.valueOf(initNumber);
        } else {//小数位数显示跟si有关
            // Only values whose integer part is 0 get here; they keep their fraction, scaled to
            // the digit count of holds.si minus one (si 1000 gives 3 places).
            return NumberFormatUtil.scale(String.valueOf(holds.si).length() - 1, number).toString();
        }
    }

    /**
     * Caches strings and colors, styles the dialog window, finds every view, routes all button and
     * radio clicks to onClick and attaches amountWatcher. It relies on getDialog() being non-null,
     * as it is when the fragment is shown as a dialog.
     */
    private void initViews(View rootView) {
        usdSymbol = getString(R.string.usd_symbol);
        canOverweightAbout = getString(R.string.can_overweight_about);
        moreThanHoldMsg = getString(R.string.is_more_than_hold);
        reckonMoneyOnly = getString(R.string.reckon_money_only);

        hundredMillionUnit = getString(R.string.hundred_million);
        tenMillionUnit = getString(R.string.ten_million);
        millionUnit = getString(R.string.million);
        tenThousandUnit = getString(R.string.ten_thousand);
        thousandUnit = getString(R.string.thousand);
        geUnit = getString(R.string.ge);

        rechargeNotes = getString(R.string.recharge_notes);
        needText = getString(R.string.need);
        usableText = getString(R.string.usable);
        themeColor = getResources().getColor(R.color.theme_color);
        grayColor = getResources().getColor(R.color.color_66);

        // Kept in a field because onStart sets the window size on it.
        dialogWindow = getDialog().getWindow();
        assert dialogWindow != null;
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xff000000));
        dialogWindow.setGravity(Gravity.BOTTOM);

        overweightText = (TextView) rootView.findViewById(R.id.tv_overweight);
        coverOrUnderweightText = (TextView) rootView.findViewById(R.id.tv_cover_or_underweight);
        percent50Radio = (RadioButton) rootView.findViewById(R.id.rb_percent_50);
        percent100Radio = (RadioButton) rootView.findViewById(R.id.rb_percent_100);
        percent200Radio = (RadioButton) rootView.findViewById(R.id.rb_percent_200);
        percent300Radio = (RadioButton) rootView.findViewById(R.id.rb_percent_300);
        overweightGroup = (NestedRadioGroup) rootView.findViewById(R.id.overweight_radio_group);

        underweightAllRadio = (RadioButton) rootView.findViewById(R.id.rb_underweight_all_hold);
        underweightHalfRadio = (RadioButton) rootView.findViewById(R.id.rb_underweight_half);
        underweightThirdRadio = (RadioButton) rootView.findViewById(R.id.rb_underweight_third);
        underweightQuarterRadio = (RadioButton) rootView.findViewById(R.id.rb_underweight_quarter);
        underweightGroup = (NestedRadioGroup) rootView.findViewById(R.id.underweight_radio_group);
        varietyNameText = (TextView) rootView.findViewById(R.id.tv_varietie_name);
        overweightPriceText = (TextView) rootView.findViewById(R.id.tv_overweight_price);
        qtyEdit = (EditText) rootView.findViewById(R.id.et_qty);
        balanceText = (TextView) rootView.findViewById(R.id.tv_balance);
        reckonMoneyView = (TextView) rootView.findViewById(R.id.tv_reckon_money);
        holdQtyView = (TextView) rootView.findViewById(R.id.tv_hold_qty);
        balanceView = rootView.findViewById(R.id.balance_view);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        sureOverweightButton = (Button) rootView.findViewById(R.id.btn_sure_overweight);
        sureCoverButton = (Button) rootView.findViewById(R.id.btn_sure_cover);

        cancelButton.setOnClickListener(this);
        sureOverweightButton.setOnClickListener(this);
        sureCoverButton.setOnClickListener(this);
        percent50Radio.setOnClickListener(this);
        percent100Radio.setOnClickListener(this);
        percent200Radio.setOnClickListener(this);
        percent300Radio.setOnClickListener(this);
        underweightAllRadio.setOnClickListener(this);
        underweightHalfRadio.setOnClickListener(this);
        underweightThirdRadio.setOnClickListener(this);
        underweightQuarterRadio.setOnClickListener(this);
        // Attached last, because the watcher touches views found above.
        qtyEdit.addTextChangedListener(amountWatcher);
    }

    protected RadioButton percent50Radio;
    protected RadioButton percent100Radio;
    protected RadioButton percent200Radio;
    protected RadioButton percent300Radio;

    protected RadioButton underweightAllRadio;
    protected RadioButton underweightHalfRadio;
    protected RadioButton underweightThirdRadio;
    protected RadioButton underweightQuarterRadio;

    protected NestedRadioGroup underweightGroup;
    protected NestedRadioGroup overweightGroup;

    /**
     * Sets the window to full width, then shows only the widgets of the current mode. Button
     * labels give the trade side: adding follows the position's sign (long adds with buy), and
     * closing uses the opposite side.
     */
    @Override
    public void onStart() {
        super.onStart();
        dialogWindow.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        if (holds != null) {
            if (StringUtils.isNotBlank(holds.name) && StringUtils.isNotBlank(holds.symbol)) {
                varietyNameText.setText(holds.name + " " + holds.symbol);
            }
            if (actionId == R.id.rl_add_reduce) {
                sureCoverButton.setVisibility(View.GONE);
                underweightGroup.setVisibility(View.GONE);
                coverOrUnderweightText.setVisibility(View.GONE);
                holdQtyView.setVisibility(View.GONE);

                overweightText.setVisibility(View.VISIBLE);
                overweightGroup.setVisibility(View.VISIBLE);
                sureOverweightButton.setVisibility(View.VISIBLE);
                balanceView.setVisibility(View.VISIBLE);
                overweightPriceText.setVisibility(View.VISIBLE);
                if (holds.qty != 0) {
                    // The price and button labels are only set for a nonzero position.
                    overweightPriceText.setText(NumberFormatUtil.formatDecimal(holds.precision, currentPrice));
                    if (holds.qty > 0) {
                        sureOverweightButton.setText(getString(R.string.sure_overweight) + "(" + getString(R.string.buy) + ")");
                    } else {
                        sureOverweightButton.setText(getString(R.string.sure_overweight) + "(" + getString(R.string.sell) + ")");
                    }
                }
                // Shows the balance unformatted; updateData and updateReckonMoney later rewrite it
                // with two decimals.
                balanceText.setText(NumberFormatUtil.toStyledText(usdSymbol + balance));
            } else if (actionId == R.id.rl_cover) {
                balanceView.setVisibility(View.GONE);
                sureOverweightButton.setVisibility(View.GONE);
                overweightGroup.setVisibility(View.GONE);
                overweightPriceText.setVisibility(View.GONE);
                overweightText.setVisibility(View.GONE);
                reckonMoneyView.setVisibility(View.GONE);

                coverOrUnderweightText.setVisibility(View.VISIBLE);
                underweightGroup.setVisibility(View.VISIBLE);
                sureCoverButton.setVisibility(View.VISIBLE);
                holdQtyView.setVisibility(View.VISIBLE);
                // 平仓时默认全部
                underweightAllRadio.performClick();
                if (holds.qty != 0) {
                    holdQtyView.setText(holds.getRealQtyStr() + "(" + getString(R.string.hold_qty) + ")");
                    if (holds.qty > 0) {
                        sureCoverButton.setText(getString(R.string.sure_cover) + "(" + getString(R.string.sell) + ")");
                    } else {
                        sureCoverButton.setText(getString(R.string.sure_cover) + "(" + getString(R.string.buy) + ")");
                    }
                }
            }
        }
    }

    /**
     * Handles every click. It first derives decimal places si from the digit count of holds.si,
     * the signed real quantity, and minQty = 1/si as the smallest step. Example: si 100 gives 2
     * places and minQty 0.01; with no position the values are 0 places, 0 quantity and minQty 1.
     */
    @Override
    public void onClick(View v) {
        int si = holds != null ? String.valueOf(holds.si).length() - 1 : 0;
        double realQty = holds != null ? holds.getRealQty() : 0;
        double minQty = MathUtils.divide(1, holds != null ? holds.si : 1);
        switch (v.getId()) {
            case R.id.rb_percent_100: {
                suppressTextWatch = true;
                // 持仓的100%
                String qtyStr = NumberFormatUtil.scale(si, (Math.abs(realQty))).toString();
                qtyEdit.setText(qtyStr);
                qtyEdit.setSelection(qtyEdit.getText().length());
                break;
            }
            case R.id.rb_percent_50: {
                suppressTextWatch = true;
                // 持仓的50%
                double fiftyHoldQty = MathUtils.divide(Math.abs(realQty), 2);
                // A nonzero position never fills 0: with realQty 0.01 and si 100, the half is
                // 0.005, below 0.01, so it is raised to 0.01.
                if (fiftyHoldQty < minQty) {
                    if (realQty == 0) {
                        fiftyHoldQty = 0;
                    } else {
                        fiftyHoldQty = minQty;
                    }
                }
                // 实际可加杠杆数量大于最大设置数量,自动跟新为最大数量
                if (fiftyHoldQty > maxOverweightQty) {
                    fiftyHoldQty = maxOverweightQty;
                }
                String qtyStr = NumberFormatUtil.scale(si, fiftyHoldQty).toString();
                qtyEdit.setText(qtyStr);
                qtyEdit.setSelection(qtyEdit.getText().length());
                break;
            }
            case R.id.rb_percent_200: {
                suppressTextWatch = true;
                // 持仓的200%
                String qtyStr = NumberFormatUtil.scale(si, MathUtils.multiply(Math.abs(realQty), 2)).toString();
                qtyEdit.setText(qtyStr);
                qtyEdit.setSelection(qtyEdit.getText().length());
                break;
            }
            case R.id.rb_percent_300: {
                suppressTextWatch = true;
                // 持仓的300%
                String qtyStr = NumberFormatUtil.scale(si, MathUtils.multiply(Math.abs(realQty), 3)).toString();
                qtyEdit.setText(qtyStr);
                qtyEdit.setSelection(qtyEdit.getText().length());
                break;
            }
            case R.id.rb_underweight_all_hold: {
                // 持仓的全部
                if (holds != null) {
                    suppressTextWatch = true;
                    String qtyStr = NumberFormatUtil.scale(si, (Math.abs(realQty))).toString();
                    qtyEdit.setText(qtyStr);
                    qtyEdit.setSelection(qtyEdit.getText().length());
                }
                break;
            }
            case R.id.rb_underweight_half: {
                if (holds != null) {
                    suppressTextWatch = true;
                    // 持仓的50%
                    double fiftyHoldQty = MathUtils.divide(Math.abs(realQty), 2);
                    if (fiftyHoldQty < minQty) {
                        if (realQty == 0) {
                            fiftyHoldQty = 0;
                        } else {
                            fiftyHoldQty = minQty;
                        }
                    }
                    String qtyStr = NumberFormatUtil.scale(si, fiftyHoldQty).toString();
                    qtyEdit.setText(qtyStr);
                    qtyEdit.setSelection(qtyEdit.getText().length());
                }
                break;
            }
            case R.id.rb_underweight_third: {
                if (holds != null) {
                    suppressTextWatch = true;
                    // 持仓的三分之一
                    double thirdHoldQty = MathUtils.divide(Math.abs(realQty), 3);
                    if (thirdHoldQty < minQty) {
                        if (realQty == 0) {
                            thirdHoldQty = 0;
                        } else {
                            thirdHoldQty = minQty;
                        }
                    }
                    String qtyStr = NumberFormatUtil.scale(si, thirdHoldQty).toString();
                    qtyEdit.setText(qtyStr);
                    qtyEdit.setSelection(qtyEdit.getText().length());
                }
                break;
            }
            case R.id.rb_underweight_quarter: {
                if (holds != null) {
                    suppressTextWatch = true;
                    // 持仓的四分之一
                    double quarterHoldQty = MathUtils.divide(Math.abs(realQty), 4);
                    if (quarterHoldQty < minQty) {
                        if (realQty == 0) {
                            quarterHoldQty = 0;
                        } else {
                            quarterHoldQty = minQty;
                        }
                    }
                    String qtyStr = NumberFormatUtil.scale(si, quarterHoldQty).toString();
                    qtyEdit.setText(qtyStr);
                    qtyEdit.setSelection(qtyEdit.getText().length());
                }
                break;
            }
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
            case R.id.btn_sure_overweight: {
                // Checks run in order: logged in, product enabled, non-blank input, nonzero input,
                // then the balance limit.
                if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                    ToastUtils.show(getString(R.string.please_login_first));
                    return;
                }
                if (!productEnabled) {
                    ToastUtils.show(getString(R.string.product_unuse_cannot_opt));
                    dismiss();
                    return;
                }
                if (StringUtils.isBlank(qtyEdit.getText())) {
                    ToastUtils.show(getString(R.string.please_input_number));
                    return;
                }
                double enterQty = NumberUtils.toDouble(qtyEdit.getText().toString());
                if (enterQty == 0) {
                    ToastUtils.show(getString(R.string.input_number_not_be_zero));
                    return;
                }
                // An amount above the computed limit, or no positive balance, opens the deposit
                // prompt instead of ordering.
                if (enterQty > maxOverweightQty || balance <= 0) {
                    showDepositDialog();
                    return;
                }
                // The price map and the order use the symbol with slashes removed, e.g. "A/B"
                // becomes "AB".
                String productIdStr = this.holds.symbol.replace("/", "");
                final boolean isBuy = this.holds.qty > 0 ? true : false;
                WsPrice wsPrice = AccountSummary.getPrices().get(productIdStr);
                double avgPrice;
                // Buys use the live ask and sells the live bid; the position's own price is used
                // when no quote exists or either side is not positive.
                if (wsPrice == null ||
                        (wsPrice != null && (wsPrice.askPrice <= 0 || wsPrice.bidPrice <= 0))) {
                    avgPrice = this.holds.price;
                } else {
                    avgPrice = isBuy ? wsPrice.askPrice : wsPrice.bidPrice;
                }
                // The dialog is dismissed right after the order call; the order's outcome is left
                // to OrderManager.
                OrderManager.getInstance().placeOrder(getContext(), productIdStr, isBuy, enterQty, false, avgPrice, false, holds.si);
                dismiss();
                break;
            }
            case R.id.btn_sure_cover: {
                if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                    ToastUtils.show(getString(R.string.please_login_first));
                    return;
                }
                if (!productEnabled) {
                    ToastUtils.show(getString(R.string.product_unuse_cannot_opt));
                    dismiss();
                    return;
                }
                if (StringUtils.isBlank(qtyEdit.getText())) {
                    ToastUtils.show(getString(R.string.please_input_number));
                    return;
                }
                double coverQty = NumberUtils.toDouble(qtyEdit.getText().toString());
                if (coverQty == 0) {
                    ToastUtils.show(getString(R.string.input_number_not_be_zero));
                    return;
                }
                // A close cannot exceed the absolute position size, and it is also refused while
                // the balance text contains a minus sign.
                if (coverQty > Math.abs(realQty) || StringUtils.contains(balanceText.getText(), "-")) {
                    ToastUtils.show(moreThanHoldMsg);
                    return;
                }
                if (this.holds == null || !StringUtils.isNotBlank(this.holds.symbol)) {
                    ToastUtils.show("数据出错");
                    return;
                }
                String productIdStr = this.holds.symbol.replace("/", "");
                // Closing trades against the position: a long closes with a sell, a short with a
                // buy.
                final boolean isBuy = this.holds.qty > 0 ? false : true;
                // Only an exact match with the full size counts as close-all; e.g. realQty -3 with
                // coverQty 3 closes everything with a buy.
                boolean isCoverAll = coverQty == Math.abs(realQty) ? true : false;
                WsPrice wsPrice = AccountSummary.getPrices().get(productIdStr);
                double avgPrice;
                if (wsPrice == null ||
                        (wsPrice != null && (wsPrice.askPrice <= 0 || wsPrice.bidPrice <= 0))) {
                    avgPrice = this.holds.price;
                } else {
                    avgPrice = isBuy ? wsPrice.askPrice : wsPrice.bidPrice;
                }
                // Close-all uses the overload with price 0 and the true flag; a partial close uses
                // the other overload with the chosen avgPrice.
                if (isCoverAll) {
                    OrderManager.getInstance().placeOrder(getContext(), productIdStr, isBuy, coverQty, false, 0, true, this.holds.si);
                } else {
                    OrderManager.getInstance().placeOrder(getContext(), productIdStr, isBuy, coverQty, false, avgPrice, this.holds.si);
                }
                dismiss();
                break;
            }
        }
    }

    /**
     * Shows the deposit prompt with the last estimated margin and the balance, each to two
     * decimals. The positive button opens the deposit screen and also dismisses this fragment,
     * since View.OnClickListener has no dismiss of its own.
     */
    private void showDepositDialog() {
        if (depositDialog == null) {
            depositDialog = new CustomerDialog(getContext());
            depositDialog.setTitle(getString(R.string.prompt_message));
            depositDialog.setCanceledOnTouchOutside(false);
            depositDialog.setPositiveButton(getString(R.string.deposit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CDeposit2Activity.start(getActivity());
                    dismiss();
                }
            });
            depositDialog.setNegativeButton(getString(R.string.cancel));
        }

        String message = rechargeNotes + "\n(" + needText + "$" +
                NumberFormatUtil.formatDecimal(2, needAmount) + "，" + usableText + "$" + NumberFormatUtil.formatDecimal(2, balance) + ")";
        depositDialog.setMessage(message);
        depositDialog.showDialog();
    }

    /**
     * Must be called before the dialog is shown; holds must be non-null here, because
     * holds.leverage and requestProductStatus dereference it. It stores the inputs, parses amount
     * as the balance, resolves leverage and rate, and starts the status request.
     */
    public void bindHold(int actionId, String price, String amount, WildDogDataModel.Holds holds) {
        this.currentPrice = price;
        this.actionId = actionId;
        this.holds = holds;

        decimalPlaces = holds != null ? String.valueOf(holds.si).length() - 1 : 0;

        this.balance = NumberUtils.toDouble(amount);
        if (holds.leverage != 0) {
            leverage = holds.leverage;
        }
        loadLeverage();
        requestProductStatus();
    }

    /**
     * Cancels any earlier status request and asks again, using the logged-in user's token or an
     * empty one. A response without a product leaves productEnabled unchanged.
     */
    private void requestProductStatus() {
        if (productCall != null) {
            productCall.cancel();
        }
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        productCall = ProductApi.getProductInfo(user != null ? user.authentication_token : "", holds.product_id, new ResponseCallback<ProductsInfoModel>() {
            @Override
            public void onResp(ProductsInfoModel productsInfoModel, HeaderModel headerModel) {
                handleProductInfo(productsInfoModel, headerModel);
            }

            public void handleProductInfo(final ProductsInfoModel result, final HeaderModel headerModel) {
                if (result == null || result.product == null) {
                    return;
                }
                productEnabled = result.product.status;
            }
        });
    }

    /**
     * Add mode only. It takes the USD rate from AccountSummary by symbol, ignoring 0. While
     * leverage is still 0, it reads the first WsProductModel in the default Realm and takes the
     * broker product whose extraId equals holds.product_id.
     */
    private void loadLeverage() {
        if (actionId != R.id.rl_add_reduce) {
            return;
        }

        if (holds != null && !TextUtils.isEmpty(holds.symbol)) {
            System.currentTimeMillis();
            double rate = AccountSummary.getRateToUsd(holds.symbol);
            if (rate != 0) {
                usdRate = rate;
            }
        }

        if (leverage == 0 && holds != null && StringUtils.isNotBlank(holds.product_id)) {
            System.currentTimeMillis();
            Realm realm = Realm.getDefaultInstance();
            WsProductModel productModel = realm.where(WsProductModel.class).findFirst();
            if (productModel != null && productModel.realmGet$broker_products() != null) {
                WsProcuctData data = productModel.realmGet$broker_products().where().equalTo("extraId", holds.product_id).findFirst();
                if (data != null && data.realmGet$leverage() != 0) {
                    leverage = data.realmGet$leverage();
                }
            }
            // The Realm instance is opened and closed within this call, so no Realm object is kept
            // beyond it.
            realm.close();
        }
    }

    /**
     * Refreshes live data while the dialog is open; the second argument is parsed into the
     * balance, not a position quantity. In add mode with both strings present, it redraws balance
     * and price and recomputes requiredMargin and the limit; a balance string with a minus sign
     * gives a limit of 0.
     */
    public void updateData(String symbolPrice, String holdQty, WildDogDataModel.Holds holds) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        this.holds = holds;
        this.balance = NumberUtils.toDouble(holdQty);
        if (StringUtils.isNotBlank(symbolPrice) && StringUtils.isNotBlank(holdQty) && actionId == R.id.rl_add_reduce) {
            balanceText.setText(NumberFormatUtil.toStyledText(usdSymbol + NumberFormatUtil.formatDecimal(2, this.balance)));
            overweightPriceText.setText(symbolPrice);
            this.currentPrice = symbolPrice;
            if (leverage != 0) {
                requiredMargin = (NumberUtils.toDouble(symbolPrice) * usdRate) / leverage;
                if (!holdQty.contains("-")) {
                    maxOverweightQty = MathUtils.divide(holdQty, requiredMargin);
                } else {
                    maxOverweightQty = 0;
                }
                Logger.logDebug("HoldBuySellDialog", "setData: " + qtyEdit.getText());
                qtyEdit.setHint(NumberFormatUtil.toStyledText(canOverweightAbout + formatAmount(maxOverweightQty) + geUnit));
                // The estimate is only redrawn when the entered amount fits the new limit; an
                // amount over it keeps the previous estimate on screen.
                if (!TextUtils.isEmpty(qtyEdit.getText())) {
                    double quantity = NumberUtils.toDouble(qtyEdit.getText().toString());
                    if (quantity <= maxOverweightQty) {
                        updateReckonMoney(quantity);
                    }
                }
            }
        }
    }

    /**
     * Computes needAmount = quantity * price * usdRate / leverage, e.g. 2 * 1.2 * 1 / 100 = 0.024,
     * shown as 0.02. Balance and estimate turn gray when covered and switch to the theme color
     * when short. Both callers check that leverage is nonzero first.
     */
    private void updateReckonMoney(double quantity) {
        needAmount = MathUtils.divide(
                MathUtils.multiply(
                        quantity, currentPrice, usdRate
                ),
                leverage
        );
        if (balance >= needAmount) {
            balanceText.setTextColor(grayColor);
            reckonMoneyView.setTextColor(grayColor);
        } else {
            balanceText.setTextColor(themeColor);
            reckonMoneyView.setTextColor(themeColor);
        }
        reckonMoneyView.setText(NumberFormatUtil.toStyledText(usdSymbol + NumberFormatUtil.formatDecimal(2, needAmount) + "(" + reckonMoneyOnly + ")"));
        balanceText.setText(NumberFormatUtil.toStyledText(usdSymbol + NumberFormatUtil.formatDecimal(2, this.balance)));
    }

    /**
     * Runs on every change to qtyEdit. It clears radio checks unless the change came from a radio,
     * limits decimal places, resets the flag, then in add mode with known leverage shows or hides
     * the estimate and recomputes it.
     */
    TextWatcher amountWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable edit) {

            if (!suppressTextWatch) {
                clearPercentChecks();
            }

            EditTextUtil.limitDecimalPlaces(qtyEdit, decimalPlaces);
            // Reset after each change, so only the one change made by a radio click keeps the
            // check.
            suppressTextWatch = false;

            if (actionId != R.id.rl_add_reduce || leverage == 0) {
                super.afterTextChanged(edit);
                return;
            }

            // Blank input still recomputes with 0, which sets needAmount to 0 and, for a
            // non-negative balance, turns the colors gray.
            double quantity = 0;

            if (StringUtils.isNotBlank(qtyEdit.getText())) {
                reckonMoneyView.setVisibility(View.VISIBLE);
                quantity = NumberUtils.toDouble(qtyEdit.getText().toString());
            } else {
                reckonMoneyView.setVisibility(View.GONE);
            }
            updateReckonMoney(quantity);
        }
    };

    /**
     * Unchecks only the radio group currently visible, so the hidden mode's radios are left as
     * they are.
     */
    private void clearPercentChecks() {
        if (overweightGroup != null && overweightGroup.getVisibility() == View.VISIBLE) {
            percent50Radio.setChecked(false);
            percent100Radio.setChecked(false);
            percent200Radio.setChecked(false);
            percent300Radio.setChecked(false);
        }
        if (underweightGroup != null && underweightGroup.getVisibility() == View.VISIBLE) {
            underweightAllRadio.setChecked(false);
            underweightHalfRadio.setChecked(false);
            underweightQuarterRadio.setChecked(false);
            underweightThirdRadio.setChecked(false);
        }
    }

    /**
     * Returns the current position, which updateData may have replaced since bindHold.
     */
    public WildDogDataModel.Holds getHolds() {
        return this.holds;
    }
}
