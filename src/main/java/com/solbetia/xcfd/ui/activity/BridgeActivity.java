/*
 * Routes on the KEY_BRIDGETYPE extra: type 0 opens the service list and closes, type 1 runs face
 * verification, and any other value closes at once. For type 1 on Android N or later without Do
 * Not Disturb policy access, a dialog first asks the user to grant that access, either by opening
 * system settings or by quitting. Otherwise it requests a renewed KYC token, hands it to RPSDK,
 * then queries the KYC status with the returned ticket id. It then shows a toast for the result
 * and posts FlagEvent(true) on RxBus. The activity finishes right after the token request starts,
 * so the rest of the flow runs in callbacks.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.alibaba.security.rp.RPSDK;
import com.solbetia.app.R;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.FlagEvent;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.model.ApiKyc;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.RxBus;

import java.util.HashMap;
import java.util.Map;

public class BridgeActivity extends ExtendBaseActivity {
    /**
     * Created once, on the first time the permission prompt is needed.
     */
    SmallAlertDialog tipDialog;
    /**
     * Null when no user is logged in; it is passed as it is to both KYC calls.
     */
    @Nullable
    private String authToken;

    public static void start(Context context, int enterId) {
        Intent intent = new Intent(context, BridgeActivity.class);
        intent.putExtra("KEY_BRIDGETYPE", enterId);
        context.startActivity(intent);
    }

    private void requestFaceScan() {
        sendStaticData("L4_ME_SETTING_ACCOUNTSECURITY_FACESCAN");

        Map<String, Object> params = new HashMap<>();
        // Asks the server for a fresh token rather than a previous one.
        params.put("renew", true);
        UserApi.getKycVerifyToken(authToken, params, new ResponseCallback<ApiKyc>() {
            @Override
            public void onResp(ApiKyc o, HeaderModel h) {
                onFaceTokenLoaded(o, h);
            }

            public void onFaceTokenLoaded(ApiKyc data, HeaderModel header) {
                // A missing result or an empty token ends the flow silently, with no toast and no
                // event.
                if (data == null || data.result == null || ListUtils.isEmpty(data.result.token)) {
                    return;
                }
                // The RPSDK callback gives an audit result and a string. Only the audit result is
                // used, together with the ticket id from the token response.
                RPSDK.start(data.result.token, mContext, (audit, s) -> onFaceAuditResult(data, audit, s));
            }

            private void onFaceAuditResult(ApiKyc data, RPSDK.AUDIT audit, String vCodeAccessKey) {
                submitFaceTicket(data.result.ticket_id, audit);
            }
        });
    }

    private void submitFaceTicket(String ticketId, RPSDK.AUDIT audit) {
        Map<String, Object> params = new HashMap<>();
        // A null ticket id is sent as an empty string.
        params.put("ticket_id", ticketId == null ? "" : ticketId);

        UserApi.getKycStatus(authToken, new ResponseCallback<ApiKyc>() {
            @Override
            public void onResp(ApiKyc o, HeaderModel h) {
                onTicketSubmitted(o, h);
            }

            public void onTicketSubmitted(ApiKyc data, HeaderModel header) {
                // An empty status string ends here, so neither a toast nor the event is produced.
                if (data == null || data.result == null || ListUtils.isEmpty(data.result.s)) {
                    return;
                }
                // A "-100" status takes priority over the audit result. Otherwise the toast
                // follows the audit value, and any other audit value shows no toast. Every
                // response that passes the empty check posts the event, "-100" included.
                if ("-100".equals(data.result.s)) {
                    StaticToast.showLong("该身份信息已被占用，请更换其它身份信息");
                } else if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    StaticToast.showLong("认证成功");
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    StaticToast.showLong("认证失败");
                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                    StaticToast.showLong("认证异常，请稍后再试");
                }
                RxBus.getInstance().post(new FlagEvent(true));
            }
        }, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(getResources().getColor(R.color.white));
        int bridgeType = IntentExtras.getIntExtra(getIntent(), "KEY_BRIDGETYPE");
        if (bridgeType == 0) {
            go(ServiceListActivity.class);
            finish();
        } else if (bridgeType == 1) {
            UserModel model = getCurrentUser();
            if (model != null) {
                authToken = model.authentication_token;
            }

            // The permission check comes before the scan. When the dialog shows, the early return
            // leaves the activity open until the user chooses.
            if (needsDoNotDisturbAccess()) {
                if (tipDialog == null) {
                    tipDialog = new SmallAlertDialog(mContext);
                    tipDialog.setTitle("授权提醒");
                    tipDialog.setMessage("由于高版本兼容问题，需要引导您去打开[勿扰权限]，且需要重新进入人脸认证页面。否则将不能使用人脸认证服务。");
                    tipDialog.setCancel("取消并退出", this::onCancelClick);
                    tipDialog.setSure("去授权", this::onAuthorizeClick);
                }
                tipDialog.show();
                return;
            }

            requestFaceScan();
            finish();
        } else {
            finish();
        }
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onAuthorizeClick(View v) {
        // The activity finishes either way, so after granting access the user has to start face
        // verification again.
        openNotificationPolicySettings();
        finish();
    }

    /**
     * True only on API 24 or later when the manager exists and access is not granted. Any
     * exception is logged and treated as false, so the scan goes ahead.
     */
    private boolean needsDoNotDisturbAccess() {
        try {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && nm != null && !nm.isNotificationPolicyAccessGranted();
        } catch (Exception e) {
            Logger.logError(TAG, "needDoNotDisturb: " + e.toString());
        }
        return false;
    }

    /**
     * Repeats the same checks and opens the Do Not Disturb access settings. It returns true only
     * when the settings screen was started.
     */
    private boolean openNotificationPolicySettings() {
        try {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && nm != null && !nm.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "goOpenPermisson: " + e.toString());
        }
        return false;
    }

    @Override
    protected boolean sendPageIdEnable() {
        return false;
    }
}
