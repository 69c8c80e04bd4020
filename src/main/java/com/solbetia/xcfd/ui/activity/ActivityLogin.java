/*
 * A full-screen login screen that supports account and password login and third-party OAuth login
 * for Sina, QQ and WeChat through UMShareAPI. Password login posts the typed fields to
 * UserRequests.loginCheck, and prcessLoginData then saves or clears the stored credentials and
 * publishes the user to the application and the event bus. Third-party login runs two nested SDK
 * callbacks that fill the provider, uid, token, name and avatar fields, then thdReg signs and
 * posts them. A missing account sends the user to ActivityRegister, and a missing phone number
 * sends them to ActivityUserAuthentication. Results from those screens return through
 * onActivityResult, where the request code decides which credentials are persisted before the
 * screen leaves.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelUsersLogin;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ottoevent.ModelUserEvent;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.DialogUtil;
import com.solbetia.xcfd.util.LocaleUtil;
import com.solbetia.xcfd.util.ContentUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {
    /**
     * Keys into the "sharedPreferences" file; KEY_LOGIN_TYPE holds "0" after checkerIsSave stores
     * a password login and "1" after remberThdInfo stores a third-party login.
     */
    public static String KEY_LOGIN_TYPE = "login_type";
    public static String KEY_USER = "user;";
    public static String KEY_PASSWORD = "password";
    public static String KEY_PROVIDER = "provider";
    public static String KEY_UID = "uid";
    public static String KEY_NAME = "name";
    public static String KEY_AVATAR = "avatar";
    public static String KEY_TOKEN = "token";

    private EditText mEtUser;
    private EditText mEtPwd;
    private CheckBox mCbSave;
    private Button mBtnLogin;
    private ImageButton ivQQLogin;
    private ImageButton ivWechatLogin;
    private ImageButton ivSinaLogin;
    private View ivRegister;
    private TextView tvForgetPwd;
    private TextView tvAround;

    private SharedPreferences mSp;
    private ImageView ivDeleteName;
    private ImageView ivDeletePwd;
    /**
     * Layout id read from the ORIGIN_PAGE extra; it is handed back as the result code whenever
     * this screen returns to an already created main activity.
     */
    private int oringePage;

    /**
     * Request parameters, replaced by a new map on every password login and every thdReg call.
     */
    Map<String, Object> params;
    private Intent intentMain;
    private UMShareAPI umShareAPI;
    /**
     * Third-party identity, filled in stages: provider by the click handler, uid and token by the
     * OAuth callback, name and avatarUrl by the profile callback. Each is overwritten only when
     * the SDK map holds the key, so a value from an earlier attempt can remain.
     */
    private String provider;
    private String uid;
    private String name;
    private String avatarUrl;
    private String time;
    private String token;

    /**
     * Shared by both text fields, and re-checks both on every change. For example, user "a" with
     * an empty password shows the clear-name icon, hides the clear-password icon and keeps login
     * disabled.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(mEtUser.getText().toString())) {
                ivDeleteName.setVisibility(View.VISIBLE);
            } else {
                ivDeleteName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mEtPwd.getText().toString())) {
                ivDeletePwd.setVisibility(View.VISIBLE);
            } else {
                ivDeletePwd.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mEtUser.getText().toString()) && !TextUtils.isEmpty(mEtPwd.getText().toString())) {
                mBtnLogin.setEnabled(true);
            } else {
                mBtnLogin.setEnabled(false);
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_delete_name:
                    mEtUser.setText("");
                    break;
                case R.id.iv_delete_pwd:
                    mEtPwd.setText("");
                    break;
                case R.id.tv_forget_pwd:
                    Intent intent = new Intent(ActivityLogin.this, ActivityForgetPassword.class);
                    intent.putExtra("name", "找回密码");
                    startActivity(intent);
                    overridePendingTransition(R.anim.new_dync_in_from_right,
                            R.anim.new_dync_out_to_left);
                    break;
                case R.id.btn_login:
                    // Only the raw text is sent; nothing is trimmed here, although checkerIsSave
                    // trims before storing.
                    params = new HashMap<String, Object>();
                    params.put("login", mEtUser.getText().toString());
                    params.put("password", mEtPwd.getText().toString());
                    UserRequests.loginCheck(ActivityLogin.this, new RequestCallback<ModelUsersLogin>() {
                        @Override
                        public void onResp(ModelUsersLogin response, HeaderModel headerModel) {
                            // A null response ends the flow without any message from this screen.
                            if (response != null) {
                                prcessLoginData(response);
                            }
                        }
                    }, params);
                    break;

                case R.id.layout_register:
                    Intent intentRegister = new Intent(ActivityLogin.this, ActivityRegister.class);
                    // Request code 0 means a later result 400 stores the password credentials
                    // through checkerIsSave.
                    startActivityForResult(intentRegister, 0);
                    overridePendingTransition(R.anim.new_dync_in_from_right,
                            R.anim.new_dync_out_to_left);
                    break;

                case R.id.iv_sinalogin:
                    // The provider tag is set before authorization starts because thdReg,
                    // remberThdInfo and the register extras all read it later.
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

                // Skipping login leaves like a successful login, but the result code is always the
                // discovery layout id rather than oringePage.
                case R.id.tv_around:
                    if (!Constants.isMainCreat) {
                        startActivity(intentMain);
                    } else {
                        setResult(R.layout.fragment_discovery);
                    }
                    finish();
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        // initFind must run first: initView reads mSp and the views, which initFind assigns.
        initFind();
        initView();
    }

    private void initView() {
        // Saved credentials are restored only when both values exist. Because the watcher is
        // already attached, setText also enables the login button.
        String user = mSp.getString(KEY_USER, null);
        String passwrod = mSp.getString(KEY_PASSWORD, null);
        if (user != null && passwrod != null) {
            mCbSave.setChecked(true);
            mEtUser.setText(user);
            mEtPwd.setText(passwrod);
            mEtPwd.requestFocus();
        }

        // Credentials passed as extras override the saved ones when both are present; the save
        // checkbox is not changed here.
        if (getIntent().getStringExtra("EMAIL_ADDRESS") != null && getIntent().getStringExtra("PASSWORD") != null) {
            mEtUser.setText(getIntent().getStringExtra("EMAIL_ADDRESS").toString());
            mEtPwd.setText(getIntent().getStringExtra("PASSWORD").toString());

        }

    }

    private void initFind() {
        oringePage = getIntent().getIntExtra("ORIGIN_PAGE", R.layout.fragment_discovery);
        mSp = getSharedPreferences("sharedPreferences",
                Context.MODE_PRIVATE);
        intentMain = new Intent(this, MainActivity.class);
        // The single SDK handle is used both to start authorization and to forward activity
        // results in onActivityResult.
        umShareAPI = UMShareAPI.get(this);
        mEtUser = (EditText) findViewById(R.id.et_user);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mCbSave = (CheckBox) findViewById(R.id.cb_save);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        ivQQLogin = (ImageButton) findViewById(R.id.iv_qqlogin);
        ivWechatLogin = (ImageButton) findViewById(R.id.iv_wechatlogin);
        ivSinaLogin = (ImageButton) findViewById(R.id.iv_sinalogin);
        ivRegister = findViewById(R.id.layout_register);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tvAround = (TextView) findViewById(R.id.tv_around);
        ivDeleteName = (ImageView) findViewById(R.id.iv_delete_name);
        ivDeletePwd = (ImageView) findViewById(R.id.iv_delete_pwd);

        mBtnLogin.setOnClickListener(onClickListener);
        ivQQLogin.setOnClickListener(onClickListener);
        ivWechatLogin.setOnClickListener(onClickListener);
        ivSinaLogin.setOnClickListener(onClickListener);
        ivRegister.setOnClickListener(onClickListener);
        tvForgetPwd.setOnClickListener(onClickListener);
        tvAround.setOnClickListener(onClickListener);
        ivDeleteName.setOnClickListener(onClickListener);
        ivDeletePwd.setOnClickListener(onClickListener);
        // The watchers are attached before initView fills the fields, so restored text immediately
        // updates the icons and the button.
        mEtUser.addTextChangedListener(textWatcher);
        mEtPwd.addTextChangedListener(textWatcher);

    }

    private void processThirdLogin(SHARE_MEDIA share_media) {
        // Authorization runs first; the profile request is nested in its success callback, so it
        // is made only after a successful authorization with a non-null map.
        umShareAPI.doOauthVerify(ActivityLogin.this, share_media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ToastUtil.showShortToast("授权成功");
                if (AppConfig.IS_DEBUG) Logger.logDebug("ActivityLogin", "onComplete: " + map);
                if (map != null) {
                    // WeChat identifies the user by unionid, while the other platforms use uid.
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
                    umShareAPI.getPlatformInfo(ActivityLogin.this, share_media, new UMAuthListener() {
                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                            if (AppConfig.IS_DEBUG) Logger.logDebug("ActivityLogin", "getPlatformInfo: " + map);
                            if (map != null) {
                                // Sina returns its profile as a JSON string under "result". "name"
                                // is preferred and "screen_name" is the fallback. JSONObject.get
                                // throws when a key is absent, so a missing "name" skips the
                                // avatar too, and the catch leaves the earlier values in place.
                                if (share_media == SHARE_MEDIA.SINA) {
                                    if (map.get("result") != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(map.get("result"));
                                            if (!TextUtils.isEmpty(jsonObject.get("name").toString())) {
                                                name = jsonObject.get("name").toString();
                                            } else {
                                                if (!TextUtils.isEmpty(jsonObject.get("screen_name").toString())) {
                                                    name = jsonObject.get("screen_name").toString();
                                                }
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

                                // Registration is attempted once per profile callback, even when
                                // no name or avatar was found.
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

    private void prcessLoginData(ModelUsersLogin usersLogin) {
        // Credentials are saved or cleared before the user is checked, so this happens even when
        // usersLogin.user is null.
        checkerIsSave();
        if (usersLogin.user != null) {
            SolbeTiaApplication.getInstance().setUser(usersLogin.user);
            Constants.bus.post(new ModelUserEvent(usersLogin.user));
            // A user with a phone number is fully logged in. Without one, the authentication
            // screen opens with request code 0, so its result 400 stores the password credentials.
            if (!TextUtils.isEmpty(usersLogin.user.phone)) {
                if (!Constants.isMainCreat) {
                    startActivity(intentMain);
                } else {
                    setResult(oringePage);
                }
                finish();
            } else if (TextUtils.isEmpty(usersLogin.user.phone)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("USER", usersLogin.user);
                Intent intentAuthentication = new Intent(ActivityLogin.this, ActivityUserAuthentication.class);
                intentAuthentication.putExtras(bundle);
                startActivityForResult(intentAuthentication, 0);
                overridePendingTransition(R.anim.new_dync_in_from_right,
                        R.anim.new_dync_out_to_left);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled. A result is set only when the screen came from the
        // deal page; other origins finish with the default result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (oringePage == R.layout.fragment_deal) {
                setResult(oringePage);
            }
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Saves trimmed credentials when the box is checked. Otherwise it clears the whole preferences
     * file, including any third-party values stored by remberThdInfo.
     */
    private void checkerIsSave() {
        if (mCbSave.isChecked()) {
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString(KEY_LOGIN_TYPE, "0");
            editor.putString(KEY_USER, mEtUser.getText().toString().trim());
            editor.putString(KEY_PASSWORD, mEtPwd.getText().toString().trim());
            editor.apply();
        } else {
            mSp.edit().clear().apply();
        }
    }

    /**
     * Stores the current third-party fields with login type "1"; password keys already saved are
     * left untouched.
     */
    public void remberThdInfo() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(KEY_LOGIN_TYPE, "1");
        editor.putString(KEY_PROVIDER, provider);
        editor.putString(KEY_UID, uid);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_AVATAR, avatarUrl);
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }

    @Override
    public void onResume() {
        // Focus goes to the user field each time the screen resumes, before the base class handles
        // onResume.
        mEtUser.requestFocus();
        super.onResume();
        // The JPush resume and pause calls are paired with the activity lifecycle.
        JPushInterface.onResume(this);

    }

    @Override
    public void onPause() {

        super.onPause();
        JPushInterface.onPause(this);

    }

    /**
     * Registers or logs in the third-party identity on the server, using the fields filled by
     * processThirdLogin.
     */
    private void thdReg() {

        // Timestamp with second precision, formatted with the app's default locale; the same
        // string is sent as "time" and included in the signature.
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtil.getDefaultLocale()).format(new Date());
        params = new HashMap<String, Object>();
        params.put("provider", provider);
        params.put("uid", uid);
        params.put("time", time);
        // Sign is the SHA-256 of the sorted provider, uid, time and app tag joined by commas
        String s[] = {provider, uid, time, "Solbetia"};
        // Sorting uses String natural order: digits before uppercase before lowercase. For
        // example, a time starting with a digit, "Solbetia", uid "abc" and "qq_connect" join in
        // that order, so the signature does not depend on field order.
        Arrays.sort(s);
        String orginStr = String.format("%s,%s,%s,%s", s[0], s[1], s[2], s[3]);
        String str = ContentUtils.digest(orginStr, "SHA-256");
        params.put("sign", str);
        UserRequests.getThdReg(ActivityLogin.this, params, new RequestCallback<ModelUsersLogin>() {

            @Override
            public void onResp(ModelUsersLogin response, HeaderModel headerModel) {
                // If the server does not report success, the collected profile is sent to
                // registration with request code 0; handleErr below does nothing.
                if (headerModel.success) {
                    processThirdReg(response);

                } else {
                    Intent intentRegister = new Intent(ActivityLogin.this, ActivityRegister.class);
                    intentRegister.putExtra("provider", provider);
                    intentRegister.putExtra("uid", uid);
                    intentRegister.putExtra("name", name);
                    intentRegister.putExtra("avatar", avatarUrl);
                    intentRegister.putExtra("token", token);
                    startActivityForResult(intentRegister, 0);
                }

            }

            @Override
            public void handleErr(BaseModel baseModel) {
            }
        });

    }

    /**
     * Chooses the next screen after a successful third-party server call, using the user it
     * returned.
     */
    private void processThirdReg(ModelUsersLogin modelUsersLogin) {
        // No account is linked yet, so registration opens with the third-party profile as extras.
        if (modelUsersLogin.user == null) {
            Intent intentRegister = new Intent(ActivityLogin.this, ActivityRegister.class);
            intentRegister.putExtra("provider", provider);
            intentRegister.putExtra("uid", uid);
            intentRegister.putExtra("name", name);
            intentRegister.putExtra("avatar", avatarUrl);
            intentRegister.putExtra("token", token);
            startActivityForResult(intentRegister, 0);
        } else {
            SolbeTiaApplication.getInstance().setUser(modelUsersLogin.user);
            Constants.bus.post(new ModelUserEvent(modelUsersLogin.user));
            // Third-party details are remembered only once the user has a phone number. Otherwise
            // authentication opens with request code 1, and its result 400 stores them later.
            if (!TextUtils.isEmpty(modelUsersLogin.user.phone)) {
                remberThdInfo();
                if (!Constants.isMainCreat) {
                    startActivity(intentMain);
                } else {
                    setResult(oringePage);
                }
                finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("USER", modelUsersLogin.user);
                Intent intentAuthentication = new Intent(ActivityLogin.this, ActivityUserAuthentication.class);
                intentAuthentication.putExtras(bundle);
                startActivityForResult(intentAuthentication, 1);
                overridePendingTransition(R.anim.new_dync_in_from_right,
                        R.anim.new_dync_out_to_left);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the SDK so it can finish OAuth flows started from this
        // activity; any open dialog is then dismissed.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
        DialogUtil.dismiss();
        switch (resultCode) {
            // For result 400, the request code picks what to persist: 0 saves password
            // credentials, 1 saves third-party details. Both the register button and the
            // third-party registration fallback use request code 0.
            case 400:
                if (requestCode == 0) {
                    checkerIsSave();
                } else if (requestCode == 1) {
                    remberThdInfo();
                }

                if (!Constants.isMainCreat) {
                    startActivity(intentMain);
                    finish();
                } else {
                    setResult(oringePage);
                    finish();
                }
                break;
            // Result 200 with data fills the fields from the returned name and password, forces
            // the save box on and stores them. Without data the screen stays open.
            case 200:
                if (data != null) {
                    Logger.logDebug("ActivityLogin", "onActivityResult: ");
                    mEtUser.setText(data.getStringExtra("USER_NAME"));
                    mEtPwd.setText(data.getStringExtra("PASSWORD"));
                    mCbSave.setChecked(true);
                    checkerIsSave();

                    if (!Constants.isMainCreat) {
                        startActivity(intentMain);
                        finish();
                    } else {
                        // When the main activity already exists, this path finishes without
                        // setting a result.
                        finish();
                    }
                }
                break;
            // Result 402 is passed straight back to the caller unchanged.
            case 402:
                if (!Constants.isMainCreat) {
                    startActivity(intentMain);
                    finish();
                } else {
                    setResult(402);
                    finish();
                }
        }
    }
}
