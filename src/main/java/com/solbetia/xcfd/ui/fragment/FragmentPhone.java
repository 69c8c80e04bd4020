/*
 * Handles the phone-number step of password recovery: the user checks a number, requests a code,
 * then enters a six-digit code and moves on to ActivitySetPassword. A successful code request
 * starts a CountDown thread that posts ticks from 59 down to -1, one per second, to mHandler. The
 * handler updates the code button's label and restores the button at tick -1. isVisible is set in
 * onStart and onStop and decides which ticks reach the UI. The phone number saved when the code is
 * requested is the one passed on, not the current text.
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
import java.util.regex.Pattern;

public class FragmentPhone extends BaseFragment implements View.OnClickListener {

    EditText etPhone;
    EditText etEmail;
    EditText securityCode;
    TextView getSecurityCode;
    Button next;
    private CountDown countdown;
    private Map<String, Object> params;
    private boolean isVisible;
    /**
     * Set only when a code is requested, then sent as the "phone" extra. It stays null if Next is
     * pressed before any request, and it keeps the requested number if the field is edited
     * afterwards.
     */
    private String phone;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        // The layout holds both an email field and a phone field; this fragment uses only the
        // phone field.
        etEmail.setVisibility(View.GONE);
        etPhone.setVisibility(View.VISIBLE);
        getSecurityCode.setOnClickListener(this);
        next.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.get_security_code:
                // The raw text is validated by RegexUtil, but the trimmed text is what gets stored
                // and sent.
                if (!RegexUtil.isPhoneNumber(etPhone.getText().toString())){
                    ToastUtil.showShortToast("手机号码输入有误");
                    return;
                } else {
                    DialogUtil.showDialog(getActivity());
                    phone = etPhone.getText().toString().trim();
                    params = new HashMap<>();
                    params.put("phone", phone);
                    UserRequests.getPasswordCode(params, new RequestCallback<BaseModel>() {
                        @Override
                        public void handleErr(BaseModel baseModel) {
                            // A server error containing "404" is shown as an unregistered number;
                            // any other error gets the general wrong-number message.
                            if (!TextUtils.isEmpty(baseModel.error) && baseModel.error.contains("404")){
                                ToastUtil.showShortToast("手机号码未注册");
                            } else {
                                ToastUtil.showShortToast("手机号码错误");
                            }
                        }
                        @Override
                        public void onResp(BaseModel response, HeaderModel header) {
                            DialogUtil.dismiss();
                            if (response != null){
                                ToastUtil.showShortToast("验证码已发送,请注意查收");
                                // The countdown starts only after the server accepts the request,
                                // so a failed request leaves the button enabled.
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
                String code = securityCode.getText().toString().trim();
                // matches() requires the whole string to be exactly six digits, so "12345" and
                // "1234567" are both rejected.
                if (!Pattern.compile("[0-9]{6}").matcher(code).matches()) {
                    Toast.makeText(getActivity(), "验证码输入有误", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    Intent intent = new Intent(getActivity(), ActivitySetPassword.class);
                    // Passes the phone number saved at request time; the code is read from the
                    // field again.
                    intent.putExtra("phone",phone);
                    intent.putExtra("code", securityCode.getText().toString());
                    startActivityForResult(intent,0);
                }
            break;
        }
    }

    @Override
    public void onStart() {
        // isVisible gates UI updates from the countdown so ticks arriving while stopped are
        // ignored, except the final reset tick.
        isVisible = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        isVisible = false;
        super.onStop();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isVisible || msg.getData().getInt("time") == -1) {
                // The label shows time+1, so tick 59 reads "60秒后重新获取" and tick -1 reads "0秒后重新获取"
                // just before it is replaced.
                getSecurityCode.setText(msg.getData().getInt("time") + 1+ "秒后重新获取");
                // Reset happens only on tick -1 while the thread is alive; that tick is handled
                // even while stopped.
                if (countdown != null && countdown.isAlive()) {
                    if (msg.getData().getInt("time") == -1) {
                        getSecurityCode.setEnabled(true);
                        getSecurityCode.setText("获取验证码");
                        countdown.interrupt();
                        countdown = null;
                        getSecurityCode.setEnabled(true);
                        getSecurityCode.setTextColor(getSecurityCode.getResources().getColor(R.color.red));
                        getSecurityCode.setBackgroundResource(R.drawable.code_bg);
                    }
                }
            }
        }
    };
    /**
     * Sends the countdown ticks from a background thread to mHandler, which does all the view
     * updates on the thread the handler belongs to.
     */
    class CountDown extends Thread {
        @Override
        public void run() {
            super.run();
            Bundle bundle = new Bundle();
            int num = 59;
            // Runs for num from 59 to -1, which is 61 messages about one second apart, so the
            // button unlocks about 60 seconds after the first tick.
            while (num >= -1) {
                try {
                    bundle.putInt("time", num);
                    Message m = new Message();
                    m.setData(bundle);
                    // Each tick is sent before the sleep. After tick -1 the thread still sleeps
                    // once more before it exits, so isAlive() is normally true when the handler
                    // gets -1.
                    mHandler.sendMessage(m);
                    --num;
                    sleep(1000);
                } catch (InterruptedException e) {
                    // If the thread is interrupted during that last sleep, num is already -2, so
                    // the loop ends.
                    e.printStackTrace();
                }
            }

        }
    }
}
