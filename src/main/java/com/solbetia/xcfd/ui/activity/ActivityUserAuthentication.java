/*
 * Verifies a phone number for the current user. The send-code tap validates the number, requests a
 * code and at once starts a countdown thread whose per-second messages reach the handler, which
 * relabels the button and re-enables it at the end. The complete tap needs the agreement box
 * checked and both fields filled, then calls UserApi.updatePhone. On success it stores the trimmed
 * number on the user model and closes with result 400. The back button logs out instead and closes
 * with result 401, and tapping the agreement text opens the protocol page.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RegexUtil;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户手机验证
 *
 */
public class ActivityUserAuthentication extends BaseActivity {

    EditText phoneEdit;
    EditText codeEdit;
    Button sendCodeButton;
    Button completeButton;
    TextView protocolView;
    CheckBox agreeBox;

    /**
     * The current user is taken once in onCreate, and completing verification writes the new phone
     * into this same object.
     */
    UserModel user;
    TextView titleView;
    ImageButton backButton;
    /**
     * Non-null while a count runs. The handler clears it at -1 and onRelease clears it early.
     */
    SendCodeCountdownThread countdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_authentication);
        // Read before initProtocolText, which uses it to pick the complete button's label.
        user = getCurrentUser();
        initViews();
        initProtocolText();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.login_name_tv);
        phoneEdit = (EditText) findViewById(R.id.et_mobile);
        codeEdit = (EditText) findViewById(R.id.et_mobile_verification_code);
        sendCodeButton = (Button) findViewById(R.id.btn_get_mobile_verification_code);
        completeButton = (Button) findViewById(R.id.btn_complete_verification);
        agreeBox = (CheckBox) findViewById(R.id.cb_agree);
        protocolView = (TextView) findViewById(R.id.tv_user_protocol);
        backButton = (ImageButton) findViewById(R.id.ib_back_to_froum);

        sendCodeButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        protocolView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }


    private void initProtocolText(){
        String text = getString(R.string.read_and_agree_user_authentication_notice);
        String textmark = getString(R.string.user_protocol);
        // The color span covers the first occurrence of the protocol name inside the notice
        // sentence. SPAN_EXCLUSIVE_INCLUSIVE also colors text later inserted at its end.
        int index = StringUtils.indexOf(text, textmark);
        SpannableStringBuilder message = new SpannableStringBuilder(text);
        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)),
                index, index + textmark.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        protocolView.setText(message);

        titleView.setText(getString(R.string.phone_authentication));
        backButton.setVisibility(View.VISIBLE);
        // Users with live_account set see a different label on the complete button, but its click
        // handling is the same.
        if(user != null && user.live_account) {
            completeButton.setText(getString(R.string.complete_information));
        }
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ib_back_to_froum:
                    // Back takes the token from the application's user model, not from user. The
                    // screen closes only once the logout reply reaches onResp.
                    UserApi.logout(SolbeTiaApplication.getInstance().getUserModel().authentication_token, new ResponseCallback() {
                        @Override
                        public void onResp(Object response, HeaderModel headerModel) {
                            handleResponse((BaseModel) response, headerModel);
                        }

                        public void handleResponse(BaseModel baseModel, HeaderModel headerModel) {
                            if (isFinishing()) {
                                return;
                            }
                            // Result 401 marks the exit by back, against 400 for a completed
                            // verification.
                            setResult(401);
                            finish();
                            overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                        }
                    });
                    break;

                case R.id.btn_get_mobile_verification_code:
                    if (!RegexUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                        StaticToast.showShort(getString(R.string.input_phone_number_has_wrong));
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        // The number is sent untrimmed, as typed.
                        params.put("phone", phoneEdit.getText().toString());
                        UserApi.sendVerificationCode(params, new ResponseCallback() {
                            @Override
                            public void onResp(Object response, HeaderModel headerModel) {
                                handleResponse((BaseModel) response, headerModel);
                            }

                            // Any message the server returns is shown as a toast; nothing else
                            // depends on this reply.
                            public void handleResponse(BaseModel baseModel, HeaderModel headerModel) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (baseModel != null && !TextUtils.isEmpty(baseModel.msg)) {
                                    StaticToast.showShort(baseModel.msg);
                                }
                            }
                        });
                        // The countdown starts as soon as the request is issued, without waiting
                        // for its result, and the button stays disabled until the count ends.
                        countdown = new SendCodeCountdownThread(R.id.btn_get_mobile_verification_code);
                        countdown.start();
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setBackgroundResource(R.drawable.shape_rounded_rectangle_fill);
                    }
                    break;

                case R.id.btn_complete_verification:
                    // The agreement box is checked first. Then only exactly empty fields are
                    // rejected, so whitespace passes and the number's format is not checked on
                    // this path.
                    if (!agreeBox.isChecked()) {
                        StaticToast.showShort(getString(R.string.please_read_and_agree_user_protocol));
                        return;
                    } else if ("".equals(phoneEdit.getText().toString()) || "".equals(codeEdit.getText().toString())) {
                        StaticToast.showShort(getString(R.string.please_input_right_phone_number_and_security_code));
                        return;
                    }
                    // With no current user there is no token to send, so the tap does nothing.
                    if (user == null) {
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("phone", phoneEdit.getText().toString());
                    params.put("code", codeEdit.getText().toString());
                    UserApi.updatePhone(user.authentication_token, params, new ResponseCallback() {
                        @Override
                        public void onResp(Object response, HeaderModel model) {
                            handleResponse((BaseModel) response, model);
                        }

                        public void handleResponse(BaseModel baseModel, HeaderModel model) {
                            if (isFinishing()) {
                                return;
                            }
                            if (baseModel != null) {
                                // The trimmed number is copied into the shared user model before
                                // the screen closes with result 400.
                                user.phone = phoneEdit.getText().toString().trim();
                                setResult(400);
                                finish();
                                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                            }
                        }
                    });
                    break;

                case R.id.tv_user_protocol:
                    // Opens the agreement page at ApiUrls.baseUrl plus a fixed path, titled with
                    // the protocol name.
                    ActivityIntroPage.start(ActivityUserAuthentication.this, ApiUrls.baseUrl + "live_useragreement",
                            getString(R.string.user_protocol));
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
            }
        }
    };

    // 发送验证码时间
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only messages tagged what = 1 by the send-code countdown are handled.
            if (msg.what != 1) {
                return;
            }
            // The int addition runs before the string concatenation: time 59 gives 60 followed by
            // the suffix, and the last tick, -1, gives 0 before the reset below.
            sendCodeButton.setText(NumberFormatUtil.formatOrDash(msg.getData().getInt(
                    "time") + 1 + getString(R.string.get_again_after_second)));
            if (countdown != null && countdown.isAlive()) {
                // At -1 the button gets its original text and red background back. The interrupt
                // wakes the thread from its last sleep, after which its loop ends.
                if (msg.getData().getInt("time") == -1) {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(getString(R.string.get_verification_code));
                    sendCodeButton.setBackgroundResource(R.drawable.shape_square_btn_red);
                    countdown.interrupt();
                    countdown = null;
                }
            }
        }
    };

    /**
     * Posts 61 ticks, time 59 down to -1, one second apart. buttonId only decides whether a tick
     * is tagged what = 1, so ticks from a thread made with another id are ignored by the handler.
     */
    class SendCodeCountdownThread extends Thread {
        int buttonId;

        SendCodeCountdownThread(int buttonId) {
            this.buttonId = buttonId;
        }

        @Override
        public void run() {
            super.run();
            Bundle bundle = new Bundle();
            for (int i = 59; i >= -1; i--) {
                try {
                    bundle.putInt("time", i);
                    Message message = new Message();
                    message.setData(bundle);
                    if (buttonId == R.id.btn_get_mobile_verification_code) {
                        message.what = 1;
                    }
                    handler.sendMessage(message);
                    // An interrupt during this sleep is caught by the empty catch, and the loop
                    // carries on with the next value.
                    sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Dropping the reference makes the handler's reset branch stop running, since that branch
        // needs a live countdown.
        if (countdown != null && countdown.isAlive()) {
            countdown.interrupt();
            countdown = null;
        }
    }
}
