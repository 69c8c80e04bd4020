/*
 * Collapsible take-profit and stop-loss panel in which each side has three linked fields: a price
 * offset from the reference price, a percentage and an amount. The field with focus drives the
 * other two through its TextWatcher. Every watcher stores the offset in differentProfitPrice or
 * differentLossPrice, which the plus/minus buttons, the refresh methods and the getters also read
 * and write. The host supplies qty, usdRate, precision, leverage, price and orderType through
 * setters, and setQty and setPrice recompute any open side when their value changes.
 * getCustomProfitPrice and getCustomStopPx turn the stored offsets into absolute trigger prices,
 * and collapsing a side through its toggle clears its fields.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EditTextUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Implements OnClickListener itself, so one onClick switch on the view id serves both toggles and
 * all four plus/minus buttons.
 */
public class StopLossAndProfitLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Read once in initViews and used only by the loss-toggle branch of onClick, to decide whether
     * expanding that side should scroll the host.
     */
    private int screenHeight;
    private int scrollThresholdPx;

    public View profitToggle;
    public View lossToggle;

    private ImageView profitArrow;
    private ImageView lossArrow;

    public EditText profitPriceEdit;
    public EditText profitProportionEdit;
    public EditText profitAmountEdit;

    public RelativeLayout profitLayout;

    public EditText lossPriceEdit;
    public EditText lossProportionEdit;
    public EditText lossAmountEdit;

    public RelativeLayout lossLayout;

    protected TextView profitPriceLess;
    protected TextView profitPriceMore;
    protected TextView lossPriceLess;
    protected TextView lossPriceMore;

    /**
     * Multiplies the percentage, so proportion = offset * 100 * leverage / price. It stays 0 until
     * setLeverage is called.
     */
    private int leverage;

    /**
     * 数量
     */
    private double qty;
    /**
     * 美元汇率
     */
    private double usdRate;

    /**
     * 价格精度
     */
    private int precision;

    /**
     * Reference price that both offsets are measured from. It is the divisor of every percentage
     * and the base of the 1% step used by the plus/minus buttons.
     */
    private double price = 0;
    private double lossAmount = 0;
    private double profitAmount = 0;
    private double lossProportion = 0;
    private double profitProportion = 0;

    /**
     * 指令类型
     */
    private int orderType;

    public StopLossAndProfitLayout(Context context) {
        this(context, null);
    }

    public StopLossAndProfitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so every instance inflates the same layout.
     */
    public StopLossAndProfitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor preview nothing is inflated, so every view field stays null there.
        if (isInEditMode()) {
            return;
        }

        // Clears the willNotDraw flag that a ViewGroup sets by default, so this view's drawing
        // callbacks are not skipped.
        setWillNotDraw(false);
        inflate(context, R.layout.stop_loss_and_profit_layout, this);

        // Must run after inflate, because it looks up the inflated children by id.
        initViews(context);
    }

    /**
     * Binds the children by id, then wires listeners: the toggles and the four plus/minus buttons
     * all go to this class's onClick.
     */
    private void initViews(Context context) {

        // Cached once, so a later change in screen size is not reflected in the scroll check.
        screenHeight = DensityUtils.getScreenHeight();
        scrollThresholdPx = DensityUtils.dp2px(64f);

        profitToggle = findViewById(R.id.fl_stop_profit);
        lossToggle = findViewById(R.id.fl_stop_loss);

        profitArrow = findViewById(R.id.iv_stop_profit);
        lossArrow = findViewById(R.id.iv_stop_loss);

        profitPriceEdit = findViewById(R.id.et_different_profit_price);
        profitProportionEdit = findViewById(R.id.et_profit_proportion);
        profitAmountEdit = findViewById(R.id.et_profit_amount);

        profitLayout = findViewById(R.id.rl_stop_profit);

        lossPriceEdit = findViewById(R.id.et_different_loss_price);
        lossProportionEdit = findViewById(R.id.et_loss_proportion);
        lossAmountEdit = findViewById(R.id.et_loss_amount);

        lossLayout = findViewById(R.id.rl_stop_loss);

        profitPriceLess = findViewById(R.id.tv_profit_price_less);
        profitPriceMore = findViewById(R.id.tv_profit_price_more);
        lossPriceLess = findViewById(R.id.tv_loss_price_less);
        lossPriceMore = findViewById(R.id.tv_loss_price_more);

        profitPriceLess.setOnClickListener(this);
        profitPriceMore.setOnClickListener(this);
        lossPriceLess.setOnClickListener(this);
        lossPriceMore.setOnClickListener(this);

        profitToggle.setOnClickListener(this);
        lossToggle.setOnClickListener(this);

        // Each edit gets its own watcher, but all six share focusListener, which tells them apart
        // by view id.
        profitPriceEdit.addTextChangedListener(profitPriceWatcher);
        profitProportionEdit.addTextChangedListener(profitProportionWatcher);
        profitAmountEdit.addTextChangedListener(profitAmountWatcher);

        lossPriceEdit.addTextChangedListener(lossPriceWatcher);
        lossProportionEdit.addTextChangedListener(lossProportionWatcher);
        lossAmountEdit.addTextChangedListener(lossAmountWatcher);

        profitPriceEdit.setOnFocusChangeListener(focusListener);
        profitProportionEdit.setOnFocusChangeListener(focusListener);
        profitAmountEdit.setOnFocusChangeListener(focusListener);

        lossPriceEdit.setOnFocusChangeListener(focusListener);
        lossProportionEdit.setOnFocusChangeListener(focusListener);
        lossAmountEdit.setOnFocusChangeListener(focusListener);

    }

    /**
     * On focus loss, reformats a non-blank field: prices to precision decimal places, percentages
     * and amounts to two. The field no longer has focus when this runs, so its own watcher ignores
     * the setText and the reformat does not recompute the sibling fields.
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                switch (v.getId()) {

                    case R.id.et_different_loss_price:
                        if (StringUtils.isNotBlank(lossPriceEdit.getText())) {
                            lossPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, lossPriceEdit.getText()));
                        }
                        break;
                    case R.id.et_loss_proportion:

                        if (StringUtils.isNotBlank(lossProportionEdit.getText())) {
                            lossProportionEdit.setText(NumberFormatUtil.formatDecimal(2, lossProportionEdit.getText()));
                        }
                        break;
                    case R.id.et_loss_amount:
                        if (StringUtils.isNotBlank(lossAmountEdit.getText())) {
                            lossAmountEdit.setText(NumberFormatUtil.formatDecimal(2, lossAmountEdit.getText()));
                        }
                        break;

                    case R.id.et_different_profit_price:
                        if (StringUtils.isNotBlank(profitPriceEdit.getText())) {
                            profitPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, profitPriceEdit.getText()));
                        }
                        break;
                    case R.id.et_profit_proportion:
                        if (StringUtils.isNotBlank(profitProportionEdit.getText())) {
                            profitProportionEdit.setText(NumberFormatUtil.formatDecimal(2, profitProportionEdit.getText()));
                        }
                        break;
                    case R.id.et_profit_amount:
                        if (StringUtils.isNotBlank(profitAmountEdit.getText())) {
                            profitAmountEdit.setText(NumberFormatUtil.formatDecimal(2, profitAmountEdit.getText()));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Scrolls the host activity's scrollView to the bottom. The context is cast to DealActivity
     * without a check, so this view must be hosted there. The scroll is skipped once the activity
     * is finishing.
     */
    Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {

            if (getContext() == null || ((DealActivity) getContext()).isFinishing()) {
                return;
            }

            if (((DealActivity) getContext()).scrollView != null) {
                ((DealActivity) getContext()).scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    };

    /**
     * Profit offset typed by the user. With price 100, leverage 10, qty 5, usdRate 7 and offset 2:
     * proportion = 2 * 100 * 10 / 100 = 20, and amount = 2 * 5 * 7 = 70.
     */
    SimpleTextWatcher profitPriceWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // The focus check prevents feedback loops. setText on the sibling fields fires their
            // watchers, but those fields lack focus and do nothing. The plus/minus buttons request
            // focus first so that their setText does pass this check.
            if (profitPriceEdit.hasFocus()) {
                EditTextUtil.limitDecimalPlaces(profitPriceEdit, precision);

                if (!StringUtils.isBlank(profitPriceEdit.getText().toString())) {
                    differentProfitPrice = NumberUtils.toDouble(profitPriceEdit.getText().toString());
                    profitProportion = MathUtils.divide(MathUtils.multiply(differentProfitPrice, 100, leverage), price);
                    profitAmount = MathUtils.multiply(differentProfitPrice, qty, usdRate);

                    profitProportionEdit.setText(NumberFormatUtil.formatDecimal(2, profitProportion));
                    profitAmountEdit.setText(NumberFormatUtil.formatDecimal(2, profitAmount));
                } else {
                    if (!StringUtils.isBlank(profitProportionEdit.getText().toString())) {
                        profitProportionEdit.setText("");
                    }
                    if (!StringUtils.isBlank(profitAmountEdit.getText().toString())) {
                        profitAmountEdit.setText("");
                    }
                }
            }
        }
    };

    /**
     * Percentage back to offset. With price 100 and leverage 10, 20% gives 100 * (20 / 100) / 10 =
     * 2, and then amount = 2 * qty * usdRate as in the price watcher.
     */
    SimpleTextWatcher profitProportionWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (profitProportionEdit.hasFocus()) {
                EditTextUtil.limitDecimalPlaces(profitProportionEdit, 2);

                if (!StringUtils.isBlank(profitProportionEdit.getText().toString())) {
                    profitProportion = NumberUtils.toDouble(profitProportionEdit.getText().toString());
                    // The percentage is divided by 100 and then by leverage before it scales
                    // price, which inverts the formula used in profitPriceWatcher.
                    differentProfitPrice = MathUtils.multiply(price, MathUtils.divide(MathUtils.divide(profitProportion, 100), leverage));
                    profitAmount = MathUtils.multiply(differentProfitPrice, qty, usdRate);

                    profitPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, differentProfitPrice));
                    profitAmountEdit.setText(NumberFormatUtil.formatDecimal(2, profitAmount));
                } else {
                    if (!StringUtils.isBlank(profitPriceEdit.getText().toString())) {
                        profitPriceEdit.setText("");
                    }
                    if (!StringUtils.isBlank(profitAmountEdit.getText().toString())) {
                        profitAmountEdit.setText("");
                    }
                }
            }
        }
    };

    /**
     * Amount back to offset. With usdRate 7 and qty 5, 70 / 7 / 5 = 2, and then proportion = 2 *
     * 100 * leverage / price.
     */
    SimpleTextWatcher profitAmountWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (profitAmountEdit.hasFocus()) {
                EditTextUtil.limitDecimalPlaces(profitAmountEdit, 2);

                if (!StringUtils.isBlank(profitAmountEdit.getText().toString())) {
                    profitAmount = NumberUtils.toDouble(profitAmountEdit.getText().toString());
                    differentProfitPrice = MathUtils.divide(MathUtils.divide(profitAmount, usdRate), qty);
                    profitProportion = MathUtils.divide(MathUtils.multiply(differentProfitPrice, 100, leverage), price);

                    profitPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, differentProfitPrice));
                    profitProportionEdit.setText(NumberFormatUtil.formatDecimal(2, profitProportion));
                } else {
                    if (!StringUtils.isBlank(profitPriceEdit.getText().toString())) {
                        profitPriceEdit.setText("");
                    }
                    if (!StringUtils.isBlank(profitProportionEdit.getText().toString())) {
                        profitProportionEdit.setText("");
                    }
                }
            }
        }
    };

    /**
     * Loss-side twin of profitPriceWatcher with the same formulas. It writes differentLossPrice,
     * lossProportion and lossAmount.
     */
    private SimpleTextWatcher lossPriceWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            if (lossPriceEdit.hasFocus()) {
                EditTextUtil.limitDecimalPlaces(lossPriceEdit, precision);

                if (!StringUtils.isBlank(lossPriceEdit.getText().toString())) {
                    differentLossPrice = NumberUtils.toDouble(lossPriceEdit.getText().toString());
                    lossProportion = MathUtils.divide(MathUtils.multiply(differentLossPrice, 100, leverage), price);
                    lossAmount = MathUtils.multiply(differentLossPrice, qty, usdRate);

                    lossProportionEdit.setText(NumberFormatUtil.formatDecimal(2, lossProportion));
                    lossAmountEdit.setText(NumberFormatUtil.formatDecimal(2, lossAmount));
                } else {
                    if (!StringUtils.isBlank(lossProportionEdit.getText().toString())) {
                        lossProportionEdit.setText("");
                    }
                    if (!StringUtils.isBlank(lossAmountEdit.getText().toString())) {
                        lossAmountEdit.setText("");
                    }
                }
            }
        }
    };

    /**
     * Loss-side twin of profitProportionWatcher: 20% at price 100 and leverage 10 gives a loss
     * offset of 2.
     */
    SimpleTextWatcher lossProportionWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            if (lossProportionEdit.hasFocus()) {
                EditTextUtil.limitDecimalPlaces(lossProportionEdit, 2);

                if (!StringUtils.isBlank(lossProportionEdit.getText().toString())) {
                    lossProportion = NumberUtils.toDouble(lossProportionEdit.getText().toString());
                    differentLossPrice = MathUtils.multiply(price, MathUtils.divide(MathUtils.divide(lossProportion, 100), leverage));
                    lossAmount = MathUtils.multiply(differentLossPrice, qty, usdRate);

                    lossPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, differentLossPrice));
                    lossAmountEdit.setText(NumberFormatUtil.formatDecimal(2, lossAmount));
                } else {
                    if (!StringUtils.isBlank(lossPriceEdit.getText().toString())) {
                        lossPriceEdit.setText("");
                    }
                    if (!StringUtils.isBlank(lossAmountEdit.getText().toString())) {
                        lossAmountEdit.setText("");
                    }
                }
            }
        }
    };

    /**
     * Loss-side twin of profitAmountWatcher: amount / usdRate / qty gives the offset, and the
     * percentage follows from it.
     */
    SimpleTextWatcher lossAmountWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            if (lossAmountEdit.hasFocus()) {
                EditTextUtil.limitDecimalPlaces(lossAmountEdit, 2);

                if (!StringUtils.isBlank(lossAmountEdit.getText().toString())) {
                    lossAmount = NumberUtils.toDouble(lossAmountEdit.getText().toString());
                    differentLossPrice = MathUtils.divide(MathUtils.divide(lossAmount, usdRate), qty);
                    lossProportion = MathUtils.divide(MathUtils.multiply(differentLossPrice, 100, leverage), price);

                    lossPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, differentLossPrice));
                    lossProportionEdit.setText(NumberFormatUtil.formatDecimal(2, lossProportion));
                } else {
                    if (!StringUtils.isBlank(lossPriceEdit.getText().toString())) {
                        lossPriceEdit.setText("");
                    }
                    if (!StringUtils.isBlank(lossProportionEdit.getText().toString())) {
                        lossProportionEdit.setText("");
                    }
                }
            }
        }
    };

    /**
     * Each toggle switches its side between open and closed. Each plus/minus button moves its
     * price offset by 1% of price.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fl_stop_profit:

                // Collapsing clears the three fields before hiding them, so getCustomProfitPrice
                // returns null while the side is closed. The stored offset itself is not reset.
                if (profitLayout.getVisibility() == View.VISIBLE) {
                    clearProfitInputs();

                    profitLayout.setVisibility(View.GONE);
                    profitArrow.setImageResource(R.drawable.coupon_ico_regular_more);
                } else {
                    profitLayout.setVisibility(View.VISIBLE);
                    profitArrow.setImageResource(R.drawable.market_ico_back);
                }

                break;

            case R.id.fl_stop_loss:

                if (lossLayout.getVisibility() == View.VISIBLE) {
                    clearLossInputs();

                    lossLayout.setVisibility(View.GONE);
                    lossArrow.setImageResource(R.drawable.coupon_ico_regular_more);
                } else {
                    lossLayout.setVisibility(View.VISIBLE);
                    lossArrow.setImageResource(R.drawable.market_ico_back);

                    // Example: screenHeight 1920, toggle top 1700, height 150 and a 128 px
                    // threshold give 1700 + 150 + 128 = 1978 > 1920, so the scroll is posted with
                    // a 200 ms delay. onDetachedFromWindow removes it if it is still pending.
                    int[] lossToggleLocation = new int[2];
                    lossToggle.getLocationOnScreen(lossToggleLocation);
                    // 展开后靠近屏幕底部时, 延迟滚动到底部
                    if (lossToggleLocation[1] + lossToggle.getHeight() + scrollThresholdPx > screenHeight && scrollRunnable != null) {
                        lossLayout.postDelayed(scrollRunnable, 200);
                    }
                }

                break;

            case R.id.tv_profit_price_less:

                // Requesting focus first makes profitPriceWatcher act on the setText below, so the
                // percentage and amount follow the new offset.
                if (!profitPriceEdit.isFocused()) {
                    profitPriceEdit.requestFocus();
                }

                if (!StringUtils.isBlank(profitPriceEdit.getText().toString())) {
                    // The step is 1% of price. With price 100, an offset of 2.5 becomes 1.5, while
                    // 0.5 would become -0.5 and is written as "0". A blank or zero offset is left
                    // unchanged.
                    differentProfitPrice = NumberUtils.toDouble(profitPriceEdit.getText().toString());
                    // 利润和条件之间的差价不能小于0
                    if (differentProfitPrice > 0) {
                        differentProfitPrice -= MathUtils.multiply(price, 0.01);
                        if (differentProfitPrice > 0) {
                            profitPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, differentProfitPrice));
                        } else {
                            profitPriceEdit.setText("0");
                        }
                    }
                }

                break;

            case R.id.tv_profit_price_more:

                if (!profitPriceEdit.isFocused()) {
                    profitPriceEdit.requestFocus();
                }

                // A blank field counts as 0, so the first press on an empty field sets the offset
                // to exactly 1% of price. Nothing changes while price is 0.
                if (StringUtils.isBlank(profitPriceEdit.getText().toString())) {
                    differentProfitPrice = 0d;
                } else {
                    differentProfitPrice = NumberUtils.toDouble(profitPriceEdit.getText().toString());
                }

                if (price != 0) {
                    differentProfitPrice += MathUtils.multiply(price, 0.01);
                    profitPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, differentProfitPrice));
                }

                break;

            case R.id.tv_loss_price_less:

                // Focus is requested so that lossPriceWatcher recomputes the loss percentage and
                // amount from the text written below.
                if (!lossPriceEdit.isFocused()) {
                    lossPriceEdit.requestFocus();
                }

                // Same 1% decrement as the profit side, floored at "0". A blank or zero loss
                // offset does nothing.
                if (!StringUtils.isBlank(lossPriceEdit.getText().toString())) {
                    differentLossPrice = NumberUtils.toDouble(lossPriceEdit.getText().toString());
                    // 利润和条件之间的差价不能小于0
                    if (differentLossPrice > 0) {
                        differentLossPrice -= MathUtils.multiply(price, 0.01);
                        if (differentLossPrice > 0) {
                            lossPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, differentLossPrice));
                        } else {
                            lossPriceEdit.setText("0");
                        }
                    }
                }

                break;

            case R.id.tv_loss_price_more:

                if (!lossPriceEdit.isFocused()) {
                    lossPriceEdit.requestFocus();
                }

                // A blank field starts from 0, and the increment needs a non-zero price, as on the
                // profit side.
                if (StringUtils.isBlank(lossPriceEdit.getText().toString())) {
                    differentLossPrice = 0d;
                } else {
                    differentLossPrice = NumberUtils.toDouble(lossPriceEdit.getText().toString());
                }

                if (price != 0) {
                    differentLossPrice += MathUtils.multiply(price, 0.01);
                    lossPriceEdit.setText(NumberFormatUtil.formatDecimal(precision, differentLossPrice));
                }

                break;

            default:
                break;
        }
    }

    /**
     * 清空盈利的输入
     */
    private void clearProfitInputs() {
        // Only non-blank fields are reset, so watchers are not fired on fields that are already
        // empty. differentProfitPrice is left as it is.
        if (!StringUtils.isBlank(profitPriceEdit.getText().toString())) {
            profitPriceEdit.setText("");
        }
        if (!StringUtils.isBlank(profitProportionEdit.getText().toString())) {
            profitProportionEdit.setText("");
        }
        if (!StringUtils.isBlank(profitAmountEdit.getText().toString())) {
            profitAmountEdit.setText("");
        }
    }

    /**
     * 清空止损的输入
     */
    private void clearLossInputs() {
        // Resets only non-blank loss fields. differentLossPrice is left as it is.
        if (!StringUtils.isBlank(lossPriceEdit.getText().toString())) {
            lossPriceEdit.setText("");
        }
        if (!StringUtils.isBlank(lossProportionEdit.getText().toString())) {
            lossProportionEdit.setText("");
        }
        if (!StringUtils.isBlank(lossAmountEdit.getText().toString())) {
            lossAmountEdit.setText("");
        }
    }

    /**
     * Last qty seen by setQty, so an unchanged value skips refreshAmounts. It starts at 0, so an
     * initial setQty(0) does nothing.
     */
    double lastQty;

    /**
     * 数量变动后刷新金额显示
     */
    public void setQty(double qty) {
        // qty is stored before the comparison, so watchers use the new value even when no refresh
        // runs.
        this.qty = qty;
        if (lastQty != qty) {
            lastQty = qty;
            refreshAmounts(qty);
        }
    }

    /**
     * 美元汇率
     */
    public void setUsdRate(double usdRate) {
        // A rate change does not refresh the amounts. They update on the next qty change or edit.
        this.usdRate = usdRate;
    }

    /**
     * 价格精度
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * A leverage change does not refresh the percentages until the next price change or edit.
     */
    public void setLeverage(int leverage) {
        this.leverage = leverage;
    }

    /**
     * Last price seen by setPrice, so an unchanged value skips refreshProportions. It starts at 0.
     */
    double lastPrice = 0d;

    /**
     * 价格变动后刷新比例显示
     */
    public void setPrice(double price) {
        // price is assigned before refreshProportions runs, so this.price inside it equals the
        // argument.
        this.price = price;
        if (lastPrice != price) {
            lastPrice = price;
            refreshProportions(price);
        }
    }

    /**
     * @param orderType 指令类型
     */
    public void setType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * 设置数量、精度、价格和指令类型
     *
     * @param orderType 指令类型
     */
    public void setParams(double qty, int precision, double price, int orderType) {
        // Assigns the fields directly, without the lastQty/lastPrice bookkeeping or any refresh.
        // The shown values stay stale until the next edit, and a later setQty or setPrice with the
        // same value still counts as a change.
        this.qty = qty;
        this.precision = precision;
        this.price = price;
        this.orderType = orderType;
    }

    /**
     * Offsets from price, in price units. They are the single value that all three fields on a
     * side are derived from, and the getters add them to or subtract them from price.
     */
    private double differentProfitPrice = 0d;
    private double differentLossPrice = 0d;

    /**
     * Recomputes only the amount, from the stored offset. For example, with offset 2 and usdRate
     * 7, a qty change from 5 to 10 turns 70 into 140. A qty of 0 or less zeroes the offset and
     * clears that side. Each side is handled only when its toggle is visible and its price field
     * is non-blank.
     */
    private void refreshAmounts(double qty) {
        if (profitToggle.getVisibility() == View.VISIBLE) {
            if (!StringUtils.isBlank(profitPriceEdit.getText().toString())) {
                if (qty > 0) {
                    profitAmount = MathUtils.multiply(differentProfitPrice, qty, usdRate);
                    profitAmountEdit.setText(NumberFormatUtil.formatDecimal(2, profitAmount));
                } else {
                    differentProfitPrice = 0d;
                    clearProfitInputs();
                }
            }
        }

        if (lossToggle.getVisibility() == View.VISIBLE) {
            if (!StringUtils.isBlank(lossPriceEdit.getText().toString())) {
                if (qty > 0) {
                    lossAmount = MathUtils.multiply(differentLossPrice, qty, usdRate);
                    lossAmountEdit.setText(NumberFormatUtil.formatDecimal(2, lossAmount));
                } else {
                    differentLossPrice = 0d;
                    clearLossInputs();
                }
            }
        }

    }

    /**
     * On a price change only the percent is recomputed. The formula here includes leverage, like
     * the watchers. A non-positive qty or price resets and clears that side.
     */
    private void refreshProportions(double price) {
        // Example: with offset 2 and leverage 10, a price change from 100 to 200 turns the
        // percentage from 20 into 2 * 100 * 10 / 200 = 10. The amount is untouched because it does
        // not depend on price.
        if (profitToggle.getVisibility() == View.VISIBLE) {
            if (!StringUtils.isBlank(profitPriceEdit.getText().toString())) {
                if (qty > 0 && price > 0) {
                    profitProportion = MathUtils.divide(MathUtils.multiply(differentProfitPrice, 100, leverage), this.price);
                    profitProportionEdit.setText(NumberFormatUtil.formatDecimal(2, profitProportion));
                } else {
                    differentProfitPrice = 0d;
                    clearProfitInputs();
                }
            }
        }

        if (lossToggle.getVisibility() == View.VISIBLE) {
            if (!StringUtils.isBlank(lossPriceEdit.getText().toString())) {
                if (qty > 0 && price > 0) {
                    lossProportion = MathUtils.divide(MathUtils.multiply(differentLossPrice, 100, leverage), this.price);
                    lossProportionEdit.setText(NumberFormatUtil.formatDecimal(2, lossProportion));
                } else {
                    differentLossPrice = 0d;
                    clearLossInputs();
                }
            }
        }
    }

    /**
     * 止盈触发价
     */
    public String getCustomProfitPrice() {

        // Returns null when orderType is 0, qty is not positive, or the field is blank or parses
        // to 0, including unparseable text. The text only gates the result; the value used is the
        // stored differentProfitPrice.
        if (orderType == 0 || qty <= 0 || StringUtils.isBlank(profitPriceEdit.getText()) || NumberUtils.toDouble(profitPriceEdit.getText().toString()) == 0) {
            return null;
        }

        // orderType 1 puts the profit trigger above price and any other non-zero type puts it
        // below. With price 100 and offset 2 this gives "102" or "98", formatted to precision
        // places.
        double profitPrice = orderType == 1 ? MathUtils.add(price, differentProfitPrice) : MathUtils.subtract(price, differentProfitPrice);

        return NumberFormatUtil.formatDecimal(precision, profitPrice);
    }

    /**
     * 止损触发价
     */
    public String getCustomStopPx() {

        // Same null rules as getCustomProfitPrice, applied to the loss field.
        if (orderType == 0 || qty <= 0 || StringUtils.isBlank(lossPriceEdit.getText()) || NumberUtils.toDouble(lossPriceEdit.getText().toString()) == 0) {
            return null;
        }

        // Mirror of the profit trigger. With price 100 and offset 2, orderType 1 gives "98" and
        // any other non-zero type gives "102".
        double stopPx = orderType == 1 ? MathUtils.subtract(price, differentLossPrice) : MathUtils.add(price, differentLossPrice);

        return NumberFormatUtil.formatDecimal(precision, stopPx);
    }

    /**
     * Returns the stored offset even after the side was collapsed or its field was cleared, since
     * neither resets it.
     */
    public double getDifferentProfitPrice() {
        return differentProfitPrice;
    }

    public double getDifferentLossPrice() {
        return differentLossPrice;
    }

    /**
     * Sets the view visible, then animates alpha to 1 over 400 ms. After hide has left alpha at 0,
     * this fades the view back in.
     */
    public void show() {
        setVisibility(VISIBLE);

        animate().alpha(1).setDuration(400).start();
    }

    /**
     * Fades to alpha 0 over 400 ms and runs andThen when the fade ends. Visibility is not changed
     * here, so removing the view from layout is left to andThen.
     */
    public void hide(Runnable andThen) {
        animate().alpha(0).setDuration(400).withEndAction(andThen).start();
    }

    /**
     * performClick routes through onClick, so each open side is cleared and hidden exactly as a
     * tap on its toggle would do.
     */
    public void collapseAll() {

        if (profitLayout.getVisibility() == View.VISIBLE) {
            profitToggle.performClick();
        }

        if (lossLayout.getVisibility() == View.VISIBLE) {
            lossToggle.performClick();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // A scroll still pending from the loss toggle is removed, so it does not run after the
        // view leaves its window.
        super.onDetachedFromWindow();

        Logger.logDebug("StopLossAndProfitLayout", "onDetachedFromWindow: ");

        // lossLayout is null for an instance created in edit mode, which inflates nothing.
        if (scrollRunnable != null && lossLayout != null) {
            lossLayout.removeCallbacks(scrollRunnable);
        }
    }
}
