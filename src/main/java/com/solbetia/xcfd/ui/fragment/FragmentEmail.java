/*
 * Runs the email branch of password recovery. It requests a verification code for an address,
 * blocks further requests with a 60-second countdown, and forwards the address and a six-digit
 * code to ActivitySetPassword. The CountDown thread posts one message per second to mHandler,
 * which updates the code button. The isVisible flag, set in onStart and cleared in onStop, decides
 * whether those messages touch the view. The countdown field is shared by the click handler,
 * mHandler and onStart, and null there means no countdown is being tracked.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ui.activity.ActivitySetPassword;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.DialogUtil;
import com.solbetia.xcfd.util.RegexUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentEmail extends BaseFragment implements View.OnClickListener {

    EditText etPhone, etEmail, securityCode;
    TextView getSecurityCode;
    Button next;
    private Map<String, Object> params;
    private String email;
    private CountDown countdown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call from the shared retrieve-password layout; initView
        // hides the phone field and shows the email field to make it the email variant.
        View view = inflater.inflate(R.layout.fragment_retrieve_password, null);
        initView(view);
        return view;
    }


    private void initView(View view) {
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        securityCode = (EditText) view.findViewById(R.id.security_code);
        getSecurityCode = (TextView) view.findViewById(R.id.get_security_code);
        next = (Button) view.findViewById(R.id.next);

        etPhone.setVisibility(View.GONE);
        etEmail.setVisibility(View.VISIBLE);

        getSecurityCode.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_security_code:
                // The raw text is validated, but the trimmed text is what gets stored and sent.
                if (!RegexUtil.isEmail(etEmail.getText().toString())) {
                    ToastUtil.showShortToast("邮箱输入有误");
                } else {
                    DialogUtil.showDialog(getActivity());
                    email = etEmail.getText().toString().trim();
                    params = new HashMap<>();
                    params.put("email", email);
                    UserRequests.getPasswordCode(params, new RequestCallback<BaseModel>() {
                        @Override
                        public void handleErr(BaseModel baseModel) {
                            // An error string containing 404 is shown as an unregistered address;
                            // any other error gets a generic email-error toast.
                            if(!TextUtils.isEmpty(baseModel.error) && baseModel.error.contains("404"))
                                ToastUtil.showShortToast("邮箱未注册");
                            else
                                ToastUtil.showShortToast("邮箱错误");
                        }
                        @Override
                        public void onResp(BaseModel response, HeaderModel header) {
                            DialogUtil.dismiss();
                            // The countdown starts only after the server answers with a body, and
                            // the button stays disabled and greyed until mHandler or onStart
                            // restores it.
                            if (response != null) {
                                ToastUtil.showShortToast("验证码已发送,请注意查收");
                                countdown = new CountDown();
                                countdown.start();
                                getSecurityCode.setEnabled(false);
                                getSecurityCode.setTextColor(getSecurityCode.getResources().getColor(R.color.gray_50));
                                getSecurityCode.setBackgroundResource(R.drawable.code_gray_bg);
                            }
                        }
                    });
                }
                break;
            case R.id.next:
                // The code must be exactly six digits; matches() checks the whole text, so a space
                // or a seventh digit fails.
                Pattern pattern = Pattern.compile("[0-9]{6}");
                Matcher matcher = pattern.matcher(securityCode.getText().toString());
                if (!matcher.matches()) {
                    Toast.makeText(getActivity(), "验证码输入有误", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), ActivitySetPassword.class);
                    // This is the address saved when a code was last requested, not the field's
                    // current text, so editing the field afterwards does not change what is sent.
                    intent.putExtra("email", email);
                    intent.putExtra("code", securityCode.getText().toString());
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    private boolean isVisible;

    @Override
    public void onStart() {
        isVisible = true;
        // Restores the button after a countdown that ended while the fragment was stopped:
        // mHandler nulled countdown but left the view alone. If the user returns mid-countdown,
        // countdown is still set, the button stays disabled and the next tick resumes updating the
        // label.
        if (countdown == null && getSecurityCode != null && !getSecurityCode.isEnabled()) {
            getSecurityCode.setText("获取验证码");
            getSecurityCode.setEnabled(true);
            getSecurityCode.setTextColor(getResources().getColor(R.color.red));
            getSecurityCode.setBackgroundResource(R.drawable.code_bg);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        isVisible = false;
        super.onStop();
    }

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * fragment, and handleMessage runs there, where it can change views. The label shows time+1,
     * so the 61 messages read 60 down to 0, and the final -1 resets the button.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isVisible) {
                getSecurityCode.setText((msg.getData().getInt("time") + 1) + "秒后重新获取");
                if (countdown != null && countdown.isAlive() && msg.getData().getInt("time") == -1) {
                    getSecurityCode.setEnabled(true);
                    getSecurityCode.setText("获取验证码");
                    countdown.interrupt();
                    countdown = null;
                    getSecurityCode.setEnabled(true);
                    getSecurityCode.setTextColor(getResources().getColor(R.color.red));
                    getSecurityCode.setBackgroundResource(R.drawable.code_bg);
                }
            } else if (countdown != null && msg.getData().getInt("time") == -1) {
                // While stopped, drop the thread now; onStart re-enables the button.
                countdown.interrupt();
                countdown = null;
            }
        }
    };

    /**
     * Sends time values 59 down to -1, 61 in all, sleeping one second after each. The
     * InterruptedException is caught inside the loop, so interrupt() only cuts the current sleep
     * short and the loop carries on to -1.
     */
    class CountDown extends Thread {
        @Override
        public void run() {
            super.run();
            Bundle bundle = new Bundle();
            for (int i = 59; i >= -1; i--) {
                try {
                    bundle.putInt("time", i);
                    Message message = new Message();
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
