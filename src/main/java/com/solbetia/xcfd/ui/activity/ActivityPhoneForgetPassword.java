/*
 * Runs the password-reset screen: the user asks for a verification code sent to a phone number or
 * email, then submits that code with a new password. The send-code tap checks the input with
 * RegexUtil and calls UserApi.sendPasswordCode under a "phone" or "email" key. Once a non-null
 * reply arrives, it starts a countdown thread that posts a message each second to the handler,
 * which rewrites the send-code label and finally re-enables it. The submit tap validates the
 * fields in a fixed order and calls UserApi.resetPasswordWithCode, closing the screen on a
 * non-null result. isForeground, set in onStart and onStop, tells the handler whether to draw
 * ticks.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.RegexUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.CacheReleaser;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码
 */

public class ActivityPhoneForgetPassword extends BaseActivity implements View.OnClickListener {

    /**
     * Send-code label. It is disabled and grayed while the count runs, then re-enabled and turned
     * red by the handler when the count reaches -1.
     */
    TextView sendCodeView;
    Button submitButton;
    TextView titleView;
    ImageButton backButton;

    private TextInputLayout phoneLayout;
    private TextInputLayout securityLayout;
    private TextInputLayout passwordLayout;
    private EditText phoneEdit;
    private EditText securityEdit;
    private EditText passwordEdit;

    /**
     * Error texts are read once in initViews and reused by the click, focus and text listeners.
     */
    private String phoneBlankError;
    private String passwordBlankError;
    private String passwordShortError;
    private String securityBlankError;
    private String inputRightError;
    private String phoneEmailError;

