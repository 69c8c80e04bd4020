/*
 * Handles account sign-up on one screen: plain registration with username, mobile number, SMS code
 * and password, plus sign-in or sign-up through a third-party platform account. Plain registration
 * runs as a chain of server calls: code check, then username check, then account creation, and
 * each step starts only when the one before it succeeds. Third-party sign-in first gets
 * authorization and then profile data from the sharing SDK, stores them in the provider, uid,
 * token, name and avatarUrl fields, and sends a signed request to the server. The shared params
 * map is replaced before each request. A background CountDown thread posts one message per second
 * to mHandler, which updates and later resets the code button.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;
import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelUsersLogin;
import com.solbetia.xcfd.model.ProductsInfoModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.ProductRequests;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ottoevent.ModelUserEvent;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.DialogUtil;
import com.solbetia.xcfd.util.RegexUtil;
import com.solbetia.xcfd.util.FormatUtil;
import com.solbetia.xcfd.util.LocaleUtil;
import com.solbetia.xcfd.util.SharedpreferenceUtil;
import com.solbetia.xcfd.util.ContentUtils;
import com.solbetia.xcfd.util.ChannelUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The result codes handed back to the caller are 401 when the user leaves with the back button,
 * 200 after a plain registration (with the username and password as extras), and 402 after a
 * third-party sign-in to an account that already has a phone number.
 */
public class ActivityRegister extends BaseActivity {

