/*
 * Drives a phone-number sign-up screen: it checks phone, SMS code and password, puts the code
 * request behind a verification dialog, runs a 30-second resend countdown, and registers in two
 * server calls. A register tap first sends phone and code to UserApi.verifyCode, and only an "ok"
 * message in that reply leads to doRegister, which sends the full form plus any third-party data
 * given through setThirdPartyInfo. The requestParams map is shared by the click handler,
 * startCountdown and doRegister, and each of them clears it before filling it. A successful
 * registration stores the user, posts a RegisterSuccessEvent, opens PerfectInformationActivity and
 * finishes the host activity.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event2.RegisterSuccessEvent;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.activity.ActivityIntroPage;
import com.solbetia.xcfd.ui.activity.PerfectInformationActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.dialog.VerificationCodeDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.NoSpaceEditText;
import com.solbetia.xcfd.util.CacheReleaser;
import com.solbetia.xcfd.util.ChannelUtils;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RegexUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    protected EditText phoneEdit;
    protected EditText securityCodeEdit;
    protected EditText pwdEdit;
    protected TextView sendCodeButton;
    protected Button registerButton;
    protected TextView protocolView;
    protected TextView riskView;
    protected TextView privacyView;
    /**
     * Mirrors the value passed to setUserVisibleHint; focusListener shows its validation toasts
     * only while this is true.
     */
    private boolean userVisible;
    /**
     * One request body reused by every request on this screen; each writer clears it first, so
     * keys from an earlier request do not carry into the next one.
     */
    private Map<String, Object> requestParams;
    /**
     * Third-party sign-in data set by setThirdPartyInfo; doRegister adds provider, uid, username
     * and token to the request only when each is non-blank.
     */
    private String provider;
    private String uid;
    private String username;
    private String extraParam;
    private String token;

    /**
     * Label restored on the code button when the countdown reaches zero.
     */
    private String sendCodeText;
    /**
     * Appended to the remaining seconds while counting down, so 29 seconds left shows 29 followed
     * by this text.
     */
    private String resendText;

    private String phoneEmptyTip;
    private String phoneInvalidTip;
    private String codeInvalidTip;
    private String pwdInvalidTip;
    private int themeColor;
    private int disabledColor;
    private NoSpaceEditText invitationCodeEdit;
    /**
     * Kept across view re-creation, so the layout is inflated and initViews runs only once per
     * fragment instance.
     */
    private View rootView;

    public static RegisterFragment newInstance() {
        RegisterFragment registerFragment = new RegisterFragment();
        return registerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment 复用 view
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    /**
     * Caches the colours and strings that the countdown handler and validators read later, binds
     * the widgets, underlines the three policy links through Html.fromHtml, and routes their
     * clicks to onClick and the three main fields' focus changes to focusListener.
     */
    private void initViews(View view) {
        themeColor = getResources().getColor(R.color.theme_color);
        disabledColor = getResources().getColor(R.color.gray_50);
        sendCodeText = getString(R.string.send_security_code);
        resendText = getString(R.string.get_again_after_second);
        phoneEmptyTip = getString(R.string.please_input_phone_number);
        phoneInvalidTip = getString(R.string.input_phone_number_has_wrong);
        codeInvalidTip = getString(R.string.input_the_right_ver_code);
        pwdInvalidTip = getString(R.string.pwd_at_least_6);
        phoneEdit = (EditText) view.findViewById(R.id.phone_edit_text);
        securityCodeEdit = (EditText) view.findViewById(R.id.security_code_edit_text);
        pwdEdit = (EditText) view.findViewById(R.id.pwd_edit_text);
        sendCodeButton = (TextView) view.findViewById(R.id.tv_send_security_code);
        registerButton = (Button) view.findViewById(R.id.btn_register);
        protocolView = view.findViewById(R.id.user_protocol);
        riskView = view.findViewById(R.id.user_risk);
        privacyView = view.findViewById(R.id.user_privacy);
        invitationCodeEdit = view.findViewById(R.id.et_invitation_code);
        protocolView.setText(Html.fromHtml("<u>"+getString(R.string.user_protocol)+"</u>"));
        riskView.setText(Html.fromHtml("<u>风险提示书</u>"));
        privacyView.setText(Html.fromHtml("<u>隐私政策</u>"));

        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        riskView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(focusListener);
        securityCodeEdit.setOnFocusChangeListener(focusListener);
        pwdEdit.setOnFocusChangeListener(focusListener);
        // On screens 600dp wide or narrower every input gets a fixed 44dp height; for example a
        // 360dp-wide phone gets this compact layout, while a 720dp-wide tablet keeps the sizes
        // from the layout file.
        int height = DensityUtils.dp2px(44);
        float screenWidth = DensityUtils.px2dp(DensityUtils.getScreenWidth());
        if (screenWidth <= 600) {
            phoneEdit.getLayoutParams().height = height;
            securityCodeEdit.getLayoutParams().height = height;
            pwdEdit.getLayoutParams().height = height;
            invitationCodeEdit.getLayoutParams().height = height;
            // The top margin can only be set through LinearLayout.LayoutParams, so other parent
            // layouts leave the button's margin unchanged.
            if (registerButton.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) registerButton.getLayoutParams()).topMargin = DensityUtils.dp2px(15);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The code request needs a non-blank phone that passes RegexUtil.isPhoneNumber; otherwise
        // only a toast is shown and no dialog opens.
        if (v.getId() == R.id.tv_send_security_code) {
            if (StringUtils.isBlank(phoneEdit.getText())) {
                StaticToast.showShort(phoneEmptyTip);
            } else if (!RegexUtil.isPhoneNumber(phoneEdit.getText())) {
                StaticToast.showShort(phoneInvalidTip);
            } else {
                // The dialog is created once; its listener starts the countdown only after
                // verification succeeds, and the phone is set before every show so an edited
                // number is used.
                if (verifyDialog == null) {
                    verifyDialog = new VerificationCodeDialog(getContext());
                    verifyDialog.setListener(new VerificationCodeDialog.OnVerifiedListener() {
                        @Override
                        public void onVerified() {
                            startCountdown();
                        }
                    });
                }
                verifyDialog.setPhone(phoneEdit.getText().toString());
                verifyDialog.show();
            }
        } else if (v.getId() == R.id.user_protocol) {
            // Each policy link opens ActivityIntroPage with its own title; the slide transition is
            // applied only while the fragment is still attached to an activity.
            ActivityIntroPage.start(hostContext, "https://www.company.example/zh-hans/user-agreement", getString(R.string.user_protocol), true, false, null);
            if(getActivity() != null){
                getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        } else if (v.getId() == R.id.user_risk) {
            ActivityIntroPage.start(hostContext, "https://www.company.example/zh-hans/user-agreement", "风险提示书", true, false, null);
            if(getActivity() != null){
                getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        } else if (v.getId() == R.id.user_privacy) {
            ActivityIntroPage.start(hostContext, "https://www.company.example/zh-hans/user-agreement", "隐私政策", true, false, null);
            if(getActivity() != null){
                getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        } else if (v.getId() == R.id.btn_register) {
            // Checks run in order phone, code, password; the first failure focuses that field and
            // shows its toast. The code must pass isSixDigitCode and the password must be at least
            // 6 characters, so "12345" is rejected and "123456" passes.
            if (StringUtils.isBlank(phoneEdit.getText())) {
                phoneEdit.requestFocus();
                StaticToast.showShort(phoneEmptyTip);
            } else if (!RegexUtil.isPhoneNumber(phoneEdit.getText())) {
                phoneEdit.requestFocus();
                StaticToast.showShort(phoneInvalidTip);
            } else if (StringUtils.isBlank(securityCodeEdit.getText()) || !RegexUtil.isSixDigitCode(securityCodeEdit.getText())) {
                securityCodeEdit.requestFocus();
                StaticToast.showShort(codeInvalidTip);
            } else if (StringUtils.isBlank(pwdEdit.getText()) || pwdEdit.getText().length() < 6) {
                pwdEdit.requestFocus();
                StaticToast.showShort(pwdInvalidTip);
            } else {
                // 验证短信验证码
                if (requestParams == null) {
                    requestParams = new HashMap<>();
                }
                requestParams.clear();
                // The button stays disabled and the loading dialog stays up until a verify or
                // register reply re-enables the button, which blocks duplicate submissions.
                registerButton.setEnabled(false);
                CacheReleaser.getInstance().showDialog(getActivity());
                requestParams.put("phone", phoneEdit.getText());
                requestParams.put("code", securityCodeEdit.getText());
                UserApi.verifyCode(requestParams, sendCodeCallback);

                // These keys go into the same map after verifyCode is called; doRegister clears
                // and rebuilds the map before the register request.
                requestParams.put("password", pwdEdit.getText().toString());
                requestParams.put("password_confirmation", pwdEdit.getText());
                requestParams.put("phone_code", securityCodeEdit.getText());
            }
        }
    }

    /**
     * Handles the verifyCode reply: an "ok" message goes on to doRegister; any other non-blank
     * message re-enables the button, shows that message and focuses the phone field; a null model
     * only re-enables the button.
     */
    ResponseCallback<BaseModel> sendCodeCallback = new ResponseCallback<BaseModel>() {
        @Override
        public void onResp(BaseModel modelData, HeaderModel headerModel) {
            handleSendCodeResponse(modelData, headerModel);
        }

        public void handleSendCodeResponse(BaseModel modelData, HeaderModel headerModel) {
            // Returns before touching any view once the host activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (modelData != null) {
                if (StringUtils.isNotBlank(modelData.msg)) {
                    if (StringUtils.equals(modelData.msg, "ok")) {
                        doRegister();
                    } else {
                        registerButton.setEnabled(true);
                        StaticToast.showShort(modelData.msg);
                        phoneEdit.requestFocus();
                    }
                }
            } else {
                registerButton.setEnabled(true);
            }
        }
    };


    /**
     * Drives the resend countdown on the main thread. It holds the fragment through a
     * WeakReference so pending messages do not keep it alive, and it drops each message once the
     * fragment or its activity is gone.
     */
    private static class CountdownHandler extends Handler {
        int secondsLeft;
        WeakReference<RegisterFragment> fragmentRef;

        CountdownHandler(RegisterFragment realNameAuthFragment) {
            fragmentRef = new WeakReference<RegisterFragment>(realNameAuthFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RegisterFragment realNameAuthFragment = fragmentRef.get();
            if (realNameAuthFragment == null || realNameAuthFragment.getActivity() == null || realNameAuthFragment.getActivity().isFinishing()) {
                return;
            }

            // Message 0 starts a run and message 1 is one tick. With secondsLeft set to 30,
            // message 0 shows 30, then each tick a second later shows 29, 28 and so on; the tick
            // that brings it to 0 restores the label and theme colour and re-enables the button,
            // about 30 seconds in all.
            if (msg.what == 0) {
                realNameAuthFragment.sendCodeButton.setEnabled(false);
                realNameAuthFragment.sendCodeButton.setText(NumberFormatUtil.formatOrDash(secondsLeft + realNameAuthFragment.resendText));
                realNameAuthFragment.sendCodeButton.setTextColor(realNameAuthFragment.disabledColor);
                sendEmptyMessageDelayed(1, 1000);
            } else if (msg.what == 1) {
                secondsLeft--;
                if (secondsLeft <= 0) {
                    realNameAuthFragment.sendCodeButton.setEnabled(true);
                    realNameAuthFragment.sendCodeButton.setText(realNameAuthFragment.sendCodeText);
                    realNameAuthFragment.sendCodeButton.setTextColor(realNameAuthFragment.themeColor);
                } else {
                    realNameAuthFragment.sendCodeButton.setEnabled(false);
                    realNameAuthFragment.sendCodeButton.setText(NumberFormatUtil.formatOrDash(secondsLeft + realNameAuthFragment.resendText));
                    sendEmptyMessageDelayed(1, 1000);
                }
            }
        }

        /**
         * Must be called before sending message 0, because each tick decrements this value.
         */
        void setSecondsLeft(int secondsLeft) {
            this.secondsLeft = secondsLeft;
        }
    }

    private CountdownHandler countdownHandler;

    /**
     * Called only from the verification dialog's listener after the code has been verified. It
     * disables the button at once, so it cannot be tapped again before the first countdown message
     * arrives.
     */
    private void startCountdown() {
        if (countdownHandler == null) {
            countdownHandler = new CountdownHandler(this);
        }
        sendCodeButton.setEnabled(false);
        if (requestParams == null) {
            requestParams = new HashMap<>();
        }
        requestParams.clear();
        // Resets the shared map to just the phone number; a register tap rebuilds it later.
        requestParams.put("phone", phoneEdit.getText());
        countdownHandler.setSecondsLeft(30);
        countdownHandler.sendEmptyMessage(0);
    }

    /**
     * Sends the registration after verifyCode has replied "ok", rebuilding the shared map from the
     * current field contents so no leftover keys are sent.
     */
    private void doRegister() {
        if (requestParams == null) {
            requestParams = new HashMap<>();
        }
        requestParams.clear();
        requestParams.put("phone", phoneEdit.getText());
        requestParams.put("password", pwdEdit.getText());
        requestParams.put("password_confirmation", pwdEdit.getText());
        requestParams.put("phone_code", securityCodeEdit.getText());
        // The invitation code is optional and is sent only when the field is not empty.
        if (!TextUtils.isEmpty(invitationCodeEdit.getText())) {
            requestParams.put("invitation_code", invitationCodeEdit.getText().toString());
        }
        // getUtmSource returns the channel short name and, on its first call, caches the channel
        // label in utmSource for the analytics event after success.
        if (StringUtils.isNoneBlank(getUtmSource())) {
            requestParams.put("utm", getUtmSource());
        }
        if (StringUtils.isNotBlank(provider)) {
            requestParams.put("provider", provider);
        }
        if (StringUtils.isNotBlank(token)) {
            requestParams.put("token", token);
        }
        if (StringUtils.isNotBlank(uid)) {
            requestParams.put("uid", uid);
        }
        if (StringUtils.isNotBlank(username)) {
            requestParams.put("username", username);
        }
        UserApi.register(requestParams, new ResponseCallback<UserDetailModel>() {
            @Override
            public void onResp(UserDetailModel modelData, HeaderModel headerModel) {
                handleRegisterResponse(modelData, headerModel);
            }

            public void handleRegisterResponse(UserDetailModel modelData, HeaderModel headerModel) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Re-enabled before the model check, so a null result still leaves the button
                // usable for another try.
                registerButton.setEnabled(true);

                // Any non-null model counts as success: listeners are notified on RxBus, the
                // returned user is stored if present, analytics events are logged, and the host
                // activity finishes after PerfectInformationActivity is started.
                if (modelData != null) {
                    RxBus.getInstance().post(RegisterSuccessEvent.class, new RegisterSuccessEvent());
                    if (modelData.user != null) {
                        SolbeTiaApplication.getInstance().setUser(modelData.user);
                    }
                    MobclickAgent.onEvent(getActivity().getApplicationContext(), "Register_Android");
                    if (StringUtils.isNotBlank(utmSource)) {
                        MobclickAgent.onEvent(getActivity().getApplicationContext(), utmSource);
                    }
                    Intent intent = new Intent(getActivity(), PerfectInformationActivity.class);
                    // The third-party username is passed on only when it is non-blank.
                    if (!StringUtils.isBlank(username)) {
                        intent.putExtra("username", username);
                    }
                    startActivity(intent);

                    getActivity().finish();
                }
            }

            @Override
            public void handleErr(@NonNull BaseModel baseModel, int errorCode) {
                // Error code 40000 shows a fixed alert dialog; every other code goes to the
                // default ResponseCallback error handling.
                if (baseModel.mErrorBean.code == 40000){

                    // The alert is built once and kept in errorDialog, so later 40000 errors only
                    // show it again.
                    if (errorDialog == null) {
                        errorDialog = new SmallAlertDialog(hostContext);
                        errorDialog.setTitle("提醒");
                        errorDialog.setMessage("注册频繁禁止注册");
                        errorDialog.setSure("已知晓",view -> dismissErrorDialog(view));
                    }
                    errorDialog.show();
                }else{
                    super.handleErr(baseModel, errorCode);
                }
            }

            private void dismissErrorDialog(View view) {
                errorDialog.dismiss();
            }
        });
    }
    SmallAlertDialog errorDialog;
    /**
     * Declared with the raw ResponseCallback type, so onResp receives an Object and casts it to
     * BaseModel before handling.
     */
    ResponseCallback<BaseModel> messageCallback = new ResponseCallback() {
        @Override
        public void onResp(Object modelData, HeaderModel headerModel) {
            handleMessageResponse((BaseModel) modelData, headerModel);
        }

        public void handleMessageResponse(BaseModel modelData, HeaderModel headerModel) {
            // Returns once the activity is gone; otherwise any non-blank server message is shown
            // as a toast.
            if ((getActivity() == null || getActivity().isFinishing())) {
                return;
            }

            if (modelData != null) {
                if (StringUtils.isNotBlank(modelData.msg)) {
                    StaticToast.showShort(modelData.msg);
                }
            }
        }
    };

    /**
     * Must be called before the register tap for these values to be sent; extraParam is stored
     * along with the others.
     */
    public void setThirdPartyInfo(String provider, String uid, String username, String extraParam, String token) {
        this.provider = provider;
        this.uid = uid;
        this.username = username;
        this.extraParam = extraParam;
        this.token = token;
    }

    private String utmSource;

    /**
     * Looks up the channel id each call; utmSource is filled only while still null, so the label
     * from the first lookup is kept.
     */
    private String getUtmSource() {
        String channelId = ChannelUtils.getChannel(getActivity());
        if (utmSource == null) {
            utmSource = ChannelUtils.getChannelLabel(channelId);
        }
        channelId = ChannelUtils.getChannelShortName(channelId);
        return channelId;
    }

    VerificationCodeDialog verifyDialog;

    /**
     * Runs the same checks as the register button, but only when a field loses focus and the
     * fragment is visible, and it only shows toasts without moving focus.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (userVisible) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (v.getId() == R.id.phone_edit_text) {
                    if (!hasFocus) {
                        if (StringUtils.isBlank(phoneEdit.getText())) {
                            StaticToast.showShort(phoneEmptyTip);
                        } else if (!RegexUtil.isPhoneNumber(phoneEdit.getText())) {
                            StaticToast.showShort(phoneInvalidTip);
                        }
                    }
                } else if (v.getId() == R.id.security_code_edit_text) {
                    if (!hasFocus) {
                        if (StringUtils.isBlank(securityCodeEdit.getText()) || !RegexUtil.isSixDigitCode(securityCodeEdit.getText())) {
                            StaticToast.showShort(codeInvalidTip);
                        }
                    }
                } else if (v.getId() == R.id.pwd_edit_text) {
                    if (!hasFocus) {
                        if (StringUtils.isBlank(pwdEdit.getText()) || pwdEdit.getText().length() < 6) {
                            StaticToast.showShort(pwdInvalidTip);
                        }
                    }
                }

            }
        }

    };


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    /**
     * Removes every pending countdown message so no tick runs after release.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }
}
