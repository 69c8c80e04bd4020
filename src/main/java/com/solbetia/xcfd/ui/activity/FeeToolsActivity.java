/*
 * Calculates an overnight fee: the user picks a market and a product from the products stored in
 * Realm, enters a lot count and a number of days, and the sum button fetches the product's current
 * price and USD rate from ProductApi before showing the fee. The launch extras seed symbol, nums
 * and days. loadProduct uses them to preselect the product and, when both counts are nonzero,
 * presses the sum button itself. updateExchange keeps typeText, symbolText, products and
 * productNames in step, and the picker reads productNames. Only one product request is held in
 * productCall at a time.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.solbetia.topholdlib.ui.view.CommonLinearLayout;
import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.R;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.ProductsInfoModel;
import com.solbetia.xcfd.model.websocket.WsProcuctData;
import com.solbetia.xcfd.ui.dialog.MarketChooseDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.ExchangeRateUtil;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.ListUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class FeeToolsActivity extends ExtendBaseActivity {

    /**
     * Latest product-info request; onSumClick cancels it before starting a new one, and onRelease
     * cancels it when the screen is released.
     */
    private Call<ProductsInfoModel> productCall;


    private static final String KEY_SYMBOL = "KEY_SYMBOL";
    private static final String KEY_NUMS = "KEY_NUMS";
    private static final String KEY_DAYS = "KEY_DAYS";

    /**
     * @param context 上下文
     * @param symbol  合约
     * @param nums    持仓（几手）
     * @param days    隔夜天数
     */
    public static void start(Context context, String symbol, double nums, int days) {
        // getBundleExtras reads these three extras back; nonzero nums and days make loadProduct
        // fill the inputs and run the calculation at once.
        Intent intent = new Intent(context, FeeToolsActivity.class);
        intent.putExtra(KEY_SYMBOL, symbol);
        intent.putExtra(KEY_NUMS, nums);
        intent.putExtra(KEY_DAYS, days);
        context.startActivity(intent);
    }

    /**
     * Only the symbol is sent, so getBundleExtras gets the Bundle defaults 0.0 and 0 for nums and
     * days, and loadProduct preselects the product without calculating.
     */
    public static void start(Context context, String symbol) {
        Intent intent = new Intent(context, FeeToolsActivity.class);
        intent.putExtra(KEY_SYMBOL, symbol);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        symbol = extras.getString(KEY_SYMBOL);
        nums = extras.getDouble(KEY_NUMS);
        days = extras.getInt(KEY_DAYS);

    }

    //item1
    private TextView typeText;
    //item2
    private TextView symbolText;
    //item3
    private EditText numEdit;
    //item4
    private EditText daysEdit;
    //item5
    private CommonShapeButton sumButton;
    //底部调用结果
    private TextView calFeeText;   //隔夜费
    private TextView calRateText;  //汇率
    private TextView calFeeRateText; //费率（万分之几）

    private MarketChooseDialog marketDialog;
    private OptionsPickerView<String> pickerView;

    /**
     * Products of the current market, replaced by updateExchange; productNames holds their cnName
     * values in the same order, so a picker index is also a list index.
     */
    private List<WsProcuctData> products;
    private List<String> productNames;

    /**
     * Launch values only; onSumClick parses its own local nums and days from the inputs and never
     * writes them back here.
     */
    private String symbol;
    private double nums;
    private int days;

    private CommonLinearLayout container1, container2, container3, container4;
    private ImageView backButton;
    private TextView titleText;


    private WsProcuctData product;

    private void loadProduct() {
        if (symbol == null) {
            return;
        }
        // The stored key is the symbol with every slash removed, so "A/B" is looked up as "AB".
        product = WebSocketConfig.loadProductFromRealm(symbol.replace("/", ""));
        if (product == null) {
            return;
        }
        String exchange = ExchangeRateUtil.getExchangeKey(product.realmGet$exchanger());
        if (exchange == null) {
            return;
        }
        // updateExchange fills the lists and shows the market's first product; the two setText
        // calls after it replace that with the launch product's market and name.
        updateExchange(exchange);
        String tempTypeName = ExchangeRateUtil.getExchangeName(exchange);
        typeText.setText(tempTypeName);
        symbolText.setText(product.realmGet$cnName());
        // Both values are required because onSumClick rejects a zero count or zero days anyway.
        if (nums != 0 && days != 0) {
            numEdit.setText(String.valueOf(nums));
            daysEdit.setText(String.valueOf(days));
            sumButton.performClick();
        }
    }


    private void initLists() {
        products = new ArrayList<>();
        productNames = new ArrayList<>();
    }

    /**
     * 初始化各种监听器
     */
    private void initListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        container1.setOnClickListener(v -> onMarketClick(v));
        container2.setOnClickListener(v -> onTypeClick(v));
        sumButton.setOnClickListener(v -> onSumClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 市场选择对话框
     */
    private void onMarketClick(View v) {
        if (marketDialog == null) {
            // Created once and reused; the chosen market goes to updateExchange, which rebuilds
            // the product list and resets the shown product.
            marketDialog = new MarketChooseDialog(mContext, symbolName -> onMarketSelected(symbolName));
        }
        marketDialog.show();
    }

    private void onMarketSelected(String symbolName) {
        marketDialog.dismiss();
        updateExchange(symbolName);
    }

    /**
     * 各种品种滚轮选择器
     */
    private void onTypeClick(View v) {
        if (pickerView == null) {
            pickerView = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(mContext, (options1, option2, options3, v1) -> onPickerSelected(options1, option2, options3, v1))
                    .isDialog(false)
                    .setTitleText("选择品种")
                    .setTitleColor(getCompatColor(R.color.txt_333_skin))
                    .setTitleSize(17)
                    .setCancelColor(getResources().getColor(R.color.gray_a))
                    .setSubmitColor(getResources().getColor(R.color.color_33))
                    .setBgColor(getResources().getColor(R.color.white))
                    .setContentTextSize(17)
                    .setSubCalSize(15)
                    .setTextColorOut(getResources().getColor(R.color.gray_99))
                    .setTextColorCenter(getResources().getColor(R.color.color_33))
                    .setCyclic(false, false, false)
                    .build();
        }

        // The picker opens only when the current market has products; otherwise the click does
        // nothing.
        if (ListUtils.isNotEmpty(productNames)) {
            pickerView.setPicker(productNames);
            pickerView.show();
        }
    }

    private void onPickerSelected(int options1, int option2, int options3, View v) {
        if (ListUtils.isNotEmpty(productNames)) {
            // Only the first wheel is used, and the bound check skips an index that no longer fits
            // the list. Only the shown name changes, because onSumClick resolves the product from
            // this text.
            if (options1 < productNames.size()) {
                symbolText.setText(productNames.get(options1));
            }
        }
    }

    private void onSumClick(View view) {
        //获取合约名称
        String symbolName = symbolText.getText().toString();
        //持仓
        String numsString = numEdit.getText().toString().trim();
        //隔夜天数
        String daysString = daysEdit.getText().toString().trim();
        // The product is resolved from the displayed cnName, not from the launch symbol, so
        // whatever the picker or market dialog last set is what gets priced.
        WsProcuctData product = findProduct(symbolName);
        if (product == null) {
            StaticToast.showShort("数据异常，请稍后重试");
            return;
        }
        // NumberUtils returns 0 for blank or unparsable text, so empty input, "abc", "0" and, for
        // days, "1.5" all lead to the incomplete-parameters toast.
        double nums = NumberUtils.toDouble(numsString);
        int days = NumberUtils.toInt(daysString);
        if (nums == 0 || days == 0) {
            StaticToast.showShort("参数不完整，请检查");
            return;
        }
        // pe is the rate in parts per ten thousand; it is divided by 10000 in the fee formula and
        // shown after the 万 prefix.
        double rate = product.realmGet$pe();
        if (rate == 0) {
            StaticToast.showShort("数据异常，请稍后重试");
            return;
        }
        // Only the newest request is kept; any earlier one still pending is cancelled first.
        if (productCall != null) {
            productCall.cancel();
        }
        productCall = ProductApi.getProductInfo(product.realmGet$productCode(), new ResponseCallback() {
            @Override
            public void onResp(Object obj, HeaderModel header) {
                showProductInfo((ProductsInfoModel) obj, header);
            }

            @Override
            public void handleErr(BaseModel errBody, int statCode) {
                // Only 404 is handled: the product is treated as delisted and the screen closes.
                // Other errors leave the previous results unchanged.
                if (statCode == 404) {
                    StaticToast.showLong("该产品已下架");
                    FeeToolsActivity.this.finish();
                }
            }

            public void showProductInfo(ProductsInfoModel obj, HeaderModel header) {
                // The response can arrive after the user has left, so the views are not touched
                // once the activity is finishing.
                if (FeeToolsActivity.this.mActivity.isFinishing()) {
                    return;
                }
                if (obj != null) {
                    ProductModel product = obj.product;
                    if (product == null) {
                        return;
                    }
                    calRateText.setText(NumberFormatUtil.formatDecimal(5, product.usd_rate));
                    // rate is a double, so a pe of 3 is shown as 万3.0.
                    calFeeRateText.setText(new StringBuilder("万").append(rate).toString());
                    double currentPrice = NumberUtils.toDouble(product.current_price);
                    //计算隔夜费
                    final double calFee = days * currentPrice * nums * rate / 10000.00d * product.usd_rate;
                    Logger.logDebug(TAG,"onResp: "+days+","+currentPrice+","+nums+","+rate+","+product.usd_rate);
                    calFeeText.setText(NumberFormatUtil.formatDecimal(2, calFee));
                }
            }
        });
    }

    @Nullable
    private WsProcuctData findProduct(String symbolName) {
        // Returns the first stored product whose cnName equals the text, or null. copyFromRealm
        // returns an unmanaged copy that is no longer tied to the Realm instance.
        if (symbolName == null) {
            return null;
        }
        Realm realm = getRealm();
        WsProcuctData temp = realm.where(WsProcuctData.class).equalTo("cnName", symbolName).findFirst();
        if (temp == null) {
            return null;
        }
        return realm.copyFromRealm(temp);
    }

    //更新市场，市场名改变，品种名改变
    private void updateExchange(String symbolName) {
        String tempType = ExchangeRateUtil.getExchangeName(symbolName);
        // An unknown market leaves every view and list unchanged.
        if (tempType == null) {
            return;
        }
        typeText.setText(tempType);
        products = queryProducts(symbolName);
        productNames.clear();
        // The placeholder string stays shown when the market has no stored products; otherwise the
        // first product is preselected.
        symbolText.setText(getResources().getString(R.string.cross_inside));
        if (ListUtils.isNotEmpty(products)) {
            for (WsProcuctData product : products) {
                productNames.add(product.realmGet$cnName());
            }
            symbolText.setText(productNames.get(0));
        }
    }

    private List<WsProcuctData> queryProducts(String symbolName) {
        Realm realm = getRealm();
        List<WsProcuctData> datas;
        try {
            // The query runs inside a transaction that the finally block commits even if the query
            // throws. copyFromRealm returns objects detached from Realm.
            realm.beginTransaction();
            int exchanger = ExchangeRateUtil.getExchangerId(symbolName);
            datas = realm.copyFromRealm(realm.where(WsProcuctData.class)
                    .equalTo("exchanger", exchanger)
                    .findAll());
        } finally {
            realm.commitTransaction();
        }
        return datas;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (productCall != null) {
            productCall.cancel();
        }
    }


    private void initViews() {
        EventTracker.trackFeeToolsOpen(mContext);
        backButton = (ImageView) findViewById(R.id.ahd_iv_back);
        titleText = (TextView) findViewById(R.id.ahd_tv_name);
        container1 = (CommonLinearLayout) findViewById(R.id.aft_cll_container1);
        typeText = (TextView) findViewById(R.id.aft_tv_type);
        container2 = (CommonLinearLayout) findViewById(R.id.aft_cll_container2);
        symbolText = (TextView) findViewById(R.id.aft_tv_symbol);
        container3 = (CommonLinearLayout) findViewById(R.id.aft_cll_container3);
        numEdit = (EditText) findViewById(R.id.aft_tv_num);
        container4 = (CommonLinearLayout) findViewById(R.id.aft_cll_container4);
        daysEdit = (EditText) findViewById(R.id.aft_tv_days);
        sumButton = (CommonShapeButton) findViewById(R.id.aft_csb_sum);
        calFeeText = (TextView) findViewById(R.id.aft_tv_calFee);
        calRateText = (TextView) findViewById(R.id.aft_tv_calRate);
        calFeeRateText = (TextView) findViewById(R.id.aft_tv_calFeeRate);

        titleText.setText("隔夜费计算器");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_tools);
        // Without a logged-in user, the screen opens login and returns before any setup, so none
        // of the init methods run.
        if (getCurrentUser() == null) {
            go(LoginRegisterActivity.class);
            finish();
            return;
        }
        // Order matters: views are bound before use, the lists exist before updateExchange clears
        // productNames, and the sum listener is set before loadProduct may call performClick.
        initViews();
        initLists();
        initListeners();
        loadProduct();
    }

}
