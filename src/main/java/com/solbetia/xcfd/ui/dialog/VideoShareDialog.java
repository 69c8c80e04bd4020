/*
 * Shows a bottom sheet with several ways to pass on the VideoModel set by setVideo. It can send it
 * to an in-app chat topic, opening PublicTopicActivity with the video as JSON, or share it as a
 * video through the UMeng ShareAction to QQ or WeChat. Share results arrive in shareListener,
 * which shows toasts and tracks the event. If no video was set, each option only closes the
 * dialog.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

public class VideoShareDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private VideoModel videoModel;
    private String shareFailedMsg, appName, shareLink, notInstalledMsg, loginFirstMsg;
    private UMImage thumbImage;

    public VideoShareDialog(@NonNull Context context) {
        this(context, R.style.DialogStyle);
    }

    public VideoShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Messages are read from resources once at construction for reuse in toasts and share
        // fallbacks.
        shareFailedMsg = context.getString(R.string.share_failed);
        appName = context.getString(R.string.app_name);
        shareLink = context.getString(R.string.share_link);
        notInstalledMsg = context.getString(R.string.apk_is_not_installed);
        loginFirstMsg = context.getString(R.string.please_login_first);

        View contentView = View.inflate(context, R.layout.video_share_dialog, null);
        // Default thumbnail from the launcher icon, used when the video has no cover URL.
        thumbImage = new UMImage(context, R.drawable.ic_launcher);

        bindViews(contentView);

        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Anchors the window to the bottom at full width with its own enter/exit animation, so it
        // shows as a bottom sheet.
        Window window = getWindow();
        assert window != null;
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(attributes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chat_room://聊天室
                // Without a logged-in user only a login prompt appears; a user below level 4 gets
                // a toast instead of entering.
                if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                    StaticToast.showShort(loginFirstMsg);
                } else {
                    if (SolbeTiaApplication.getInstance().getUserModel().level >= 4) {
                        enterTopic(TopicHelp.getLevelTopic()); // V4 以上可以进去
                    } else {
                        StaticToast.showShort("V4-V7 专享");
                    }
                }
                // Both chat options close the dialog whether or not a topic was entered.
                dismiss();
                break;
            case R.id.tv_new_qa://新手问答
                if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                    StaticToast.showShort(loginFirstMsg);
                } else {
                    enterTopic(TopicHelp.getPublicTopic());
                }
                dismiss();
                break;

            case R.id.tv_qq_friend:// QQ好友
                shareVideo(SHARE_MEDIA.QQ);
                break;

            case R.id.tv_weixin_circle://微信朋友圈
                shareVideo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_weixin_friend://微信好友
                shareVideo(SHARE_MEDIA.WEIXIN);
                break;
            // The cancel view and any other id just close the dialog.
            default:
                dismiss();
                break;
        }
    }

    private void enterTopic(TopicModel topic) {
        // Needs the context and a video; a missing topic or topic id 0 gets a toast, and a topic
        // whose canEnter is false is skipped with no message.
        if (context == null || videoModel == null) return;
        if (topic == null || topic.topicID == 0) {
            StaticToast.showLong("未获取到聊天室信息...请稍后再试");
            return;
        }
        if (!topic.canEnter()) return;
        Intent intent = new Intent(context, PublicTopicActivity.class);
        intent.putExtra("topic_id", topic.topicID);
        // The video travels as JSON under AppConfig.videoDataKey so the chat screen can rebuild
        // it.
        intent.putExtra(AppConfig.videoDataKey, JsonUtils.toJson(videoModel));
        context.startActivity(intent);
        EventTracker.trackVideoShare(context);
        EventTracker.trackThreeShare(context, String.valueOf(topic.topicID), videoModel.title != null ? videoModel.title : "--");
    }

    private void bindViews(View view) {
        TextView newQa = (TextView) view.findViewById(R.id.tv_new_qa);
        TextView chatRoom = (TextView) view.findViewById(R.id.tv_chat_room);
        TextView weixinFriend = (TextView) view.findViewById(R.id.tv_weixin_friend);
        TextView qqFriend = (TextView) view.findViewById(R.id.tv_qq_friend);
        TextView weixinCircle = (TextView) view.findViewById(R.id.tv_weixin_circle);
        TextView cancle = (TextView) view.findViewById(R.id.tv_cancel);

        newQa.setOnClickListener(this);
        chatRoom.setOnClickListener(this);
        weixinFriend.setOnClickListener(this);
        qqFriend.setOnClickListener(this);
        weixinCircle.setOnClickListener(this);
        cancle.setOnClickListener(this);
    }

    private void shareVideo(SHARE_MEDIA shareMedia) {
        if (videoModel == null) return;
        UMVideo umVideo = new UMVideo(videoModel.video_url);
        // A blank title falls back to the app name, and that title is also used as the share text
        // and the tracking label.
        String videoTitle = StringUtils.isNotBlank(videoModel.title) ? videoModel.title : appName;
        umVideo.setTitle(videoTitle);
        if (!TextUtils.isEmpty(videoModel.video_cover_url)) {
            umVideo.setThumb(new UMImage(context, videoModel.video_cover_url));
        } else {
            umVideo.setThumb(thumbImage);
        }
        // An empty description falls back to the share link string.
        umVideo.setDescription(!TextUtils.isEmpty(videoModel.description) ? videoModel.description : shareLink);
        // The context is cast to Activity, so sharing from a dialog built with a non-Activity
        // context throws ClassCastException.
        new ShareAction((Activity) context).withText(videoTitle).withMedia(umVideo).setPlatform(shareMedia)
                .setCallback(shareListener).share();
        // Closes at once and tracks by platform name without waiting for the outcome; the result
        // comes later in shareListener.
        dismiss();
        EventTracker.trackThreeShare(context, shareMedia.getName(), videoTitle);
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.logDebug("VideoShareDialog", "onStart: ");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Logger.logDebug("VideoShareDialog", "onResult: ");
            StaticToast.showShort("分享成功");
            // The video share is tracked here only when the platform reports success, in addition
            // to the per-platform event sent when sharing starts.
            EventTracker.trackVideoShare(context);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Logger.logDebug("VideoShareDialog", "onError: ");
            // StringUtils.contains returns false for a null message, so an error with no message
            // falls through to the generic failure toast.
            if (StringUtils.contains(throwable.getMessage(), notInstalledMsg)) {
                StaticToast.showShort(notInstalledMsg);
            } else {
                StaticToast.showShort(shareFailedMsg);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Logger.logDebug("VideoShareDialog", "onCancel: ");
        }
    };

    /**
     * Must be set before a button is tapped; with no video, every option only closes the dialog.
     */
    public void setVideo(VideoModel videoModel) {
        this.videoModel = videoModel;
    }
}
