/* Stand-in for Umeng share's UMShareAPI (not served): no WeChat, QQ or Weibo client is installed, so sign-ins fail. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(activity, platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(activity, platform, ACTION_GET_PROFILE, listener);
    }

    /**
     * Every sign-in and profile request ends in onError here, whereas Umeng opens the platform's
     * client so the user can authorize.
     */
    private static void fail(Activity activity, SHARE_MEDIA platform, int action, UMAuthListener listener) {
        activity.runOnUiThread(() -> {
            listener.onStart(platform);
            listener.onError(platform, action, new IllegalStateException(platform.getName() + " client is not installed"));
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
