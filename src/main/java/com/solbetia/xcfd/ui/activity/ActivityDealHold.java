/*
 * Shows one open position passed in through the intent extra "data" and keeps its figures current
 * as account JSON arrives, either from Constants.accountData on each resume or from AccountEvent
 * posts on the Otto bus. A product-status request started in onCreate loads the K-line chart
 * fragment for the product. When the product's status is false, it makes the close, delegate-close
 * and add actions unclickable. Closing goes through a confirmation dialog and
 * OtherRequests.holdsSell, whose callback sets shared Constants flags and finishes with result
 * 101. The guide flow can fire the same request through a GuiderEvent with state 4, and the bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.solbetia.xcfd.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.squareup.otto.Subscribe;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelProductStatus;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OtherRequests;
import com.solbetia.xcfd.net.requests.ProductRequests;
import com.solbetia.xcfd.ottoevent.AccountEvent;
import com.solbetia.xcfd.ottoevent.GuiderEvent;
import com.solbetia.xcfd.ui.dialog.CustomerDialog;
import com.solbetia.xcfd.ui.fragment.kchart.KChartFragment;
import com.solbetia.xcfd.ui.popupwindow.GuideWindow;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.FormatUtil;
import com.solbetia.xcfd.util.ImageLoaderUtil;
import com.solbetia.xcfd.util.MathUtil;
import com.wilddog.client.Wilddog;

/*
    持仓详情页
*/
public class ActivityDealHold extends BaseActivity {
    private ImageButton imBack;
    private TextView tvTopName, tvTopSymbol, tvName, tvPrincipal, tvCurrency, tvSymbol, mPrice;
    private TextView tvQyt, tvConvertedProfitAndLoss, tvProfitAndLossRate, tvCost;
    /**
     * Recomputed by processData on every update; precision falls back to 2 and leverage to 1 when
     * the hold's value parses to 0.
     */
    private int precision, leverage, qty;
    private KChartFragment kChartFragment;

    /*获得intent跳转来的持仓信息*/
    private WildDogDataModel.Holds mModelHolds;
    /*获得当前商品的状态信息*/
    ModelProductStatus modelProductStatus;

    private RelativeLayout sell, rlBottom, rlDelegateSell, rlAddSell;
    private View vertical_line_2, vertical_line_1;
    private ImageView ivBuyAndSell;
    private TextView tvSell, tvDelegateSell, tvAddSell;
    private ImageView ivSell, ivDelegateSell, ivAddSell;
    /**
     * Latest parsed account snapshot; holds is the entry whose symbol matches this screen, read
     * later by the Runnable posted to the UI thread.
     */
    private WildDogDataModel wildDogDataModel;
    private WildDogDataModel.Holds holds;


