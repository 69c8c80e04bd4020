/*
 * Lets the user enter the branch name for an existing bank card and saves it. The card id comes
 * from the "id" extra. Tapping next checks the id and the input, then sends both through
 * BankCardApi.updateBankCard. A non-null response sets result code 1, carrying the branch as the
 * "address" extra, and finishes the page. onRelease cancels a request that is still pending.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.BankCardModel;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.BankCardApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class BankCardBranchActivity extends BaseActivity implements View.OnClickListener {

    protected android.widget.ImageButton backButton;
    protected android.widget.TextView titleText;
    protected EditText branchInput;
    protected BorderTextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_bank_card_branch);
        initViews();
    }

    private String bankId;
    /**
     * Created on the first submit and reused; each tap overwrites the same two keys.
     */
    private Map<String, Object> requestParams;

    private void initViews() {
        bankId = getIntent().getStringExtra("id");

        backButton = (android.widget.ImageButton) findViewById(R.id.ab_ib_left);
        titleText = (android.widget.TextView) findViewById(R.id.ab_tv_title);
        branchInput = (EditText) findViewById(R.id.et_bank_branch);
        nextButton = (BorderTextView) findViewById(R.id.next_step);

        titleText.setText(R.string.opening_account_branch);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_ib_left:
                finish();
                break;
            case R.id.next_step:
                // Without a card id the tap is silently ignored, because there is nothing to
                // update.
                if (TextUtils.isEmpty(bankId)) {
                    return;
                }
                branchName = branchInput.getText().toString();
                // Only a zero-length input is rejected; whitespace-only text still passes
                // TextUtils.isEmpty.
                if (TextUtils.isEmpty(branchName)) {
                    StaticToast.showShort("请输入分支行");
                    return;
                }
                if (requestParams == null) {
                    requestParams = new HashMap<String, Object>();
                }
                requestParams.put("id", bankId);
                requestParams.put("address", branchName);
                bankCardCall = BankCardApi.updateBankCard(getCurrentUser().authentication_token, requestParams, bankCardCallback);
                break;
        }
    }

    private String branchName;
    private Call<BankCardModel> bankCardCall;
    ResponseCallback<BankCardModel> bankCardCallback = new ResponseCallback<BankCardModel>() {
        @Override
        public void onResp(BankCardModel obj, HeaderModel headerModel) {
            handleResponse(obj, headerModel);
        }

        @Override
        public void handleErr(BaseModel obj, int err_code) {
            // Skips the default error handling once the page is finishing.
            if (isFinishing()) return;
            super.handleErr(obj, err_code);
        }

        public void handleResponse(BankCardModel obj, HeaderModel header) {
            if (isFinishing()) return;
            // Any non-null body counts as success; the header is not checked here.
            if (obj != null) {
                setResult(1, new Intent().putExtra("address", branchName));
                finish();
            }
        }
    };

    @Override
    protected void onRelease() {
        super.onRelease();
        // Null until the first submit.
        if (bankCardCall != null) {
            bankCardCall.cancel();
        }
    }
}
