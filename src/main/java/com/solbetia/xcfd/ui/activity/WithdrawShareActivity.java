/*
 * Builds a shareable card for one withdrawal. The layout is bound to the current user and to the
 * notes from WithdrawShareViewModel. When the view model's result arrives, a QR code of its invite
 * link fills the card's image. The latest result is kept in share, which the copy and share
 * buttons read. The download and share actions render the laid-out card into a bitmap. Tapping the
 * background or the detail view closes the screen.
 */
package com.solbetia.xcfd.ui.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipboardManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.binding.WithdrawNotesItemBinding;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.ui.dialog.InviteShareDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.viewmodel.WithdrawShareViewModel;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageUtil;
import com.solbetia.xcfd.util.MediaUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/** Shows a withdrawal (posted by the records list) on a card with the user's invite link, to share, copy or save. */
public class WithdrawShareActivity extends BaseActivity {
    private WithdrawNotesItemBinding binding;
    /**
     * Starts as an empty model so copy and share can run before the invite result arrives; until
     * then they read whatever an empty BaseModel holds.
     */
    private BaseModel share = new BaseModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.withdraw_share_activity);
        WithdrawShareViewModel viewModel = ViewModelProviders.of(this).get(WithdrawShareViewModel.class);
        binding.setUser(getCurrentUser());
        binding.setOnClickListener(this::onClick);
        binding.bgView.setOnClickListener(v -> finish());
        viewModel.getNotesLiveData().observe(this, binding::setWithdrawsNotes);
        viewModel.getResultLiveData().observe(this, model -> {
            // A missing model or link keeps the previous share, so a bad result never clears the
            // QR code already shown.
            if (model == null || model.url == null) return;
            share = model;
            binding.inviteImage.setImageBitmap(MediaUtils.createQrCode(model.url, DensityUtils.dp2px(96f), DensityUtils.dp2px(96f)));
        });
    }

    private void onClick(View v) {
        if (v == binding.detailView) {
            finish(); // back to the withdrawal's detail
        } else if (v == binding.copyButton) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(share.url);
            StaticToast.showShort(getString(R.string.has_been_copied_to_the_clipboard));
        } else if (v == binding.downloadButton) {
            addDisposable(ImageUtil.saveImageToGallery(this, card()));
        } else {
            // Any other clicked view shares the link with the rendered card attached: the WeChat
            // button sends it to chats, and every other view sends it to Moments.
            new ShareAction(this).setPlatform(v == binding.wechatButton ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withTitle(getString(R.string.app_name)).withText(share.msg).withTargetUrl(share.url)
                    .withMedia(new UMImage(this, card())).setListenerList(InviteShareDialog.TOAST_LISTENER).share();
        }
    }

    /** The card as a picture. */
    private Bitmap card() {
        // Needs the card laid out, because Bitmap.createBitmap throws on a zero width or height.
        View card = binding.shareContentLayout;
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        return bitmap;
    }
}