    /*设置监听是否已经上架*/
    RequestCallback<ModelProductStatus> productStatusCallback = new RequestCallback<ModelProductStatus>() {
        // Stores the response so the delegate-close and add buttons can read product.id; until it
        // arrives those two buttons do nothing. Constants.chart_symbol is a shared static set
        // before the chart loads.
        @Override
        public void onResp(ModelProductStatus response, HeaderModel headerModel) {
            Logger.logDebug("ActivityDealHold", "onResp: ");
            if (response != null) {
                modelProductStatus = response;
                if (response.product != null) {
                    Constants.chart_symbol = response.product.symbol;
                    loadKChart(response.product);
                }
                // Only clickability and the bottom bar colour change; the views stay visible.
                if (response.product != null && !response.product.status) {
                    rlBottom.setBackgroundColor(getResources().getColor(R.color.color_bb));
                    sell.setClickable(false);
                    rlDelegateSell.setClickable(false);
                    rlAddSell.setClickable(false);
                }
                // While the hold guide is active, step 5 of the guide window is anchored on the
                // buy/sell icon once status is known.
                if (Constants.showHoldGuider)
                    SolbeTiaApplication.getInstance().guideWindow.showWindow(ActivityDealHold.this, ivBuyAndSell, 5);
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so AccountEvent and GuiderEvent reach this instance; must stay paired
        // with the unregister in onDestroy.
        Constants.bus.register(this);
        setContentView(R.layout.activity_deal_hold_info);
        this.mModelHolds = (WildDogDataModel.Holds) getIntent().getSerializableExtra("data");
        Logger.logDebug("ActivityDealHold", "onCreate: ");
        // initFind must run before initView, which writes into the views it looks up.
        initFind();
        initView();
        initProductStatusNet();
    }

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Re-renders from the last cached account data on every resume, so the figures are current
        // when returning from another screen.
        bindData();
    }

    private void bindData() {
        Wilddog.goOnline();
        if (!TextUtils.isEmpty(Constants.accountData)) {
            processAccountData(Constants.accountData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the hold guide with this screen, so later screens no longer react
        // to it.
        Constants.showHoldGuider = false;
        Constants.bus.unregister(this);
    }

    /*网络请求
    * -检测该商品是否已经上架
    * */
    private void initProductStatusNet() {
        // Without a symbol no request is made, so no chart loads and modelProductStatus stays
        // null, leaving delegate-close and add inert.
        if (mModelHolds != null && !TextUtils.isEmpty(mModelHolds.symbol))
            ProductRequests.getProductStatus(mModelHolds.symbol, productStatusCallback);
    }

    /**
     * 加载K图
     * @param product 商品
     */
    private void loadKChart(ProductModel product) {
        // Only the first call creates and attaches the fragment; later status responses leave the
        // chart as it is.
        if (kChartFragment == null)
            try {
                kChartFragment = new KChartFragment();
                kChartFragment.setData(product);
                // isDestroyed exists from API 17; the response can arrive after the activity is
                // gone, and older versions commit without that check, with any exception logged
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!isDestroyed())
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, kChartFragment).commit();

                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, kChartFragment).commit();
                }
            } catch (Exception e) {
                Logger.logError("ActivityDealHold", "loadKChart:" + e.toString());
            }
    }

    //新手指引相关
    @Subscribe
    public void ottoEventReact(GuiderEvent event) {
        // Guide state 4 closes this position using Constants.token rather than the user model's
        // token used by the dialog path.
        switch (event.state) {
            case 4:
                OtherRequests.holdsSell(this, Constants.token, mModelHolds.symbol, holdsSellCallback);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the guide is shown, Back triggers the guide's cancel control and rewires its
        // confirm button to dismiss the guide and finish; super is not called, so default Back
        // handling is skipped here.
        if (Constants.showHoldGuider && keyCode == KeyEvent.KEYCODE_BACK) {
            GuideWindow guideWindow = SolbeTiaApplication.getInstance().guideWindow;
            guideWindow.guiderCancel.performClick();
            guideWindow.cancelDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guideWindow.dismissWindow();
                    finish();
                }
            });
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up every view; the back button and the three bottom actions share one listener that
     * dispatches on view id.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initFind() {
        imBack = (ImageButton) findViewById(R.id.ib_top_left);
        ivBuyAndSell = (ImageView) findViewById(R.id.iv_buy_and_sell);
        ivAddSell = (ImageView) findViewById(R.id.iv_add_sell);
        ivSell = (ImageView) findViewById(R.id.iv_sell);
        ivDelegateSell = (ImageView) findViewById(R.id.iv_delegate_sell);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSymbol = (TextView) findViewById(R.id.tv_symbol);
        tvCost = (TextView) findViewById(R.id.tv_cost);
        tvPrincipal = (TextView) findViewById(R.id.tv_principal);
        tvQyt = (TextView) findViewById(R.id.tv_qty);
        tvConvertedProfitAndLoss = (TextView) findViewById(R.id.tv_converted_profit_and_loss);
        tvProfitAndLossRate = (TextView) findViewById(R.id.tv_profit_and_loss_rate);
        tvCurrency = (TextView) findViewById(R.id.tv_currency);
        mPrice = (TextView) findViewById(R.id.tv_latest_price);

        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        sell = (RelativeLayout) findViewById(R.id.rl_sell);
        rlDelegateSell = (RelativeLayout) findViewById(R.id.rl_delegate_sell);
        rlAddSell = (RelativeLayout) findViewById(R.id.rl_add_sell);

        tvTopName = (TextView) findViewById(R.id.tv_top_name);
        tvTopSymbol = (TextView) findViewById(R.id.tv_top_symbol);

        tvAddSell = (TextView) findViewById(R.id.tv_add_sell);
        tvSell = (TextView) findViewById(R.id.tv_sell);
        tvDelegateSell = (TextView) findViewById(R.id.tv_delegate_sell);

        vertical_line_1 = findViewById(R.id.vertical_line_1);
        vertical_line_2 = findViewById(R.id.vertical_line_2);

        imBack.setOnClickListener(onClickListener);
        sell.setOnClickListener(onClickListener);
        rlDelegateSell.setOnClickListener(onClickListener);
        rlAddSell.setOnClickListener(onClickListener);
    }

    private void initView() {
        imBack.setVisibility(View.VISIBLE);
        // Name, symbol and currency are only overwritten when non-empty, so layout defaults remain
        // otherwise.
        if (this.mModelHolds != null) {
            if (!TextUtils.isEmpty(mModelHolds.name)) {
                tvTopName.setText(mModelHolds.name);
                tvName.setText(mModelHolds.name);
            }
            if (!TextUtils.isEmpty(mModelHolds.symbol)) {
                tvTopSymbol.setText(mModelHolds.symbol);
                tvSymbol.setText(mModelHolds.symbol);
            }
            if (!TextUtils.isEmpty(mModelHolds.currency)) {
                tvCurrency.setText(mModelHolds.currency);
            }
            processData(mModelHolds);
        }
    }

    /**
     * Fills the figures from a hold, either the intent's or a pushed one with the same symbol; the
     * rate is derived from the rounded texts it writes first.
     */
    private void processData(WildDogDataModel.Holds mModelHolds) {
        if (!TextUtils.isEmpty(String.valueOf(mModelHolds.qty))) {
            tvQyt.setText(String.valueOf(mModelHolds.qty));
            qty = MathUtil.stringParseInt(String.valueOf(mModelHolds.qty));
            // A negative qty is a short position and gets the sell icon.
            if (qty < 0) {
                ImageLoaderUtil.displayDrawable(R.drawable.guide_ico_sell, ivBuyAndSell);
            } else {
                ImageLoaderUtil.displayDrawable(R.drawable.guide_ico_buy, ivBuyAndSell);
            }
            // A zero quantity shows fixed zeros, which also keeps the divisions by qty below from
            // running.
            if (qty == 0) {
                mPrice.setText("0");
                tvCost.setText("0");
                tvPrincipal.setText("0");
                tvConvertedProfitAndLoss.setText("0");
                tvProfitAndLossRate.setText("0.00%");
            } else {
                if (TextUtils.isEmpty(String.valueOf(mModelHolds.precision)) || MathUtil.stringParseInt(String.valueOf(mModelHolds.precision)) == 0) {
                    precision = 2;
                } else
                    precision = MathUtil.stringParseInt(String.valueOf(mModelHolds.precision));
                if (TextUtils.isEmpty(String.valueOf(mModelHolds.leverage)) || MathUtil.stringParseInt(String.valueOf(mModelHolds.leverage)) == 0) {
                    leverage = 1;
                } else
                    leverage = MathUtil.stringParseInt(String.valueOf(mModelHolds.leverage));

                if (!TextUtils.isEmpty(String.valueOf(mModelHolds.value))) {
                    // Latest price is |value / qty|; for example value -1500 and qty -10 give 150,
                    // formatted to precision digits.
                    mPrice.setText(MathUtil.moneyFormate(Math.abs(MathUtil.stringParseDouble(String.valueOf(mModelHolds.value)) / qty), precision));
                }
                if (!TextUtils.isEmpty(String.valueOf(mModelHolds.avg_px))) {
                    // Principal is |avg_px × qty / leverage|; for example avg_px 120, qty -10 and
                    // leverage 5 give 240.00.
                    double principal = Math.abs(MathUtil.stringParseDouble(String.valueOf(mModelHolds.avg_px)) * qty / leverage);
                    tvPrincipal.setText(FormatUtil.numFormat(2, principal));
                    tvCost.setText(MathUtil.moneyFormate(mModelHolds.avg_px, precision));
                }

                if (!TextUtils.isEmpty(String.valueOf(mModelHolds.converted_profit_and_loss))) {
                    tvConvertedProfitAndLoss.setText(String.valueOf(mModelHolds.converted_profit_and_loss));
                }
                // Cost and latest price are read back from the formatted text with commas
                // stripped, so both carry the rounding to precision digits.
                double x = MathUtil.stringParseDouble(tvCost.getText().toString().replaceAll(",", "")); //成本价
                double y = MathUtil.stringParseDouble(mPrice.getText().toString().replaceAll(",", "")); //即时价
                int multiples;
                // The sign is taken from the text of qty: -1 for a short position, 1 otherwise.
                if (String.valueOf(mModelHolds.qty).startsWith("-")) {
                    multiples = -1;
                } else {
                    multiples = 1;
                }

                // Rate = (y − x) / x × sign × 100 × leverage; for example x 120, y 150, short,
                // leverage 5 gives 30/120 × -1 × 100 × 5 = -125. A zero cost yields 0 instead of
                // dividing by zero.
                double result = (x == 0) ? 0 : ((y - x) / x * multiples * 100 * leverage);
                tvProfitAndLossRate.setText(FormatUtil.moneyFormat(true, result));
            }
        }

        // Colour follows the sign of profit_and_loss, not the computed rate: a leading minus is
        // green; anything else, including empty, is red.
        if (!TextUtils.isEmpty(mModelHolds.profit_and_loss) && mModelHolds.profit_and_loss.startsWith("-")) {
            tvConvertedProfitAndLoss.setTextColor(getResources().getColor(R.color.green));
            tvProfitAndLossRate.setTextColor(getResources().getColor(R.color.green));
        } else {
            tvConvertedProfitAndLoss.setTextColor(getResources().getColor(R.color.red));
            tvProfitAndLossRate.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /*平仓接口回调*/
    RequestCallback<BaseModel> holdsSellCallback = new RequestCallback<BaseModel>() {
        // A null response does nothing and the screen stays. Otherwise it sets the isHold and
        // isHoldMoves flags, returns 101 and finishes, then posts guide step 5 if the guide is
        // active.
        @Override
        public void onResp(BaseModel response, HeaderModel header) {
            if (response != null) {
                ToastUtil.showShortToast("平仓成功");
                Constants.isHold = true;
                Constants.isHoldMoves = true;
                setResult(101);
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                if (Constants.showHoldGuider)
                    Constants.bus.post(new GuiderEvent(5));
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_top_left:
                    // The back button returns RESULT_OK, unlike a successful close, which returns
                    // 101.
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
                case R.id.rl_sell://平仓
                    CustomerDialog customerDialog = new CustomerDialog(ActivityDealHold.this);
                    customerDialog.setTitle("平仓");
                    // The dialog shows the displayed name; confirming sends the close with the
                    // user model's token.
                    customerDialog.setMessage("您确定要平仓\"" + tvName.getText().toString() + "\"？\n(市价平仓会存在市场价格波动，请知悉)");
                    customerDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OtherRequests.holdsSell(ActivityDealHold.this, SolbeTiaApplication.getInstance().getUserModel().authentication_token, mModelHolds.symbol, holdsSellCallback);
                        }
                    });
                    customerDialog.setNegativeButton("取消");
                    customerDialog.showDialog();
                    break;
                case R.id.rl_delegate_sell://委托平仓
                    // Needs the product id from the status response, which is written into
                    // mModelHolds before the hold is passed on as "data" with request code 0.
                    if (mModelHolds != null && modelProductStatus != null && modelProductStatus.product != null && !TextUtils.isEmpty(modelProductStatus.product.id)) {
                        Intent intent = new Intent(ActivityDealHold.this, ActivityDelegateSell.class);
                        mModelHolds.product_id = modelProductStatus.product.id;
                        intent.putExtra("data", mModelHolds);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    }

                    break;
                case R.id.rl_add_sell:
                    if (modelProductStatus != null && modelProductStatus.product != null && !TextUtils.isEmpty(modelProductStatus.product.id)) {
                        // Opens the trading page for the same product id and finishes this screen.
                        Intent intent = new Intent(ActivityDealHold.this, ActivityDealPage.class);
                        intent.putExtra("id", modelProductStatus.product.id);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);

                    }
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code equal to R.layout.fragment_deal, used here as a marker value, closes
        // this screen; any other result is ignored.
        switch (resultCode) {
            /*跳转到委托平仓页面-成功*/
            case R.layout.fragment_deal:
                finish();
                break;
            default:
                break;
        }
    }

    //账户推送
    @Subscribe
    public void accountEventReact(AccountEvent accountEvent) {
        // Events without data are ignored.
        if (accountEvent.data != null) {
            processAccountData(accountEvent.data);
        }
    }

    private void processAccountData(String data) {//拿到推送的消息
        // Parses with the shared Gson; every hold whose symbol matches posts a Runnable reading
        // the shared holds field, so several matches all render the last one.
        wildDogDataModel = Constants.gson.fromJson(data, WildDogDataModel.class);
        if (wildDogDataModel != null && wildDogDataModel.holds != null && wildDogDataModel.holds.size() > 0) {
            for (int i = 0; i < wildDogDataModel.holds.size(); i++) {
                if (wildDogDataModel.holds.get(i).symbol.equals(mModelHolds.symbol)) {
                    holds = wildDogDataModel.holds.get(i);
                    // runOnUiThread keeps the view updates on the main thread, whichever thread
                    // delivered the data.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processData(holds);
                        }
                    });
                }
            }
        }
    }
}
