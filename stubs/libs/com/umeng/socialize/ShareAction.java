/* Stand-in for Umeng share's ShareAction (not served): a share is recorded in SHARED and reported done to the listener. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * share() records the action and, with a callback set, reports success on the UI thread at once;
 * Umeng instead opens the platform client and reports its outcome.
 */
public class ShareAction {
    public static final List<ShareAction> SHARED = Collections.synchronizedList(new ArrayList<>());

    private final Activity activity;
    public SHARE_MEDIA platform;
    public String title;
    public String text;
    public String targetUrl;
    public BaseMediaObject media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        return setCallback(listeners.length > 0 ? listeners[0] : null);
    }

    public void share() {
        SHARED.add(this);
        if (listener != null) {
            activity.runOnUiThread(() -> {
                listener.onStart(platform);
                listener.onResult(platform);
            });
        }
    }
}