    private ImageButton ibBack;
    private TextView tvTitle;
    private EditText etUserName, etMobile, etVerificationCode, etPassword;
    private TextView btnGetVerificationCode, tvUserProtocol;
    private Button btnRegister;
    private ImageButton ivQQLogin, ivWechatLogin, ivSinaLogin;
    private RelativeLayout llOtherRegeist;
    private CheckBox cbAgree;
    /**
     * Request body for the next server call; each request builds a new map, so earlier keys never
     * carry over.
     */
    private Map<String, Object> params;
    /**
     * Third-party identity. It is filled from the launching intent, or from the OAuth and
     * platform-info callbacks, and then read by thdReg and remberThdInfo.
     */
    private String provider, uid, token, name, avatarUrl;
    private SharedPreferences mSp;
    /**
     * These keys name both the intent extras read in initView and the preference entries written
     * in remberThdInfo.
     */
    public static String KEY_LOGIN_TYPE = "login_type", KEY_PROVIDER = "provider", KEY_UID = "uid", KEY_NAME = "name", KEY_AVATAR = "avatar", KEY_TOKEN = "token";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_live_register);
        // Private preference file where remberThdInfo keeps the third-party login data.
        mSp = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        // Set before any click can reach processThirdLogin, which calls it directly.
        umShareAPI = UMShareAPI.get(this);
        // initFind must come first, because initView writes to the views it looks up.
        initFind();
        initView();
    }

    private void initFind() {
        ibBack = (ImageButton) findViewById(R.id.ib_top_left);
        tvTitle = (TextView) findViewById(R.id.tv_top_name);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        btnGetVerificationCode = (TextView) findViewById(R.id.btn_get_verification_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        cbAgree = (CheckBox) findViewById(R.id.cb_agree);
        tvUserProtocol = (TextView) findViewById(R.id.tv_user_protocol);
        btnRegister = (Button) findViewById(R.id.btn_register);
        ivQQLogin = (ImageButton) findViewById(R.id.iv_qqlogin);
        ivWechatLogin = (ImageButton) findViewById(R.id.iv_wechatlogin);
        ivSinaLogin = (ImageButton) findViewById(R.id.iv_sinalogin);
        llOtherRegeist = (RelativeLayout) findViewById(R.id.ll_other_regeist);

        // Pre-checked, so a user who fills every field correctly gets an enabled register button
        // without touching the box.
        cbAgree.setChecked(true);
        ibBack.setOnClickListener(onClickListener);
        btnGetVerificationCode.setOnClickListener(onClickListener);
        tvUserProtocol.setOnClickListener(onClickListener);
        btnRegister.setOnClickListener(onClickListener);
        ivQQLogin.setOnClickListener(onClickListener);
        ivWechatLogin.setOnClickListener(onClickListener);
        ivSinaLogin.setOnClickListener(onClickListener);

        etUserName.addTextChangedListener(textWatcher);
        etMobile.addTextChangedListener(textWatcher);
        etVerificationCode.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        // Only the username and code fields check their format on losing focus; mobile and
        // password are checked on text change and on submit.
        etUserName.setOnFocusChangeListener(onFocusChangeListener);
        etVerificationCode.setOnFocusChangeListener(onFocusChangeListener);
    }

    private void initView() {
        ibBack.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // Any extra that is absent leaves its field null.
        if (intent != null) {
            provider = intent.getStringExtra(KEY_PROVIDER);
            uid = intent.getStringExtra(KEY_UID);
            name = intent.getStringExtra(KEY_NAME);
            avatarUrl = intent.getStringExtra(KEY_AVATAR);
            token = intent.getStringExtra(KEY_TOKEN);
        }

        // A non-empty name extra means the screen was opened to complete a third-party profile.
        // The name is prefilled, the submit label changes and the third-party buttons are hidden,
        // since the user is already authorized.
        if (!TextUtils.isEmpty(name)) {
            tvTitle.setText("完善信息");
            etUserName.setText(name);
            btnRegister.setText("提交");
            etMobile.requestFocus();
            // Switches the mobile field to a phone keypad in this mode only.
            etMobile.setInputType(InputType.TYPE_CLASS_PHONE);
            llOtherRegeist.setVisibility(View.GONE);
        } else {
            tvTitle.setText("注册账号");
        }

        // 查询产品状态
        ProductRequests.getProductsInfo("", "380", new RequestCallback<ProductsInfoModel>() {
            @Override
            public void onResp(ProductsInfoModel response, HeaderModel header) {
                if (response != null) {
                    if (response.product != null) {
                        // Remembered for creatUser, which turns on the guide when this flag is
                        // true; if the request fails or returns no product, the flag stays false.
                        productStatus = response.product.status;
                    }
                }
            }

            @Override
            public void handleErr(BaseModel model) {
            }
        });


        // Channel comes first, because getUtmSource reads the channelName field rather than taking
        // an argument.
        channelName = ChannelUtils.getChannel(this);
        utmSource = getUtmSource();
        // Event name used for the analytics calls after registration; when empty, those channel
        // events are skipped.
        registEventID = ChannelUtils.getChannelLabel(channelName);
        tracker = SolbeTiaApplication.getInstance().getAnalyticsTracker();
        Logger.logDebug("ActivityRegister","channelName: " + channelName + "--utmSource===" + utmSource + "---registEventID===" + registEventID);

    }

    /**
     * Numeric source code sent with registration, computed by getUtmSource; 0 means no known
     * channel.
     */
    private int utmSource;
    private String channelName;
    private Tracker tracker;
    private String registEventID;
    private boolean productStatus;
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.et_user_name:
                    Logger.logDebug("ActivityRegister","code: name" + hasFocus);
                    // Both checks run on blur, so a one-character name with special characters
                    // raises two toasts in a row.
                    if (!hasFocus) {
                        if (!RegexUtil.isUsername(etUserName.getText().toString())) {
                            ToastUtil.showShortToast("用户名不能包含特殊字符");
                        }
                    }
                    if (!hasFocus) {
                        if (etUserName.getText().toString().length() < 2) {
                            ToastUtil.showShortToast("用户名格式不正确");
                        }
                    }
                    break;
                case R.id.et_verification_code:
                    Logger.logDebug("ActivityRegister","code: hasFocus" + hasFocus);
                    // Only the length is checked here; creatUser's caller also requires digits
                    // only.
                    if (!hasFocus) {
                        if (etVerificationCode.getText().toString().length() != 6) {
                            ToastUtil.showShortToast("验证码格式不对");
                        }
                    }

                    break;
            }

        }
    };

    /**
     * Runs after every edit in any of the four fields and decides whether the register button is
     * enabled from the state of the whole form, not just the field that changed.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (RegexUtil.isUsername(etUserName.getText().toString())) {
                // A username that looks like a mainland mobile number is rejected; for example
                // "13812345678" matches a 13x prefix followed by eight digits, so the button is
                // disabled with a toast.
                if (etUserName.getText().toString().matches("^(13[0-9]|14[57]|15[012356789]|17[0678]|18[0-9])[0-9]{8}$")) {
                    ToastUtil.showShortToast("用户名不能为手机号");
                    btnRegister.setEnabled(false);
                } else if (etUserName.getText().toString().length() < 2) {
                    btnRegister.setEnabled(false);
                } else if ((TextUtils.isEmpty(etMobile.getText().toString()) || etVerificationCode.getText().toString().length() != 6 || etPassword.getText().toString().length() < 6)) {
                    btnRegister.setEnabled(false);
                } else {
                    if (cbAgree.isChecked()) {
                        btnRegister.setEnabled(true);
                    } else {
                        btnRegister.setEnabled(false);
                    }
                }
            } else {
                ToastUtil.showShortToast("用户名不能包含特殊字符");
                btnRegister.setEnabled(false);
            }



        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ib_top_left:
                    // 401 tells the caller the user backed out without registering.
                    setResult(401);
                    finish();
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
                case R.id.tv_user_protocol:
                    Intent intent = new Intent(ActivityRegister.this, ActivityIntroPage.class);
                    intent.putExtra("name", "云帆用户使用协议");
                    intent.putExtra("url", AppConfig.baseAddress + "live_useragreement");
                    startActivity(intent);
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.iv_sinalogin:
                    // provider must be set before authorization starts, because thdReg later sends
                    // it and uses it in the signature.
                    provider = "sina";
                    processThirdLogin(SHARE_MEDIA.SINA);
                    break;
                case R.id.iv_qqlogin:
                    provider = "qq_connect";
                    processThirdLogin(SHARE_MEDIA.QQ);
                    break;
                case R.id.iv_wechatlogin:
                    provider = "open_wechat";
                    processThirdLogin(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.btn_get_verification_code:

                    // The code is requested only for a number that passes RegexUtil.isPhoneNumber;
                    // otherwise a toast explains which check failed.
                    if (TextUtils.isEmpty(etMobile.getText().toString())) {
                        Toast.makeText(ActivityRegister.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    } else if (!RegexUtil.isPhoneNumber(etMobile.getText().toString())) {
                        Toast.makeText(ActivityRegister.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    } else {
                        params = new HashMap<>();
                        params.put("phone", etMobile.getText().toString());
                        // Only a non-empty message in the response is shown; a failed request
                        // shows nothing here.
                        UserRequests.getPhoneVerifyCode(params, new RequestCallback<BaseModel>() {
                            @Override
                            public void onResp(BaseModel response, HeaderModel header) {
                                if (response != null) {
                                    if (!TextUtils.isEmpty(response.msg)) {
                                        ToastUtil.showShortToast(response.msg);
                                    }
                                }
                            }
                        });
                        // The countdown starts right after the request is sent, without waiting
                        // for the reply, and the button stays disabled until mHandler sees the
                        // final tick.
                        countdown = new CountDown();
                        countdown.start();
                        btnGetVerificationCode.setEnabled(false);
                        btnGetVerificationCode.setTextColor(getResources().getColor(R.color.gray_50));
                        btnGetVerificationCode.setBackgroundResource(R.drawable.code_gray_bg);
                    }

                    break;
                case R.id.btn_register:
                    // The checks run in this order and only the first failure is reported, so, for
                    // example, an empty username hides a bad phone number.
                    if (etUserName.getText().toString().length() == 0) {
                        Toast.makeText(ActivityRegister.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                    } else if (!RegexUtil.isUsername(etUserName.getText().toString())) {
                        Toast.makeText(ActivityRegister.this, "用户名不能包含特殊字符", Toast.LENGTH_SHORT).show();
                    } else if (!RegexUtil.isPhoneNumber(etMobile.getText().toString())) {
                        Toast.makeText(ActivityRegister.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(etVerificationCode.getText().toString())) {
                        Toast.makeText(ActivityRegister.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else if (!Pattern.compile("[0-9]{6}").matcher(etVerificationCode.getText().toString()).matches()) {
                        Toast.makeText(ActivityRegister.this, "验证码输入有误", Toast.LENGTH_SHORT).show();
                    } else if (etPassword.getText().toString().length() < 6) {
                        Toast.makeText(ActivityRegister.this, "请输入至少6位密码", Toast.LENGTH_SHORT).show();
                    } else if (!cbAgree.isChecked()) {
                        Toast.makeText(ActivityRegister.this, "请先阅读并同意《云帆用户使用协议》", Toast.LENGTH_SHORT).show();
                    } else {
                        // Disabled, with a progress dialog shown, so the chain cannot start twice.
                        // The failure branches below and in checkUserName and creatUser dismiss
                        // the dialog and enable the button again.
                        btnRegister.setEnabled(false);
                        DialogUtil.showDialog(ActivityRegister.this);
                        params = new HashMap<>();
                        params.put("phone", etMobile.getText().toString());
                        params.put("code", etVerificationCode.getText().toString());
                        UserRequests.checkVerifyCode(params, new RequestCallback<BaseModel>() {
                            @Override
                            public void onResp(BaseModel response, HeaderModel header) {
                                if (response != null) {
                                    if (!TextUtils.isEmpty(response.msg)) {
                                        // Only the literal message "ok" moves on to the username
                                        // check; any other non-empty message is shown to the user.
                                        if ("ok".equals(response.msg)) {
                                            checkUserName();
                                        } else {
                                            DialogUtil.dismiss();
                                            btnRegister.setEnabled(true);
                                            ToastUtil.showShortToast(response.msg);
                                        }
                                    }
                                } else {
                                    DialogUtil.dismiss();
                                    btnRegister.setEnabled(true);
                                }
                            }
                        });
                    }

                    break;
            }
        }
    };

    // 处理第三方授权
    private void processThirdLogin(SHARE_MEDIA share_media) {
        // Step one of third-party sign-in: OAuth through the sharing SDK. The result arrives in
        // onComplete once onActivityResult has forwarded the platform's reply.
        umShareAPI.doOauthVerify(this, share_media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ToastUtil.showShortToast("授权成功");
                Logger.logDebug("ActivityLogin", "onComplete: " + map);
                if (map != null) {
                    // For WeChat the unionid is kept as the uid; the other platforms supply a uid
                    // key. Missing keys leave the earlier value in place.
                    if (share_media == SHARE_MEDIA.WEIXIN) {
                        if (map.get("unionid") != null) {
                            uid = map.get("unionid");
                        }
                    } else {
                        if (map.get("uid") != null) {
                            uid = map.get("uid");
                        }
                    }
                    if (map.get("access_token") != null) {
                        token = map.get("access_token");
                    }
                    // Step two asks for profile data; its result decides name and avatarUrl, and
                    // then thdReg runs.
                    umShareAPI.getPlatformInfo(ActivityRegister.this, share_media, new UMAuthListener() {
                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                            Logger.logDebug("ActivityLogin", "getPlatformInfo: " + map);
                            if (map != null) {
                                // Sina profile data comes as a JSON string under "result".
                                // JSONObject.get throws for a missing key, and the catch then
                                // keeps whatever name and avatar were set before the throw.
                                if (share_media == SHARE_MEDIA.SINA) {
                                    if (map.get("result") != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(map.get("result"));
                                            if (!TextUtils.isEmpty(jsonObject.get("name").toString())) {
                                                name = jsonObject.get("name").toString();
                                            } else if (!TextUtils.isEmpty(jsonObject.get("screen_name").toString())) {
                                                name = jsonObject.get("screen_name").toString();
                                            }
                                            if (!TextUtils.isEmpty(jsonObject.get("profile_image_url").toString())) {
                                                avatarUrl = jsonObject.get("profile_image_url").toString();
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("ActivityLogin", "类型转换出错");
                                        }
                                    }
                                }
                                if (share_media == SHARE_MEDIA.WEIXIN) {
                                    if (map.get("nickname") != null) {
                                        name = map.get("nickname");
                                    }
                                    if (map.get("headimgurl") != null) {
                                        avatarUrl = map.get("headimgurl");
                                    }
                                }
                                if (share_media == SHARE_MEDIA.QQ) {
                                    if (map.get("screen_name") != null) {
                                        name = map.get("screen_name");
                                    }
                                    if (map.get("profile_image_url") != null) {
                                        avatarUrl = map.get("profile_image_url");
                                    }
                                }
                                // thdReg runs only when the profile map is non-null; on error a
                                // toast is shown and nothing is sent.
                                thdReg();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            ToastUtil.showShortToast("获取用户信息失败");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {
                        }
                    });
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtil.showShortToast("授权错误");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtil.showShortToast("授权取消");
            }
        });
    }

    // 检查用户名是否存在
    private void checkUserName() {
        // Second step of plain registration, reached only after the SMS code was accepted; the
        // progress dialog is still showing.
        params = new HashMap<>();
        params.put("name", etUserName.getText().toString());
        UserRequests.CheckUser(params, new RequestCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel response, HeaderModel header) {
                if (response != null) {
                    if (!TextUtils.isEmpty(response.exist)) {
                        // Only the string "false" counts as free; any other non-empty value is
                        // treated as taken.
                        if ("false".equals(response.exist)) {
                            creatUser();
                        } else {
                            DialogUtil.dismiss();
                            btnRegister.setEnabled(true);
                            ToastUtil.showShortToast("用户名已存在");
                        }
                    }
                } else {
                    DialogUtil.dismiss();
                    btnRegister.setEnabled(true);
                }
            }
        });
    }

    // 注册逻辑处理
    private void creatUser() {

        // Last step of plain registration; all values are read from the form again at this point.
        params = new HashMap<>();
        params.put("name", etUserName.getText().toString());
        params.put("phone", etMobile.getText().toString());
        params.put("password", etPassword.getText().toString());
        // The confirmation field is filled from the same password input, because the form has one
        // password field.
        params.put("password_confirmation", etPassword.getText().toString());
        params.put("phone_code", etVerificationCode.getText().toString());
        // Sent as an int, produced by getUtmSource; 0 when the channel is empty or unknown.
        params.put("utm_source", utmSource);

        UserRequests.creatUser(params, new RequestCallback<ModelUsersLogin>() {
            @Override
            public void onResp(ModelUsersLogin response, HeaderModel header) {
                if (response != null) {
                    ToastUtil.showShortToast("注册成功");
                    if (productStatus) {
                        SharedpreferenceUtil.showGuider(true);
                    }
                    MobclickAgent.onEvent(getApplicationContext(),"Register_Android");
                    // Channel-specific events go to each analytics service only when a channel
                    // label exists; the generic event above is always sent on success.
                    if (!TextUtils.isEmpty(registEventID)) {
                        Map<String, Object> mPeizdPropertie = new HashMap<>();
                        mPeizdPropertie.put("注册渠道", registEventID);
                        mPeizdPropertie.put("用户名", etUserName.getText().toString());
                        MobclickAgent.onEvent(getApplicationContext(), registEventID);
                        UMADplus.track(getApplicationContext(),registEventID, mPeizdPropertie);
                        UMADplus.track(getApplicationContext(),"总计", mPeizdPropertie);

                        TCAgent.onEvent(getApplicationContext(), registEventID);
                        TCAgent.onEvent(getApplicationContext(), "注册", "总计", mPeizdPropertie);
                        tracker.send(new HitBuilders.EventBuilder().setCategory("注册").setAction(registEventID).build());
                    }
                    // Stores the new user app-wide and posts it on the event bus, so other screens
                    // can refresh.
                    if (response.user != null) {
                        SolbeTiaApplication.getInstance().setUser(response.user);
                        Constants.bus.post(new ModelUserEvent(response.user));
                    }
                    // The username and password go back to the caller with result 200.
                    Intent intent = new Intent();
                    intent.putExtra("USER_NAME", etUserName.getText().toString());
                    intent.putExtra("PASSWORD", etPassword.getText().toString());
                    setResult(200, intent);
                    DialogUtil.dismiss();
                    finish();
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                } else {
                    DialogUtil.dismiss();
                    btnRegister.setEnabled(true);
                }
            }
        });

    }


    /**
     * Turns the channel name into the source code sent at registration, in two steps: the channel
     * string maps to an index from 0 to 14, and the index maps to the final code.
     */
    private int getUtmSource() {
        int utmSource = 0;
        int utm = 0;
        // An empty or null channel skips both steps and returns 0.
        if(!TextUtils.isEmpty(channelName)){
            switch (channelName) {
                case "qianka":
                    utmSource = 0;
                    break;
                case "weichaishi":
                    utmSource = 1;
                    break;
                case "qihu360DSP":
                    utmSource = 2;  //360
                    break;
                case "sougou":
                    utmSource = 3;  //搜狗
                    break;
                case "baiduDSP":
                    utmSource = 4;  //百度
                    break;
                case "yingyongbao":
                    utmSource = 5;   //腾讯
                    break;
                case "toutiaotoday":
                    utmSource = 6;  //今日头条
                    break;
                case "tianhoutouzi":
                    utmSource = 7;
                    break;
                case "beijingpanshi":
                    utmSource = 8;
                    break;
                case "beijingxingyan1":
                    utmSource = 9;
                    break;
                case "beijingxingyan2":
                    utmSource = 10;
                    break;
                case "weishidai":
                    utmSource = 11;
                    break;
                case "ceshi1": //测试
                    utmSource = 12;
                    break;
                case "ceshi2": //测试
                    utmSource = 13;
                    break;
                case "mizhuan":
                    utmSource = 14;
                    break;
                // An unknown channel gets index -1, which matches no case below, so the result
                // stays 0.
                default:
                    utmSource = -1;
                    break;
            }
            // Most indexes map to index + 1, but from index 7 on the code is index + 2; for
            // example, index 3 gives 4 while index 7 gives 9, so the code 8 is never returned.
            switch (utmSource){
                case 0 :
                    utm = 1;
                    break;
                case 1 :
                    utm = 2;
                    break;
                case 2 :
                    utm = 3;
                    break;
                case 3 :
                    utm = 4;
                    break;
                case 4 :
                    utm = 5;
                    break;
                case 5 :
                    utm = 6;
                    break;
                case 6 :
                    utm = 7;
                    break;
                case 7 :
                    utm = 9;
                    break;
                case 8 :
                    utm = 10;
                    break;
                case 9 :
                    utm = 11;
                    break;
                case 10 :
                    utm = 12;
                    break;
                case 11 :
                    utm = 13;
                    break;
                case 12 :
                    utm = 14;
                    break;
                case 13 :
                    utm = 15;
                    break;
                case 14 :
                    utm = 16;
                    break;
                default:
                    break;
            }
        }
        return utm;
    }


    private UMShareAPI umShareAPI;

    private void thdReg() {
        // Dismisses any progress dialog before the third-party request; this path shows none of
        // its own.
        DialogUtil.dismiss();
        params = new HashMap<>();
        // Local time in second precision; it is both sent as "time" and mixed into the signature.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtil.getDefaultLocale());
        String time = sDateFormat.format(new Date());
        params.put("provider", provider);
        params.put("uid", uid);
        params.put("time", time);
        // The four strings are sorted lexicographically before joining, so the signed string does
        // not depend on field order; the comma-joined result is hashed with SHA-256 by
        // ContentUtils.digest.
        String[] sort = {provider, uid, time, "<SIGN_SALT>"};
        Arrays.sort(sort);
        String sign = String.format("%s,%s,%s,%s", sort[0], sort[1], sort[2], sort[3]);
        sign = ContentUtils.digest(sign, "SHA-256");
        params.put("sign", sign);
        Logger.logDebug("ActivityRegister","provider= " + provider + " uid= " + uid + " time=" + time + " sign=" + sign);
        UserRequests.getThdReg(ActivityRegister.this, params, new RequestCallback<ModelUsersLogin>() {
            @Override
            public void onResp(ModelUsersLogin response, HeaderModel header) {
                if (response != null) {
                    // No linked account exists yet, so the screen turns into the complete-profile
                    // form with the platform name prefilled and the third-party buttons hidden,
                    // and the user finishes through plain registration.
                    if (response.user == null) {
                        tvTitle.setText("完善资料");
                        llOtherRegeist.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(name)) {
                            etUserName.setText(name);
                        }
                    } else {
                        SolbeTiaApplication.getInstance().setUser(response.user);
                        Constants.bus.post(new ModelUserEvent(response.user));
                        // An account that already has a phone number is complete: the third-party
                        // data is saved and result 402 is returned. Otherwise the user is sent to
                        // ActivityUserAuthentication with request code 1.
                        if (!TextUtils.isEmpty(response.user.phone)) {
                            remberThdInfo();
                            setResult(402);
                            finish();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("USER",response.user);
                            Intent intent = new Intent(ActivityRegister.this, ActivityUserAuthentication.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                        }
                    }
                } else {
                    tvTitle.setText("完善资料");
                    llOtherRegeist.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(name)) {
                        etUserName.setText(name);
                    }
                }
            }

            @Override
            public void handleErr(BaseModel baseModel) {
            }
        });

    }

    // 保存第三方授权信息
    public void remberThdInfo() {
        // Saves the current third-party identity so a later sign-in can reuse it; login_type is
        // stored as "1".
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_LOGIN_TYPE, "1");
        editor.putString(KEY_PROVIDER, provider);
        editor.putString(KEY_UID, uid);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_AVATAR, avatarUrl);
        editor.putString(KEY_TOKEN, token);
        // apply writes in the background, so finish right after it does not wait for the disk.
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the push SDK, paired so its session tracking stays balanced.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Created on the main thread, so messages from CountDown run on the UI thread where the button
     * can be changed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shows the remaining seconds as time + 1, so the ticks 59 to 0 display 60 down to 1.
            btnGetVerificationCode.setText(FormatUtil.stringAppend(msg.getData().getInt("time") + 1 + "秒后重新获取"));
            if (countdown != null && countdown.isAlive()) {
                // The tick -1 is the last one. It resets the button's text, colour and background
                // and drops the thread reference, so the next request creates a new CountDown.
                if (msg.getData().getInt("time") == -1) {
                    btnGetVerificationCode.setEnabled(true);
                    btnGetVerificationCode.setText("获取验证码");
                    btnGetVerificationCode.setBackgroundResource(R.drawable.shape_square_btn_red);
                    countdown.interrupt();
                    countdown = null;
                    btnGetVerificationCode.setEnabled(true);
                    btnGetVerificationCode.setTextColor(getResources().getColor(R.color.red));
                    btnGetVerificationCode.setBackground(getResources().getDrawable(R.drawable.code_bg));
                }
            }
        }
    };
    private CountDown countdown;

    /**
     * Posts 61 ticks, from 59 down to -1, one second apart, each message carrying its value under
     * "time".
     */
    class CountDown extends Thread {
        @Override
        public void run() {
            super.run();
            Bundle bundle = new Bundle();
            for (int i = 59; i >= -1; i--) {
                try {
                    // The same Bundle instance is reused for every message, with only the "time"
                    // value rewritten.
                    bundle.putInt("time", i);
                    Message message = new Message();
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                    Thread.sleep(1000);     // 休眠一秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the platform's reply to the sharing SDK; without this, the authorization and
        // profile callbacks in processThirdLogin do not fire.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
