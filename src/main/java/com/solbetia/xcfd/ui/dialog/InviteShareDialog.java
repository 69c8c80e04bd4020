/*
 * Invite dialog that appears only after the server answers. showInviteQr requests the link with
 * the user's token, stores the link and message, draws a fresh QR bitmap and then shows the
 * dialog. The share buttons send the stored values through ShareAction, and TOAST_LISTENER reports
 * the outcome. TOAST_LISTENER is static, so WithdrawShareActivity reuses it. release drops the
 * current bitmap.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.MediaUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shows the user's invite link as a QR code, fetched from the server, and shares the link to
 * WeChat or Moments.
 */
public class InviteShareDialog extends Dialog {
    private final Activity activity;
    private final ImageView qrView;
    private Bitmap qrBitmap;
    private String shareUrl, shareMsg;

    public InviteShareDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
        setContentView(R.layout.invite_share_dialog);
        qrView = findViewById(R.id.iv_qr_code);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.ib_invite_wx).setOnClickListener(v -> share(SHARE_MEDIA.WEIXIN));
        findViewById(R.id.ib_invite_wx_circle).setOnClickListener(v -> share(SHARE_MEDIA.WEIXIN_CIRCLE));
    }

    /** Fetches the invite link and shows the dialog with its QR code; needs a signed-in user. */
    public void showInviteQr() {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null) return;
        UserRequests.getUmengShare(user.authentication_token, new RequestCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel response, HeaderModel header) {
                // A finishing activity or a reply without a link leaves the dialog hidden and the
                // old values in place.
                if (activity.isFinishing() || response == null || response.url == null) return;
                shareUrl = response.url;
                shareMsg = response.msg;
                // Frees the previous QR code before making a new one, so repeated calls keep at
                // most one bitmap.
                release();
                int size = DensityUtils.dp2px(160f);
                qrBitmap = MediaUtils.createQrCode(shareUrl, size, size);
                qrView.setImageBitmap(qrBitmap);
                // Skips show when the dialog is already visible, so calling again while it is open
                // only refreshes the code.
                if (!isShowing()) show();
            }
        });
    }

    private void share(SHARE_MEDIA media) {
        // Reads the link and message stored by the last successful reply.
        new ShareAction(activity).setPlatform(media).withTitle(activity.getString(R.string.app_name))
                .withText(shareMsg).withTargetUrl(shareUrl).setListenerList(TOAST_LISTENER).share();
    }

    /** Tells the user whether a share went through. */
    public static final UMShareListener TOAST_LISTENER = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            StaticToast.showShort("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            StaticToast.showShort("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /** Frees the QR bitmap. */
    public void release() {
        // Detaches the bitmap from the view before recycling it, so the view never draws a
        // recycled bitmap.
        qrView.setImageBitmap(null);
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }
}
