/*
 * Lets the user attach a take-profit and a stop-loss to an existing held position and then close
 * it with the matching conditional order. The held position arrives as a serialized Holds record.
 * fillOrderInfo fills the header and the side and profit flags. A product lookup then supplies the
 * open status, the delegate limit percent and the USD rate, and after it succeeds
 * updatePriceDisplay sets the slider ranges around the average price. Each side has a slider plus
 * price, rate and amount fields, and focus-guarded text watchers keep them in step through the
 * calc* conversions. submitOrder validates, confirms in a dialog, and placeOrder maps the filled
 * fields and the profit/break-even state to an order type for OrderManager.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.callback.ProgressListener;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.trade.OrderConstants;
import com.solbetia.xcfd.trade.TradeDataException;
import com.solbetia.xcfd.trade.CrashReporter;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ProductsInfoModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.ui.toast.ToastUtils;
import com.solbetia.xcfd.ui.view.InterceptSeekBar;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.FormatUtils;
import com.solbetia.xcfd.util.EditTextUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import retrofit2.Call;

/**
 * Slider 1 and the etTakeProfit* fields handle take-profit, and slider 2 and the etStopLoss*
 * fields handle stop-loss; both sliders treat a progress of 1000 as full scale.
 */
public class NewDelegateSellActivity extends ExtendBaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private TextView tvSubtitle;
    private TextView tvName;
    private TextView tvSide;
    private TextView tvSymbol;
    private TextView tvProfitLoss;
    private TextView tvHintLast1;
    private TextView tvLastPrice1;
    private TextView tvCurrent1;
    private InterceptSeekBar seekBar1;
    private TextView tvHintAvg1;
    private TextView tvAvg1;
    private TextView tvMax1;
    private EditText etTakeProfit;
    private EditText etTakeProfitRate;
    private EditText etTakeProfitAmount;
    private LinearLayout llHint1;
    private TextView tvProfitHint;
    private TextView tvProfitCustomHint;
    private TextView tvCurrent2;
    private TextView tvHintLast2;
    private TextView tvLastPrice2;
    private InterceptSeekBar seekBar2;
    private TextView tvMax2;
    private TextView tvHintAvg2;
    private TextView tvAvg2;
    private EditText etStopLoss;
    private EditText etStopLossRate;
    private EditText etStopLossAmount;
    private LinearLayout llHint2;
    private TextView tvLossHint;
    private TextView tvLossCustomHint;
    private EditText etQuantity;
    private FrameLayout validLayout;
    private RadioButton rbCancelAfter;
    private RadioButton rbCancelCurrent;
    private Button btnCommit;
    private View verticalLine;

    /**
     * Kept so onRelease can cancel the product request if it is still in flight.
     */
    private Call<ProductsInfoModel> productInfoCall;
    /**
     * Read from the intent extra "data"; nearly every method dereferences it, and loadProductInfo
     * finishes the screen when it is null.
     */
    private WildDogDataModel.Holds holdData;

    /**
     * Pixel widths captured once by the first global focus change; until then they are 0 and the
     * label placement in the move*Slider methods uses zero widths.
     */
    int seekTrackWidth1;
    int tvCurrentWidth1;
    int tvLastPriceWidth1;
    int tvHintWidth1;

    int seekTrackWidth2;
    int tvCurrentWidth2;
    int tvLastPriceWidth2;
    int tvHintWidth2;

    /**
     * Set by submitOrder just before the dialog and read by placeOrder to pick the break-even
     * order types.
     */
    boolean breakEvenHit;
    /**
     * Mirrors the last return of updateTakeProfitHint; submitOrder uses it to choose the
     * break-even confirmation dialog over the generic notice.
     */
    private boolean profitBreakEvenHit;
    /**
     * True when the converted profit and loss is zero or positive; it selects the profit or loss
     * branch in the hints, the break-even check and placeOrder.
     */
    boolean isProfit;
    /**
     * True when the real quantity is positive; a long position closes with a sell, and the sign in
     * every rate and amount conversion depends on it.
     */
    boolean isLong;

    ProductsInfoModel productInfo;
    int precision;
    /**
     * Decimal places allowed in the quantity field and used when clamping it.
     */
    private int quantityPrecision;
    /**
     * Absolute held quantity, the ceiling the quantity watcher clamps to.
     */
    double holdQuantity;
    boolean isFirstFocus = true;

    /**
     * Starts at 1 so the amount conversions never divide by zero before the product response
     * arrives.
     */
    private double usdRate = 1;
    private Dialog confirmDialog;
    private View confirmButton;
    /**
     * Multiplies percentage returns in calcProfitRate and calcRateFromAmount and divides them back
     * out in the reverse conversions.
     */
    int leverage = 1;
    private double marketPrice;
    /**
     * Fallback band of 5 percent, replaced by the product's delegate limit percent; submitOrder
     * uses it to bound both prices.
     */
    double limitPercent = 0.05;
    /**
     * Average entry price, the zero point of every take-profit conversion and of slider 1.
     */
    private double avgPrice;
    /**
     * Stop-loss end of slider 2, 5 or 2 percent against the position from avgPriceAlt; it stays 0
     * until updatePriceDisplay runs.
     */
    private double lowerTarget;
    /**
     * Take-profit end of slider 1, 5 or 2 percent in favour of the position from avgPrice.
     */
    private double upperTarget;
    /**
     * Copy of the average price that the stop-loss slider and hint use as their zero point.
     */
    private double avgPriceAlt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initDetails and loadProductInfo both read holdData, so it has to be populated before
        // they run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_delegate_sell);
        initViews();
        initDetails();
        initExtras();
        loadProductInfo();
        bindListeners();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancelling stops the callback from touching views and calling finish after the screen is
        // released.
        if (productInfoCall != null) productInfoCall.cancel();
        if (confirmDialog != null) confirmDialog.dismiss();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // Both the position and its step size come from this one extra, so quantityPrecision is
        // derived right after it.
        holdData = (WildDogDataModel.Holds) getIntent().getSerializableExtra("data");
        // quantity decimal places derived from the digit count of the step size
        quantityPrecision = holdData != null ? String.valueOf(holdData.si).length() - 1 : 0;
    }

    private void initViews() {
        backButton = findViewById(R.id.title_back_imbtn);
        titleText = findViewById(R.id.top_center_title_tv);
        tvSubtitle = findViewById(R.id.top_center_title_tv2);

        tvName = findViewById(R.id.ands_tv_name);
        tvSide = findViewById(R.id.ands_tv_side);
        tvSymbol = findViewById(R.id.ands_tv_symbol);
        tvProfitLoss = findViewById(R.id.ands_tv_profitLoss);

        tvHintLast1 = findViewById(R.id.ands_tv_hint_last1);
        tvLastPrice1 = findViewById(R.id.ands_tv_lastprice1);

        tvCurrent1 = findViewById(R.id.ands_tv_current1);
        seekBar1 = findViewById(R.id.ands_sb_seekbar1);

        tvHintAvg1 = findViewById(R.id.ands_tv_hint_avg1);
        tvAvg1 = findViewById(R.id.ands_tv_avg1);
        tvMax1 = findViewById(R.id.ands_tv_max1);
        etTakeProfit = findViewById(R.id.ands_et_take_profit);
        etTakeProfitRate = findViewById(R.id.ands_et_take_profit_rate);
        etTakeProfitAmount = findViewById(R.id.ands_et_take_profit_amount);
        llHint1 = findViewById(R.id.ands_ll_hint1);
        tvProfitHint = findViewById(R.id.ands_tv_breakEven);
        tvProfitCustomHint = findViewById(R.id.ands_tv_breakEven_custom);

        tvCurrent2 = findViewById(R.id.ands_tv_current2);
        tvHintLast2 = findViewById(R.id.ands_tv_hint_last2);
        tvLastPrice2 = findViewById(R.id.ands_tv_lastprice2);
        seekBar2 = findViewById(R.id.ands_sb_seekbar2);
        tvMax2 = findViewById(R.id.ands_tv_max2);
        tvHintAvg2 = findViewById(R.id.ands_tv_hint_avg2);
        tvAvg2 = findViewById(R.id.ands_tv_avg2);
        etStopLoss = findViewById(R.id.ands_et_stop_loss);
        etStopLossRate = findViewById(R.id.ands_et_stop_loss_rate);
        etStopLossAmount = findViewById(R.id.ands_et_stop_loss_amount);
        llHint2 = findViewById(R.id.ands_ll_hint2);
        tvLossHint = findViewById(R.id.ands_tv_breakEven_do);
        tvLossCustomHint = findViewById(R.id.ands_tv_breakEven_do_custom);

        etQuantity = findViewById(R.id.ands_et_nums);
        validLayout = findViewById(R.id.valid_layout);
        rbCancelAfter = findViewById(R.id.ands_rb_canclebefter);
        rbCancelCurrent = findViewById(R.id.ands_rb_canclecurrent);
        btnCommit = findViewById(R.id.ands_b_commit);
        verticalLine = findViewById(R.id.ands_v_verline);

    }

    private void initDetails() {
        // Underlining the two break-even hint views makes them read as tappable text; the flags
        // are set once here, and later code only toggles visibility and text.
        titleText.setText(getString(R.string.delegate_sell_activity_top_name));

        tvProfitHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLossHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        if (holdData == null) return;

        double qty = holdData.getRealQty();
        precision = holdData.precision;
        try {
            if (qty == 0) {
                marketPrice = NumberUtils.toDouble(FormatUtils.format(holdData.precision, Math.abs(holdData.value)));
            } else {
                marketPrice = NumberUtils.toDouble(FormatUtils.format(holdData
                        .precision, Math.abs(MathUtils.divide(holdData.value, qty))));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The format pattern is built from the precision, so a precision of 2 renders 150 as
        // "150.00".
        String currentPrice = String.format("%." + holdData.precision + "f", marketPrice);
        tvCurrent1.setText(currentPrice);
        tvCurrent2.setText(currentPrice);
    }

    private void loadProductInfo() {
        if (holdData == null) {
            ToastUtils.show("ERROR_PARAMS:" + TAG);
            finish();
            return;
        }

        // Filled before the request, so the header, holdQuantity, isLong and leverage are ready
        // even if the lookup fails.
        fillOrderInfo();

        // 获取产品
        productInfoCall = ProductApi.getProductInfo(holdData.symbol, new ResponseCallback<ProductsInfoModel>() {
            @Override
            public void onResp(ProductsInfoModel resp, HeaderModel headers) {
                if (resp == null || resp.product == null) return;
                // Read before the status check, so a closed product still updates the band used by
                // submitOrder.
                limitPercent = resp.product.getDelegateLimitPercent();

                // A closed product greys out and disables the commit button but keeps the screen
                // usable for viewing.
                if (!resp.product.status) {//如果产品没有开市，则提示
                    btnCommit.setEnabled(false);
                    btnCommit.setBackground(getResources().getDrawable(R.drawable.shape_gary_corner2));
                    ToastUtils.show("该产品未开市");
                } else {
                    btnCommit.setEnabled(true);
                    btnCommit.setBackground(getResources().getDrawable(R.drawable.shape_red_corner2));
                }

                productInfo = resp;
                // Falls back from the product's rate to the account summary rate, and finally to 1
                // with an error log, so no later conversion divides by zero.
                usdRate = productInfo.product.usd_rate;
                if (usdRate == 0) {
                    usdRate = AccountSummary.getRateToUsd(productInfo.product.symbol);
                }
                if (usdRate == 0) {
                    usdRate = 1;
                    Logger.logError(TAG, "onResp: 汇率获取失败:" + productInfo.product.usd_rate);
                }
                // Only a successful response sets the slider targets; without one they stay 0.
                updatePriceDisplay();
            }

            @Override
            public void handleErr(BaseModel error, int retry) {
                // The retry argument is compared with 404 (not found); only then is the button
                // disabled and the screen closed, and other errors leave the screen as it is.
                if (retry == 404) {
                    btnCommit.setEnabled(false);
                    btnCommit.setBackground(getResources().getDrawable(R.drawable.shape_gary_corner2));
                    ToastUtils.show("该产品已下架");
                    finish();
                }

            }
        });
    }

    private void updatePriceDisplay() {
        // All four hints start hidden and appear again only when a watcher calls one of the hint
        // methods.
        tvProfitHint.setVisibility(View.INVISIBLE);
        tvProfitCustomHint.setVisibility(View.INVISIBLE);
        tvLossHint.setVisibility(View.INVISIBLE);
        tvLossCustomHint.setVisibility(View.INVISIBLE);

        double qty = holdData.getRealQty();
        isLong = qty > 0 ? true : false;
        // Writing the quantity here happens without focus, so the quantity watcher skips it.
        etQuantity.setText(holdData.getRealQtyStr());
        double avgPrice = holdData.avg_px;//均价
        tvAvg1.setText(FormatUtils.formatText(holdData.precision, "" + avgPrice));
        tvAvg2.setText(FormatUtils.formatText(holdData.precision, "" + avgPrice));

        // Replaces the value-over-quantity estimate from initDetails with holdData.price rounded
        // to the product precision; unparseable text yields 0.
        marketPrice = 0;
        try {
            if (qty == 0) {
                marketPrice = NumberUtils.toDouble(FormatUtils.format
                        (holdData.precision, holdData.price));
            } else {
                marketPrice = NumberUtils.toDouble(FormatUtils.format(holdData.precision, holdData.price));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String currentPrice = FormatUtils.format(holdData.precision, marketPrice);
        tvLastPrice1.setText(currentPrice);
        tvCurrent1.setText(currentPrice);
        tvLastPrice2.setText(currentPrice);
        tvCurrent2.setText(currentPrice);

        // Both averages get the same value; the take-profit path reads avgPrice and the stop-loss
        // path reads avgPriceAlt.
        this.avgPrice = avgPrice;
        this.avgPriceAlt = avgPrice;
        if (productInfo == null || productInfo.product == null) return;
        // The targets lie on the profit and loss sides of the average. For a long position at
        // average 100 the upper target is 105 and the lower 95; for a short one they swap to 95
        // and 105. Sub-category 4 narrows this to 102 and 98.
        if (productInfo.product.sub_category == 4) { // sub_category 4 uses a 2% range instead of 5%
            if (isLong) {
                this.upperTarget = this.avgPrice * 1.02;
                this.lowerTarget = this.avgPriceAlt * 0.98;
            } else {
                this.upperTarget = this.avgPrice * 0.98;
                this.lowerTarget = this.avgPriceAlt * 1.02;
            }
        } else {
            if (isLong) {
                this.upperTarget = this.avgPrice * 1.05;
                this.lowerTarget = this.avgPriceAlt * 0.95;
            } else {
                this.upperTarget = this.avgPrice * 0.95;
                this.lowerTarget = this.avgPriceAlt * 1.05;
            }
        }

        // The max labels show each slider's far-end price, rounded to the product precision.
        tvMax1.setText(FormatUtils.formatText(holdData.precision, "" + upperTarget));
        tvMax2.setText(FormatUtils.formatText(holdData.precision, "" + lowerTarget));

        // reset slider
        tvCurrent1.setVisibility(View.GONE);
        // Progress 0 maps slider 1 to the average price, i.e. no take-profit, so the fields are
        // cleared as well.
        seekBar1.setProgress(0);
        clearTakeProfitInputs();

        tvCurrent2.setVisibility(View.GONE);
        // Slider 2 runs the other way: progress 1000 maps to the average price, so this is its
        // no-stop-loss position.
        seekBar2.setProgress(1000);
        clearStopLossInputs();
    }

    private void bindListeners() {
        ViewTreeObserver viewTreeObserver = tvCurrent1.getViewTreeObserver();
        // Measurement waits for a focus change because the views have no width before layout; the
        // isFirstFocus flag limits it to one run.
        viewTreeObserver.addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (!isFirstFocus) return;
                isFirstFocus = false;
                // The track width is the label container's width minus the padding, and it is used
                // to turn progress into a pixel offset.
                seekTrackWidth1 = ((RelativeLayout) tvCurrent1.getParent()).getWidth() - DensityUtils.dp2px(34f); // with padding
                tvCurrentWidth1 = tvCurrent1.getWidth();
                tvHintWidth1 = tvHintLast1.getWidth();
                tvLastPriceWidth1 = tvLastPrice1.getWidth();

                seekTrackWidth2 = ((RelativeLayout) tvCurrent2.getParent()).getWidth() - DensityUtils.dp2px(34f); // with padding
                tvCurrentWidth2 = tvCurrent2.getWidth();
                tvHintWidth2 = tvHintLast2.getWidth();
                tvLastPriceWidth2 = tvLastPrice2.getWidth();
            }
        });
        seekBar1.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both slider callbacks ignore fromUser, so setProgress calls from code also move
                // the label and rewrite the price field.
                moveTakeProfitSlider(progress);
            }
        });

        seekBar2.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                moveStopLossSlider(progress);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etTakeProfit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // hint
                try {
                    // The hint is updated before the focus check so that prices written by the
                    // slider or the amount field still refresh it. Empty or unparseable text
                    // parses to 0, which clears the break-even flag and stops the handler there.
                    double input = NumberUtils.toDouble(etTakeProfit.getText().toString());
                    if (input == 0) {
                        profitBreakEvenHit = false;
                        return;
                    } else {
                        profitBreakEvenHit = updateTakeProfitHint(input);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Other handlers write this field while it lacks focus, so the guard stops their
                // writes from recomputing rate and amount again and looping between fields.
                if (!etTakeProfit.hasFocus()) return; // ignore programmatic modification

                if (TextUtils.isEmpty(etTakeProfit.getText())) {
                    // Focus is cleared before the fields are emptied, so the guards of the sibling
                    // watchers ignore the "" writes; focus then returns to this field.
                    clearTakeProfitFocus();
                    clearTakeProfitInputs();
                    etTakeProfit.requestFocus();
                } else {
                    recalcTakeProfitRates();
                }
            }
        });

        etTakeProfitRate.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (!etTakeProfitRate.hasFocus()) return; // ignore programmatic modification

                try {
                    if (TextUtils.isEmpty(etTakeProfitRate.getText())) {
                        clearTakeProfitFocus();
                        clearTakeProfitInputs();
                        etTakeProfitRate.requestFocus();
                    } else {
                        // Converts the typed percentage to a price and an amount. For a long
                        // position at average 100 with leverage 10, quantity 2 and rate 1, typing
                        // 5 gives price 100.50 and amount 1.00.
                        double input = NumberUtils.toDouble(etTakeProfitRate.getText().toString());
                        double p1 = calcPriceFromRate(input, true);
                        etTakeProfit.setText(formatPriceWithScale(p1, precision));
                        double a1 = calcAmountFromRate(input, true);
                        etTakeProfitAmount.setText(formatPrice(a1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        etTakeProfitAmount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (!etTakeProfitAmount.hasFocus()) return; // ignore programmatic modification

                recalcTakeProfitFromAmount();
            }
        });

        etStopLoss.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // hint
                try {
                    double input = NumberUtils.toDouble(etStopLoss.getText().toString());
                    if (input == 0) {
                        return;
                    } else {
                        updateStopLossHint(input);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!etStopLoss.hasFocus()) return; // ignore programmatic modification

                if (TextUtils.isEmpty(etStopLoss.getText())) {
                    clearStopLossFocus();
                    clearStopLossInputs();
                    etStopLoss.requestFocus();
                } else {
                    recalcStopLossRates();
                }
            }
        });

        etStopLossRate.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (!etStopLossRate.hasFocus()) return; // ignore programmatic modification

                try {
                    if (TextUtils.isEmpty(etStopLossRate.getText())) {
                        clearStopLossFocus();
                        clearStopLossInputs();
                        etStopLossRate.requestFocus();
                    } else {
                        double input = NumberUtils.toDouble(etStopLossRate.getText().toString());
                        // A false flag makes calcPriceFromRate flip the sign for a long position,
                        // so typing 5 at average 100 and leverage 10 gives a stop at 99.50, below
                        // the average.
                        double p1 = calcPriceFromRate(input, false);
                        etStopLoss.setText(formatPriceWithScale(p1, precision));
                        double a1 = calcAmountFromRate(input, false);
                        etStopLossAmount.setText(formatPrice(a1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        etStopLossAmount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Typing an amount drives both the stop price and the rate through
                // recalcStopLossFromAmount.
                if (!etStopLossAmount.hasFocus()) return; // ignore programmatic modification

                recalcStopLossFromAmount();
            }
        });

        etTakeProfit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The slider hides the cursor when it writes the price, so a tap on the field
                // brings it back for manual editing.
                etTakeProfit.setCursorVisible(true);
            }
        });

        etStopLoss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etStopLoss.setCursorVisible(true);
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from validation or order creation is reduced to a generic toast
                // rather than leaving the screen.
                try {
                    submitOrder();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(getString(R.string.handler_expertion_try_later));
                }
            }
        });


        etQuantity.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Programmatic writes such as the initial quantity are skipped; only user edits
                // are limited to quantityPrecision decimals and clamped.
                if (!etQuantity.hasFocus()) return; // ignore programmatic modification
                EditTextUtil.limitDecimalPlaces(etQuantity, quantityPrecision);
                try {
                    double inputQty = NumberUtils.toDouble(etQuantity.getText().toString());
                    // A value above the held quantity or below 0 is replaced by the held quantity,
                    // e.g. typing 12 against a hold of 10 writes 10 and moves the cursor to the
                    // end; that write re-enters this watcher, which then finds it in range.
                    if (inputQty > holdQuantity || inputQty < 0) {
                        etQuantity.setText(FormatUtils.formatQuantity(quantityPrecision, holdQuantity));
                        etQuantity.setSelection(etQuantity.getText().length());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Amounts scale with the quantity, so both sides are recomputed after every
                // quantity change.
                recalcTakeProfitRates();
                recalcStopLossRates();
            }
        });
    }

    private void recalcStopLossRates() {
        try {
            double stopLoss = NumberUtils.toDouble(etStopLoss.getText().toString());
            // An empty or non-positive stop price leaves the rate and amount fields untouched.
            if (stopLoss <= 0) return;
            // For a long position at average 100 with leverage 10 and quantity 2, a stop at 98
            // shows rate 20.00 and amount 4.00; both are shown positive because the sign is
            // flipped on the stop side.
            double rate = calcProfitRate(stopLoss, false);
            etStopLossRate.setText(formatPrice(rate));
            double amount = calcProfitAmount(stopLoss, false);
            etStopLossAmount.setText(formatPrice(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recalcTakeProfitRates() {
        try {
            double takeProfit = NumberUtils.toDouble(etTakeProfit.getText().toString());
            if (takeProfit <= 0) return;
            double rate = calcProfitRate(takeProfit, true);
            etTakeProfitRate.setText(formatPrice(rate));
            double amount = calcProfitAmount(takeProfit, true);
            etTakeProfitAmount.setText(formatPrice(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private double getQuantity() {
        // Empty or unparseable text gives 0, which the amount conversions then divide by; in
        // double arithmetic that yields infinity or NaN instead of an exception.
        return NumberUtils.toDouble(etQuantity.getText().toString());
    }

    private void recalcStopLossFromAmount() {
        try {
            if (TextUtils.isEmpty(etStopLossAmount.getText())) {
                clearStopLossFocus();
                clearStopLossInputs();
                etStopLossAmount.requestFocus();
            } else {
                double input = NumberUtils.toDouble(etStopLossAmount.getText().toString());
                // For a long position at average 100 with quantity 2 and rate 1, an amount of 1
                // gives a stop price of 99.50 and a rate of 5.00 at leverage 10.
                double p2 = calcPriceFromAmount(input, false);
                etStopLoss.setText(formatPriceWithScale(p2, precision));
                double r2 = calcRateFromAmount(input, false);
                etStopLossRate.setText(formatPrice(r2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recalcTakeProfitFromAmount() {
        try {
            if (TextUtils.isEmpty(etTakeProfitAmount.getText())) {
                clearTakeProfitFocus();
                clearTakeProfitInputs();
                etTakeProfitAmount.requestFocus();
            } else {
                double input = NumberUtils.toDouble(etTakeProfitAmount.getText().toString());
                double p2 = calcPriceFromAmount(input, true);
                etTakeProfit.setText(formatPriceWithScale(p2, precision));
                double r2 = calcRateFromAmount(input, true);
                etTakeProfitRate.setText(formatPrice(r2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void clearStopLossFocus() {
        // Clearing focus from all three fields makes every focus guard skip the following writes;
        // callers then clear the text and request focus again.
        etStopLoss.clearFocus();
        etStopLossRate.clearFocus();
        etStopLossAmount.clearFocus();
    }

    private void clearStopLossInputs() {
        etStopLoss.setText("");
        etStopLossRate.setText("");
        etStopLossAmount.setText("");
    }

    void clearTakeProfitFocus() {
        etTakeProfit.clearFocus();
        etTakeProfitRate.clearFocus();
        etTakeProfitAmount.clearFocus();
    }

    private void clearTakeProfitInputs() {
        etTakeProfit.setText("");
        etTakeProfitRate.setText("");
        etTakeProfitAmount.setText("");
    }

    private void initExtras() {
    }

    private void fillOrderInfo() {
        // The sign of the real quantity gives the direction, and its magnitude caps the quantity
        // the user may close.
        holdQuantity = Math.abs(holdData.getRealQty());
        isLong = holdData.getRealQty() > 0;

        leverage = holdData.leverage;

        tvName.setText(holdData.name);
        tvSymbol.setText(holdData.symbol);
        // The side label and its colour follow the sign of holdData.qty, while isLong above uses
        // getRealQty.
        if (holdData.qty < 0) {
            verticalLine.setBackgroundColor(getResources().getColor(R.color.sell));
            tvSide.setTextColor(getResources().getColor(R.color.sell));
            tvSide.setText("卖");
        } else {
            verticalLine.setBackgroundColor(getResources().getColor(R.color.red));
            tvSide.setTextColor(getResources().getColor(R.color.red));
            tvSide.setText("买");
        }
        double p_l = holdData.converted_profit_and_loss;
        // Profit and loss is shown with two decimals; zero counts as profit for isProfit.
        tvProfitLoss.setText(FormatUtils.format(2, p_l));
        if (p_l >= 0) {
            isProfit = true;
            tvProfitLoss.setTextColor(getResources().getColor(R.color.red));
        } else {
            isProfit = false;
            tvProfitLoss.setTextColor(getResources().getColor(R.color.sell));
        }
    }

    private void moveStopLossSlider(int progress) {
        tvCurrent2.setVisibility(View.VISIBLE);

        // The label is centred over the thumb and clamped inside the track. With a 600 px track
        // and an 80 px label, progress 500 gives offset 300 and left margin 260, progress 20 gives
        // margin 0, and progress 1000 is capped at margin 520.
        float ratio = progress / 1000f;
        float halfWidth = tvCurrentWidth2 / 2f; // half start, half at end
        int moveOffset = (int) (seekTrackWidth2 * ratio);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvCurrent2.getLayoutParams();
        if (moveOffset < halfWidth) {
            params.leftMargin = 0;
        } else if (moveOffset > (seekTrackWidth2 - 2 * halfWidth)) {
            params.leftMargin = (int) (seekTrackWidth2 - 2 * halfWidth);
        } else {
            params.leftMargin = (int) (moveOffset - halfWidth);
        }

        tvCurrent2.setLayoutParams(params);

        // The last-price text sits at the right of this track, so it is hidden once the label
        // would reach it; with the numbers above, 600 - 40 - 300 - (100 + 80) = 80 stays visible.
        boolean textIsOverlapping = (seekTrackWidth2 - (int) halfWidth - moveOffset - (tvHintWidth2 + tvLastPriceWidth2)) <= 0;
        if (textIsOverlapping) {
            tvHintLast2.setVisibility(View.INVISIBLE);
            tvLastPrice2.setVisibility(View.INVISIBLE);
        } else {
            tvHintLast2.setVisibility(View.VISIBLE);
            tvLastPrice2.setVisibility(View.VISIBLE);
        }

        // Linear from lowerTarget at progress 0 to the average at progress 1000; for a long
        // position at average 100 and lower target 95, progress 500 gives 97.5.
        double price = avgPriceAlt + (1 - ratio) * (lowerTarget - avgPriceAlt);
        String valueDisplay = FormatUtils.format(holdData.precision, Math.abs(price));
        tvCurrent2.setText(valueDisplay);

        // Focus is taken first so that the stop-loss watcher's guard passes and the rate and
        // amount get recomputed; the cursor is hidden until the user taps the field.
        etStopLoss.requestFocus();
        etStopLoss.setCursorVisible(false);
        etStopLoss.setText(valueDisplay);

        // At the average-price end no stop-loss is meant, so all three fields are emptied.
        if (progress >= 1000) {
            clearStopLossInputs();
        }
    }

    private void updateStopLossHint(double value) {
        if (isLong) {
            // For a long position that is losing, a stop between the market price and the average
            // shows the break-even stop hint; e.g. average 100 and market 97 with a stop at 98. A
            // stop at or beyond lowerTarget shows the range hint with the custom-price link, and
            // any other value hides both.
            if (value < avgPriceAlt && value >= marketPrice && !isProfit) {
                tvLossHint.setVisibility(View.VISIBLE);
                tvLossCustomHint.setVisibility(View.INVISIBLE);
                tvLossHint.setText(R.string.ands_tv_breakEven_sl);
            } else if (value <= lowerTarget) {
                tvLossHint.setVisibility(View.VISIBLE);
                tvLossCustomHint.setVisibility(View.VISIBLE);
                tvLossHint.setText(R.string.ands_tv_setMorePriceHint);
                tvLossCustomHint.setText(R.string.custom_price);
            } else {
                tvLossHint.setVisibility(View.INVISIBLE);
                tvLossCustomHint.setVisibility(View.INVISIBLE);
            }
        } else {
            // Short mirror: a break-even stop lies above the average and at or below the market
            // price, and the range hint applies at or above lowerTarget.
            if (value > avgPriceAlt && value <= marketPrice && !isProfit) {
                tvLossHint.setVisibility(View.VISIBLE);
                tvLossCustomHint.setVisibility(View.INVISIBLE);
                tvLossHint.setText(R.string.ands_tv_breakEven_sl);
            } else if (value >= lowerTarget) {
                tvLossHint.setVisibility(View.VISIBLE);
                tvLossCustomHint.setVisibility(View.VISIBLE);
                tvLossHint.setText(R.string.ands_tv_setMorePriceHint);
                tvLossCustomHint.setText(R.string.custom_price);
            } else {
                tvLossHint.setVisibility(View.INVISIBLE);
                tvLossCustomHint.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void moveTakeProfitSlider(int progress) {
        tvCurrent1.setVisibility(View.VISIBLE);

        // Same label clamping as the stop-loss slider, but the last-price text sits at the left,
        // so the check measures the space before the label: offset minus half the label minus both
        // text widths.
        float ratio = progress / 1000f;
        float halfWidth = tvCurrentWidth1 / 2f; // half start, half at end
        int moveOffset = (int) (seekTrackWidth1 * ratio);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvCurrent1.getLayoutParams();
        if (moveOffset < halfWidth) {
            params.leftMargin = 0;
        } else if (moveOffset > (seekTrackWidth1 - 2 * halfWidth)) {
            params.leftMargin = (int) (seekTrackWidth1 - 2 * halfWidth);
        } else {
            params.leftMargin = (int) (moveOffset - halfWidth);
        }

        tvCurrent1.setLayoutParams(params);

        boolean textIsOverlapping = (moveOffset - (int) halfWidth - (tvHintWidth1 + tvLastPriceWidth1)) <= 0;
        if (textIsOverlapping) {
            tvHintLast1.setVisibility(View.INVISIBLE);
            tvLastPrice1.setVisibility(View.INVISIBLE);
        } else {
            tvHintLast1.setVisibility(View.VISIBLE);
            tvLastPrice1.setVisibility(View.VISIBLE);
        }

        // Linear from the average at progress 0 to upperTarget at progress 1000; for average 100
        // and upper target 105, progress 400 gives 102.
        double price = avgPrice + ratio * (upperTarget - avgPrice);
        String valueDisplay = FormatUtils.format(holdData.precision, Math.abs(price));
        tvCurrent1.setText(valueDisplay);

        etTakeProfit.requestFocus();
        etTakeProfit.setCursorVisible(false);
        etTakeProfit.setText(valueDisplay);

        // Progress 0 is the average price itself, meaning no take-profit, so the fields are
        // cleared.
        if (progress <= 0) {
            clearTakeProfitInputs();
        }
    }

    private boolean updateTakeProfitHint(double value) {
        // hint
        if (isLong) {
            // Returns true only in the break-even case, where a profitable position's take-profit
            // lies between the average and the market price; e.g. a long position at average 100
            // and market 104 with 102 entered. At or beyond upperTarget the range hint appears
            // instead.
            if (value > avgPrice && value <= marketPrice && isProfit) {
                tvProfitHint.setVisibility(View.VISIBLE);
                tvProfitCustomHint.setVisibility(View.INVISIBLE);
                tvProfitHint.setText(R.string.ands_tv_breakEven);
                return true;
            } else if (value >= upperTarget) {
                tvProfitHint.setVisibility(View.VISIBLE);
                tvProfitCustomHint.setVisibility(View.VISIBLE);
                tvProfitHint.setText(R.string.ands_tv_setMorePriceHint);
                tvProfitCustomHint.setText(R.string.custom_price);
            } else {
                tvProfitHint.setVisibility(View.INVISIBLE);
                tvProfitCustomHint.setVisibility(View.INVISIBLE);
            }
        } else {
            // Short mirror: break-even lies below the average and at or above the market price,
            // and the range hint applies at or below upperTarget.
            if (value < avgPrice && value >= marketPrice && isProfit) {
                tvProfitHint.setVisibility(View.VISIBLE);
                tvProfitCustomHint.setVisibility(View.INVISIBLE);
                tvProfitHint.setText(R.string.ands_tv_breakEven);
                return true;
            } else if (value <= upperTarget) {
                tvProfitHint.setVisibility(View.VISIBLE);
                tvProfitCustomHint.setVisibility(View.VISIBLE);
                tvProfitHint.setText(R.string.ands_tv_setMorePriceHint);
                tvProfitCustomHint.setText(R.string.custom_price);
            } else {
                tvProfitHint.setVisibility(View.INVISIBLE);
                tvProfitCustomHint.setVisibility(View.INVISIBLE);
            }
        }
        return false;
    }

    private void submitOrder() {
        final double holdNums = NumberUtils.toDouble(etQuantity.getText().toString());

        // Zero or anything above the absolute held quantity is rejected; empty text parses to 0,
        // so it is rejected too.
        if (holdNums > Math.abs(holdData.getRealQty()) || holdNums == 0) {//数量设置错误
            ToastUtils.showWarning(getString(R.string.qty_set_is_eror));
            return;
        }

        // At least one of the two prices must be filled; each filled one is then checked on its
        // own.
        if (StringUtils.isBlank(etTakeProfit.getText()) && StringUtils.isBlank(etStopLoss.getText())) {
            ToastUtils.showWarning(getString(R.string.no_data_set));
        } else {

            // Slashes are removed from the symbol, so "EUR/USD" is sent as "EURUSD"; the closing
            // order takes the opposite side, so a long position sells.
            final String symbol = holdData.symbol.replace("/", "");
            final boolean buy = !isLong;

            //过滤数字
            String takeProfit_str = etTakeProfit.getText().toString();
            double takeProfit_double = NumberUtils.toDouble(takeProfit_str);
            if (StringUtils.isNotBlank(takeProfit_str)) {
                //小于等于0
                if (takeProfit_double <= 0) {
                    ToastUtils.showWarning(getString(R.string.stop_profit_price_mast_greater_than_zero));//止盈价格必须大于0
                    return;
                }
                //大于能输入的最大值
                if (takeProfit_double > getResources().getInteger(R.integer.maxPrice)) {
                    ToastUtils.showWarning(getString(R.string.stop_profit_price_is_too_large));
                    return;
                }
                if (isLong) {
                    // A long take-profit must be at or above the average and below the larger of
                    // the two banded prices; with average 100, price 102 and limit 0.05, the
                    // ceiling is max(105, 107.1) = 107.1.
                    double maxPrice = Math.max(holdData.avg_px * (1 + limitPercent), holdData.getPrice() * (1 + limitPercent));
                    if (takeProfit_double < avgPrice) {
                        ToastUtils.show("止盈价格应该高于均价");
                        return;
                    }
                    if (takeProfit_double >= maxPrice) {
                        ToastUtils.showWarning(getString(R.string.stop_profit_price_is_too_large));//止盈价格过大
                        return;
                    }
                } else {//空
                    // A short take-profit must be at or below the average and above min(average,
                    // price) × (1 - limit).
                    double minPrice = Math.min(holdData.avg_px * (1 - limitPercent), holdData.getPrice() * (1 - limitPercent));
                    if (takeProfit_double > avgPrice) {
                        ToastUtils.show("止盈价格应该低于均价");
                        return;
                    }
                    if (takeProfit_double <= minPrice) {
                        ToastUtils.showWarning(getString(R.string.stop_profit_price_is_too_small));//止盈价格过小
                        return;
                    }
                }
            }
            final String stopLoss_str = etStopLoss.getText().toString();
            final double stopLoss = NumberUtils.toDouble(stopLoss_str);
            if (StringUtils.isNotBlank(stopLoss_str)) {
                //小于等于0
                if (stopLoss <= 0) {
                    ToastUtils.showWarning(getString(R.string.stop_loss_price_mast_greater_than_zero));//止损价格必须大于0
                    return;
                }
                //大于能输入的最大值
                if (stopLoss > getResources().getInteger(R.integer.maxPrice)) {
                    ToastUtils.showWarning(getString(R.string.stop_loss_price_is_too_large));
                    return;
                }
                if (isLong) {
                    // A long stop-loss must be at or below the average and above the lower of the
                    // two banded prices, e.g. min(95, 96.9) = 95 for average 100 and price 102.
                    double minPrice = Math.min(holdData.avg_px * (1 - limitPercent), holdData.getPrice() * (1 - limitPercent));
                    if (stopLoss > avgPrice) {
                        ToastUtils.show("止损价格应该低于均价");
                        return;
                    }
                    if (stopLoss <= minPrice) {
                        ToastUtils.showWarning(getString(R.string.stop_loss_price_is_too_small));//止损价格过小
                        return;
                    }
                } else {//空
                    // A short stop-loss must be at or above the average and below the larger
                    // banded price.
                    double maxPrice = Math.max(holdData.avg_px * (1 + limitPercent), holdData.getPrice() * (1 + limitPercent));
                    if (stopLoss < avgPrice) {
                        ToastUtils.show("止损价格应该高于均价");
                        return;
                    }
                    if (stopLoss >= maxPrice) {
                        ToastUtils.showWarning(getString(R.string.stop_loss_price_is_too_large));//止损价格过大
                        return;
                    }
                }
            }


            final double takeProfit = NumberUtils.toDouble(etTakeProfit.getText().toString());
            // Despite its name, stopProfit holds the stop-loss price.
            final double stopProfit = NumberUtils.toDouble(etStopLoss.getText().toString());

            // Break-even checks the take-profit when the position is in profit and the stop-loss
            // when it is losing, each lying between the average and the market price. For a long
            // position in profit at average 100 and market 104, a take-profit of 102 sets it.
            breakEvenHit = false;
            if (isLong) {
                if (isProfit) {
                    breakEvenHit = takeProfit >= avgPrice && takeProfit <= marketPrice ? true : false;
                } else {
                    breakEvenHit = stopProfit <= avgPrice && stopProfit >= marketPrice ? true : false;
                }
            } else {
                if (isProfit) {
                    breakEvenHit = takeProfit <= avgPrice && takeProfit >= marketPrice ? true : false;
                } else {
                    breakEvenHit = stopProfit >= avgPrice && stopProfit <= marketPrice ? true : false;
                }
            }

            //过滤完以后在做下单处理
            if (profitBreakEvenHit) {
                // The custom dialog is built once and reused; its confirm listener is replaced on
                // every submit so it captures the current symbol, side and quantity.
                if (confirmDialog == null) {
                    confirmDialog = new Dialog(this, R.style.DialogStyle);
                    confirmDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.break_even_stop_profit_dialog_layout, null),
                            new ViewGroup.LayoutParams(DensityUtils.dp2px(304), ViewGroup.LayoutParams.WRAP_CONTENT));

                    confirmDialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (confirmDialog != null) confirmDialog.dismiss();
                        }
                    });

                    confirmButton = confirmDialog.findViewById(R.id.tv_true);

                }
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) confirmDialog.dismiss();
                        placeOrder(symbol, buy, holdNums);
                    }
                });

                confirmDialog.show();
            } else {
                // Outside the take-profit break-even case, a standard notice dialog asks for
                // confirmation before the order is placed.
                new AlertDialog.Builder(mContext).setTitle(getString(R.string.notice)).setMessage(getString(R.string.stop_loss_and_profit_notice)).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        placeOrder(symbol, buy, holdNums);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).create().show();
            }
        }
    }

    private void placeOrder(String symbol, boolean buy, double holdNums) {

        // Prices are read again from the fields at confirmation time, not taken from the values
        // validated in submitOrder.
        boolean accountType = rbCancelCurrent.isChecked();
        double slp = NumberUtils.toDouble(etStopLoss.getText().toString()),
                tp = NumberUtils.toDouble(etTakeProfit.getText().toString());
        double price = 0;
        OrderConstants.OrderType type = OrderConstants.OrderType.MARKET;
        boolean isSingle = true;
        boolean errorState = false;
        // In profit with break-even: both prices give a linked SAVELIMIT_STOP order, a take-profit
        // alone gives SAVELIMIT at that price, and no take-profit is reported as an error.
        // Otherwise both prices give a linked LIMIT_STOP order, a stop alone gives STOP, and a
        // take-profit alone gives LIMIT.
        if (isProfit) {//盈利
            if (breakEvenHit) {
                if (slp > 0) {
                    if (tp > 0) {
                        type = OrderConstants.OrderType.SAVELIMIT_STOP;
                        isSingle = false;
                    } else {
                        Logger.logError(TAG, "1onClick:严重错误！ 不该出现，保本止盈，止盈价格为负数");
                        showOrderError("1onClick:严重错误！ 不该出现，保本止盈，止盈价格为负数,tp:" + tp);
                        errorState = true;
                    }
                } else {
                    if (tp > 0) {//保本止盈
                        type = OrderConstants.OrderType.SAVELIMIT;
                        price = tp;
                    } else {
                        Logger.logError(TAG, "2onClick:严重错误！ 不该出现，保本止盈，止盈价格为负数");
                        showOrderError("2onClick:严重错误！ 不该出现，保本止盈，止盈价格为负数,tp:" + tp);
                        errorState = true;
                    }
                }
            } else {
                if (slp > 0) {//止损大于0
                    if (tp > 0) {//限价止损
                        type = OrderConstants.OrderType.LIMIT_STOP;
                        isSingle = false;
                    } else {//止损
                        type = OrderConstants.OrderType.STOP;
                        price = slp;
                    }
                } else {//止损小于0
                    if (tp > 0) {//限价
                        type = OrderConstants.OrderType.LIMIT;
                        price = tp;
                    } else {
                        Logger.logError(TAG, "3onClick:严重错误！ sl、tp都小于0");
                        showOrderError("3onClick:严重错误！ sl、tp都小于0,sl:" + slp + "，tp:" + tp);
                        errorState = true;

                    }
                }
            }
        } else {//亏损
            // Losing with break-even: a stop with a take-profit gives a linked SAVESTOP_LIMIT
            // order, a stop alone gives SAVESTOP at the stop price, and no stop is an error. The
            // branch without break-even matches the profitable one.
            if (breakEvenHit) {
                if (slp > 0) {//保本止损
                    if (tp > 0) {
                        type = OrderConstants.OrderType.SAVESTOP_LIMIT;
                        isSingle = false;
                    } else {
                        type = OrderConstants.OrderType.SAVESTOP;
                        price = slp;
                    }
                } else {
                    Logger.logError(TAG, "4onClick:严重错误！ sl、tp都小于0");
                    showOrderError("4onClick:严重错误！ sl、tp都小于0,sl:" + slp + "，tp:" + tp);
                    errorState = true;
                }
            } else {
                if (slp > 0) {
                    if (tp > 0) {
                        type = OrderConstants.OrderType.LIMIT_STOP;
                        isSingle = false;
                    } else {
                        type = OrderConstants.OrderType.STOP;
                        price = slp;
                    }
                } else {
                    if (tp > 0) {
                        type = OrderConstants.OrderType.LIMIT;
                        price = tp;
                    } else {
                        Logger.logError(TAG, "5onClick:严重错误！sl、tp都小于0，不该出现");
                        showOrderError("5onClick:严重错误！ sl、tp都小于0,sl:" + slp + "，tp:" + tp);
                        errorState = true;
                    }
                }
            }
        }

        // Each error case has already been reported through showOrderError; the user sees only a
        // generic request-failed toast, and no order is created.
        if (errorState) {
            ToastUtils.show(getString(R.string.request_failed_please_check_the_network));
            return;
        }

        // Single orders carry one trigger price, while linked orders pass both the stop and the
        // take-profit price.
        if (isSingle) {
            OrderManager.getInstance().createOrder(symbol, buy, holdNums, accountType, price, type, holdData.si);
        } else {
            OrderManager.getInstance().createLinkedOrder(symbol, buy, holdNums, accountType, slp, tp, type, holdData.si);
        }

        AppConfig.isInForeground = true;
        // The result code is the id of the deal fragment layout, which the caller receives when
        // this screen finishes.
        setResult(R.layout.fragment_deal);
        finish();
    }

    double calcProfitRate(double inputPrice, boolean takeOrStop) {
        // Percentage move from the average, scaled by leverage and turned positive in the
        // direction the field expects; for a long position at average 100 with leverage 10, a
        // take-profit of 101 gives 10.
        double sinceAvg = inputPrice - avgPrice;
        double value = sinceAvg / avgPrice * 100 * leverage;
        if (isOppositeSide(takeOrStop)) {
            value = -value;
        }
        return value;
    }

    double calcProfitAmount(double inputPrice, boolean takeOrStop) {
        double sinceAvg = inputPrice - avgPrice;
        // Price move times quantity times the USD rate, sign-flipped on the opposite side; for a
        // short position at average 100, a take-profit of 95 with quantity 2 and rate 1 gives 10.
        double value = (usdRate * getQuantity() * sinceAvg);
        if (isOppositeSide(takeOrStop)) {
            value = -value;
        }
        return value;
    }

    double calcPriceFromRate(double inputRate, boolean takeOrStop) {
        // Inverse of calcProfitRate: the rate is flipped to the position's direction and divided
        // by the leverage before being applied to the average.
        if (isOppositeSide(takeOrStop)) {
            inputRate = -inputRate;
        }
        return avgPrice * (1 + inputRate / 100 / leverage);
    }

    double calcAmountFromRate(double inputRate, boolean takeOrStop) {
        // The money value of a rate: USD rate × quantity × rate × average / 100 / leverage, always
        // with the sign of the input rate; rate 5 at average 100, quantity 2, USD rate 1 and
        // leverage 10 gives 1.
        double rate = usdRate * getQuantity() * inputRate * avgPrice / 100;
        return rate / leverage;
    }

    double calcPriceFromAmount(double inputRate, boolean takeOrStop) {
        // Inverse of calcProfitAmount: the amount per unit, in the product's currency, is flipped
        // to the position's direction and added to the average.
        double value = inputRate / usdRate / getQuantity();
        if (isOppositeSide(takeOrStop)) {
            value = -value;
        }
        return avgPrice + value;
    }

    double calcRateFromAmount(double inputAmount, boolean takeOrStop) {
        // Amount per unit as a fraction of the average, as a leveraged percentage; amount 1 at
        // quantity 2, USD rate 1, average 100 and leverage 10 gives 5.
        double since = (inputAmount / usdRate / getQuantity()) / avgPrice;
        return since * 100 * leverage;
    }

    boolean isOppositeSide(boolean takeOrStop) { // == NOT
        // True for the stop side of a long position and the take side of a short one, where a
        // favourable field value lies below or above the average respectively.
        return isLong != takeOrStop;
    }

    String formatPriceWithScale(double input, int scale) {
        return FormatUtils.format(scale, input);
    }

    String formatPrice(double input) {
        // Rates and amounts are always shown with two decimals, independent of the product
        // precision.
        return formatPriceWithScale(input, 2);
    }

    private void showOrderError(String error) {
        // Wraps the detail string in a TradeDataException and hands it to CrashReporter.
        CrashReporter.report(mContext, TAG,
                new TradeDataException("非常严重的下单错误信息"), error, true, 0);
    }
}
