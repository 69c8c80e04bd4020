/*
 * Collects a real name and an ID number, submits them for real-name verification, and reports the
 * outcome to the caller through the activity result. onCreate binds the views and listeners. A
 * shared text watcher turns the submit button on or off as either field changes, and the click
 * listener sends the request. The response callback then either finishes with result 1 or turns
 * the button back on. The result field stays 0 until a non-null response arrives, so leaving
 * through the back button reports 0.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OtherRequests;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.RegexUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityRealnameAuthentication extends BaseActivity {
    private TextView tvTopName;
    private ImageButton ibBack;
    private EditText etRealname;
    private EditText etIDNo;
    private Button btnCompleteVerification;
    /**
     * Result code handed back to the caller: 0 until verification succeeds, then 1.
     * DepositActivity closes itself on 0 and reloads deposit data on any other code.
     */
    private int result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authentication);
        Logger.logDebug("ActivityRealnameAuthentication", "onCreate: ");
        result = 0;
        initFind();
        initView();
    }

    private void initFind() {
        tvTopName = (TextView) findViewById(R.id.tv_top_name);
        ibBack = (ImageButton) findViewById(R.id.ib_top_left);
        etRealname = (EditText) findViewById(R.id.et_real_name);
        etIDNo = (EditText) findViewById(R.id.et_id_no);
        btnCompleteVerification = (Button) findViewById(R.id.btn_complete_verification);
        // Both fields share one watcher, so the button state is always recomputed from both
        // current values, whichever field was edited.
        etRealname.addTextChangedListener(textWatcher);
        etIDNo.addTextChangedListener(textWatcher);
    }

    private void initView() {
        tvTopName.setText("实名认证");
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setOnClickListener(onClickListener);
        btnCompleteVerification.setOnClickListener(onClickListener);
    }

    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // If either field is empty the button is disabled. Beyond that, the ID number is only
            // checked for being non-empty, while the name must also pass RegexUtil.isUsername.
            if (TextUtils.isEmpty(etRealname.getText().toString()) || TextUtils.isEmpty(etIDNo.getText().toString())) {
                btnCompleteVerification.setEnabled(false);
                return;
            }
            boolean nameValid = RegexUtil.isUsername(etRealname.getText().toString());
            if (!nameValid) {
                btnCompleteVerification.setEnabled(false);
            } else {
                btnCompleteVerification.setEnabled(true);
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_top_left:
                    setResult(result);
                    finish();
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
                case R.id.btn_complete_verification:
                    // The emptiness check is repeated at click time; if it fails, a short toast is
                    // shown and no request is sent.
                    if (TextUtils.isEmpty(etRealname.getText().toString()) || TextUtils
                            .isEmpty(etIDNo.getText().toString())) {
                        Toast.makeText(ActivityRealnameAuthentication.this, "姓名和证件号不能为空", Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                    // Disabled before sending so repeated taps cannot fire duplicate requests;
                    // only the null-response branch of the callback turns it back on.
                    btnCompleteVerification.setEnabled(false);
                    Map<String, Object> params = new HashMap<>();
                    params.put("name", etRealname.getText().toString().trim());
                    params.put("id_num", etIDNo.getText().toString().trim());
                    // Both values are trimmed before sending, and the request carries the
                    // authentication token from the application's current user model.
                    OtherRequests.getRealnameIdentities(ActivityRealnameAuthentication.this, SolbeTiaApplication
                            .getInstance().getUserModel().authentication_token, params, callback);
                    break;
                default:
                    break;
            }
        }
    };

    RequestCallback<BaseModel> callback = new RequestCallback<BaseModel>() {
        @Override
        public void onResp(BaseModel response, HeaderModel header) {
            // A non-null response counts as success: the server's msg is shown if it has text,
            // otherwise a default success toast. Then result 1 is returned and the screen closes.
            if (response != null) {
                result = 1;
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.showShortToast(response.msg);
                } else {
                    ToastUtil.showShortToast("认证成功");
                }
                setResult(result);
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
            } else {
                // A null response keeps the screen open with the entered values and lets the user
                // submit again.
                btnCompleteVerification.setEnabled(true);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The JPush hooks are paired across onResume and onPause.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
