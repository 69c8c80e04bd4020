/*
 * Shows an open position passed in through the intent and lets the user attach a take-profit limit
 * order, a stop-loss order, or both, to close it. initView reads the position once into fields
 * (qty, precision, avgPrice, flag), and every watcher and the commit handler then read those
 * fields. Six text watchers keep the price, percentage and amount fields in step for profit and
 * for loss. Each watcher acts only while its own field has focus, so its setText calls on the
 * other two fields do not trigger further updates. On commit, the inputs are checked against the
 * displayed latest price and a confirmation dialog is shown; after that, one create-order request
 * is sent for each filled price field.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.CreatOrderModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OrderRequests;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.DialogUtil;
import com.solbetia.xcfd.util.EditUtil;
import com.solbetia.xcfd.util.ImageLoaderUtil;
import com.solbetia.xcfd.util.MathUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 卖平仓
 */
public class ActivityDelegateSell extends BaseActivity {
    private TextView tvTopName;
    private ImageButton ibBack;
    private ScrollView scrollView;
    private ImageView ivBuyAndSell;
    private TextView tvName;
    private TextView tvSymbol;
    private TextView tvLatestPrice;
    private TextView tvAveragePrice;
    private TextView tvLessNum;
    private TextView tvAddNum;
    private CheckBox cbOnTheDay;
    private ImageView ivOnTheDay;
    private CheckBox cbBeforeCancle;
    private ImageView ivBeforeCancle;
    private EditText etQty;
    private EditText etProfitPrice;
    private EditText etProfitProportion;
    private EditText etProfitAmount;
    private EditText etLossPrice;
    private EditText etLossProportion;
    private EditText etLossAmount;
    private Button btnCommit;

