/*
 * Shows one product's quote, chart and order form, and places buy or sell orders for it. On each
 * resume the activity fetches the product over HTTP, fills the quote views through initData, loads
 * the K-line chart once, and subscribes to the product's Wilddog node. Newer ticks from that node
 * update productModel and redraw the quote, and onPause removes the listener. One TextWatcher
 * recomputes the margin shown in tvMoney whenever quantity, limit price or displayed price
 * changes, and compares it with free funds built from account data that arrives on the Otto bus.
 * The static Constants.showDealGuider flag drives a beginner guide that prefills the form and can
 * click Buy automatically.
 */
package com.solbetia.xcfd.ui.activity;

import org.apache.commons.lang3.math.NumberUtils;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.squareup.otto.Subscribe;
import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.CreatOrderModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.ProductsInfoModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.WildDogProductModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OrderRequests;
import com.solbetia.xcfd.net.requests.ProductRequests;
import com.solbetia.xcfd.ottoevent.AccountEvent;
import com.solbetia.xcfd.ottoevent.GuiderEvent;
import com.solbetia.xcfd.ottoevent.ReminderEvent;
import com.solbetia.xcfd.ui.dialog.CustomerDialog;
import com.solbetia.xcfd.ui.fragment.kchart.KChartFragment;
import com.solbetia.xcfd.ui.popupwindow.GuideWindow;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.ImageLoaderUtil;
import com.solbetia.xcfd.util.LikeUtils;
import com.solbetia.xcfd.util.MathUtil;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.Wilddog;
import com.wilddog.client.WilddogError;

import java.util.HashMap;
import java.util.Map;

public class ActivityDealPage extends BaseActivity {
    /**
     * Read once in onCreate. When it is null, initProductNet sends no request, so the form keeps
     * its layout defaults.
     */
    private String productID;
    /**
     * Auth token for the product request, set to an empty string when no user is logged in.
     */
    private String token;
    /**
     * Free funds as a plain decimal string without commas, written by processAccountData and
     * compared against the computed margin. While it is empty, no insufficient-funds warning or
     * dialog is shown.
     */
    private String freeMoney;
    /**
     * Latest product snapshot from the HTTP request. The Wilddog listener updates its prices in
     * place, and the margin math and order submission read it.
     */
    private ProductModel productModel;
    private Intent intent;
    private Wilddog productWilddog;
    /**
     * Newest quote timestamp applied so far. A Wilddog tick is used only if its t is strictly
     * greater than this value.
     */
    private long time;
    /**
     * Becomes true after the insufficient-funds dialog has been shown once, so later Buy or Sell
     * taps on this screen skip that check.
     */
    boolean flag = false;
    private Handler handler;
    private Dialog loadDialog;
    /**
     * Last known account_value and used_margin. Each is kept when a new payload lacks that field.
     */
    private String account_value;
    private String used_margin;
    private WildDogDataModel wildDogDataModel;
    /**
     * True between onResume and onPause. The chart load and the Wilddog subscription are gated on
     * it so they are not started while the screen is paused.
     */
    private boolean isResume;
    private FrameLayout frameLayout;
    /**
     * Created at most once per activity instance, by whichever comes first: the HTTP response or a
     * Wilddog tick.
     */
    private KChartFragment kChartFragment;
    private long startTime;

