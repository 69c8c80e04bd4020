/*
 * Lets the user set a new password after a code step, taking the phone or email and the code from
 * the launching intent. A click on the confirm button compares the two entries. It then shows a
 * progress dialog, builds the reset request and, on a non-null response, finishes with result code
 * 100.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivitySetPassword extends BaseActivity {
     EditText newPassword;
     EditText confirm;
     Button   ensure;
    private String password;
    private String confirmPassword;
    private String phone;
    private String email;
    private String code;
    private Map<String, Object> params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initView();
        initData();
    }

    private void initData() {
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are read on every click rather than once in onCreate; a missing extra
                // gives null.
                phone = getIntent().getStringExtra("phone");
                email = getIntent().getStringExtra("email");
                code = getIntent().getStringExtra("code");

                password = newPassword.getText().toString().trim();
                confirmPassword = confirm.getText().toString().trim();
                // Only equality of the trimmed values is checked here, so any two matching
                // entries, empty ones included, go on to the request.
                if (!confirmPassword.equals(password)) {
                    ToastUtil.showShortToast("两次输入密码不一致");
                    return;
                } else {
                    DialogUtil.showDialog(ActivitySetPassword.this);
                    params = new HashMap<>();
                    // Phone takes precedence: email is sent only when phone is empty, and when
                    // both are empty neither key is added.
                    if (!TextUtils.isEmpty(phone)) {
                        params.put("phone", phone);
                    } else if (!TextUtils.isEmpty(email)) {
                        params.put("email", email);
                    }
                    params.put("code", code);
                    params.put("password", password);
                    params.put("password_confirmation", confirmPassword);
                    UserRequests.resetPassword(params,new RequestCallback<UserDetailModel>(){
                        @Override
                        public void onResp(UserDetailModel response, HeaderModel header) {
                            // The dialog is dismissed for every response; on a null response the
                            // screen stays open with the fields as entered.
                            DialogUtil.dismiss();
                            if(response != null){
                                ToastUtil.showShortToast("密码重设成功");
                                // The caller receives 100 as the signal that the password was
                                // reset.
                                setResult(100);
                                finish();
                            }
                        }
                    });
                }
            }
        });


    }

    private void initView() {
        newPassword = (EditText) findViewById(R.id.new_password);
        confirm = (EditText) findViewById(R.id.confirm);
        ensure = (Button) findViewById(R.id.ensure);

    }
}
