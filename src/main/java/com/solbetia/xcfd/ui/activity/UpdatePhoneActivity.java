/*
 * Lets a signed-in user move their account to a new phone number in two steps: request a
 * verification code for the typed number, then submit that number, the code and the account
 * password. Requesting a code disables the code button and, once the server answers, runs a
 * one-second countdown that re-enables it near zero. Submitting disables the commit button until
 * the update callback returns; on success the new token and phone are written onto the current
 * user and Constants.token, a USER_PHONE_CHANGED event is posted on RxBus, and the screen closes.
 * If no user is signed in, either action opens LoginRegisterActivity and closes this screen.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.R;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class UpdatePhoneActivity extends ExtendBaseActivity {
    /**
     * The running countdown subscription, kept so that a new countdown can dispose the old one
     * first.
     */
    Disposable timerDisposable;
    /**
     * The latest send-code request; it is cancelled before another is sent, so two replies cannot
     * start two countdowns.
     */
    Call    sendCodeCall;
    private FrameLayout      layoutTop;
    private ImageButton      backButton;
    private TextView         titleView;
    private TextView         rightText;
    private EditText         phoneEdit;
    private TextView         codeButton;
    private EditText         codeEdit;
    private CommonShapeButton commitButton;
    private EditText         passwordEdit;

    /**
     * Must run after initViews, because the button fields are null until then.
     */
    private void bindListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        codeButton.setOnClickListener(v -> onCodeClick(v));
        commitButton.setOnClickListener(v -> onCommitClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCodeClick(View v) {
        sendCode();
    }

    private void onCommitClick(View v) {
        updatePhone();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast:
     * signed-in user, non-empty password, phone format, then code length.
     */
    private void updatePhone() {
        UserModel user = getCurrentUser();
        if (user == null) {
            go(LoginRegisterActivity.class);
            finish();
            return;
        }
        // The password is sent untrimmed, while the phone and code are trimmed.
        String password = passwordEdit.getText().toString();
        if (ObjectUtils.isEmpty(password)) {
            StaticToast.showShort("请输入账号的密码");
            return;
        }
        String phone = phoneEdit.getText().toString().trim();
        if (!RegexUtils.isMobileSimple(phone)) {
            StaticToast.showShort("请输入正确的手机号");
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // Only a lower bound applies: "123" is rejected, while "1234" and "123456" both pass.
        if (code.length() < 4) {
            StaticToast.showShort("请输入正确的验证码");
            return;
        }
        // Blocks repeat submits while the request is in flight; onUpdateResult turns the button
        // back on.
        setCommitButtonState(false);

        Map map = new HashMap();
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", password);

        Call call = UserApi.updatePhoneWithSession(user.authentication_token, map, new ResponseCallback() {
            @Override
            public void onResp(Object pBaseModel,
                               HeaderModel pHeaderModel) {
                onUpdateResult((UserDetailModel) pBaseModel, pHeaderModel);
            }

            public void onUpdateResult(UserDetailModel baseModel, HeaderModel header) {
                // Returns before touching any views if the screen is already closing.
                if (mActivity.isFinishing()) return;
                setCommitButtonState(true);
                if (baseModel == null) {
                    return;
                }
                UserModel user = baseModel.user;
                if (user == null) return;
                // The chained assignment puts the server's new token on both the cached user and
                // Constants.token, so later requests use it.
                Constants.token = getCurrentUser().authentication_token = baseModel.user.authentication_token;
                getCurrentUser().phone = user.phone;
                RxBus.getInstance().post(new ValueEvent(ValueEvent.USER_PHONE_CHANGED));
                finish();
            }
        });
        addCall(call);
    }

    /**
     * Unlike updatePhone, this validates the phone before it checks the session.
     */
    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (!RegexUtils.isMobileSimple(phone)) {
            StaticToast.showShort("请输入正确的手机号");
            return;
        }
        if (getCurrentUser() == null) {
            go(LoginRegisterActivity.class);
            finish();
            return;
        }
        Map map = new HashMap();
        map.put("phone", phone);
        if (sendCodeCall != null) {
            sendCodeCall.cancel();
        }
        // The "60s" label set here is the countdown's starting text until the first tick arrives.
        setCodeButtonState(false);
        sendCodeCall = UserApi.sendVerificationCode(map, new ResponseCallback() {
            @Override
            public void onResp(Object pBaseModel,
                               HeaderModel pHeaderModel) {
                onSendCodeResult((BaseModel) pBaseModel, pHeaderModel);
            }

            // 发送验证码结果
            public void onSendCodeResult(BaseModel baseModel, HeaderModel header) {
                // A null model returns here without a toast and without a countdown.
                if (mActivity.isFinishing()) return;
                if (baseModel == null) {
                    return;
                }
                StaticToast.showShort("验证码已发送，请查收");
                startCountdown();
            }

            @Override
            public void onFailure(@NonNull Call call,
                                  @NonNull Throwable t) {
                // Both failure paths re-enable the code button so the user can try again.
                super.onFailure(call, t);
                setCodeButtonState(true);
            }

            @Override
            public void handleErr(BaseModel baseModel, int i) {
                super.handleErr(baseModel, i);
                setCodeButtonState(true);
            }
        });
        addCall(sendCodeCall);
    }

    /**
     * Disposes any earlier countdown first, so only one timer ever updates the button.
     */
    private void startCountdown() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers())
                .subscribe((t) -> onCountdownTick(t), (e) -> onCountdownError(e));
        addDisposable(timerDisposable);
    }

    private void onCountdownTick(Long t) throws Exception {
        // interval emits 0, 1, 2, … one second apart, so t=0 shows "59s", t=58 shows "1s", and
        // t=59 gives c=0, which restores the button about 60 seconds after the countdown starts.
        long c = 59 - t.longValue();
        if (c <= 0) {
            setCodeButtonState(true);
            // At zero this disposes the inherited disposables holder, not only timerDisposable.
            disposables.dispose();
        } else {
            codeButton.setText(c + "s");
        }
    }

    /**
     * Countdown errors are ignored here, and the code button is not re-enabled.
     */
    private void onCountdownError(Throwable e) throws Exception {

    }

    /**
     * true means ready: enabled, default label and red text. false means waiting: disabled, "60s"
     * and grey text.
     */
    private void setCodeButtonState(boolean success) {
        if (success) {
            codeButton.setEnabled(true);
            codeButton.setText("获取验证码");
            codeButton.setTextColor(getSkinCompatColor(R.color.red_skin));
        } else {
            codeButton.setEnabled(false);
            codeButton.setText("60s");
            codeButton.setTextColor(getSkinCompatColor(R.color.color_99));
        }
    }

    /**
     * true shows the enabled "完成" state; false shows the disabled "提交中..." state that updatePhone
     * uses during the request.
     */
    private void setCommitButtonState(boolean success) {
        if (success) {
            commitButton.setEnabled(true);
            commitButton.setText("完成");
            commitButton.setTextColor(getSkinCompatColor(R.color.txt_bar_skin));
        } else {
            commitButton.setEnabled(false);
            commitButton.setText("提交中...");
            commitButton.setTextColor(getSkinCompatColor(R.color.txt_999_skin));
        }
    }

    private void initViews() {
        layoutTop = (FrameLayout) findViewById(R.id.layout_top);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleView = (TextView) findViewById(R.id.tv_title_text);
        rightText = (TextView) findViewById(R.id.tv_right_text);
        phoneEdit = (EditText) findViewById(R.id.aup_et_phone);
        codeButton = (TextView) findViewById(R.id.aup_csb_code);
        codeEdit = (EditText) findViewById(R.id.aup_et_code);
        commitButton = (CommonShapeButton) findViewById(R.id.aup_csb_commit);
        passwordEdit = (EditText) findViewById(R.id.aup_et_checkPsw);

        titleView.setText("修改手机号");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and bindListeners comes after
        // initViews.
        setContentView(R.layout.activity_update_phone);
        initViews();
        bindListeners();
    }
}
