/*
 * Binds an email address to the signed-in account in two steps: the user asks for a code sent to
 * the typed address, then submits the address together with that code. Both inputs share one
 * watcher, which enables the submit button only while both hold non-blank text. A reply to the
 * code request that carries a message starts a CountdownThread. That thread posts one message per
 * second to the handler on the main thread, which shows the seconds left and restores the code
 * link when the count reaches -1. A bind reply with a body posts EMAIL_CHANGED, returns result
 * code 70 and closes the screen, and onRelease cancels a pending bind call.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.NoSpaceEditText;
import com.solbetia.xcfd.util.RegexUtil;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 类描述：绑定邮箱
 */

public class ActivityCheckEmail extends BaseActivity implements View.OnClickListener {
    /**
     * Set when a code reply arrives and cleared by the handler at the end of the count, so a new
     * countdown can start on the next send.
     */
    private CountdownThread countdownThread;

    ImageButton backButton;
    TextView titleView;
    NoSpaceEditText emailEdit;
    EditText securityCodeEdit;
    TextView getCodeView;
    Button submitButton;

    /**
     * Kept only so onRelease can cancel an unfinished bind request.
     */
    private Call<UserDetailModel> userCall;
    /**
     * Both inputs use this one watcher, so editing either field re-checks the trimmed contents of
     * both before setting the button state.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(emailEdit.getText().toString().trim())
                    || TextUtils.isEmpty(securityCodeEdit.getText().toString().trim())) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    };

    /**
     * Built with no looper argument, so it uses the looper of the thread that constructs the
     * activity, the main thread, and the countdown's view updates run there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The thread sends 59 down to -1, so adding one shows 60 down to 0. For example the
            // first message, time 59, shows 60, and the last, time -1, shows 0 before the text is
            // replaced below.
            getCodeView.setText((msg.getData().getInt("time") + 1) + getString(R.string.get_again_after_second));
            // Only the final message, time -1, restores the link; nulling the field lets the next
            // successful send create a fresh thread.
            if (countdownThread != null && countdownThread.isAlive() && msg.getData().getInt("time") == -1) {
                getCodeView.setEnabled(true);
                getCodeView.setText(getString(R.string.get_verification_code));
                countdownThread.interrupt();
                countdownThread = null;
                getCodeView.setEnabled(true);
                getCodeView.setTextColor(getResources().getColor(R.color.red));
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        initViews();

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        emailEdit = (NoSpaceEditText) findViewById(R.id.et_email);
        securityCodeEdit = (EditText) findViewById(R.id.security_code);
        getCodeView = (TextView) findViewById(R.id.get_security_code);
        submitButton = (Button) findViewById(R.id.btn_check);

        titleView.setText(getString(R.string.binding_email));
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        emailEdit.addTextChangedListener(textWatcher);
        securityCodeEdit.addTextChangedListener(textWatcher);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;
            // Validates the trimmed address first; the sent toast below appears when the request
            // is issued, before any reply.
            case R.id.get_security_code:
                String emailEditString = emailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(emailEditString)) {

                    StaticToast.showShort(getString(R.string.please_input_email));
                    return;
                }
                if (!RegexUtil.isEmail(emailEdit.getText().toString())) {

                    StaticToast.showShort(getString(R.string.input_email_is_error));
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("email", emailEditString);
                StaticToast.showShort(getString(R.string.security_code_sent_please_note));
                //获取验证码
                UserApi.sendEmailCode(map, new ResponseCallback<BaseModel>() {
                    @Override
                    public void onResp(BaseModel data, HeaderModel header) {
                        handleSendResult(data, header);
                    }

                    public void handleSendResult(BaseModel baseModel, HeaderModel header) {
                        //生命周期容错
                        if (isFinishing()) {
                            return;
                        }
                        // The countdown starts only when the reply carries a non-empty message, so
                        // a reply without one leaves the link enabled for another try.
                        if (baseModel == null || TextUtils.isEmpty(baseModel.msg)) {
                            return;
                        }
                        StaticToast.showShort(baseModel.msg);
                        countdownThread = new CountdownThread();
                        countdownThread.start();
                        // Disabling the link blocks a second send while the countdown runs; the
                        // handler enables it again at the end.
                        getCodeView.setEnabled(false);
                        getCodeView.setTextColor(getResources().getColor(R.color.gray_50));
                    }
                });
                break;
            // Checks run in order (email present, email format, code present) and stop at the
            // first failure with its toast; the code is not trimmed.
            case R.id.btn_check:
                String emailEditText = emailEdit.getText().toString().trim();
                String security_code = securityCodeEdit.getText().toString();
                if (TextUtils.isEmpty(emailEditText)) {

                    StaticToast.showShort(getString(R.string.please_input_email));
                    return;
                }
                if (!RegexUtil.isEmail(emailEdit.getText().toString())) {

                    StaticToast.showShort(getString(R.string.input_email_is_error));
                    return;
                }
                if (TextUtils.isEmpty(security_code)) {

                    StaticToast.showShort(getString(R.string.please_input_security_code));
                    return;
                }

                Map<String, Object> map1 = new HashMap<>();
                map1.put("email", emailEditText);
                map1.put("code", security_code);

                // With no signed-in user or token the bind is skipped without a toast.
                if (getCurrentUser() == null || StringUtils.isBlank(getCurrentUser().authentication_token)) {
                    return;
                }

                userCall = UserApi.updateEmail(this, getCurrentUser().authentication_token, map1, new ResponseCallback<UserDetailModel>() {
                    @Override
                    public void onResp(UserDetailModel data, HeaderModel header) {
                        handleBindResult(data, header);
                    }

                    public void handleBindResult(UserDetailModel detailModel, HeaderModel header) {
                        if (detailModel == null) {
                            return;
                        }

                        StaticToast.showShort(getString(R.string.binding_succeed));

                        // The cached email changes only when the reply includes the user object;
                        // the success toast, event and result are sent either way.
                        if (detailModel.user != null) {
                            getCurrentUser().setEmail(detailModel.user.email);
                        }

                        RxBus.getInstance().post(new ValueEvent(ValueEvent.EMAIL_CHANGED));
                        // 70 is one of the result codes ActivityEditInformation answers by
                        // reloading the profile.
                        setResult(70);
                        finish();
                        overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    }
                });
                break;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (userCall != null) {
            userCall.cancel();
        }
    }

    /**
     * Does no view work itself; it only posts messages for the handler to apply on the main
     * thread.
     */
    class CountdownThread extends Thread {

        @Override
        public void run() {
            super.run();

            Bundle bundle = new Bundle();
            // Runs 61 times, about one second apart, from 59 down to -1.
            for (int i = 59; i >= -1; i--) {
                try {
                    bundle.putInt("time", i);
                    Message message = new Message();
                    message.setData(bundle);
                    handler.sendMessage(message);
                    // An interruption during this sleep is caught by the empty catch, and the loop
                    // goes on to the next value.
                    sleep(1000);
                } catch (Exception localException) {
                }
            }
        }
    }
}
