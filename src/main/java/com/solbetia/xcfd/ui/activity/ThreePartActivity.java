/*
 * Shows which of three third-party accounts are linked to the current user and lets the user link
 * or unlink each one. loadAuthentications fetches the server's list, and applyAuthentications
 * turns it into row labels and the three bound flags. A row click reads its flag: if set, it asks
 * to unbind; otherwise it starts platform login through UMShareAPI and posts the returned identity
 * to the server. Any successful bind or unbind reloads the list, so the flags only ever change
 * from server data. onActivityResult passes results back to the SDK so its login flow can finish.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.ApiAuthentication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.BulidAuth;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.util.ListUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ThreePartActivity extends ExtendBaseActivity {

    private FrameLayout topLayout;
    private ImageButton backButton;
    private TextView titleView;
    private TextView rightText;

    private FrameLayout wechatContainer;
    private TextView wechatText;
    private FrameLayout qqContainer;
    private TextView qqText;
    private FrameLayout weiboContainer;
    private TextView weiboText;

    /**
     * Last list received from the server. It is null before the first load and after
     * resetBindingViews, and findAuthentication searches it for the id to delete.
     */
    List<ApiAuthentication.AuthenticationsBean> authentications;
    /**
     * Each flag decides what a click does. They stay false until the first load answers, so a
     * click before then always starts authorization.
     */
    boolean wechatBound = false;
    boolean qqBound = false;
    boolean weiboBound = false;

    /**
     * Created on first use and reused for every unbind prompt.
     */
    SmallAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_three_part);

        initViews();

        bindListeners();

        // Runs after initViews because the response handler writes into the row text views.
        loadAuthentications();
    }

    private void initViews() {
        topLayout = (FrameLayout) findViewById(R.id.layout_top);
        backButton = (ImageButton) findViewById(R.id.ibBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightText = (TextView) findViewById(R.id.tvRightText);
        wechatContainer = (FrameLayout) findViewById(R.id.atp_fl_wechatContainer);
        wechatText = (TextView) findViewById(R.id.atp_tv_wechat);
        qqContainer = (FrameLayout) findViewById(R.id.atp_fl_qqContainer);
        qqText = (TextView) findViewById(R.id.atp_tv_qq);
        weiboContainer = (FrameLayout) findViewById(R.id.atp_fl_weiboContainer);
        weiboText = (TextView) findViewById(R.id.atp_tv_weibo);

        titleView.setText("第三方账号绑定");

    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        wechatContainer.setOnClickListener(this::onWechatClick);
        qqContainer.setOnClickListener(this::onQqClick);
        weiboContainer.setOnClickListener(this::onWeiboClick);

    }

    private void onBackClick(View view) {
        finish();
    }

    private void onWechatClick(View view) {
        if (wechatBound) {
            // The provider key must match the one providerName returns and the cases in
            // applyAuthentications, or the lookup in unbindProvider finds nothing.
            confirmUnbind("open_wechat");
            return;
        }
        this.authorize(SHARE_MEDIA.WEIXIN);
    }

    private void onQqClick(View view) {
        if (qqBound) {
            confirmUnbind("qq_connect");
            return;
        }
        this.authorize(SHARE_MEDIA.QQ);
    }

    private void onWeiboClick(View view) {
        if (weiboBound) {
            confirmUnbind("weibo");
            return;
        }
        this.authorize(SHARE_MEDIA.SINA);
    }

    private void authorize(SHARE_MEDIA media) {

        // getPlatformInfo both authorizes and fetches the platform profile. Exactly one of
        // onComplete, onError or onCancel decides the outcome.
        UMShareAPI.get(mContext).getPlatformInfo(mActivity, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The callback can arrive after the user has left the screen, so nothing is done
                // then.
                if (mContext == null || mActivity.isFinishing()) {
                    return;
                }

                //授权失败
                if (data == null) {
                    StaticToast.showShort("操作失败");
                    return;
                }

                // Only non-null values are sent, and SDK keys are renamed for the server. For
                // example, WEIXIN data with uid and access_token but no name gives {uid, token,
                // provider: "open_wechat"}.
                Map<String, Object> params = new HashMap<>();
                if (data.get("uid") != null) {
                    params.put("uid", data.get("uid"));
                }

                if (data.get("access_token") != null) {
                    params.put("token", data.get("access_token"));
                }

                if (data.get("name") != null) {
                    params.put("username", data.get("name"));
                }

                // providerName returns null only for platforms other than the three handled, so
                // provider is always set here.
                if (ThreePartActivity.this.providerName(platform) != null) {
                    params.put("provider", ThreePartActivity.this.providerName(platform));
                }

                // With no logged-in user, the authorization result is dropped without any message.
                UserModel user = getCurrentUser();
                if (user == null) {
                    return;
                }

                Call<BulidAuth> call = UserApi.buildAuth(user.authentication_token,
                        params, new ResponseCallback<BulidAuth>() {
                            @Override
                            public void onResp(BulidAuth bulidAuth, HeaderModel header) {

                                //响应回来已经结束了
                                if (mActivity.isFinishing()) {
                                    return;
                                }

                                // A bind counts as successful only when the response carries an
                                // authentication. Otherwise no toast is shown and the screen is
                                // not refreshed.
                                if (bulidAuth == null) return;
                                if (bulidAuth.authentication == null) return;
                                StaticToast.showShort("绑定成功");
                                // Reloads instead of setting the flag directly, so the label shows
                                // the username the server stored.
                                ThreePartActivity.this.loadAuthentications();
                            }
                        });

                ThreePartActivity.this.addCall(call);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                StaticToast.showShort("操作失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                StaticToast.showShort("取消操作");
            }
        });
    }

    /**
     * Maps SDK platforms to the server's provider keys. Any other platform gives null.
     */
    private String providerName(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            return "open_wechat";
        }

        if (platform == SHARE_MEDIA.QQ) {
            return "qq_connect";
        }

        if (platform == SHARE_MEDIA.SINA) {
            return "weibo";
        }

        return null;
    }

    private void confirmUnbind(String provider) {

        // Title and message are set once. The confirm action is replaced on every call, so it
        // always unbinds the provider clicked last: open for qq_connect, cancel, then open for
        // weibo, and confirming deletes weibo.
        if (dialog == null) {
            dialog = new SmallAlertDialog(mContext);
            dialog.setTitle("提醒");
            dialog.setMessage("确认解绑吗？");
        }

        dialog.setSure("确认", view -> unbindProvider(provider, view));
        dialog.setCancelText("取消");
        dialog.showDialog();
    }

    private void unbindProvider(String provider, View view) {
        // Uses the cached list. If it was cleared or has no entry for this provider, confirming
        // does nothing.
        ApiAuthentication.AuthenticationsBean authentication = findAuthentication(provider);
        if (authentication == null) {
            return;
        }

        deleteAuthentication(authentication.id);
    }

    //加载第三方绑定账号
    private void loadAuthentications() {
        UserModel user = getCurrentUser();
        if (user == null) {
            return;
        }

        Call<ApiAuthentication> call = UserApi.getAuthentications(user.authentication_token,
                new ResponseCallback<ApiAuthentication>() {
                    @Override
                    public void onResp(ApiAuthentication apiAuthentication, HeaderModel header) {
                        // Ignores responses that arrive after the activity has started finishing.
                        if (mActivity == null || isFinishing()) {
                            return;
                        }

                        if (apiAuthentication == null) {
                            return;
                        }

                        applyAuthentications(apiAuthentication);
                    }
                });

        addCall(call);
    }

    /**
     * Linear scan; if the list holds the same provider twice, the first entry wins.
     */
    @Nullable
    private ApiAuthentication.AuthenticationsBean findAuthentication(String provider) {
        if (provider == null || authentications == null) {
            return null;
        }

        for (ApiAuthentication.AuthenticationsBean authentication : authentications) {
            if (provider.equals(authentication.provider)) {
                return authentication;
            }
        }

        return null;
    }

    //解绑第三方
    private void deleteAuthentication(int id) {
        UserModel user = getCurrentUser();
        if (user == null) {
            return;
        }

        Call<BaseModel> call = UserApi.deleteAuthentication(getCurrentUser().authentication_token, id,
                new ResponseCallback<BaseModel>() {
                    @Override
                    public void onResp(BaseModel baseModel, HeaderModel header) {
                        if (mActivity == null || isFinishing()) {
                            return;
                        }

                        // With no result body there is no toast and no reload, so the flags keep
                        // their earlier values.
                        if (baseModel == null || baseModel.result == null) {
                            return;
                        }

                        // Shows the server's message as it is, then reloads, so the rows reflect
                        // whatever the delete actually did.
                        StaticToast.showShort(baseModel.result.msg);

                        ThreePartActivity.this.loadAuthentications();
                    }
                });

        addCall(call);
    }

    private void applyAuthentications(ApiAuthentication apiAuthentication) {
        // Resetting first makes providers missing from the new response show as unbound. If
        // qq_connect was bound before and the new list holds only weibo, the qq row goes back to
        // the unbound label.
        this.resetBindingViews();
        this.authentications = apiAuthentication.authentications;

        // A null or empty list leaves all three rows unbound.
        if (ListUtils.isEmpty(authentications)) {
            return;
        }

        for (ApiAuthentication.AuthenticationsBean authentication : authentications) {
            // A switch on a null String throws NullPointerException, so such entries are skipped.
            if (authentication.provider == null) {
                continue;
            }

            // Unknown providers are ignored. If a provider appears twice, the later entry's
            // username stays on the label.
            switch (authentication.provider) {
                case "open_wechat":
                    wechatText.setText(authentication.username);
                    wechatBound = true;
                    break;

                case "qq_connect":
                    qqText.setText(authentication.username);
                    qqBound = true;
                    break;


                case "weibo":
                    weiboText.setText(authentication.username);
                    weiboBound = true;
                    break;
            }
        }
    }


    private void resetBindingViews() {
        wechatText.setText("未绑定");
        qqText.setText("未绑定");
        weiboText.setText("未绑定");

        wechatBound = false;
        qqBound = false;
        weiboBound = false;

        // Cleared with the flags so a stale list cannot outlive the labels. applyAuthentications
        // sets it again right after.
        this.authentications = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the SDK so it can receive the result of the authorization
        // screen it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
