/*
 * Runs the withdrawal screen. onCreate looks up the views, wires the listeners and requests the
 * user's withdrawal data. The callback either sends a user with an empty name to real-name
 * authentication or fills in the name, balance, rate and bank list. As the amount, bank or card
 * number changes, watcher2 recomputes the fee and the arrival amount and enables or disables the
 * confirm button. Confirm checks the fields again before initWithdrawConfim submits the request. A
 * slide-up panel picks the bank, and a bottom dialog offers the hotline call.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.MyBaseAdapter;
import com.solbetia.xcfd.adapter.itemlayout.ItemBank;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelWithdraw;
import com.solbetia.xcfd.model.ModelWithdrawInfo;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.WithdrawsRequests;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.MathUtil;
import com.solbetia.xcfd.util.PhoneCallUtil;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取款
 */
public class WithdrawMoneyActivity extends BaseActivity {
    private TextView tvHotline;//客服热线
    private Button btnConfirmWithdraw;//确认提款
    private EditText etBankAccount;//银行卡
    private EditText etPaymentTypes;//收款银行选择
    private EditText etRealName;//姓名
    private EditText etArrivalAmount;//到账金额
    private EditText etCounterFee;//手续费，
    private EditText etRate;//汇率
    private TextView tvFreeMoney;//账户余额
    private EditText etWithdrawAmount;//提款金额
    private LinearLayout llContent;

    private ImageButton ibBack;
    private TextView tvTopName;

    private LinearLayout vBanks;//银行类型弹窗布局
    private ImageView ivCancleBanks;
    private TextView tvExchangeRate;

    private ListView lvBanks;
    /**
     * Holds the amount parsed from etWithdrawAmount and rounded to two decimals. It changes only
     * while that field is non-empty, so it keeps its last value after the field is cleared.
     */
    private double withdrawAmount;//提款金额
    /**
     * Holds the rate parsed from response.usd_rate. It stays 0.0 until the data loads, so any
     * arrival amount computed before then is 0.
     */
    private double rate;

    private TranslateAnimation showBanks;//显示弹窗动画
    private TranslateAnimation hideBanks;//隐藏弹窗动画

