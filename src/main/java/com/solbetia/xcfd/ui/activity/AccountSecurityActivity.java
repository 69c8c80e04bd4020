/*
 * Shows the account and security settings: account name, phone, email binding, identity (KYC)
 * status and video KYC status, with rows that open the matching edit or verification screens.
 * onCreate checks the login, binds views in their unverified defaults, wires clicks, requests the
 * user detail from the server and subscribes to RxBus events. Both the server reply and ValueEvent
 * codes go through the update methods, each of which rewrites one or two rows. FlagEvent only
 * toggles the KYC button. The pending request is kept in userCall so onRelease can cancel it.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.FlagEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.SpSettingDot;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.kt.VideoKycActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.ListUtils;

import retrofit2.Call;

/**
 * 账户与安全
 */
public class AccountSecurityActivity extends ExtendBaseActivity {
    /**
     * Holds the latest user-detail request. Each loadUserInfo call replaces it, and onRelease
     * cancels whichever one is current.
     */
    Call userCall;


    private ImageButton backButton;
    private TextView accountView;
    private FrameLayout phoneContainer;
    private TextView phoneView;
    private FrameLayout emailContainer;
    private TextView emailView;
    private FrameLayout openContainer;
    private FrameLayout passwordContainer;
    private FrameLayout kycContainer;
    private CommonShapeButton kycButton;
    private TextView kycStatusView;

    /**
     * Decides where the email row leads at click time: true opens the change-email screen, false
     * the bind flow. It stays false until updateEmail sees a real address.
     */
    boolean emailBound;

    private FrameLayout kycVideoContainer;
    private CommonShapeButton kycVideoButton;
    private TextView kycVideoStatusView;


    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        TextView title = (TextView) findViewById(R.id.title);
        accountView = (TextView) findViewById(R.id.aas_fl_account);
        phoneContainer = (FrameLayout) findViewById(R.id.aas_fl_phoneContainer);
        phoneView = (TextView) findViewById(R.id.aas_fl_phone);
        emailContainer = (FrameLayout) findViewById(R.id.aas_fl_emailContainer);
        emailView = (TextView) findViewById(R.id.aas_fl_email);
        openContainer = (FrameLayout) findViewById(R.id.aas_fl_openContainer);
        passwordContainer = (FrameLayout) findViewById(R.id.aas_fl_pswContainer);
        kycContainer = (FrameLayout) findViewById(R.id.aas_fl_kycContainer);
        kycButton = (CommonShapeButton) findViewById(R.id.aas_fl_kyc);
        kycStatusView = (TextView) findViewById(R.id.aas_fl_kyc2);

        kycVideoContainer = (FrameLayout) findViewById(R.id.aas_fl_kycContainer_video);
        kycVideoButton = (CommonShapeButton) findViewById(R.id.aas_fl_kyc_video);
        kycVideoStatusView = findViewById(R.id.aas_fl_kyc2_video);

        // The KYC row starts unverified and is only switched once the server reply or an identity
        // event arrives.
        updateKycView(false);
        title.setText("账户与安全");