    /**
     * True between onStart and onStop. The handler reads it to decide whether an intermediate tick
     * is drawn.
     */
    private boolean isForeground;
    /**
     * Set only after a send-code request gets a non-null reply, and cleared by the handler at the
     * end of the count. The handler's reset branch needs it non-null and alive.
     */
    private ForgetPasswordCountdownThread countdownThread;
    /**
     * Trimmed phone or email captured when a code is sent. Submit sends the current field text
     * instead.
     */
    private String phoneOrEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_forget_password);
        // Views must be looked up before bindListeners attaches listeners to them.
        initViews();
        bindListeners();
    }


    private void initViews() {
        phoneBlankError = getString(R.string.phone_must_not_blank);
        passwordBlankError = getString(R.string.pwd_must_not_blank);
        passwordShortError = getString(R.string.pwd_at_least_6);
        securityBlankError = getString(R.string.security_must_not_blank);
        inputRightError = getString(R.string.input_the_right);
        phoneEmailError = getString(R.string.input_phone_email_is_error);

        sendCodeView = (TextView) findViewById(R.id.forget_security_code);
        phoneLayout = (TextInputLayout) findViewById(R.id.phone_input_layout);
        securityLayout = (TextInputLayout) findViewById(R.id.security_input_layout);
        passwordLayout = (TextInputLayout) findViewById(R.id.newpassword_input);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        securityEdit = (EditText) findViewById(R.id.et_security);
        passwordEdit = (EditText) findViewById(R.id.et_newpassword);

        submitButton = (Button) findViewById(R.id.btn_sure);
        titleView = (TextView) findViewById(R.id.login_name_tv);
        titleView.setText(getString(R.string.retrieve_password));
        backButton = (ImageButton) findViewById(R.id.ib_back_to_froum);
    }

    private void bindListeners() {
        sendCodeView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(textWatcher);
        securityEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        phoneEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnFocusChangeListener(focusListener);
        securityEdit.setOnFocusChangeListener(focusListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //发送验证码
            case R.id.forget_security_code:
                // Both checks see the untrimmed text. When both match, the phone branch wins
                // because it is tested first.
                Boolean isPhone = RegexUtil.isPhoneNumber(phoneEdit.getText().toString());
                Boolean isEmail = RegexUtil.isEmail(phoneEdit.getText().toString());
                if (!isPhone && !isEmail) {
                    StaticToast.showShort(phoneEmailError);
                } else if (isPhone) {
                    phoneOrEmail = phoneEdit.getText().toString().trim();
                    Map<String, Object> params = new HashMap<>();
                    params.put("phone", phoneOrEmail);
                    UserApi.sendPasswordCode(this, params, new ResponseCallback() {
                        @Override
                        public void onResp(Object response, HeaderModel headerModel) {
                            handleResponse((BaseModel) response, headerModel);
                        }

                        // Only a non-null reply counts as sent, and only then does the countdown
                        // start, so a failed request leaves the label enabled.
                        public void handleResponse(BaseModel baseModel, HeaderModel headerModel) {
                            if (baseModel != null) {
                                StaticToast.showShort(getString(R.string.security_code_sent_please_note));
                                countdownThread = new ForgetPasswordCountdownThread();
                                countdownThread.start();
                                sendCodeView.setEnabled(false);
                                sendCodeView.setTextColor(getResources().getColor(R.color.gray_50));
                            }
                        }

                        @Override
                        public void handleErr(BaseModel baseModel, int errCode) {
                            // A 404 means the number has no account; any other error code gets the
                            // generic wrong-number message.
                            if (errCode == 404) {
                                StaticToast.showShort(getString(R.string.phone_number_is_not_registered));
                            } else {
                                StaticToast.showShort(getString(R.string.phone_number_is_error));
                            }
                        }
                    });
                } else if (isEmail) {
                    // Same flow as the phone branch, sent under the "email" key with
                    // email-specific error messages.
                    phoneOrEmail = phoneEdit.getText().toString().trim();
                    Map<String, Object> params = new HashMap<>();
                    params.put("email", phoneOrEmail);
                    UserApi.sendPasswordCode(this, params, new ResponseCallback() {
                        @Override
                        public void onResp(Object response, HeaderModel headerModel) {
                            handleResponse((BaseModel) response, headerModel);
                        }

                        public void handleResponse(BaseModel baseModel, HeaderModel headerModel) {
                            if (baseModel != null) {
                                StaticToast.showShort(getString(R.string.security_code_sent_please_note));
                                countdownThread = new ForgetPasswordCountdownThread();
                                countdownThread.start();
                                sendCodeView.setEnabled(false);
                                sendCodeView.setTextColor(getResources().getColor(R.color.gray_50));
                            }
                        }

                        @Override
                        public void handleErr(BaseModel baseModel, int errCode) {
                            if (errCode == 404) {
                                StaticToast.showShort(getString(R.string.email_is_not_registered));
                            } else {
                                StaticToast.showShort(getString(R.string.email_is_error));
                            }
                        }
                    });
                }
                break;

            case R.id.btn_sure:
                // Checks stop at the first failure, in the order phone, code, password. Each
                // failure shows both a field error and a toast.
                if (StringUtils.isBlank(phoneEdit.getText())) {
                    phoneLayout.setError(phoneBlankError);
                    StaticToast.showShort(phoneBlankError);
                } else if (StringUtils.isBlank(securityEdit.getText())) {
                    securityLayout.setError(securityBlankError);
                    StaticToast.showShort(securityBlankError);
                } else if (StringUtils.isBlank(passwordEdit.getText())) {
                    passwordLayout.setError(passwordBlankError);
                    StaticToast.showShort(passwordBlankError);
                } else {
                    Boolean isPhones = RegexUtil.isPhoneNumber(phoneEdit.getText().toString());
                    Boolean isEmails = RegexUtil.isEmail(phoneEdit.getText().toString());
                    // This error goes on the EditText itself, not on its TextInputLayout, so the
                    // text watcher does not clear it.
                    if (!isPhones && !isEmails) {
                        phoneEdit.setError(inputRightError);
                        StaticToast.showShort(inputRightError);
                    } else if (passwordEdit.getText().length() < 6) {
                        passwordLayout.setError(passwordShortError);
                        StaticToast.showShort(passwordShortError);
                    } else {
                        String securityCode = securityEdit.getText().toString().trim();
                        String newPassword = passwordEdit.getText().toString().trim();
                        // matches() needs the whole trimmed code to be exactly six digits:
                        // "123456" passes, while "12345" and "1234567" fail.
                        Pattern codePattern = Pattern.compile("[0-9]{6}");
                        Matcher m = codePattern.matcher(securityCode);
                        if (!m.matches()) {
                            StaticToast.showShort(getString(R.string.input_security_code_has_wrong));
                        } else {
                            CacheReleaser.getInstance().showDialog(this);
                            Map<String, Object> params = new HashMap<>();
                            // The key and the value are both taken from the current field text.
                            String identifier = phoneEdit.getText().toString().trim();
                            // The key follows the format check above: a phone match sends "phone",
                            // otherwise the value has passed the email check and goes under
                            // "email".
                            if (isPhones) {
                                params.put("phone", identifier);
                            } else {
                                params.put("email", identifier);
                            }
                            params.put("code", securityCode);
                            params.put("password", newPassword);
                            // The confirmation is the same trimmed password, so the two always
                            // agree.
                            params.put("password_confirmation", newPassword);
                            UserApi.resetPasswordWithCode(params, new ResponseCallback() {
                                @Override
                                public void onResp(Object response, HeaderModel headerModel) {
                                    handleResponse((UserDetailModel) response, headerModel);
                                }

                                public void handleResponse(UserDetailModel userDetailModel, HeaderModel headerModel) {
                                    // A reply that arrives while the screen is closing is ignored.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // Success is a non-null model, which shows a toast and closes
                                    // the screen; a null reply leaves the screen open.
                                    if (userDetailModel != null) {
                                        StaticToast.showShort(getString(R.string.password_set_is_success));
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                }
                break;

            case R.id.ib_back_to_froum:
                // Back closes the screen without any request.
                finish();
                break;
        }
    }

    /**
     * Shared by the phone, code and password fields and told apart by view id. A field's error is
     * cleared when it gains focus and set to its blank error when it loses focus while blank.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view.getId() == R.id.et_phone) {
                if (hasFocus) {
                    phoneLayout.setError(null);
                } else if (StringUtils.isBlank(phoneEdit.getText())) {
                    phoneLayout.setError(phoneBlankError);
                }
            } else if (view.getId() == R.id.et_security) {
                if (hasFocus) {
                    securityLayout.setError(null);
                } else if (StringUtils.isBlank(securityEdit.getText())) {
                    securityLayout.setError(securityBlankError);
                }
            } else if (view.getId() == R.id.et_newpassword) {
                if (hasFocus) {
                    passwordLayout.setError(null);
                } else if (StringUtils.isBlank(passwordEdit.getText())) {
                    passwordLayout.setError(passwordBlankError);
                }
            }
        }
    };

    /**
     * Shared by all three fields. After any edit it clears the error of every field that is no
     * longer blank, not just the edited one, and it never sets an error.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils.isNotBlank(phoneEdit.getText())) {
                phoneLayout.setError(null);
            }
            if (StringUtils.isNotBlank(securityEdit.getText())) {
                securityLayout.setError(null);
            }
            if (StringUtils.isNotBlank(passwordEdit.getText())) {
                passwordLayout.setError(null);
            }
        }
    };

    /**
     * Built with the no-argument constructor, so messages run on the thread that created the
     * activity, the UI thread, which lets the countdown thread change views through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks other than the last that arrive while stopped are lost. The label catches up
            // on the next tick after onStart.
            if (!isForeground && msg.getData().getInt("time") != -1) {
                return;
            }
            // The label shows time + 1: a tick of 59 shows 60, and the last tick, -1, shows 0 just
            // before the reset below replaces it.
            sendCodeView.setText((msg.getData().getInt("time") + 1) + getString(R.string.get_again_after_second));
            if (countdownThread != null && countdownThread.isAlive()) {
                // -1 is the final tick, so the label is reset and re-enabled. The interrupt only
                // cuts the thread's last sleep short, and its loop then ends.
                if (msg.getData().getInt("time") == -1) {
                    sendCodeView.setEnabled(true);
                    sendCodeView.setText(getString(R.string.get_verification_code));
                    countdownThread.interrupt();
                    countdownThread = null;
                    sendCodeView.setEnabled(true);
                    sendCodeView.setTextColor(getResources().getColor(R.color.red));
                }
            }
        }
    };

    /**
     * Sends ticks with time counting down through the handler, one second apart. Any exception,
     * including the interrupt from the handler, is swallowed by the empty catch.
     */
    private class ForgetPasswordCountdownThread extends Thread {
        @Override
        public void run() {
            super.run();
            Bundle bundle = new Bundle();
            // 59 down to -1 inclusive is 61 iterations, so the count lasts about a minute.
            for (int i = 59; i >= -1; i--) {
                try {
                    bundle.putInt("time", i);
                    Message message = new Message();
                    message.setData(bundle);
                    handler.sendMessage(message);
                    sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the screen visible, so the handler draws ticks again from the next one.
        isForeground = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here the handler drops every tick except the final -1, which still resets the
        // label.
        isForeground = false;
        super.onStop();
    }
}
