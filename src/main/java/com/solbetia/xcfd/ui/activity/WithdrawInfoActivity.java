/*
 * Shows a read-only summary of one withdrawal, built from a serialized record under "data" and a
 * bank name under "BANK_NAME" in the launching intent. The order in onCreate matters:
 * setContentView must run before initFind looks up views, and initFind must run before initView,
 * which uses every view field. initView picks the bank icon from the bank name, formats the
 * amount, rate and optional fee through MathUtil, and attaches the back handler, which closes the
 * screen with a slide animation.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.ModelWithdrawInfo;
import com.solbetia.xcfd.util.MathUtil;

public class WithdrawInfoActivity extends BaseActivity {

    private TextView tvTopName;
    private ImageButton ibBack;
    private TextView tv_bank, tv_bank_account, tv_amount, tv_exchange_rate, tv_counter_fee;
    private ImageView iv_bank;
    private View v_line;
    private RelativeLayout v_fee;
    private ModelWithdrawInfo.ModelWithdrawInfos infos;
    private String bankName;
    /**
     * Stays 0 when the bank name matches none of the switch cases, and setBackgroundResource(0)
     * then clears the icon's background.
     */
    private int bankIconResourceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_info);
        // The intent must carry this extra: a null record would throw at the first field read in
        // initView.
        infos = (ModelWithdrawInfo.ModelWithdrawInfos) getIntent().getSerializableExtra("data");
        bankName = getIntent().getStringExtra("BANK_NAME");
        initFind();
        initView();
    }

    private void initFind() {
        tvTopName = (TextView) findViewById(R.id.tv_top_name);
        ibBack = (ImageButton) findViewById(R.id.ib_top_left);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_bank_account = (TextView) findViewById(R.id.tv_bank_account);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_exchange_rate = (TextView) findViewById(R.id.tv_exchange_rate);
        tv_counter_fee = (TextView) findViewById(R.id.tv_counter_fee);
        iv_bank = (ImageView) findViewById(R.id.iv_bank);
        v_line = findViewById(R.id.v_line);
        v_fee = (RelativeLayout) findViewById(R.id.v_fee);
    }

    private void initView() {
        tvTopName.setText("取款信息");
        ibBack.setVisibility(View.VISIBLE);

        // Switching on a String throws NullPointerException when it is null, so the caller must
        // always pass BANK_NAME; an unlisted name just falls through with no icon.
        switch (bankName) {
            case "中国工商银行":
                bankIconResourceId = R.drawable.p_bank_icbc;
                break;
            case "中国农业银行":
                bankIconResourceId = R.drawable.p_bank_abc;
                break;
            case "中国建设银行":
                bankIconResourceId = R.drawable.p_bank_cbc;
                break;
            case "中国银行":
                bankIconResourceId = R.drawable.p_bank_boc;
                break;
            case "中国民生银行":
                bankIconResourceId = R.drawable.p_bank_cmbc;
                break;
            case "招商银行":
                bankIconResourceId = R.drawable.p_bank_cmb;
                break;
            case "兴业银行":
                bankIconResourceId = R.drawable.p_bank_cib;
                break;
            case "交通银行":
                bankIconResourceId = R.drawable.p_bank_bcm;
                break;
            case "中国光大银行":
                bankIconResourceId = R.drawable.p_bank_ceb;
                break;
            case "广东发展银行":
                bankIconResourceId = R.drawable.p__bank_gdb;
                break;
        }
        tv_bank.setText(bankName);
        iv_bank.setBackgroundResource(bankIconResourceId);
        // Concatenating with an empty string turns the account number into text whatever its
        // declared type.
        tv_bank_account.setText(infos.no + "");
        // The second argument is the digit count handed to MathUtil: 2 for dollar amounts here and
        // for the fee, 4 for the exchange rate.
        tv_amount.setText(MathUtil.doubleLengthFormate(infos.amount, 2) + "美元");
        tv_exchange_rate.setText(MathUtil.doubleLengthFormate(infos.usd_rate, 4) + "人民币/美元");

        // The fee row is only shown when a fee is charged
        if (MathUtil.stringParseDouble(infos.fee) > 0) {
            // A fee of zero or less leaves these views as the layout sets them; a positive fee
            // reveals the divider, the fee row and its text together.
            v_line.setVisibility(View.VISIBLE);
            v_fee.setVisibility(View.VISIBLE);
            tv_counter_fee.setVisibility(View.VISIBLE);
            tv_counter_fee.setText(MathUtil.doubleLengthFormate(infos.fee, 2) + "美元");
        }

        ibBack.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the back button registers this listener, so any other id is ignored.
            switch (v.getId()) {
                case R.id.ib_top_left:
                    finish();
                    // Called right after finish so the closing screen uses these slide animations
                    // instead of the default transition.
                    overridePendingTransition(R.anim.new_dync_in_from_left,
                            R.anim.new_dync_out_to_right);
                    break;
                default:
                    break;
            }
        }
    };

}