    /**
     * Holds index 1 of the tapped bank row's String[] and is sent as payment_type. It is null
     * until a bank is chosen, while etPaymentTypes shows index 0.
     */
    private String currentPaymetType;//当前收款银行类型


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_money);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //从下往上
        showBanks = new TranslateAnimation(0, 0, DensityUtils.getScreenHeight(), 0);
        showBanks.setDuration(300);
        //从上往下
        hideBanks = new TranslateAnimation(0, 0, 0, DensityUtils.getScreenHeight());
        hideBanks.setDuration(300);
        hideBanks.setAnimationListener(hideBankdAnimationListener);
        // initFind must run before initView, because initView attaches listeners to the views that
        // initFind looks up. The request runs last so its callback can fill those views.
        initFind();
        initView();
        initWithDrawNet();
    }

    /**
     * 获取用户信息，判断实名认证
     */
    RequestCallback<ModelWithdraw> callback;

    private void initWithDrawNet() {
        // The callback is built once and reused, because initWithDrawNet runs again from
        // onActivityResult after authentication.
        if (callback == null) {
            callback = new RequestCallback<ModelWithdraw>() {
                @Override
                public void onResp(ModelWithdraw response, HeaderModel headerModel) {
                    if (response != null) {
                        modelWithdraw = response;
                        // An empty name opens real-name authentication with request code 0.
                        // onActivityResult then either closes this screen or calls initWithDrawNet
                        // again, which comes back through this branch.
                        if (TextUtils.isEmpty(response.name)) {
                            startActivityForResult(new Intent(WithdrawMoneyActivity.this, ActivityRealnameAuthentication.class), 0);
                        } else {
                            rate = MathUtil.stringParseDouble(response.usd_rate);

                            tvExchangeRate.setText("当前汇率：" + MathUtil.moneyFormate(MathUtil.stringParseDouble(response.usd_rate), 4) + "人民币/美元");
                            etRate.setText(MathUtil.moneyFormate(MathUtil.stringParseDouble(response.usd_rate), 4));
                            etRealName.setText(response.name);
                            tvFreeMoney.setText(String.valueOf(response.free_money));
                            // Each row is a String[] that holds the bank name at index 0 and the
                            // payment type value at index 1, as onItemClick reads them back.
                            AdapterBanks adapterBanks = new AdapterBanks(WithdrawMoneyActivity.this, response.payment_types);
                            lvBanks.setAdapter(adapterBanks);
                        }
                    }

                }
            };
        }
        // Sends the current user's authentication token, and the reply arrives in callback above.
        WithdrawsRequests.getWithdrawNew(SolbeTiaApplication.getInstance().getUserModel().authentication_token, callback);
    }


    private void initFind() {
        tvTopName = (TextView) findViewById(R.id.tv_top_name);
        ibBack = (ImageButton) findViewById(R.id.ib_top_left);
        //银行类型的布局
        vBanks = (LinearLayout) findViewById(R.id.v_banks);
        //银行弹窗关闭箭头
        ivCancleBanks = (ImageView) findViewById(R.id.iv_cancle_bank);
        //银行列表
        lvBanks = (ListView) findViewById(R.id.lv_banks);
        //汇率说明
        tvExchangeRate = (TextView) findViewById(R.id.tv_exchange_rate);
        //姓名
        etRealName = (EditText) findViewById(R.id.et_real_name);
        //账户余额
        tvFreeMoney = (TextView) findViewById(R.id.tv_free_money);
        //提款金额
        etWithdrawAmount = (EditText) findViewById(R.id.et_withdraw_amount);
        //手续费
        etCounterFee = (EditText) findViewById(R.id.et_counter_fee);
        //汇率
        etRate = (EditText) findViewById(R.id.et_rate);
        //到账金额
        etArrivalAmount = (EditText) findViewById(R.id.et_arrival_amount);
        //收款银行账号选择
        etPaymentTypes = (EditText) findViewById(R.id.et_payment_types);
        //银行卡号
        etBankAccount = (EditText) findViewById(R.id.et_bank_account);
        //确认提款
        btnConfirmWithdraw = (Button) findViewById(R.id.btn_confirm_withdraw);
        //客服热线
        tvHotline = (TextView) findViewById(R.id.tv_hotline);
        llContent = (LinearLayout) findViewById(R.id.ll_content);

    }



    /**
     * 点击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every clickable view here. btn_call and btn_cancel belong to the
            // hotline dialog and are attached in showOptionDialog, so chooseDialog exists whenever
            // they fire.
            switch (v.getId()) {
                case R.id.ib_top_left:
                    finish();
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
                case R.id.ll_content:
                    // A tap on the content background closes the soft keyboard.
                    ActivityUtil.closekeyboard(WithdrawMoneyActivity.this);
                    break;
                case R.id.et_payment_types:
                    vBanks.setVisibility(View.VISIBLE);
                    vBanks.startAnimation(showBanks);
                    // onKeyDown reads this flag, so Back closes the open panel before it leaves
                    // the screen.
                    vbanksVisible = true;
                    break;
                case R.id.btn_confirm_withdraw:
                    // Checks run in order: amount present, at least 100, bank chosen, card number
                    // present, not above the balance. Only the first failed check shows its toast.
                    if (etWithdrawAmount.getText() != null && !"".equals(etWithdrawAmount.getText().toString())) {
                        // For example, "99.99" parses below 100 and stops here, while "100" goes
                        // on to the bank check.
                        if (MathUtil.stringParseDouble(etWithdrawAmount.getText().toString()) < 100.0) {
                            Toast.makeText(WithdrawMoneyActivity.this, "取款金额不能小于100美元", Toast.LENGTH_SHORT).show();
                        } else if (etPaymentTypes.getText() != null && !"".equals(etPaymentTypes.getText().toString())) {
                            if (etBankAccount.getText() != null && !"".equals(etBankAccount.getText().toString())) {
                                // The balance comparison is skipped when no withdrawal data has
                                // loaded yet.
                                if (modelWithdraw != null && !"".equals(etWithdrawAmount.getEditableText().toString()) &&
                                        modelWithdraw.free_money < MathUtil.stringParseDouble(etWithdrawAmount.getEditableText().toString())) {
                                    Toast.makeText(WithdrawMoneyActivity.this, "取款金额超过可提现余额", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Disabling the button before the request blocks a second
                                    // submission while the first is pending. The confirm callback
                                    // enables it again only on a null response.
                                    btnConfirmWithdraw.setEnabled(false);
                                    initWithdrawConfim();
                                }
                            } else {
                                Toast.makeText(WithdrawMoneyActivity.this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(WithdrawMoneyActivity.this, "请选择收款银行", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WithdrawMoneyActivity.this, "取款金额不能为空", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.iv_cancle_bank:
                    vBanks.startAnimation(hideBanks);
                    vbanksVisible = false;
                    break;
                case R.id.tv_hotline:
                    showOptionDialog();
                    break;

                case R.id.btn_call:
                    PhoneCallUtil.permissionCall(WithdrawMoneyActivity.this, getResources().getString(R.string.service_tel));
                    chooseDialog.dismiss();
                    break;
                case R.id.btn_cancel:
                    chooseDialog.dismiss();
                    break;
            }

        }
    };

    /**
     * 列表监听
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the row's String[] set in AdapterBanks.getView. Setting the text fires
            // watcher2, which clears vbanksVisible and rechecks whether the confirm button is
            // enabled.
            String[] payment = (String[]) view.getTag();
            etPaymentTypes.setText(payment[0]);
            currentPaymetType = payment[1];
            vBanks.startAnimation(hideBanks);
        }
    };

    /**
     * 输入框监听，保留两位小数
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //重写onTextChanged方法,保留两位小数
            if (s.toString().contains(".")) {
                // Cuts the input to two decimals. For example, "12.345" has 3 digits after the
                // point, becomes "12.34", and the cursor moves to the end. The setText call runs
                // this watcher again on the shortened text.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    etWithdrawAmount.setText(s);
                    etWithdrawAmount.setSelection(s.length());

                }
            }
            // substring(0) is the whole trimmed string, so this matches input of just ".". It
            // becomes "0." with the cursor after the point.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                etWithdrawAmount.setText(s);
                etWithdrawAmount.setSelection(2);
            }

            // A leading zero must be followed by a point. "05" is cut back to "0" with the cursor
            // at 1, while "0.5" is left alone.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    etWithdrawAmount.setText(s.subSequence(0, 1));
                    etWithdrawAmount.setSelection(1);

                }
            }


        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    /**
     * 输入框监听，更新输入框内容
     */
    TextWatcher watcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This runs after any change to the amount, bank or card field, and each change also
            // marks the bank panel as hidden.
            vbanksVisible = false;
            double arrivalAmount = 0.0;//到账金额
            // When the amount is empty, the fee, arrival amount and button state keep whatever
            // they showed before.
            if (!TextUtils.isEmpty(etWithdrawAmount.getText())) {
                withdrawAmount = MathUtil.decimalFormat("#.00",
                        MathUtil
                                .stringParseDouble(etWithdrawAmount
                                        .getText().toString()));
                //计算手续费相关
                double counterService;
                // The fee is tiered: 500 and above costs 25, 200 up to below 500 costs 10, and
                // anything lower costs 5.
                if (withdrawAmount >= 500) {
                    counterService = 25.0;
                } else if (withdrawAmount < 500
                        && withdrawAmount >= 200) {
                    counterService = 10.0;
                } else {
                    counterService = 5.0;
                }
                //如果取款金额小于100，则到账金额为0
                if (!(withdrawAmount < 100.0)) {
                    //计算到账金额,公式为（提款金额-手续费）* 汇率 ，截取两位小数
                    double amount = (withdrawAmount - counterService) * rate;
                    // The int cast truncates to whole cents instead of rounding. For example, 150
                    // has a fee of 5, so at rate 6.8765 the amount is 145 × 6.8765 = 997.0925,
                    // which becomes 99709 cents and shows 997.09. Amounts below 100 leave the
                    // arrival amount at 0.0.
                    int cents = (int) (amount * 100);
                    arrivalAmount = cents / 100.0;
                }
                etCounterFee.setText(MathUtil.moneyFormate(counterService, 2));
                //到账金额
                etArrivalAmount.setText(String.valueOf(arrivalAmount));
                // The button is enabled only when the amount is at least 100 and both the bank and
                // card fields are filled. The balance is checked only on click.
                if (withdrawAmount >= 100.0 && etPaymentTypes.getText().toString().length() > 0 && etBankAccount.getText().toString().length() > 0) {
                    btnConfirmWithdraw.setEnabled(true);
                } else {
                    btnConfirmWithdraw.setEnabled(false);
                }
            }

        }
    };


    void initView() {
        tvTopName.setText("取款");
        ibBack.setVisibility(View.VISIBLE);
        //选择银行类型
        etPaymentTypes.setOnClickListener(onClickListener);
        ivCancleBanks.setOnClickListener(onClickListener);
        //顶部返回
        ibBack.setOnClickListener(onClickListener);
        btnConfirmWithdraw.setOnClickListener(onClickListener);
        //客服热线
        tvHotline.setOnClickListener(onClickListener);
        llContent.setOnClickListener(onClickListener);
        lvBanks.setOnItemClickListener(onItemClickListener);
        // watcher trims the amount text, and watcher2 recomputes the totals. watcher2 also sits on
        // the bank and card fields, so a change to any of the three rechecks the button.
        etWithdrawAmount.addTextChangedListener(watcher);
        etWithdrawAmount.addTextChangedListener(watcher2);
        etPaymentTypes.addTextChangedListener(watcher2);
        etBankAccount.addTextChangedListener(watcher2);
    }

    RequestCallback<ModelWithdrawInfo> withdrawConfimcallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With request code 10000 and the first permission granted, the hotline call runs again.
        // Any other outcome for that code shows a toast.
        if (requestCode == 10000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhoneCallUtil.permissionCall(WithdrawMoneyActivity.this, getResources().getString(R.string.service_tel));
            } else {
                ToastUtil.showShortToast("当前没有直拨电话权限");
            }
        }
    }


    /**
     * 确认提款接口
     */
    private void initWithdrawConfim() {
        Map<String, Object> params = new HashMap<>();
        params.put("payment_type", currentPaymetType);
        // Commas are removed from the amount before it is sent.
        params.put("amount", etWithdrawAmount.getText().toString().replaceAll(",", ""));
        params.put("no", etBankAccount.getText().toString());
        // Built once and reused on later submits. On success it passes the returned withdraw
        // record and the bank name to WithdrawInfoActivity and closes this screen.
        if (withdrawConfimcallback == null) {
            withdrawConfimcallback = new RequestCallback<ModelWithdrawInfo>() {
                @Override
                public void onResp(ModelWithdrawInfo response, HeaderModel headerModel) {
                    if (response != null) {
                        Toast.makeText(WithdrawMoneyActivity.this, "订单提交成功", Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", response.withdraw);
                        bundle.putString("BANK_NAME", etPaymentTypes.getText().toString());
                        Intent intent = new Intent(WithdrawMoneyActivity.this, WithdrawInfoActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // A null response enables the button again so the user can retry.
                        btnConfirmWithdraw.setEnabled(true);
                    }
                }

                @Override
                public void handleErr(BaseModel baseModel) {
                    ToastUtil.showShortToast("订单提交失败，请确认信息无误或联系客服");
                }
            };
        }
        WithdrawsRequests.getWithdrawConfim(this, SolbeTiaApplication.getInstance().getUserModel().authentication_token, params, withdrawConfimcallback);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the bank panel if it is open and otherwise finishes the activity. The method
        // returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vbanksVisible) {
                vBanks.startAnimation(hideBanks);
                vbanksVisible = false;
            } else {
                finish();
            }
        }
        return false;
    }
    private Dialog chooseDialog;
    private Button btnCall;
    private Button btnCancel;
    /**
     * 客服电话弹窗
     */
    private void showOptionDialog() {
        /**内嵌布局*/
        View outerView = View.inflate(this, R.layout.hotline_chose_dialog, null);
        // Each tap on the hotline builds a new dialog. Its two buttons go to onClickListener,
        // which dismisses chooseDialog after calling or on cancel.
        outerView.setAlpha(0.9f);
        processData(outerView);
        btnCall = (Button) outerView.findViewById(R.id.btn_call);
        btnCancel = (Button) outerView.findViewById(R.id.btn_cancel);
        btnCall.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
    }

    /**
     * 创建并显示底部弹窗
     */
    private void processData(View outerView) {

        chooseDialog = new Dialog(this, R.style.DialogStyle);
        chooseDialog.setContentView(outerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = chooseDialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height pushes the dialog to the bottom edge, and the width
        // setting below makes it span the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        chooseDialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        chooseDialog.setCanceledOnTouchOutside(true);
        chooseDialog.show();
    }

    /**
     * 实名认证返回：取消则关闭当前界面，否则重新获取用户信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 equals RESULT_CANCELED, which also covers leaving authentication
        // without a result, and it closes this screen. Any other code reloads the data to check
        // the name again.
        if (resultCode == 0) {
            finish();
            overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
        } else {
            //重新获取用户信息判断实名认证
            initWithDrawNet();

        }
    }

    /**
     * 动画监听
     */
    Animation.AnimationListener hideBankdAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A TranslateAnimation without fillAfter puts the view back in place when it ends, so
            // without GONE the panel would reappear.
            vBanks.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Set true when the panel opens. It is cleared by the close arrow, by Back and by every
     * watcher2 change.
     */
    private boolean vbanksVisible = false;
    /**
     * Stays null until the first response arrives, and while it is null the confirm click skips
     * the balance check.
     */
    private ModelWithdraw modelWithdraw;

    /**
     * 银行列表适配器
     */
    class AdapterBanks extends MyBaseAdapter<String[]> {
        Context context;
        List<String[]> banks;

        public AdapterBanks(Context context, List<String[]> mDatas) {
            super(context, mDatas);
            this.context = context;
            this.banks = mDatas;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemBank itemBank;
            // Banks that the switch does not match keep -1 as their logo resource when passed to
            // bind.
            int bankRes = -1;

            // A recycled row is reused by casting convertView back to ItemBank, which works
            // because this adapter creates only ItemBank rows.
            if (convertView == null) {
                itemBank = new ItemBank(context);
            } else {
                itemBank = (ItemBank) convertView;
            }
            //判断银行
            switch (banks.get(position)[0]){
                case "中国建设银行":
                    bankRes = R.drawable.p_bank_cbc;
                    break;
                case "中国农业银行":
                    bankRes = R.drawable.p_bank_abc;
                    break;
                case "中国工商银行":
                    bankRes = R.drawable.p_bank_icbc;
                    break;
                case "中国银行":
                    bankRes = R.drawable.p_bank_boc;
                    break;
                case "中国民生银行":
                    bankRes = R.drawable.p_bank_cmbc;
                    break;
                case "招商银行":
                    bankRes = R.drawable.p_bank_cmb;
                    break;
                case "兴业银行":
                    bankRes = R.drawable.p_bank_cib;
                    break;
                case "交通银行":
                    bankRes = R.drawable.p_bank_bcm;
                    break;
                case "中国光大银行":
                    bankRes = R.drawable.p_bank_ceb;
                    break;
                case "广东发展银行":
                    bankRes = R.drawable.p__bank_gdb;
                    break;
            }
            itemBank.bind(banks.get(position)[0],bankRes);
            // The whole row array becomes the tag, and onItemClick reads the bank name and payment
            // type from it.
            itemBank.setTag(banks.get(position));
            return itemBank;
        }
    }


    /**
     *  以下为JPush推送相关
     */
    @Override
    public void onResume() {
        super.onResume();
        // JPushInterface.onResume and onPause are called in step with this activity's own resume
        // and pause.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
