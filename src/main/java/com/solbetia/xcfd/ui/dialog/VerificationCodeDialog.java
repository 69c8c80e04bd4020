/*
 * Sends an SMS code behind an image captcha. show() clears the input and loads a captcha image for
 * the current phone. The go button checks the typed code and posts it with the phone, and a
 * successful reply notifies OnVerifiedListener and closes the dialog. Tapping the image loads a
 * new captcha, and tapping outside does not close the dialog.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.VerificationModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.ImageLoader2;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class VerificationCodeDialog extends Dialog {
    private EditText codeInput;
    private ImageView captchaImage;
    private BorderTextView goButton;
    private ImageView closeButton;
    Context context;
    OnVerifiedListener listener;
    String phone;
    Call<VerificationModel> verifyCall;
    Call<BaseModel> captchaCall;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public VerificationCodeDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public VerificationCodeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(LayoutInflater.from(context).inflate(R.layout.verification_code_dialog_layout, null),
                new ViewGroup.LayoutParams(-1, -2));
        // Touching outside does not dismiss, so only the close icon or a successful verification
        // closes the dialog.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.vudl_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViews();
        init();
        bindListeners();
    }

    private void findViews() {
        codeInput = (EditText) findViewById(R.id.vcdl_et_input);
        captchaImage = (ImageView) findViewById(R.id.vcdl_iv_verification);
        goButton = (BorderTextView) findViewById(R.id.vudl_btv_go);
        closeButton = (ImageView) findViewById(R.id.vudl_iv_close);
    }

    private void init() {
    }

    @Override
    public void show() {
        // Every opening resets the input and fetches a fresh captcha, so setPhone should be called
        // before show().
        super.show();
        codeInput.setText("");
        requestCaptcha();
    }

    private void bindListeners() {
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString();
                // The code is trimmed before checks and sending: blank input and codes shorter
                // than four characters get a toast and no request.
                if (code.trim().isEmpty()) {
                    StaticToast.showShort("验证码不能为空");
                    return;
                }
                if (code.trim().length() < 4) {
                    StaticToast.showShort("请输入正确的验证码");
                    return;
                }
                verifyCode(code.trim());
            }
        });
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image loads a new captcha; requestCaptcha turns off clicks until the
                // response arrives, which keeps taps from stacking requests.
                requestCaptcha();
            }
        });
    }

    public void setListener(OnVerifiedListener listener) {
        this.listener = listener;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 请求验证码数据
     */
    void requestCaptcha() {
        captchaImage.setClickable(false);
        Map<String, Object> map = new HashMap<>();
        // The phone number is sent under key "k" to request the captcha image.
        map.put("k", phone);
        verifyCall = UserApi.getCaptcha(map, new ResponseCallback<VerificationModel>() {
            @Override
            public void onResp(VerificationModel resultModel, HeaderModel headerModel) {
                handleCaptchaResponse(resultModel, headerModel);
            }

            public void handleCaptchaResponse(VerificationModel resultObject, HeaderModel headerModel) {
                // Clicks come back on whatever the response, so a failed load still lets the user
                // tap to retry.
                captchaImage.setClickable(true);
                if (headerModel != null && headerModel.success) {
                    // The image loads only on a successful header, drawn with a corner radius of
                    // 19.
                    ImageLoader2.loadRounded(context, resultObject.url, captchaImage, 19);
                }

            }
        });
    }

    /**
     * 请求验证码
     */
    void verifyCode(String code) {
        Map<String, Object> map = new HashMap<>();
        // The phone and the trimmed captcha text go together so the server can check the captcha
        // before sending a code to that phone.
        map.put("phone", phone);
        map.put("captcha_code", code);

        captchaCall = UserApi.sendCodeWithCaptcha(map, new ResponseCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel resultModel, HeaderModel headerModel) {
                handleVerifyResponse(resultModel, headerModel);
            }

            public void handleVerifyResponse(BaseModel resultObject, HeaderModel headerModel) {
                // Re-enables captcha taps after the verify reply.
                captchaImage.setClickable(true);
                if (headerModel.success) {
                    // On success the dialog closes only when a listener is set, and it closes
                    // right after notifying it.
                    if (listener != null) {
                        listener.onVerified();
                        dismiss();
                    }
                }

            }
        });
    }

    public interface OnVerifiedListener {
        void onVerified();
    }
}
