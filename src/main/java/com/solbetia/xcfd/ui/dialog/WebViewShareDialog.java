/*
 * Shows a bottom-anchored dialog that shares a web link through the Umeng share SDK to one of five
 * targets. The caller sets the URL and, optionally, a title and description; with a blank URL the
 * share buttons only notify the click listener. Each share builds a UMWeb with fallback title and
 * description, starts the share, dismisses the dialog and records tracking events. A nested
 * subclass changes only the layout, through getLayoutRes, which the constructor calls.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class WebViewShareDialog extends Dialog implements View.OnClickListener {
    private String shareUrl;
    private String title;
    private String description;
    private Context context;
    private String shareFailedMsg;
    private String defaultDescription;
    private String appName;
    private String notInstalledMsg;
    private UMImage thumbImage;
    /**
     * Set to true only when a share really starts, meaning the URL was not blank.
     */
    public boolean shared;
    /**
     * Optional; notified on every share-button click before the share is attempted, even when the
     * URL is blank.
     */
    private ShareClickListener shareClickListener;

    public WebViewShareDialog(@NonNull Context context) {
        this(context, R.style.DialogStyle, false);
    }

    public WebViewShareDialog(@NonNull Context context, boolean tracked) {
        this(context, R.style.DialogStyle, tracked);
    }

    /**
     * getLayoutRes is called from this constructor, so an override runs before its subclass's
     * fields are set and must not rely on them.
     */
    public WebViewShareDialog(@NonNull Context context, @StyleRes int themeResId, boolean tracked) {
        super(context, themeResId);
        this.context = context;
        shareFailedMsg = context.getString(R.string.share_failed);
        appName = context.getString(R.string.app_name);
        defaultDescription = context.getString(R.string.share_link);
        notInstalledMsg = context.getString(R.string.apk_is_not_installed);
        View view = View.inflate(context, getLayoutRes(), null);
        // One thumbnail is built per dialog and reused by every share.
        thumbImage = new UMImage(context, R.drawable.ic_launcher);
        bindViews(view);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        assert window != null;
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(params);
        // Assigned after the field initializer at its declaration has already set false, so this
        // value is the one that holds.
        this.tracked = tracked;
    }

    public int getLayoutRes() {
        return R.layout.webview_share_dialog;
    }

    @Override
    public void onClick(View view) {
        // Runs for any view routed here; cancel has its own listener, so it skips this callback.
        if (shareClickListener != null) {
            shareClickListener.onShareClick();
        }
        // IDs not listed do nothing; dismissal happens inside shareTo.
        switch (view.getId()) {
            case R.id.ib_invite_sina:
                shareTo(SHARE_MEDIA.SINA);
                break;
            case R.id.ib_invite_wx:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ib_invite_wx_circle:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.ib_invite_qq_zone:
                shareTo(SHARE_MEDIA.QZONE);
                break;
            case R.id.ib_invite_qq:
                shareTo(SHARE_MEDIA.QQ);
                break;
        }

    }

    private void bindViews(View view) {
        ImageButton weiBo = (ImageButton) view.findViewById(R.id.ib_invite_sina);
        ImageButton weiXin = (ImageButton) view.findViewById(R.id.ib_invite_wx);
        ImageButton weiXinCircle = (ImageButton) view.findViewById(R.id.ib_invite_wx_circle);
        ImageButton QZone = (ImageButton) view.findViewById(R.id.ib_invite_qq_zone);
        ImageButton QQFriend = (ImageButton) view.findViewById(R.id.ib_invite_qq);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        weiBo.setOnClickListener(this);
        weiXin.setOnClickListener(this);
        weiXinCircle.setOnClickListener(this);
        QZone.setOnClickListener(this);
        QQFriend.setOnClickListener(this);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Callbacks only log and show toasts; none of them changes the dialog's state.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

            Logger.logDebug("ShareDialog", "onStart: ");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            StaticToast.showShort("分享成功");
            Logger.logDebug("ShareDialog", "onResult: ");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A null error message fails the substring check and shows the generic failure text.
            if (StringUtils.contains(t.getMessage(), notInstalledMsg)) {
                StaticToast.showShort(notInstalledMsg);
            } else {
                StaticToast.showShort(shareFailedMsg);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.logDebug("ShareDialog", "onCancel: ");
        }
    };


    private void shareTo(SHARE_MEDIA platform) {
        // With a blank URL the dialog stays open and shared stays false.
        if (StringUtils.isBlank(shareUrl)) {
            return;
        }
        shared = true;
        UMWeb web = new UMWeb(shareUrl);
        // The title uses isNotBlank, so a title of only spaces falls back to the app name. The
        // description uses isEmpty, so a description of only spaces is kept as it is.
        String shareTitle = StringUtils.isNotBlank(title) ? title : appName;
        web.setTitle(shareTitle);
        web.setThumb(thumbImage);
        String shareDescription = TextUtils.isEmpty(description) ? defaultDescription : description;
        web.setDescription(shareDescription);
        // The context must be an Activity for ShareAction.
        new ShareAction((Activity) context).withText(shareTitle).withMedia(web)
                .setPlatform(platform).setCallback(shareListener).share();
        dismiss();
        // The profit event is sent only when the tracked flag was passed in; the three-share event
        // is always sent, with the URL.
        if (tracked) {
            EventTracker.trackProfitShare(context, platform.getName());
        }
        EventTracker.trackThreeShare(context, platform.getName(), shareUrl);
    }

    /**
     * Declared after its use but initialized to false before the constructor body runs.
     */
    boolean tracked = false;

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * For a String argument this overload is chosen over Dialog's CharSequence setTitle, so it
     * stores the share title without changing the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public interface ShareClickListener {
        void onShareClick();
    }

    public void setShareClickListener(ShareClickListener clickListener) {
        this.shareClickListener = clickListener;
    }

    /**
     * Changes only the layout resource; its second constructor argument is passed on as the
     * tracked flag.
     */
    public class WebviewShareDialog extends WebViewShareDialog {

        public WebviewShareDialog(@NonNull Context context, boolean isVideo) {
            super(context, isVideo);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.webview_share_dialog_skin;
        }

    }
}
