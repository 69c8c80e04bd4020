/*
 * Shows a bottom-anchored dialog of actions for a saved screenshot file: open a topic chat with
 * it, hand it to the service list screen, or share it through the Umeng share SDK after merging a
 * logo onto it. Callers set the file path with setFilePath, and optionally the product name,
 * before showing it, since the topic, service and share actions read filePath. Sharing decodes the
 * file, merges it with the logo, and hands the composed bitmap to ShareAction. The share
 * listener's result, error and cancel callbacks, and the catch in shareTo, free the bitmaps
 * through recycleBitmaps.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.ImageUtils2;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.FileInputStream;

public class ScreenShotShareDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = ScreenShotShareDialog.class.getSimpleName();
    /**
     * Used to start activities and cast to Activity for ShareAction; a non-Activity context makes
     * the cast in shareTo throw, which its catch handles by freeing the bitmaps.
     */
    private Context context;
    private String filePath;
    /**
     * Decoded lazily in shareTo and reused across shares until recycleBitmaps clears it.
     */
    private Bitmap logoBitmap;
    private Bitmap screenshotBitmap = null;
    /**
     * Held from the merge until a share callback or the catch block frees it, because the SDK
     * still needs the pixels while sharing.
     */
    private Bitmap composedBitmap;
    private UMImage thumbImage;
    /**
     * Set to true as soon as a share button is pressed, before the outcome is known.
     */
    public boolean shared;
    private String appName, shareFailedMsg, notInstalledMsg;
    private String loginFirstMsg;
    private String productName;

    public ScreenShotShareDialog(@NonNull Context context) {
        this(context, R.style.DialogStyle);
    }

    /**
     * Reads the message strings once, then pins the window to the bottom at full width with
     * wrapped height.
     */
    public ScreenShotShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        shareFailedMsg = context.getString(R.string.share_failed);
        appName = context.getString(R.string.app_name);
        notInstalledMsg = context.getString(R.string.apk_is_not_installed);
        loginFirstMsg = context.getString(R.string.please_login_first);
        View view = View.inflate(context, R.layout.screen_shot_share_dialog, null);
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_new_qa:
                // A null user model means nobody is logged in, so only a toast is shown.
                if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                    StaticToast.showShort(loginFirstMsg);
                } else {
                    openTopic(TopicHelp.getPublicTopic());
                }
                // The dialog closes whatever the outcome, including the login toast case.
                dismiss();
                break;
            case R.id.tv_chat_room:
                if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                    StaticToast.showShort(loginFirstMsg);
                } else if (SolbeTiaApplication.getInstance().getUserModel().level >= 4) {
                    openTopic(TopicHelp.getLevelTopic());
                } else {
                    StaticToast.showShort("V4-V7 \u4e13\u4eab");
                }
                dismiss();
                break;
            case R.id.tv_weixin_friend:
                // Share buttons don't dismiss here; shareTo dismisses before it starts decoding.
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_qq_friend:
                shareTo(SHARE_MEDIA.QQ);
                break;
            case R.id.tv_weixin_circle:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_online_service:
                // A blank path skips launching the service list, but the dialog still closes.
                if (StringUtils.isNotBlank(filePath)) {
                    Intent serviceIntent = new Intent(context, ServiceListActivity.class);
                    serviceIntent.putExtra("file_path", filePath);
                    if (!TextUtils.isEmpty(productName)) {
                        serviceIntent.putExtra("product_name", productName);
                    }
                    context.startActivity(serviceIntent);
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * Does nothing without a context or with an empty path. A null topic or a topicID of 0 counts
     * as not yet loaded and shows a retry toast; a topic whose canEnter returns false is skipped
     * without a toast here.
     */
    private void openTopic(TopicModel topic) {
        if (context != null && !TextUtils.isEmpty(filePath)) {
            if (topic == null || topic.topicID == 0) {
                StaticToast.showLong("未获取到信息...请稍后再试");
            } else if (!topic.canEnter()) {
                return;
            } else {
                Intent intent = new Intent(context, PublicTopicActivity.class);
                intent.putExtra("topic_id", topic.topicID);
                intent.putExtra("file_path", filePath);
                intent.putExtra("KEY_EVENT_INTENT", 4);
                // The product name extra is optional and only added when non-empty.
                if (!TextUtils.isEmpty(productName)) {
                    intent.putExtra("product_name", productName);
                }
                EventTracker.trackScreenShotChatRoom(getContext());
                context.startActivity(intent);
            }
        }
    }

    private void bindViews(View view) {
        TextView newQAText = view.findViewById(R.id.tv_new_qa);
        TextView chatRoomText = view.findViewById(R.id.tv_chat_room);
        TextView weiXinText = view.findViewById(R.id.tv_weixin_friend);
        TextView onlineText = view.findViewById(R.id.tv_online_service);
        TextView qqFriendText = view.findViewById(R.id.tv_qq_friend);
        TextView weiXinCircleText = view.findViewById(R.id.tv_weixin_circle);
        TextView cancelText = view.findViewById(R.id.tv_cancel);
        newQAText.setOnClickListener(this);
        chatRoomText.setOnClickListener(this);
        weiXinText.setOnClickListener(this);
        qqFriendText.setOnClickListener(this);
        onlineText.setOnClickListener(this);
        weiXinCircleText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    /**
     * The result, error and cancel callbacks all call recycleBitmaps, so the composed image is
     * freed once the SDK reports it is done.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {
            Logger.logDebug("ScreenShotShareDialog", "onStart: ");
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            Logger.logDebug("ScreenShotShareDialog", "onResult: ");
            StaticToast.showShort("分享成功");
            recycleBitmaps();
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable t) {
            Logger.logDebug("ScreenShotShareDialog", "onError: ");
            recycleBitmaps();
            // StringUtils.contains returns false for a null message, so an error without a message
            // falls through to the generic failure toast.
            if (StringUtils.contains(t.getMessage(), notInstalledMsg)) {
                StaticToast.showShort(notInstalledMsg);
            } else {
                StaticToast.showShort(shareFailedMsg);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            Logger.logDebug("ScreenShotShareDialog", "onCancel: ");
            recycleBitmaps();
        }
    };

    private void shareTo(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            EventTracker.trackScreenShotWeChat(getContext());
        } else if (platform == SHARE_MEDIA.QQ) {
            EventTracker.trackScreenShotQq(getContext());
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            EventTracker.trackScreenShotMoments(getContext());
        }
        dismiss();
        shared = true;
        try {
            // The logo is decoded again when missing or recycled, since recycleBitmaps after an
            // earlier share nulls it.
            if (logoBitmap == null || logoBitmap.isRecycled()) {
                logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.solbetia);
            }
            // A null file path throws here and is caught below. If decoding fails, a null
            // screenshot is passed to mergeBitmap.
            FileInputStream fis = new FileInputStream(filePath);
            screenshotBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            // The merged image is a separate bitmap, so the screenshot can be freed right after
            // this call.
            composedBitmap = ImageUtils2.mergeBitmap(screenshotBitmap, logoBitmap);
            if (screenshotBitmap != null) {
                if (!screenshotBitmap.isRecycled()) {
                    screenshotBitmap.recycle();
                }
                screenshotBitmap = null;
            }
            // With no composed image, nothing is shared and no message is shown.
            if (composedBitmap != null) {
                Logger.logDebug("ScreenShotShareDialog", "directShare: ");
                UMImage image = new UMImage(context, composedBitmap);
                if (thumbImage == null) {
                    thumbImage = new UMImage(context, R.drawable.ic_launcher);
                }
                image.setThumb(thumbImage);
                // Shares the composed image with the app name as text and the launcher icon as
                // thumbnail, sent to the platform chosen in onClick.
                new ShareAction((Activity) context).withText(appName).withMedia(image)
                        .setPlatform(platform).setCallback(shareListener).share();
            }
        } catch (Exception e) {
            // Any failure (missing file, read error, failed cast) frees every bitmap without
            // telling the user.
            recycleBitmaps();
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Each bitmap is recycled only if not already recycled, then nulled, so repeated calls are
     * harmless and the next share decodes fresh bitmaps.
     */
    public void recycleBitmaps() {
        if (logoBitmap != null) {
            if (!logoBitmap.isRecycled()) {
                logoBitmap.recycle();
            }
            logoBitmap = null;
        }
        if (composedBitmap != null) {
            if (!composedBitmap.isRecycled()) {
                composedBitmap.recycle();
            }
            composedBitmap = null;
        }
        if (screenshotBitmap != null) {
            if (!screenshotBitmap.isRecycled()) {
                screenshotBitmap.recycle();
            }
            screenshotBitmap = null;
        }
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