    ImageButton ibTopLeft;
    TextView tvTopName;
    TextView tvSymbol;
    ImageView ivReminder, ivOptional;
    TextView mTvPrice;
    TextView tvProportion;
    TextView tvLeverage;
    TextView tvBuyCost;
    TextView tvLeverNumber;
    TextView tvSaleCost;
    RadioButton rbInTime;
    RadioButton rbDelegate;
    RadioGroup rgContent;
    EditText tvQty;
    Spinner spinner;
    TextView tvMoney;
    EditText delegatePrice;
    TextView tvReckonMoney;
    ImageView ivWarning;
    TextView tvUsableMoney;
    Button btnSell;
    Button btnBuy;
    LinearLayout llContent;
    RelativeLayout closeTradingLayout;
    View bottomLine1, bottomLine2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deal_page_info);
        Logger.logDebug("ActivityDealPage", "onCreate: ");

        handler = new Handler();
        initView();
        // The id is read after the views exist but before listeners are attached. The product is
        // fetched later, in onResume.
        productID = getIntent().getStringExtra("id");
        initListener();
        // Registering here and unregistering in onDestroy keeps the account, reminder and guide
        // events arriving while the activity is paused.
        Constants.bus.register(this);
    }

    private void initView(){
        ibTopLeft = (ImageButton)findViewById(R.id.ib_top_left);
        tvTopName = (TextView)findViewById(R.id.tv_top_name);
        tvSymbol = (TextView)findViewById(R.id.tv_symbol);
        ivReminder = (ImageView)findViewById(R.id.iv_reminder);
        ivOptional = (ImageView)findViewById(R.id.iv_optional);
        mTvPrice = (TextView)findViewById(R.id.tv_value);
        tvProportion = (TextView)findViewById(R.id.tv_proportion);
        tvLeverage = (TextView)findViewById(R.id.tv_leverage);
        tvBuyCost = (TextView)findViewById(R.id.tv_buy_cost);
        tvLeverNumber = (TextView)findViewById(R.id.tv_lever_number);
        tvSaleCost = (TextView)findViewById(R.id.tv_sale_cost);
        rbInTime = (RadioButton)findViewById(R.id.rb_in_time);
        rbDelegate = (RadioButton)findViewById(R.id.rb_delegate);
        rgContent = (RadioGroup)findViewById(R.id.rg_content);
        bottomLine1 = findViewById(R.id.bottom_line1);
        bottomLine2 = findViewById(R.id.bottom_line2);
        tvQty = (EditText)findViewById(R.id.tv_qty);
        spinner = (Spinner)findViewById(R.id.tv_valid);
        tvMoney = (TextView)findViewById(R.id.tv_money);
        delegatePrice = (EditText)findViewById(R.id.tv_all_money);
        tvReckonMoney = (TextView)findViewById(R.id.tv_reckon_money);
        ivWarning = (ImageView)findViewById(R.id.iv_warning);
        tvUsableMoney = (TextView)findViewById(R.id.tv_usable_money);
        btnSell = (Button)findViewById(R.id.btn_sell);
        btnBuy = (Button)findViewById(R.id.btn_buy);
        llContent = (LinearLayout)findViewById(R.id.ll_content);
        closeTradingLayout = (RelativeLayout)findViewById(R.id.close_trading_layout);
        frameLayout = (FrameLayout)findViewById(R.id.frame_layout);
    }

    @Subscribe
    public void ottoEventReact(GuiderEvent guiderEvent){
        // State 2 is handled only for a logged-in user. The code posts state 3 and then clicks
        // Buy, which runs processData(1) with whatever the form holds, such as the quantity 10
        // prefilled in guide mode.
        int state = guiderEvent.state;
        if(state == 2 && SolbeTiaApplication.getInstance().getUserModel() != null){
            Constants.bus.post(new GuiderEvent(3));
            btnBuy.performClick();
        }
    }

    @Subscribe
    public void ottoReminderEventReact(ReminderEvent reminderEvent){
        // The model can still be null if the event arrives before the first product response. In
        // that case only the bell icon changes.
        if(productModel != null){
            productModel.subscribe = reminderEvent.isOpen;
        }
        if(reminderEvent.isOpen){
            ImageLoaderUtil.displayDrawable(R.drawable.opt_nav_ico_rem_sel,ivReminder);
        }else {
            ImageLoaderUtil.displayDrawable(R.drawable.opt_nav_ico_rem_nor,ivReminder);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the global guide flag so the next trade screen opens without the guide.
        Constants.showDealGuider = false;
        Constants.bus.unregister(this);
    }

    //处理点击返回键，在开启新手引导时先弹出取消引导的确认
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GuideWindow guideWindow;
        boolean flag = true;
        // In guide mode, Back clicks the guide's cancel control and swaps that confirm dialog's
        // positive action for one that closes the guide window and this screen. The key is not
        // passed to super, so the activity does not close on this press.
        if(Constants.showDealGuider && keyCode == KeyEvent.KEYCODE_BACK){
            guideWindow = SolbeTiaApplication.getInstance().guideWindow;
            guideWindow.guiderCancel.performClick();
            guideWindow.cancelDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideWindow.dismissWindow();
                    finish();
                }
            });
            flag = false;
        }else {
            flag = super.onKeyDown(keyCode,event);
        }
        return flag;
    }

    //获取商品最新信息
    private void initProductNet(){
        // Sends the token for a logged-in user and an empty string otherwise. The result is
        // handled in productsInfoCallback.
        UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();
        if(userModel != null){
            token = TextUtils.isEmpty(userModel.authentication_token) ? "" : userModel.authentication_token;
        }else {
            token="";
        }
        if(productID != null){
            ProductRequests.getProductsInfo(token, productID, productsInfoCallback);
        }
    }

    //初始化K线图
    private void loadKChart(){
        // Creates the chart fragment only once and only while resumed. Committing a fragment
        // transaction after the state is saved can throw, and that is caught below.
        if(isResume && kChartFragment == null){
            try {
                kChartFragment = new KChartFragment();
                kChartFragment.setData(productModel);
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1). Older devices
                // commit without that check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    if(!isDestroyed()){
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout,kChartFragment).commit();
                    }
                }else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout,kChartFragment).commit();
                }
            }catch (Exception e){
                if(AppConfig.IS_DEBUG){
                    Logger.logError("ActivityDealPage", "loadKChart: "+e.toString() );
                }
            }
        }
    }

    // 给控件添加事件监听
    private void initListener(){
        ibTopLeft.setOnClickListener(onClickListener);
        ivOptional.setOnClickListener(onClickListener);
        ivReminder.setOnClickListener(onClickListener);
        btnBuy.setOnClickListener(onClickListener);
        btnSell.setOnClickListener(onClickListener);
        // Touching the content area hides the soft keyboard. The touch listener returns false, so
        // children still get the event.
        llContent.setOnTouchListener(OnTouchListener);
        rgContent.setOnCheckedChangeListener(OnCheckedChangeListener);
        // The same watcher listens to the limit price, the quantity and the live price text, so a
        // Wilddog price redraw also recomputes the margin.
        delegatePrice.addTextChangedListener(textWatcher);
        tvQty.addTextChangedListener(textWatcher);
        mTvPrice.addTextChangedListener(textWatcher);
    }

    //切换及时成交/委托时界面的改变
    RadioGroup.OnCheckedChangeListener OnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Clearing the quantity fires the TextWatcher, which hides tvMoney and the warning and
            // shows the placeholder tvReckonMoney again.
            tvQty.setText("");
            tvMoney.setText("");
            switch (checkedId){
                case R.id.rb_in_time:
                    // Usable funds are shown only in market mode with a logged-in user. The limit
                    // (delegate) tab always hides them.
                    if(SolbeTiaApplication.getInstance().getUserModel() != null){
                        tvUsableMoney.setVisibility(View.VISIBLE);
                    }else {
                        tvUsableMoney.setVisibility(View.GONE);
                    }
                    bottomLine1.setVisibility(View.VISIBLE);
                    bottomLine2.setVisibility(View.GONE);
                    tvReckonMoney.setVisibility(View.VISIBLE);
                    tvMoney.setVisibility(View.INVISIBLE);
                    delegatePrice.setVisibility(View.INVISIBLE);
                    break;
                case R.id.rb_delegate:
                    bottomLine1.setVisibility(View.GONE);
                    bottomLine2.setVisibility(View.VISIBLE);
                    tvUsableMoney.setVisibility(View.GONE);
                    tvReckonMoney.setVisibility(View.VISIBLE);
                    tvMoney.setVisibility(View.INVISIBLE);
                    delegatePrice.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    View.OnTouchListener OnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Only a touch that starts on ll_content itself closes the keyboard. Touches
                    // handled by a child with its own touch handling do not reach this listener.
                    if(v.getId() == R.id.ll_content){
                        ActivityUtil.closekeyboard(ActivityDealPage.this);
                    }
                    break;
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Market mode uses the displayed live price; limit mode delegates to changeDelegate,
            // which uses the typed price.
            if(rbInTime.isChecked()){
                String number = tvQty.getText().toString();
                // No margin is computed while the price shows a placeholder ("--" or "N/A") or
                // before the product has loaded.
                if(!TextUtils.isEmpty(number) && !"--".equals(mTvPrice.getText().toString())
                        && !"N/A".equals(mTvPrice.getText().toString()) && productModel != null){
                    // Decimal places come from productModel.precision and default to 2 when that
                    // value is 0 or not positive.
                    int precision = 2;
                    if(MathUtil.stringParseInt(String.valueOf(productModel.precision)) > 0){
                        precision = MathUtil.stringParseInt(String.valueOf(productModel.precision));
                    }
                    // Margin is qty × price × usd_rate ÷ leverage, with commas stripped from the
                    // price. For example, qty 10, price "1,234.5", rate 1 and leverage 100 give 10
                    // × 1234.5 × 1 ÷ 100 = 123.45, shown as "$123.45".
                    Double all = MathUtil.stringParseInt(number) * MathUtil.stringParseDouble(mTvPrice.getText().toString().replaceAll(",", ""))
                            * MathUtil.stringParseDouble(String.valueOf(productModel.usd_rate)) / MathUtil.stringParseInt(String.valueOf(productModel.leverage));
                    tvMoney.setText("$"+String.format("%."+precision+"f", all));
                }else if("".equals(number)){
                    tvMoney.setText("");
                }
            }else {
                changeDelegate();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String num = tvQty.getText().toString();
            if(!TextUtils.isEmpty(num)){
                tvMoney.setVisibility(View.VISIBLE);
                tvReckonMoney.setVisibility(View.GONE);
                // In market mode, changeInTime runs synchronously here because runOnUiThread
                // executes immediately on the UI thread. It rewrites tvMoney with 5 decimals
                // before that text is read back for the funds comparison. Limit mode shows no
                // warning icon.
                if(rbInTime.isChecked()){
                    changeInTime();
                    String allMoney = tvMoney.getText().toString().replace("$","");
                    // For example, a margin of "123.45" against freeMoney "100.00" shows the
                    // warning. If freeMoney is empty, the warning stays hidden.
                    if(!TextUtils.isEmpty(freeMoney) && MathUtil.stringParseDouble(allMoney) > MathUtil.stringParseDouble(freeMoney)){
                        ivWarning.setVisibility(View.VISIBLE);
                    }else {
                        ivWarning.setVisibility(View.GONE);
                    }
                }

            }else {
                tvMoney.setVisibility(View.INVISIBLE);
                tvReckonMoney.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        private String number;
        private String delAllMoney;
        @Override
        public void onClick(View v) {
            // Login screen intent, used by every branch that needs a logged-in user. Results come
            // back with request code 100.
            Intent intent = new Intent(ActivityDealPage.this,ActivityLogin.class);
            switch (v.getId()){
                case R.id.ib_top_left:
                    finish();
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
                case R.id.iv_reminder:
                    if(SolbeTiaApplication.getInstance().getUserModel() != null){
                        Intent intent1 = new Intent(ActivityDealPage.this,PriceReminderActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes the whole product snapshot to the reminder screen as a
                        // Serializable extra.
                        bundle.putSerializable("data",productModel);
                        intent1.putExtras(bundle);
                        startActivityForResult(intent1, 100);
                    }else {
                        startActivityForResult(intent, 100);
                    }
                    break;
                case R.id.iv_optional:
                    if(SolbeTiaApplication.getInstance().getUserModel() != null){
                        // The favorite toggle is ignored until the product has loaded. Each tap
                        // flips productModel.like locally and swaps the icon right after calling
                        // LikeUtils.
                        if (productModel == null) {
                            break;
                        }
                        if (productModel.like) {
                            LikeUtils.unLike(productModel.id);
                            productModel.like = false;
                            ImageLoaderUtil.displayDrawable(R.drawable.opt_nav_ico_add_nor, ivOptional);
                        } else {
                            LikeUtils.like(productModel.id);
                            productModel.like =true;
                            ImageLoaderUtil.displayDrawable(R.drawable.opt_nav_ico_add_sel, ivOptional);
                        }
                    }else {
                        startActivityForResult(intent, 100);
                    }
                    break;
                case R.id.btn_sell://卖出
                    if(SolbeTiaApplication.getInstance().getUserModel() != null){
                        processData(2);
                    }else {
                        startActivityForResult(intent, 100);
                    }
                    break;
                case R.id.btn_buy://买入
                    if(SolbeTiaApplication.getInstance().getUserModel() != null){
                        processData(1);
                    }else {
                        startActivityForResult(intent, 100);
                    }
                    break;
            }
        }

        // side: 1 买入, 2 卖出
        void processData(int side){
            // The captured text lives in fields of this listener and is overwritten on every
            // submission.
            number = tvQty.getText().toString();
            delAllMoney = delegatePrice.getText().toString();
            // The checks run in order: quantity empty, quantity exactly "0", price empty, price
            // exactly "0". Only the literal "0" is rejected, so an input like "00" passes. The
            // price field is checked even for market orders, where the product response prefilled
            // it with the current price.
            if(TextUtils.isEmpty(number)){
                Toast.makeText(ActivityDealPage.this,"请输入数量",Toast.LENGTH_SHORT).show();
                return;
            }
            if("0".equals(number)){
                Toast.makeText(ActivityDealPage.this,"数量不能为零",Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(delAllMoney)){
                Toast.makeText(ActivityDealPage.this,"请输入价格",Toast.LENGTH_SHORT).show();
                return;
            }
            if("0".equals(delAllMoney)){
                Toast.makeText(ActivityDealPage.this,"价格不能为零",Toast.LENGTH_SHORT).show();
                return;
            }
            String moneyFormat = tvMoney.getText().toString();
            String allMoney = moneyFormat.replace("$", "");
            // On the first over-limit attempt, the code opens the deposit dialog and stops.
            // Because flag is then true, a second tap submits anyway.
            if(!flag && !TextUtils.isEmpty(freeMoney) && MathUtil.stringParseDouble(allMoney) > MathUtil.stringParseDouble(freeMoney)){
                showInfoDialog();
                flag = true;
                return;
            }

            // 按钮关闭
            btnSell.setClickable(false);
            btnBuy.setClickable(false);

            Map<String,Object> params = new HashMap<>();
            params.put("qty", MathUtil.stringParseInt(number));
            // product_id is parsed from productModel.id, so this step needs the product to have
            // loaded.
            params.put("product_id", MathUtil.stringParseInt(productModel.id));
            if(side == 1){
                params.put("side",1);
            }else if(side == 2){
                params.put("side",2);
            }
            // ord_type 1 is market and 2 is limit. Only limit orders send a price, as text with
            // commas stripped.
            if(rbInTime.isChecked()){
                params.put("ord_type",1);
            }else if(rbDelegate.isChecked()){
                params.put("ord_type",2);
                params.put("price",delegatePrice.getText().toString().replace(",", ""));
            }
            // time_in_force is the spinner index when it is 0 or 1. For any other position the key
            // is left out.
            if(spinner.getSelectedItemPosition() == 0){
                params.put("time_in_force",0);
            }else if(spinner.getSelectedItemPosition() == 1){
                params.put("time_in_force",1);
            }
            // The token is read again from the current user model, which the onClick branches
            // checked for null before calling processData.
            OrderRequests.creatOrders(ActivityDealPage.this,SolbeTiaApplication.getInstance().getUserModel().authentication_token, params, new RequestCallback<CreatOrderModel>() {
                @Override
                public void handleErr(BaseModel baseModel) {
                    if(!TextUtils.isEmpty(baseModel.error)){
                        ToastUtil.showShortToast("创建订单失败");
                    }
                }

                @Override
                public void onResp(CreatOrderModel response, HeaderModel header) {
                    // 按钮打开
                    btnSell.setClickable(true);
                    btnBuy.setClickable(true);
                    // 输入框置空
                    tvQty.setText("");

                    // In guide mode a successful order ends the screen and returns
                    // R.layout.fragment_deal as the result code.
                    if(Constants.showDealGuider){
                        setResult(R.layout.fragment_deal);
                        finish();
                    }
                }
            });
        }
    };

    //委托交易时计算所需资金
    private void changeDelegate(){
        // The watcher calls this on the UI thread, so the runnable runs right away and tvMoney is
        // updated before the watcher returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String number = tvQty.getText().toString();
                String price = delegatePrice.getText().toString();
                if(!TextUtils.isEmpty(number) && !TextUtils.isEmpty(price) && productModel != null){
                    Double all = 0.00;
                    // A leverage of 0 leaves the margin at 0.00 so the division never runs.
                    if(MathUtil.stringParseInt(String.valueOf(productModel.leverage)) != 0){
                        all = MathUtil.stringParseInt(number) * MathUtil.stringParseDouble(price)
                                * MathUtil.stringParseDouble(String.valueOf(productModel.usd_rate)) / MathUtil.stringParseInt(String.valueOf(productModel.leverage));
                    }
                    int precision = 2;
                    if(MathUtil.stringParseInt(String.valueOf(productModel.precision)) > 0){
                        precision = MathUtil.stringParseInt(String.valueOf(productModel.precision));
                    }
                    // Rounded through MathUtil.simpleMath to the product precision, which defaults
                    // to 2. If the quantity or the limit price is empty, the text is cleared.
                    tvMoney.setText("$"+MathUtil.simpleMath(all.toString(),precision));
                }else {
                    tvMoney.setText("");
                }
            }
        });

    }

    //及时成交时计算所需资金
    private void changeInTime(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String price = mTvPrice.getText().toString().replaceAll(",","");
                String number = tvQty.getText().toString();
                // The price placeholders and the comma stripping work as in the watcher. Both the
                // placeholder check and the product check leave tvMoney untouched.
                if(!price.equals("--") && !price.equals("N/A") && !TextUtils.isEmpty(number) && productModel != null){
                    Integer numberInt = MathUtil.stringParseInt(number);
                    // A quantity that parses to 0 or less clears tvMoney instead of showing "$0".
                    if(numberInt > 0){
                        Double all = 0.00;
                        if(MathUtil.stringParseInt(String.valueOf(productModel.leverage)) != 0){
                            all = numberInt * MathUtil.stringParseDouble(price) * MathUtil.stringParseDouble(String.valueOf(productModel.usd_rate))
                                    / MathUtil.stringParseInt(String.valueOf(productModel.leverage));
                        }
                        // Uses a fixed 5 decimal places instead of the product precision. This is
                        // the text that afterTextChanged compares against freeMoney.
                        tvMoney.setText("$"+MathUtil.simpleMath(all.toString(),5));
                    }else {
                        tvMoney.setText("");
                    }
                }
            }
        });
    }

    // 初始化数据
    private void initData(){
        double value = 0;
        // Ends up as 10 to the power of productModel.precision. For example, precision 4 gives
        // 10000, used to express the spread in points.
        int precision = 1;
        if(productModel != null){
            if(!TextUtils.isEmpty(String.valueOf(productModel.precision))){
                int precise = MathUtil.stringParseInt(String.valueOf(productModel.precision));
                for(int i=0; i< precise; i++){
                    precision = precision*10;
                }
            }
            // 点差
            if(!TextUtils.isEmpty(String.valueOf(productModel.bid_price))  && !String.valueOf(productModel.bid_price).equals("N/A") && !TextUtils.isEmpty(String.valueOf(productModel.offer_price))  && !String.valueOf(productModel.offer_price).equals("N/A")){
                // Spread in points is (offer − bid) × 10^precision. For example, offer 1.2350 and
                // bid 1.2340 at precision 4 give 0.0010 × 10000 = 10, formatted with 2 decimals.
                value = (MathUtil.stringParseDouble(String.valueOf(productModel.offer_price)) - MathUtil.stringParseDouble(String.valueOf(productModel.bid_price)))*precision;
                tvLeverNumber.setText(MathUtil.simpleMath("" + value,2));

                if(!TextUtils.isEmpty(String.valueOf(productModel.precision))){
                    // tvBuyCost gets the bid and tvSaleCost gets the offer, both formatted to the
                    // product precision.
                    tvBuyCost.setText(MathUtil.doubleLengthFormate(productModel.bid_price,MathUtil.stringParseInt(String.valueOf(productModel.precision))));
                    tvSaleCost.setText(MathUtil.doubleLengthFormate(productModel.offer_price,MathUtil.stringParseInt(String.valueOf(productModel.precision))));
                }else{
                    tvBuyCost.setText(String.valueOf(productModel.bid_price));
                    tvSaleCost.setText(String.valueOf(productModel.offer_price));
                }
            }

            if(!TextUtils.isEmpty(productModel.current_price) && !productModel.current_price.equals("N/A")){
                // Fractional change from the previous close. For example, 105 against 100 gives
                // 0.05, shown as "+" and 5 with two decimals and a "%". A negative change uses
                // green with no added sign, and zero counts as positive.
                double price = (MathUtil.stringParseDouble(productModel.current_price) - MathUtil.stringParseDouble(String.valueOf(productModel.prev_close)))/MathUtil.stringParseDouble(String.valueOf(productModel.prev_close));
                if(price<0){
                    mTvPrice.setTextColor(getResources().getColor(R.color.green));
                    tvProportion.setTextColor(getResources().getColor(R.color.green));
                    tvProportion.setText(MathUtil.doubleLengthFormate(100*price,2)+"%");
                }else{
                    mTvPrice.setTextColor(getResources().getColor(R.color.theme_color));
                    tvProportion.setTextColor(getResources().getColor(R.color.theme_color));
                    tvProportion.setText("+"+MathUtil.doubleLengthFormate(100*price,2)+"%");
                }
                if(!TextUtils.isEmpty(String.valueOf(productModel.precision))){
                    // A precision of 0 falls back to 2 decimals. Setting this text triggers the
                    // TextWatcher, so the margin follows every price redraw.
                    mTvPrice.setText(MathUtil.doubleLengthFormate(productModel.current_price, MathUtil.stringParseInt(String.valueOf(productModel.precision))!=0 ? MathUtil.stringParseInt(String.valueOf(productModel.precision)):2));
                }else{
                    mTvPrice.setText(MathUtil.doubleLengthFormate(productModel.current_price,2));
                }
            } else {
                // Without a current price, only the change text gets a placeholder. mTvPrice keeps
                // its previous text.
                tvProportion.setText("- -");
            }
            if(TextUtils.isEmpty(String.valueOf(productModel.leverage))){
                tvLeverage.setText("- -");
            }else {
                tvLeverage.setText("1:"+productModel.leverage);
            }
        }
    }

    //商品状态为关闭
    private void statusClose(){
        // Disables every order control and shows the closed-market overlay. statusOpen undoes
        // exactly these changes.
        closeTradingLayout.setVisibility(View.VISIBLE);
        rbInTime.setClickable(false);
        rbDelegate.setClickable(false);
        tvQty.setClickable(false);
        delegatePrice.setClickable(false);
        btnSell.setClickable(false);
        btnBuy.setClickable(false);
        spinner.setEnabled(false);
    }

    //商品状态为开启
    private void statusOpen(){
        closeTradingLayout.setVisibility(View.GONE);
        rbInTime.setClickable(true);
        rbDelegate.setClickable(true);
        tvQty.setClickable(true);
        delegatePrice.setClickable(true);
        btnSell.setClickable(true);
        btnBuy.setClickable(true);
        spinner.setEnabled(true);
    }

    //用户资金不足提示框
    private void showInfoDialog(){
        CustomerDialog dialog = new CustomerDialog(ActivityDealPage.this);
        dialog.setTitle("提示信息");
        dialog.setMessage("您的可用资金不足，是否充值 ?");
        // The deposit screen opens with request code 100. The negative button only gets its label
        // here.
        dialog.setPositiveButton("充值", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityDealPage.this, DepositActivity.class);
                startActivityForResult(intent, 100);
                ActivityDealPage.this.overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        });
        dialog.setNegativeButton("取消");
        dialog.showDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("ActivityDealPage", "onResume: ");
        // Set before the request is sent, so the response sees the activity as resumed and can
        // load the chart and subscribe.
        isResume = true;
        // Fetched on every resume, so coming back to the screen refreshes the snapshot and rebinds
        // Wilddog.
        initProductNet();

        // Reconnects the Wilddog client for the whole process.
        Wilddog.goOnline();
        JPushInterface.onResume(this);
    }

    //商品信息网络请求回调
    RequestCallback<ProductsInfoModel> productsInfoCallback = new RequestCallback<ProductsInfoModel>() {
        @Override
        public void onResp(ProductsInfoModel response, HeaderModel header) {
            if(response != null && response.product != null){
                // Replaces the whole snapshot. Live prices applied earlier are lost, but time is
                // reset from this response below.
                productModel = response.product;
                if(!TextUtils.isEmpty(String.valueOf(response.product.t))){
                    // Seeds the timestamp so that Wilddog ticks older than this snapshot are
                    // ignored.
                    time = MathUtil.stringParseLong(String.valueOf(response.product.t));       //记录最新的更新时间戳
                }else {
                    time = 0;       //如果为空，初始化为0，确保wilddog数据能够更新
                }
                if(!TextUtils.isEmpty(response.product.symbol)){
                    tvSymbol.setText(productModel.symbol);
                    // The chart reads the symbol from Constants.chart_symbol, so it is set just
                    // before the fragment is created.
                    Constants.chart_symbol = response.product.symbol;
                    loadKChart();
                }

                // initData fills the quote views before bindData subscribes, so the first Wilddog
                // tick only overwrites fields that are newer.
                initData();
                bindData();

                tvTopName.setText(productModel.name);

                if(productModel.status){
                    statusOpen();
                }else{
                    statusClose();
                }

                // Prefills the limit price with the current price, commas removed, so the
                // processData price check passes in market mode too.
                if(!TextUtils.isEmpty(productModel.current_price) && !"N/A".equals(productModel.current_price)){
                    if(!TextUtils.isEmpty(String.valueOf(productModel.precision))){
                        delegatePrice.setText(MathUtil.doubleLengthFormate(productModel.current_price, MathUtil.stringParseInt(String.valueOf(productModel.precision))).replaceAll(",",""));
                    }else{
                        delegatePrice.setText(MathUtil.doubleLengthFormate(productModel.current_price, 2).replaceAll(",",""));
                    }
                }

                if(productModel.like){
                    ImageLoaderUtil.displayDrawable(R.drawable.opt_nav_ico_add_sel,ivOptional);
                }else{
                    ImageLoaderUtil.displayDrawable(R.drawable.opt_nav_ico_add_nor, ivOptional);
                }

                if(productModel.subscribe ){
                    ImageLoaderUtil.displayDrawable(R.drawable.opt_nav_ico_rem_sel,ivReminder);
                }else{
                    ImageLoaderUtil.displayDrawable(R.drawable.opt_nav_ico_rem_nor,ivReminder);
                }

                if(Constants.showDealGuider){
                    // Guide mode enters 10 and puts the cursor after its two characters, then
                    // shows guide step 3 anchored to the Buy button.
                    tvQty.setText(String.valueOf(10));
                    tvQty.setSelection(2);
                    SolbeTiaApplication.getInstance().guideWindow.showWindow(ActivityDealPage.this,btnBuy, 3);
                }
            }else {
                if (response != null && response.product != null) {
                    ToastUtil.showShortToast("该商品已下架");
                }
                // A response without a product locks the order form.
                statusClose();
            }
        }
    };

    //给wilddog绑定数据
    private void bindData(){
        Logger.logDebug("ActivityDealPage", "bindData: ");
        // Usable funds appear only for a logged-in user, starting from the last cached account
        // JSON in Constants.accountData.
        if(SolbeTiaApplication.getInstance().getUserModel() != null){
            tvUsableMoney.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(Constants.accountData)){
                processAccountData(Constants.accountData);
            }
        }else {
            tvUsableMoney.setVisibility(View.GONE);
        }
        // Subscribes only while resumed. The node key is the symbol lower-cased with "/" replaced
        // by "-": "EUR/USD" becomes "products/eur-usd".
        if(isResume && productModel != null && productModel.symbol != null && productEventListener != null){
            // Each call replaces productWilddog, so unBindData can only remove the listener from
            // the most recent node.
            productWilddog = Constants.wilddog.child("products/" + productModel.symbol.replace("/", "-").toLowerCase());
            productWilddog.addValueEventListener(productEventListener);
        }
    }

    @Subscribe
    public void accountEventReact(AccountEvent accountEvent){
        if(accountEvent.data != null){
            processAccountData(accountEvent.data);
        }
    }

    /**
     * Parses the JSON into wildDogDataModel. An empty string keeps the previous model, and missing
     * fields keep the previous account_value or used_margin.
     */
    private void processAccountData(String accountData) {
        if (!TextUtils.isEmpty(accountData)) {
            wildDogDataModel = Constants.gson.fromJson(accountData, WildDogDataModel.class);
        }
        if (wildDogDataModel != null && !TextUtils.isEmpty(String.valueOf(wildDogDataModel.account_value))) {
            account_value = String.valueOf(wildDogDataModel.account_value);
        }
        if (wildDogDataModel != null && !TextUtils.isEmpty(String.valueOf(wildDogDataModel.used_margin))) {
            used_margin = String.valueOf(wildDogDataModel.used_margin);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(account_value)) {
                    if (!TextUtils.isEmpty(used_margin)) {
                        // Free funds are account_value − used_margin, formatted to 2 places with
                        // commas removed. For example, 1500 − 300.5 gives "1199.50".
                        Double free_money = MathUtil.stringParseDouble(account_value) - MathUtil.stringParseDouble(used_margin);
                        freeMoney = MathUtil.moneyFormate(free_money, 2).replace(",", "");
                        tvUsableMoney.setText("可用资金: $" + freeMoney);
                    } else {
                        // Without a used margin, the label shows the account value, and freeMoney
                        // keeps its earlier value.
                        tvUsableMoney.setText("可用资金: $" + MathUtil.doubleLengthFormate(account_value, 2));
                    }
                } else {
                    // With no account value, free funds are treated as 0.00. Any positive margin
                    // then counts as over the limit.
                    freeMoney = "0.00";
                    tvUsableMoney.setText("可用资金: $" + freeMoney);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logDebug("ActivityDealPage", "onPause: ");
        // Removes the listener before clearing isResume, so no ticks are applied while paused.
        unBindData();
        JPushInterface.onPause(this);
        isResume = false;
    }

    private void unBindData(){
        // Removes the listener from the path that bindData last set, if any.
        if(productWilddog != null && productEventListener != null){
            productWilddog.removeEventListener(productEventListener);
        }
    }

    ValueEventListener productEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Runs on every change of the product node. Any conversion or update failure is caught
            // and only logged.
            if(dataSnapshot.getValue() != null){
                try{
                    WildDogProductModel wildDogProductModel = dataSnapshot.getValue(WildDogProductModel.class);
                    if(wildDogProductModel != null){
                        // This is a second path to the chart, for the case where the tick arrives
                        // before the HTTP response loaded it.
                        if(kChartFragment == null && !TextUtils.isEmpty(wildDogProductModel.symbol)){
                            Constants.chart_symbol = wildDogProductModel.symbol;
                            loadKChart();
                        }

                        //比较wilddog的时间戳和productModel更新时间戳,数据已经及时更新
                        if(!TextUtils.isEmpty(wildDogProductModel.t) && MathUtil.stringParseLong(wildDogProductModel.t) > time){
                            //最新价格数据改变
                            time = MathUtil.stringParseLong(wildDogProductModel.t);    //更新时间戳
                            if(!TextUtils.isEmpty(wildDogProductModel.bid_price)){
                                productModel.bid_price = NumberUtils.toDouble(wildDogProductModel.bid_price);
                            }
                            if(!TextUtils.isEmpty(wildDogProductModel.price)){
                                productModel.current_price = wildDogProductModel.price;
                            }
                            if(!TextUtils.isEmpty(wildDogProductModel.offer_price)){
                                productModel.offer_price = NumberUtils.toDouble(wildDogProductModel.offer_price);
                            }
                            // initData redraws the quote on the UI thread. Its mTvPrice update
                            // then fires the TextWatcher, which recomputes the margin.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                }
                            });

                        }
                    }
                }catch (Exception e){
                    Logger.logError("ActivityDealPage", "productEventListener: 转换错误");
                }
            }
        }

        @Override
        public void onCancelled(WilddogError wilddogError) {
            Logger.logError("ActivityDealPage", "productEventListener was cancelled");
        }
    };
}