        // 初始状态：不匹配任何状态，显示“去认证”且不可点击
        updateVideoKycStatus(-3);
    }

    private void loadUserInfo() {
        // finish() in checkLogin does not stop onCreate, so this null check is what keeps a
        // logged-out screen from sending a request.
        final UserModel user = getCurrentUser();
        if (user == null) {
            return;
        }

        final String authenticationToken = user.authentication_token;
        //call接口
        userCall = UserApi.getUserDetail(authenticationToken, new ResponseCallback() {
            @Override
            public void onResp(Object obj, HeaderModel headerModel) {
                handleUserDetail((UserDetailModel) obj, headerModel);
            }

            public void handleUserDetail(UserDetailModel userDetailModel, HeaderModel headerModel) {
                // The reply can arrive after the screen has closed. It is dropped then, so views
                // of a finishing activity are not touched.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                if (userDetailModel == null || userDetailModel.user == null) {
                    return;
                }
                updateUserInfo(userDetailModel.user);
            }
        });
    }

    /**
     * Phone and email are updated even when the application holds no stored user. The name, KYC
     * and video KYC rows are updated only when it does.
     */
    private void updateUserInfo(UserModel userModel) {
        updatePhone(userModel);
        updateEmail(userModel);
        UserModel storeUser = SolbeTiaApplication.getInstance().getUserModel();
        //记录advanced_identity_at ，即本地未认证，在这里更新
        if (storeUser != null && ListUtils.isEmpty(userModel.advanced_identity_at)) {
            storeUser.identity_deadline = null;
            storeUser.advanced_identity_at = userModel.advanced_identity_at;
        }
        if (storeUser == null) {
            return;
        }
        updateNameAndKyc(userModel);
        updateVideoKycStatus(userModel.getVideo_kyc_status());
    }

    /**
     * Maps status codes: −2 asks for real-person verification first, −1 and 3 allow starting
     * camera verification, 1 means in review and 2 means verified. Any other value, such as the −3
     * used at startup, shows "去认证" with the row disabled. For example, 3 gives "认证失败" with the row
     * enabled.
     */
    private void updateVideoKycStatus(int videoKycStatus) {
        String videoKycStatusText;
        boolean checkWithCamera = false;
        if (videoKycStatus == -2) {  //请先实人认证
            videoKycStatusText = "请先实人认证";
        } else if (videoKycStatus == -1) {  //未认证
            videoKycStatusText = "去认证";
            checkWithCamera = true;
        } else if (videoKycStatus == 1) {  //审核中
            videoKycStatusText = "正在审核";
        } else if (videoKycStatus == 2) {  //已通过-认证成功
            videoKycStatusText = "已认证";
        } else if (videoKycStatus == 3) { //未通过-认证失败
            videoKycStatusText = "认证失败";
            checkWithCamera = true;
        }else{
            videoKycStatusText = "去认证";
        }
        kycVideoStatusView.setText(videoKycStatusText);
        // A disabled view delivers no clicks, so onVideoKycClick can only run for statuses −1 and
        // 3.
        kycVideoContainer.setEnabled(checkWithCamera);


    }

    /**
     * Sets the account name, then picks the verified or unverified KYC row from
     * advanced_identity_at.
     */
    private void updateNameAndKyc(UserModel userModel) {
        accountView.setText(userModel.name);
        if (ListUtils.isEmpty(new String[]{userModel.advanced_identity_at})) {
            updateKycView(false);
        } else {
            updateKycView(true);
        }
    }

    private void updatePhone(UserModel userModel) {
        phoneView.setText(userModel.phone);
    }

    private void updateEmail(UserModel userModel) {
        String email = userModel.email;
        if (!TextUtils.isEmpty(email)) {
            // Addresses containing "@example.com" count as unbound: the row shows the unbound
            // label and a click leads to the bind flow. An empty email leaves both the text and
            // emailBound unchanged.
            if (!email.contains("@example.com")) {
                emailView.setText(email);
                emailBound = true;
            } else {
                emailView.setText(getString(R.string.un_bind_email));
                emailBound = false;
            }
        }
    }

    /**
     * setOnClickListener makes a view clickable again. setClickable(false) therefore only sticks
     * because the listener is attached in onCreate before any reply or event can call this with
     * true.
     */
    private void updateKycView(boolean authenticated) {
        if (authenticated) {
            kycStatusView.setText("已认证");
            kycStatusView.setVisibility(View.VISIBLE);
            kycButton.setVisibility(View.GONE);
            kycContainer.setClickable(false);

            SpSettingDot.seKycDot(true);
        } else {
            // In the unverified state the isHiddenKyc setting decides whether the button or the
            // status text is shown. The row stays clickable either way.
            if (!SpSettingDot.getSpSettingDot().isHiddenKyc()) {
                kycButton.setVisibility(View.VISIBLE);
                kycStatusView.setVisibility(View.GONE);
            } else {
                kycButton.setVisibility(View.GONE);
                kycStatusView.setVisibility(View.VISIBLE);
            }
            kycStatusView.setText("未认证");
            kycContainer.setClickable(true);
        }
    }

    /**
     * 释放call
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the outstanding user-detail request when the screen is released.
        if (userCall != null) {
            userCall.cancel();
        }
    }

    /**
     * 检测是否登录
     */
    private void checkLogin() {
        UserModel user = getCurrentUser();
        // finish() only schedules closing, so initViews and the other setup steps in onCreate
        // still run after this.
        if (user == null) {
            StaticToast.showShort("请先登录");
            finish();
            return;
        }
    }

    /**
     * 设置点击事件
     */
    private void setClickListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        emailContainer.setOnClickListener(v -> onEmailClick(v));
        openContainer.setOnClickListener(v -> onOpenClick(v));
        passwordContainer.setOnClickListener(v -> onPasswordClick(v));
        kycContainer.setOnClickListener(v -> onKycClick(v));
        phoneContainer.setOnClickListener(v -> onPhoneClick(v));
        kycVideoContainer.setOnClickListener(v -> onVideoKycClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onEmailClick(View v) {
        if (emailBound) {
            go(UpdateEmailActivity.class);
        } else {
            startActivity(new Intent(mContext, ActivityCheckEmail.class));
            // Only the bind-email path uses this slide transition; the other rows open through
            // go().
            overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
        }
    }

    private void onOpenClick(View v) {
        go(ThreePartActivity.class);
    }

    private void onPasswordClick(View v) {
        go(UpdatePasswordActivity.class);
    }

    private void onKycClick(View v) {
        // Marks the KYC dot as seen before opening BridgeActivity with argument 1.
        SpSettingDot.seKycDot(true);
        BridgeActivity.start(mContext, 1);
    }

    private void onPhoneClick(View v) {
        go(UpdatePhoneActivity.class);
    }


    private void onVideoKycClick(View v){
        VideoKycActivity.start(mContext);
    }

    private void subscribeEvents() {
        // Both subscriptions are passed to addDisposable along with the activity's other
        // disposables.
        addDisposable(RxBus.getInstance().subscribe(FlagEvent.class, event -> onKycHiddenChanged(event)));
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, event -> onEventChanged(event)));
    }

    /**
     * Only the button's visibility changes here; the status text keeps whatever updateKycView last
     * set.
     */
    private void onKycHiddenChanged(FlagEvent event) throws Exception {
        //kyc认证入口
        if (SpSettingDot.getSpSettingDot().isHiddenKyc()) {
            kycButton.setVisibility(View.GONE);
        } else {
            kycButton.setVisibility(View.VISIBLE);
        }
    }

    private void onEventChanged(ValueEvent event) throws Exception {
        if (isFinishing()) {
            return;
        }
        if (event == null) {
            return;
        }
        // Phone, email and identity events are applied from the locally held user, not the server.
        // Only USER_CHANGED sends a new request, and any other code is ignored.
        UserModel user = getCurrentUser();
        if (user == null) {
            return;
        }
        if (event.code == ValueEvent.PHONE_CHANGED) {
            updatePhone(user);
        } else if (event.code == ValueEvent.EMAIL_CHANGED) {
            updateEmail(user);
        } else if (event.code == ValueEvent.IDENTITY_CHANGED) {
            updateNameAndKyc(user);
        } else if (event.code == ValueEvent.USER_CHANGED) {
            loadUserInfo();
        }
    }


    /**
     * 创建Activity的生命周期方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);

        // Order matters: views must be bound before setClickListeners runs and before any reply or
        // event reaches the update methods.
        checkLogin();
        initViews();
        setClickListeners();
        loadUserInfo();
        subscribeEvents();
    }
}
