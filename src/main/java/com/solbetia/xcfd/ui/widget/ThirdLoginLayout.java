/*
 * Inflates two sign-in icons and, on a tap, asks the Umeng share SDK for that platform's user
 * profile. On success, the profile's name, uid, icon URL and gender are passed with a provider tag
 * to LoginRegisterActivity.prefillRegister, if the hosting context is that activity. Errors and
 * cancellations show a short toast.
 */
package com.solbetia.xcfd.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * WeChat and QQ sign-in buttons: an authorised account's details are taken over into the register
 * page of the login screen.
 */
public class ThirdLoginLayout extends LinearLayout {
    private int originPage;

    public ThirdLoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.third_login_layout, this, true);
        // Each button passes the provider tag that later travels with the profile into
        // prefillRegister.
        findViewById(R.id.iv_wechatlogin).setOnClickListener(v -> authorize(SHARE_MEDIA.WEIXIN, "open_wechat"));
        findViewById(R.id.iv_qqlogin).setOnClickListener(v -> authorize(SHARE_MEDIA.QQ, "qq_connect"));
    }

    /** The page that opened the login screen, to which a finished sign-in returns. */
    public void setOringePage(int originPage) {
        this.originPage = originPage;
    }

    private void authorize(SHARE_MEDIA platform, final String provider) {
        // This cast requires the view to be inflated with an Activity context; any other context
        // throws ClassCastException.
        final Activity activity = (Activity) getContext();
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> info) {
                // A profile that arrives for a different activity, or as a null map, is dropped
                // without any message.
                if (activity instanceof LoginRegisterActivity && info != null) {
                    ((LoginRegisterActivity) activity).prefillRegister(info.get("name"), info.get("uid"), provider,
                            info.get("iconurl"), info.get("gender"));
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                StaticToast.showShort("授权错误");
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                StaticToast.showShort("授权取消");
            }
        });
    }
}