    /**
     * Position being closed, deserialized from the "data" intent extra in initView; the quantity
     * sign, average price and value all come from it.
     */
    private WildDogDataModel.Holds mModelHolds;
    /**
     * Refreshed from etQty at the start of every watcher, so computed amounts always use the
     * quantity currently typed, not the one at screen start.
     */
    private int trade_qty;  //成交数量
    /**
     * Absolute size of the position. It is the upper bound enforced by qtyWatcher, by the plus
     * button and by the commit check.
     */
    private int qty; //最大可成交数量
    /**
     * Decimal places for prices and amounts. Percentages are always formatted with 2 decimals
     * regardless of this value.
     */
    private int precision;  //精度
    /**
     * Average entry price after rounding to precision. It is the base of every percentage and
     * amount formula and the divisor in the percentage ones.
     */
    private double avgPrice;
    /**
     * -1 for a short position (negative qty), 1 for a long one, 0 until initView sees a qty.
     * Multiplying by flag makes profit positive on both sides: long, avg 100, price 110, qty 3
     * gives (110-100)*3*1 = 30; short, avg 100, price 90 gives (90-100)*3*-1 = 30.
     */
    private int flag = 0; //多头和空头
    /**
     * Last computed or typed values, kept in fields so qtyWatcher can recompute amounts from the
     * stored profitPrice and lossPrice when only the quantity changes.
     */
    private double profitPrice,lossPrice,profitProportion, lossProportion ,profitAmount ,lossAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_sell);
        initFind();
        initView();
    }

    /**
     * Binds the views and attaches listeners. A single click listener, a single focus listener and
     * a single checkbox listener are shared across views and dispatch on view id.
     */
    private void initFind() {
        tvTopName = (TextView) findViewById(R.id.tv_top_name);
        ibBack = (ImageButton) findViewById(R.id.ib_top_left);
        scrollView = (ScrollView) findViewById(R.id.scroll_View);
        ivBuyAndSell = (ImageView) findViewById(R.id.iv_buy_and_sell);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSymbol = (TextView) findViewById(R.id.tv_symbol);
        tvLatestPrice = (TextView) findViewById(R.id.tv_latest_price);
        tvAveragePrice = (TextView) findViewById(R.id.tv_average_price);
        tvLessNum = (TextView) findViewById(R.id.tv_less_num);
        tvAddNum = (TextView) findViewById(R.id.tv_add_num);
        cbOnTheDay = (CheckBox) findViewById(R.id.cb_on_the_day);
        ivOnTheDay = (ImageView) findViewById(R.id.iv_on_the_day);
        cbBeforeCancle = (CheckBox) findViewById(R.id.cb_before_cancle);
        ivBeforeCancle = (ImageView) findViewById(R.id.iv_before_cancle);
        etQty = (EditText) findViewById(R.id.et_qty);
        etProfitPrice = (EditText) findViewById(R.id.et_profit_price);
        etProfitProportion = (EditText) findViewById(R.id.et_profit_proportion);
        etProfitAmount = (EditText) findViewById(R.id.et_profit_amount);
        etLossPrice = (EditText) findViewById(R.id.et_loss_price);
        etLossProportion = (EditText) findViewById(R.id.et_loss_proportion);
        etLossAmount = (EditText) findViewById(R.id.et_loss_amount);
        btnCommit = (Button) findViewById(R.id.btn_commit);

        ibBack.setOnClickListener(onClickListener);
        btnCommit.setOnClickListener(onClickListener);
        tvLessNum.setOnClickListener(onClickListener);
        tvAddNum.setOnClickListener(onClickListener);
        etQty.addTextChangedListener(qtyWatcher);
        etProfitPrice.addTextChangedListener(profitPriceWatcher);
        etProfitProportion.addTextChangedListener(profitProportionWatcher);
        etProfitAmount.addTextChangedListener(profitAmountWatcher);
        etLossPrice.addTextChangedListener(lossPriceWatcher);
        etLossProportion.addTextChangedListener(lossProportionWatcher);
        etLossAmount.addTextChangedListener(lossAmountWatcher);
        etProfitPrice.setOnFocusChangeListener(onFocusChangeListener);
        etProfitProportion.setOnFocusChangeListener(onFocusChangeListener);
        etLossPrice.setOnFocusChangeListener(onFocusChangeListener);
        etLossProportion.setOnFocusChangeListener(onFocusChangeListener);
        etProfitAmount.setOnFocusChangeListener(onFocusChangeListener);
        etLossAmount.setOnFocusChangeListener(onFocusChangeListener);

        // Touching the scroll area hides the keyboard. Returning false leaves the event
        // unconsumed, so the ScrollView still scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ActivityUtil.closekeyboard(ActivityDelegateSell.this);
                }
                return false;
            }
        });
        // Both checkboxes share one listener that keeps them mutually exclusive.
        cbOnTheDay.setOnCheckedChangeListener(onCheckedChangeListener);
        cbBeforeCancle.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Fills the header from the position and derives qty, flag, precision and avgPrice, which all
     * later calculations depend on.
     */
    private void initView() {
        tvTopName.setText("止盈 / 止损");
        ibBack.setVisibility(View.VISIBLE);
        mModelHolds = (WildDogDataModel.Holds) getIntent().getSerializableExtra("data");
        // Default of 2 decimals, kept if there is no position or it carries no precision.
        precision = 2;
        if (null != mModelHolds) {
            if (!TextUtils.isEmpty(mModelHolds.name)) {
                tvName.setText(mModelHolds.name);
            }
            if (!TextUtils.isEmpty(mModelHolds.symbol)) {
                tvSymbol.setText(mModelHolds.symbol);
            }
            if (!TextUtils.isEmpty(String.valueOf(mModelHolds.precision))) {
                // The number is turned into text and parsed back through MathUtil.stringParseInt.
                precision=MathUtil.stringParseInt(String.valueOf(mModelHolds.precision));
            }
            if (!TextUtils.isEmpty(String.valueOf(mModelHolds.qty))) {
                // The sign of the quantity string decides the side: a leading '-' marks a short
                // position.
                if(String.valueOf(mModelHolds.qty).startsWith("-")) flag= -1;
                else flag = 1;
                // qty is assigned before etQty.setText because that setText fires qtyWatcher,
                // which clamps against qty; assigning afterwards would compare against 0.
                qty = Math.abs(MathUtil.stringParseInt(String.valueOf(mModelHolds.qty)));
                etQty.setText(String.valueOf(qty));
                // Short positions are closed by buying, so the hint offers the amount available to
                // buy, and the side icon changes with it.
                if (String.valueOf(mModelHolds.qty).startsWith("-")) {
                    etQty.setHint("可买入" +  qty);
                    ImageLoaderUtil.displayDrawable(R.drawable.guide_ico_sell, ivBuyAndSell);
                } else {
                    etQty.setHint("可卖出" + qty);
                    ImageLoaderUtil.displayDrawable(R.drawable.guide_ico_buy, ivBuyAndSell);
                }
            }
            if (!TextUtils.isEmpty(String.valueOf(mModelHolds.avg_px))) {
                tvAveragePrice.setText(MathUtil.simpleMath(mModelHolds.avg_px,precision));
                // avgPrice is parsed back from the rounded display string, so the formulas work on
                // exactly the value the user sees.
                avgPrice=MathUtil.stringParseDouble(MathUtil.simpleMath(mModelHolds.avg_px,precision));
            }
            if (!TextUtils.isEmpty(String.valueOf(mModelHolds.value)) ) {
                // The latest price is shown per unit, as |value| / qty; for example, value -1500
                // with qty 3 shows 500. With qty 0 the raw value is shown instead of dividing. The
                // commit checks parse this text back after removing commas.
                double value=Math.abs(MathUtil.stringParseDouble(String.valueOf(mModelHolds.value)));
                if(qty==0) tvLatestPrice.setText(MathUtil.moneyFormate(value,precision));
                else tvLatestPrice.setText(MathUtil.moneyFormate(value / qty,precision));
            }
        }
    }

    /**
     * Handles back, minus, plus and commit, dispatching on the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ib_top_left:
                    finish();
                    // Custom slide animation for leaving the screen.
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
                case R.id.tv_less_num: //减
                    // Moving focus to etQty takes it away from any price field, so that field's
                    // focus-loss formatting runs before the quantity changes.
                    etQty.requestFocus();
                    if (!TextUtils.isEmpty(etQty.getText().toString())) {
                        int num = MathUtil.stringParseInt(etQty.getText().toString().trim());
                        // Decrements by one but never below 0; the cursor is then moved to the end
                        // of the new text.
                        if (num > 0) {
                            etQty.setText(String.valueOf(num - 1));
                            etQty.setSelection(etQty.getText().toString().length());
                        }
                    }
                    break;
                case R.id.tv_add_num://加
                    etQty.requestFocus();
                    if (null != mModelHolds && !TextUtils.isEmpty(String.valueOf(mModelHolds.qty))) {
                        int num = MathUtil.stringParseInt(etQty.getText().toString().trim());
                        // Increments by one only while below qty, so the plus button can never
                        // exceed the position size.
                        if (num < qty) {
                            etQty.setText(String.valueOf(num + 1));
                            etQty.setSelection(etQty.getText().toString().length());
                        }
                    }
                    break;
                case R.id.btn_commit:
                    // Quantity must be non-empty, non-zero and at most qty; otherwise only the
                    // error toast is shown.
                    if (!TextUtils.isEmpty(etQty.getText().toString()) && MathUtil.stringParseInt(etQty.getText().toString()) <= qty
                            && MathUtil.stringParseInt(etQty.getText().toString()) != 0) {
                        // At least one of the two prices must be set. Percentage or amount fields
                        // alone are not enough, because only the price fields are sent.
                        if(TextUtils.isEmpty(etProfitPrice.getText().toString())&&TextUtils.isEmpty(etLossPrice.getText().toString())) {
                            Toast.makeText(ActivityDelegateSell.this,"未设置数据", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // For a long position, the profit price must not be below the latest
                        // price; an equal price passes.
                        if (!String.valueOf(mModelHolds.qty).startsWith("-")&&etProfitPrice.getText().toString().length()>0&&MathUtil.stringParseDouble(tvLatestPrice.getText().toString().replaceAll(",", ""))>MathUtil.stringParseDouble(etProfitPrice.getText().toString().replaceAll(",", ""))) {
                            Toast.makeText(ActivityDelegateSell.this,"卖出止盈价格低于当前最新价", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For a short position, the profit price must not be above the latest
                        // price.
                        if (String.valueOf(mModelHolds.qty).startsWith("-")&&etProfitPrice.getText().toString().length()>0&&MathUtil.stringParseDouble(tvLatestPrice.getText().toString().replaceAll(",", ""))<MathUtil.stringParseDouble(etProfitPrice.getText().toString().replaceAll(",", ""))) {
                            Toast.makeText(ActivityDelegateSell.this,"卖出止盈价格高于当前最新价", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For a long position, the stop-loss price must not be above the latest
                        // price.
                        if (!String.valueOf(mModelHolds.qty).startsWith("-")&&etLossPrice.getText().toString().length()>0&&MathUtil.stringParseDouble(etLossPrice.getText().toString().replaceAll(",", ""))>MathUtil.stringParseDouble(tvLatestPrice.getText().toString().replaceAll(",", ""))) {
                            Toast.makeText(ActivityDelegateSell.this,"买入止损价格高于当前最新价", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For a short position, the stop-loss price must not be below the latest
                        // price.
                        if (String.valueOf(mModelHolds.qty).startsWith("-")&&etLossPrice.getText().toString().length()>0&&MathUtil.stringParseDouble(etLossPrice.getText().toString().replaceAll(",", ""))<MathUtil.stringParseDouble(tvLatestPrice.getText().toString().replaceAll(",", ""))) {
                            Toast.makeText(ActivityDelegateSell.this,"买入止损价格低于当前最新价", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Warning text: the user must cancel remaining take-profit or stop-loss
                        // orders manually. Nothing is sent unless the positive button is pressed.
                        String cautionStrDialog ="如您在止盈/止损单成交之前执行手动平仓，则需手动取消止盈止损单;"+"\n"+"如成交了止盈/止损单的其中一个，需手动取消另一个！";
                        new AlertDialog.Builder(ActivityDelegateSell.this).setTitle("注意").setMessage(cautionStrDialog).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogUtil.showDialog(ActivityDelegateSell.this);
                                // One params map serves both requests. qty, product_id, side and
                                // time_in_force are shared; only the order-type keys differ
                                // between the two.
                                Map<String, Object> params = new HashMap<>();
                                params.put("qty", etQty.getText().toString());
                                if (null != mModelHolds && !TextUtils.isEmpty(mModelHolds.product_id)) {
                                    params.put("product_id", mModelHolds.product_id);
                                }
                                // A short position (flag -1) is closed with side 1 (buy); a long
                                // position, or flag 0, with side 2 (sell).
                                params.put("side", flag == -1 ? "1" : "2"); //1 为买入平仓,2 为卖出平仓
                                // The "on the day" checkbox maps to 0; the "until cancelled" state
                                // maps to 1.
                                params.put("time_in_force",cbOnTheDay.isChecked()?0:1);   //0 只限今天  1 不指定日期
                                // The take-profit order is sent as a limit order at the profit
                                // price.
                                if(etProfitPrice.getText().toString().length()>0) {
                                    params.put("ord_type","2");   //2为限价 3为止损
                                    params.put("price", etProfitPrice.getText().toString());
                                    // Both requests use sellCallback, so either successful
                                    // response can finish the activity.
                                    OrderRequests.creatOrders(ActivityDelegateSell.this, SolbeTiaApplication.getInstance().getUserModel().authentication_token, params, sellCallback);
                                }
                                if(etLossPrice.getText().toString().length()>0) {
                                    // Removes the limit-order keys so the stop order carries
                                    // stop_px with ord_type 3 and no price.
                                    if(params.containsKey("ord_type"))params.remove("ord_type");
                                    if(params.containsKey("price"))params.remove("price");
                                    params.put("ord_type","3");
                                    params.put("stop_px", etLossPrice.getText().toString());
                                    OrderRequests.creatOrders(ActivityDelegateSell.this, SolbeTiaApplication.getInstance().getUserModel().authentication_token, params, sellCallback);
                                }

                            }
                        }).setNegativeButton("取消", null).create().show();
                    } else {
                        Toast.makeText(ActivityDelegateSell.this, "数量设置错误", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Shared by both order requests. The progress dialog is dismissed on every response, but only
     * a non-null response marks the order as placed and closes the screen.
     */
    RequestCallback<CreatOrderModel> sellCallback = new RequestCallback<CreatOrderModel>() {
        @Override
        public void onResp(CreatOrderModel response, HeaderModel header) {
            DialogUtil.dismiss();
            if (response != null) {
                Constants.isDelegate=true;
                // R.layout.fragment_deal is passed as the result code for the calling screen.
                setResult(R.layout.fragment_deal);
                finish();
            }
        }
    };

    /**
     * Each box shows its tick image while checked and sets the other box to the opposite state.
     * This ends after one round, because setChecked with an unchanged state does not call the
     * listener again.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.cb_before_cancle:
                    Logger.logDebug("ActivityDelegateSell", "cb_before_cancle: " + b);
                    if (b) {
                        ivBeforeCancle.setVisibility(View.VISIBLE);
                    } else {
                        ivBeforeCancle.setVisibility(View.GONE);
                    }
                    // Unchecking "until cancelled" checks "on the day", so exactly one of the two
                    // stays checked after any change.
                    cbOnTheDay.setChecked(b ? false : true);
                    break;
                case R.id.cb_on_the_day:
                    Logger.logDebug("ActivityDelegateSell", "cb_on_the_day: " + b);
                    if (b) {
                        ivOnTheDay.setVisibility(View.VISIBLE);
                    } else {
                        ivOnTheDay.setVisibility(View.GONE);
                    }
                    cbBeforeCancle.setChecked(b ? false : true);
                    break;
            }
        }
    };

    /**
     * When a field loses focus, its text is reformatted to a fixed number of decimals. The
     * watchers ignore unfocused fields, so this setText does not trigger recalculation.
     */
    View.OnFocusChangeListener onFocusChangeListener =new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            Logger.logDebug("ActivityDelegateSell", "onFocusChange: " + b);
            switch (view.getId()) {
                case R.id.et_profit_price:
                    if(!TextUtils.isEmpty(etProfitPrice.getText().toString())&&!b){
                        etProfitPrice.setText(MathUtil.doubleLengthFormate(etProfitPrice.getText().toString(),precision));
                    }
                    break;
                case R.id.et_profit_proportion:
                    if(!TextUtils.isEmpty(etProfitProportion.getText().toString())&&!b){
                        // Percentages are always formatted to 2 decimals, independent of
                        // precision.
                        etProfitProportion.setText(MathUtil.doubleLengthFormate(etProfitProportion.getText().toString(),2));
                    }
                    break;
                case R.id.et_profit_amount:
                    // Amount fields are reformatted only when the text ends with '.', which tidies
                    // input such as "15."; other amount text is left as typed.
                    if(!TextUtils.isEmpty(etProfitAmount.getText().toString())&&!b&&etProfitAmount.getText().toString().endsWith(".")){
                        etProfitAmount.setText(MathUtil.doubleLengthFormate(etProfitAmount.getText().toString(),precision));
                    }
                    break;
                case R.id.et_loss_price:
                    if(!TextUtils.isEmpty(etLossPrice.getText().toString())&&!b){
                        etLossPrice.setText(MathUtil.doubleLengthFormate(etLossPrice.getText().toString(),precision));
                    }
                    break;
                case R.id.et_loss_proportion:
                    if(!TextUtils.isEmpty(etLossProportion.getText().toString())&&!b){
                        etLossProportion.setText(MathUtil.doubleLengthFormate(etLossProportion.getText().toString(),2));
                    }
                    break;
                case R.id.et_loss_amount:
                    if(!TextUtils.isEmpty(etLossAmount.getText().toString())&&!b&&etLossAmount.getText().toString().endsWith(".")){
                        etLossAmount.setText(MathUtil.doubleLengthFormate(etLossAmount.getText().toString(),precision));
                    }
                    break;
            }
        }
    };

    /**
     * Price to percentage and amount. For example, with avg 100, long, qty 2 and price 110:
     * percentage (110-100)*100/100 = 10.00 and amount 10*2 = 20.00.
     */
    SimpleTextWatcher profitPriceWatcher =new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if(etProfitPrice.hasFocus()) {
                trade_qty = MathUtil.stringParseInt(etQty.getText().toString());
                // Clearing the price clears both derived fields. These setText calls do not
                // recurse, because those fields lack focus.
                if(TextUtils.isEmpty(etProfitPrice.getText().toString())){
                    etProfitProportion.setText("");
                    etProfitAmount.setText("");
                }
                else {
                    EditUtil.floatEditFilter(etProfitPrice,precision);
                    profitPrice=MathUtil.stringParseDouble(etProfitPrice.getText().toString());
                    profitProportion=((profitPrice-avgPrice)*100)/avgPrice*flag;
                    profitAmount=(profitPrice-avgPrice)*trade_qty*flag;
                    etProfitProportion.setText(MathUtil.doubleLengthFormate(profitProportion,2));
                    etProfitAmount.setText(MathUtil.doubleLengthFormate(profitAmount,precision));
                }

            }
        }
    };

    /**
     * Percentage to price and amount. For example, short, avg 100, 5%: price 100 + 5/100*100*-1 =
     * 95, and amount (95-100)*qty*-1 = 5*qty.
     */
    SimpleTextWatcher profitProportionWatcher =new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if(etProfitProportion.hasFocus()) {
                trade_qty = MathUtil.stringParseInt(etQty.getText().toString());
                if(TextUtils.isEmpty(etProfitProportion.getText().toString())){
                    etProfitPrice.setText("");
                    etProfitAmount.setText("");
                }
                else {
                    EditUtil.floatEditFilter(etProfitProportion,2);
                    profitProportion=MathUtil.stringParseDouble(etProfitProportion.getText().toString());
                    profitPrice=avgPrice+ profitProportion/100*avgPrice*flag;
                    profitAmount=(profitPrice-avgPrice)*trade_qty*flag;
                    etProfitPrice.setText(MathUtil.doubleLengthFormate(profitPrice,precision));
                    etProfitAmount.setText(MathUtil.doubleLengthFormate(profitAmount,precision));
                }
            }
        }
    };

    /**
     * Amount to price and percentage. For example, long, avg 100, amount 30, qty 3: price 100 +
     * 30/3 = 110, percentage 10.00.
     */
    SimpleTextWatcher profitAmountWatcher =new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if(etProfitAmount.hasFocus()) {
                trade_qty = MathUtil.stringParseInt(etQty.getText().toString());
                if(TextUtils.isEmpty(etProfitAmount.getText().toString())){
                    etProfitPrice.setText("");
                    etProfitProportion.setText("");
                }
                else {
                    EditUtil.floatEditFilter(etProfitAmount,precision);
                    profitAmount=MathUtil.stringParseDouble(etProfitAmount.getText().toString());
                    // With a quantity of 0 the price falls back to 0 instead of dividing by zero.
                    profitPrice=trade_qty>0?((avgPrice+ profitAmount/trade_qty*flag)):0;
                    profitProportion=(profitPrice-avgPrice)*100/avgPrice*flag;
                    Logger.logDebug("ActivityDelegateSell", "profitPrice: " + profitPrice);
                    Logger.logDebug("ActivityDelegateSell", "profitProportion: " + profitProportion);
                    etProfitPrice.setText(MathUtil.doubleLengthFormate(profitPrice,precision));
                    etProfitProportion.setText(MathUtil.doubleLengthFormate(profitProportion,2));
                }

            }
        }
    };

    /**
     * Loss is measured as a positive number, (avg - price)*flag. For example, long, avg 100, price
     * 95, qty 2 gives 5.00% and amount 10.
     */
    SimpleTextWatcher lossPriceWatcher =new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if(etLossPrice.hasFocus()) {
                trade_qty = MathUtil.stringParseInt(etQty.getText().toString());
                if(TextUtils.isEmpty(etLossPrice.getText().toString())){
                    etLossProportion.setText("");
                    etLossAmount.setText("");
                }
                else {
                    EditUtil.floatEditFilter(etLossPrice,precision);
                    lossPrice=MathUtil.stringParseDouble(etLossPrice.getText().toString());
                    lossProportion=((avgPrice-lossPrice)*100)/avgPrice*flag;
                    lossAmount=(avgPrice-lossPrice)*trade_qty*flag;
                    etLossProportion.setText(MathUtil.doubleLengthFormate(lossProportion,2));
                    etLossAmount.setText(MathUtil.doubleLengthFormate(lossAmount,precision));
                }
            }
        }
    };

    /**
     * Percentage to stop price. For example, short, avg 100, 5%: price 100 - 5*100/100*-1 = 105,
     * which is above entry, as a short stop must be.
     */
    SimpleTextWatcher lossProportionWatcher =new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if(etLossProportion.hasFocus()) {
                trade_qty = MathUtil.stringParseInt(etQty.getText().toString());
                if(TextUtils.isEmpty(etLossProportion.getText().toString())){
                    etLossPrice.setText("");
                    etLossAmount.setText("");
                }
                else {
                    EditUtil.floatEditFilter(etLossProportion,2);
                    lossProportion=MathUtil.stringParseDouble(etLossProportion.getText().toString());
                    // The minus sign together with flag puts the stop below entry for longs and
                    // above it for shorts.
                    lossPrice=avgPrice-(lossProportion*avgPrice)/100*flag;
                    lossAmount=(avgPrice-lossPrice)*trade_qty*flag;
                    etLossPrice.setText(MathUtil.doubleLengthFormate(lossPrice,precision));
                    etLossAmount.setText(MathUtil.doubleLengthFormate(lossAmount,precision));
                }
            }
        }
    };

    /**
     * Amount to stop price and percentage. For example, long, avg 100, amount 10, qty 2: price 100
     * - 10/2 = 95, percentage 5.00.
     */
    SimpleTextWatcher lossAmountWatcher =new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if(etLossAmount.hasFocus()) {
                trade_qty = MathUtil.stringParseInt(etQty.getText().toString());
                if(TextUtils.isEmpty(etLossAmount.getText().toString())){
                    etLossPrice.setText("");
                    etLossProportion.setText("");
                }
                else {
                    EditUtil.floatEditFilter(etLossAmount,precision);
                    lossAmount=MathUtil.stringParseDouble(etLossAmount.getText().toString());
                    // With a quantity of 0 the price falls back to 0, as in profitAmountWatcher.
                    lossPrice=trade_qty>0?(avgPrice- lossAmount/trade_qty*flag):0;
                    lossProportion=(avgPrice-lossPrice)*100/avgPrice*flag;
                    etLossPrice.setText(MathUtil.doubleLengthFormate(lossPrice,precision));
                    etLossProportion.setText(MathUtil.doubleLengthFormate(lossProportion,2));
                }

            }
        }
    };

    /**
     * Runs on every quantity change, focused or not. It clamps the value to qty, then rescales the
     * amounts from the stored prices.
     */
    SimpleTextWatcher qtyWatcher =new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(etQty.getText().toString()) && MathUtil.stringParseInt(etQty.getText().toString()) > qty) {
                // Clamping calls setText, which runs this watcher again; the second pass sees a
                // value within range and only recomputes.
                etQty.setText(String.valueOf(qty));
                etQty.setSelection(etQty.getText().toString().length());
            } else if (MathUtil.stringParseInt(etQty.getText().toString()) < 0) {
                etQty.setText("");
            }
            trade_qty = MathUtil.stringParseInt(etQty.getText().toString());
            // A non-empty percentage field serves as the sign that a profit price is set. For
            // example, with profitPrice 110 and avg 100, changing qty from 2 to 3 moves the amount
            // from 20 to 30.
            if(!TextUtils.isEmpty(etProfitProportion.getText().toString())){
                profitAmount=(profitPrice-avgPrice)*trade_qty*flag;
                etProfitAmount.setText(MathUtil.doubleLengthFormate(profitAmount,precision));
            }
            // Same rescaling for the loss side, using the stored lossPrice.
            if(!TextUtils.isEmpty(etLossProportion.getText().toString())){
                lossAmount=(avgPrice-lossPrice)*trade_qty*flag;
                etLossAmount.setText(MathUtil.doubleLengthFormate(lossAmount,precision));
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
}
