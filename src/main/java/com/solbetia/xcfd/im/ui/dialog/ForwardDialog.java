/*
 * Shows a preview of a chat message that is about to be forwarded, with the recipient label, an
 * optional personal-channel marker, a Send button and a Cancel button. After construction the
 * caller passes the message and label to setData and attaches its own send handler through
 * setOnSendClickListener; Cancel only dismisses. setData first hides every preview view, then
 * shows one according to the message type: text in a text view, an image or sticker in an image
 * view, or a video cover inside a frame. A Realm instance is opened lazily only when text needs
 * linkifying, and it is closed on dismiss.
 */
package com.solbetia.xcfd.im.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.custom.ImStickerModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.PersonalModel;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.nim.text.SpanHelper;
import com.solbetia.xcfd.nim.text.StickerManager;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import io.realm.Realm;

/**
 * 转发对话框
 */
public class ForwardDialog extends Dialog {

    public ForwardDialog(@NonNull Context context) {
        this(context, R.style.DialogStyle);
    }

    /**
     * The layout must be set before initView, because every findViewById there looks up views
     * inside that layout.
     */
    public ForwardDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.forward_dialog_layout);
        this.initView();
    }

    private TextView tvSendTo;
    private TextView tvContent;
    private TextView tvSend;
    private ImageView ivImage;
    private FrameLayout flVideo;
    private ImageView ivVideoCover;
    private View personalChannels;
    /**
     * Opened on demand by getRealm and closed in dismiss; it stays null when no TXT message was
     * ever shown.
     */
    private Realm realm;
    private Context context;

    private void initView() {
        this.tvSendTo = (TextView) this.findViewById(R.id.tv_send_to);//转发给xxx
        this.personalChannels = this.findViewById(R.id.tv_personal_channels);
        this.tvContent = (TextView) this.findViewById(R.id.tv_content);
        this.ivImage = (ImageView) this.findViewById(R.id.iv_image);
        this.flVideo = (FrameLayout) this.findViewById(R.id.fl_video);
        this.ivVideoCover = (ImageView) this.findViewById(R.id.iv_video_cover);
        this.tvSend = (TextView) this.findViewById(R.id.tv_send);
    
        //取消
        TextView tv_cancle = (TextView) this.findViewById(R.id.tv_cancle);
        // Cancel only dismisses; sending is wired entirely by the caller through
        // setOnSendClickListener.
        tv_cancle.setOnClickListener(v -> {
            ForwardDialog.this.dismiss();
        });
    }

    public void setData(MsgModel msg, CharSequence sendTo) {
        this.setData(msg, sendTo, false);
    }

    /**
     * Message types not handled below, and a null message or type, change only the recipient label
     * and the personal-channel marker.
     */
    public void setData(MsgModel msg, CharSequence sendTo, boolean isPersonalChannel) {
        this.tvSendTo.setText(sendTo);
        this.personalChannels.setVisibility(isPersonalChannel ? View.VISIBLE : View.GONE);//个人频道
    
        // All three previews are hidden first, so a dialog whose data is set again shows only the
        // view for the current type.
        this.tvContent.setVisibility(View.GONE);
        this.ivImage.setVisibility(View.GONE);
        this.flVideo.setVisibility(View.GONE);
        if (msg == null) return;
        MessageType msgType = msg.getMsgType();
        if (msgType == null) return;
        if (msgType == MessageType.TXT || msgType == MessageType.ADVICE|| msgType == MessageType.SHARE_BROADCAST) {
            this.tvContent.setVisibility(View.VISIBLE);
            if (msgType == MessageType.TXT) {
                // Linkifying needs Realm, so this is the only path that opens the instance later
                // closed in dismiss.
                CharSequence content = SpanHelper.linkify(getRealm(), msg.content, msg.topicID);
                this.tvContent.setText(content);
            } else if(msgType==MessageType.ADVICE) {
                this.tvContent.setText(msg.content);
            }else {
                // For SHARE_BROADCAST the content is JSON; the shown line is built from the parsed
                // online count, and if parsing returns null the method stops with the text view
                // shown but its text unchanged.
                PersonalModel item = JsonUtils.fromJsonSafe(msg.content, PersonalModel.class);
                if (item==null)return;
                final String personalChannels = "[个人频道]"+ item.online +"个人正在观看，速来围观";
                this.tvContent.setText(NumberFormatUtil.format(personalChannels));
            }

        } else if (msgType == MessageType.IMG || msgType == MessageType.THUMB) {
            this.ivImage.setVisibility(View.VISIBLE);
            if (msgType == MessageType.IMG) {
                // Loads the full image URL and uses the message thumbnail as its placeholder.
                ImageLoader2.loadThumbnailPlaceholder(this.context, msg.getUrl(), msg.getThumbnail(), this.ivImage);
            } else {
                // THUMB content is sticker JSON whose catalog and chartlet resolve to an asset
                // path through StickerManager, not to a remote URL.
                ImStickerModel model = JsonUtils.fromJsonSafe(msg.content, ImStickerModel.class);
                if (model == null) return;
                String localPath = StickerManager.getInstance().getStickerPath(model.catalog, model.chartlet);
                ImageLoader2.loadAssetFile(this.context, localPath, (View) this.ivImage);
            }

        } else if (msgType == MessageType.VIDEO) {
            // The frame becomes visible before the JSON is parsed, so a null parse leaves the
            // frame shown without a cover loaded.
            this.flVideo.setVisibility(View.VISIBLE);
            VideoModel model = JsonUtils.fromJsonSafe(msg.content, VideoModel.class);
            if (model == null) return;
            ImageLoader2.loadWithPlaceholder(this.getContext(), (Object) model.video_cover_url, this.ivVideoCover);
        }
    }

    /**
     * Must be called after construction, because tvSend is assigned in initView.
     */
    public void setOnSendClickListener(View.OnClickListener listener) {
        this.tvSend.setOnClickListener(listener);
    }

    /**
     * Reopens when the field is null or the instance was closed by an earlier dismiss, so a dialog
     * shown again after dismissing still gets a usable instance.
     */
    private Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    @Override
    public void dismiss() {
        // Closes the Realm opened for linkifying; the null check covers dialogs that never showed
        // a TXT message.
        super.dismiss();
        if (realm != null) realm.close();
    }

}
