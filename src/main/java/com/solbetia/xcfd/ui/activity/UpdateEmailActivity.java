/*
 * Changes the logged-in user's email after proving ownership with a code sent to the new address
 * and the account password. sendCode checks the address, requests a code and, once the server
 * answers, starts a 60-second countdown on the send button. submit checks password, email and
 * code, locks the commit button and sends all three with the session token. On success it stores
 * the returned token and email on the current user and announces the change on RxBus. Both paths
 * send a user who is not logged in to LoginRegisterActivity and close this screen.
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
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * 修改邮箱
 */

public class UpdateEmailActivity extends ExtendBaseActivity {

  private FrameLayout topLayout;
  private ImageButton backButton;
  private TextView titleText;
  private TextView subtitleText;

  private EditText emailEdit;
  private TextView sendCodeButton;
  private EditText codeEdit;

  private CommonShapeButton commitButton;
  private EditText passwordEdit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update_email);
    findViews();
    initListeners();
  }

  private void initListeners() {
    backButton.setOnClickListener(this::onBackClick);
    sendCodeButton.setOnClickListener(this::onSendCodeClick);
    commitButton.setOnClickListener(this::onCommitClick);
  }

  private void onBackClick(View view) {
    finish();
  }

  private void onSendCodeClick(View view) {
    sendCode();
  }

  private void onCommitClick(View view) {
    submit();
  }

  /**
   * 验证填写内容并提交用户的选项给服务器
   */
  private void submit() {
    // Login is checked first, so a logged-out user is redirected even if the fields are empty.
    UserModel user = getCurrentUser();
    if (user == null) {
      //未登录
      go(LoginRegisterActivity.class);
      finish();
      return;
    }

    String pwd = passwordEdit.getText().toString();

    // The password is not trimmed, so spaces are sent exactly as typed. Only an empty field is
    // rejected here.
    if (ObjectUtils.isEmpty(pwd)) {
      StaticToast.showShort("请输入账号的密码");
      return;
    }

    //新邮箱
    final String email = emailEdit.getText().toString().trim();
    if (!RegexUtils.isEmail(email)) {
      StaticToast.showShort("请输入正确的邮箱");
      return;
    }

    String code = codeEdit.getText().toString().trim();
    // Any code shorter than 4 characters after trimming is rejected; for example "123" fails and
    // "1234" is sent.
    if (code.length() < 4) {
      StaticToast.showShort("请输入正确的验证码");
      return;
    }

    // Locking the button before the request stops a second tap from sending a duplicate update
    // while the first is pending.
    setCommitEnabled(false);

    Map<String, Object> map = new HashMap<>();
    map.put("email", email);
    map.put("code",code);
    map.put("password", pwd);


    addCall(UserApi.updateEmailWithSession(user.authentication_token, map, new ResponseCallback() {

      @Override
      public void onResp(Object response, HeaderModel headers) {
        onDetailResponse((UserDetailModel) response, headers);
      }

      public void onDetailResponse(UserDetailModel response, HeaderModel headers) {
        // The response can arrive after the user has left; nothing is touched then.
        if (mActivity.isFinishing()) return;
        setCommitEnabled(true);
        if (response == null) return;
        UserModel model = response.user;
        if (model == null) return;

        // The server returns a new authentication token; it is written to both Constants.token and
        // the current user so later requests use the new session.
        Constants.token = getCurrentUser().authentication_token = response.user.authentication_token;
        getCurrentUser().email = model.email;

        // Other screens subscribed to ValueEvent.USER_UPDATED can reload user data, such as the
        // shown email.
        RxBus.getInstance().post(new ValueEvent(ValueEvent.USER_UPDATED));

        finish();
      }

    }));
  }

  /**
   * Holds the latest code request so that a new tap can cancel the previous one.
   */
  Call emailCall;

  /**
   * 获取验证码
   */
  private void sendCode() {
    // The field is read as the new email address, and it is checked before login so a bad address
    // is reported first.
    String phoneStr = emailEdit.getText().toString().trim();
    if (!RegexUtils.isEmail(phoneStr)) {
      StaticToast.showShort("请输入正确的邮箱");
      return;
    }

    if (getCurrentUser() == null) {
      go(LoginRegisterActivity.class);
      finish();
      return;
    }

    Map<String, Object> map = new HashMap<>();
    map.put("email",phoneStr);

    // Cancelling first means only one code request is in flight at a time.
    if (emailCall != null) emailCall.cancel();
    // The button is disabled and reads "60s" until the server answers. The countdown starts only
    // on a successful response.
    setSendCodeEnabled(false);

    emailCall = UserApi.sendEmailCode(map, new ResponseCallback() {

      @Override
      public void onResp(Object response, HeaderModel headers) {
        onSendCodeResponse((BaseModel) response, headers);
      }

      public void onSendCodeResponse(BaseModel response, HeaderModel headers) {
        if (mActivity.isFinishing()) return;
        if (response == null) return;
        StaticToast.showShort("验证码已发送，请查收");
        startCountdown();
      }

      @Override
      public void handleErr(BaseModel err, int code) {
        super.handleErr(err, code);
        setSendCodeEnabled(true);
      }

      @Override
      public void onFailure(@NonNull Call call, @NonNull Throwable t) {
        super.onFailure(call, t);
        setSendCodeEnabled(true);
      }
    });
    addCall(emailCall);
  }

  Disposable countdownDisposable;

  /**
   * 开始60s 倒计时
   */
  private void startCountdown() {
    // Any earlier countdown is stopped so two timers never drive the same button.
    if (countdownDisposable != null) countdownDisposable.dispose();
    countdownDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .compose(RxSchedulers.ioToMain())
            .subscribe((Long time) -> {
              // interval emits 0, 1, 2 … one second apart, so the label shows 59s after the first
              // second, then 58s, and so on. On the 60th tick (59) the value reaches 0, and the
              // button is restored.
              time = 59 - time;
              if (time <= 0) {
                //倒计时结束，恢复点击
                setSendCodeEnabled(true);
                disposables.dispose();
              } else {
                sendCodeButton.setText(time + "s");
              }
            }, (Throwable e) -> {
            });
    addDisposable(countdownDisposable);
  }

  private void setSendCodeEnabled(boolean enabled) {
    if (enabled) {
      sendCodeButton.setEnabled(true);
      sendCodeButton.setText("获取验证码");
      // Enabled and disabled states differ in text and skin color as well as clickability, so the
      // two states look clearly different.
      sendCodeButton.setTextColor(getSkinCompatColor(R.color.red_skin));
    } else {
      sendCodeButton.setEnabled(false);
      sendCodeButton.setText("60s");
      sendCodeButton.setTextColor(getSkinCompatColor(R.color.color_99));
    }
  }

  /**
   * Used only by submit: it is disabled before the request and re-enabled when a response arrives.
   */
  private void setCommitEnabled(boolean enabled) {
    if (enabled) {
      commitButton.setEnabled(true);
      commitButton.setText("完成");
      commitButton.setTextColor(getSkinCompatColor(R.color.txt_bar_skin));
    } else {
      commitButton.setEnabled(false);
      commitButton.setText("提交中...");
      commitButton.setTextColor(getSkinCompatColor(R.color.txt_999_skin));
    }
  }

  private void findViews() {
    topLayout = (FrameLayout) findViewById(R.id.layout_top);
    backButton = (ImageButton) findViewById(R.id.ibtn_back);
    titleText = (TextView) findViewById(R.id.tv_title);
    subtitleText = (TextView) findViewById(R.id.tv_subtitle);

    // The email and code fields reuse the phone-screen view ids (aup_et_phone, aup_csb_code).
    emailEdit = (EditText) findViewById(R.id.aup_et_phone);
    sendCodeButton = (TextView) findViewById(R.id.aup_csb_code);
    codeEdit = (EditText) findViewById(R.id.aup_et_code);

    passwordEdit = (EditText) findViewById(R.id.aup_et_checkPsw);
    commitButton = (CommonShapeButton) findViewById(R.id.aup_csb_commit);

    titleText.setText("修改邮箱");
  }
}
