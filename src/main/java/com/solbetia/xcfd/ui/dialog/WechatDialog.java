/*
 * Shows a customer-service WeChat id and a QR code built from an admin model, with a button that
 * saves the QR image to the gallery. setAdminInfo fills the id text and encodes the QR bitmap
 * once. The save button closes the dialog and starts the save, and release disposes that save's
 * subscription.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.xcfd.im.model.AdminModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.ImageUtil;
import com.solbetia.xcfd.util.MediaUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import io.reactivex.disposables.Disposable;

public class WechatDialog extends Dialog {

  private String wechatId;

  public WechatDialog(@NonNull Context context) {
    this(context, R.style.DialogStyle);
  }

  public WechatDialog(@NonNull Context context, int theme) {
    super(context, theme);
    this.context = context;
    this.setContentView(R.layout.im_add_wechat_dialog_layout);
    initViews();
  }

  private Context context;
  private TextView wechatIdText;
  private ImageView qrImageView;

  private void initViews() {
    // Label placed before the id in setAdminInfo.
    wechatId = context.getString(R.string.wechat_id);
    wechatIdText = (TextView) findViewById(R.id.tv_wechat_id);
    qrImageView = (ImageView) findViewById(R.id.iv_wechat);
    TextView textView = (TextView) findViewById(R.id.tv_save_wechat);
    textView.setOnClickListener(this::onSaveClick);
  }

  /**
   * The dialog closes before the bitmap check, so a missing QR code leaves only a short toast.
   */
  private void onSaveClick(View view) {
    dismiss();
    if (qrBitmap == null) {
      StaticToast.showShort("未获取到客服微信二维码");
      return;
    }
    // The returned Disposable is kept so release can stop the save.
    qrDisposable = ImageUtil.saveImageToGallery(context, qrBitmap);
  }

  private Bitmap qrBitmap;
  private Disposable qrDisposable;

  /**
   * Only the latest save is tracked, and calling this before any save does nothing.
   */
  public void release(){
    if (qrDisposable != null) {
      qrDisposable.dispose();
    }
  }
  public void setAdminInfo(AdminModel model) {
    if (model == null) {
      return;
    }

    // An empty id hides the text view rather than showing a bare label.
    if (!TextUtils.isEmpty(model.wxNumber)) {
      wechatIdText.setText(
          NumberFormatUtil.formatOrDash(wechatId + ": " + model.wxNumber));
      wechatIdText.setVisibility(View.VISIBLE);
    } else {
      wechatIdText.setVisibility(View.GONE);
    }

    // The bitmap is built only once, so later calls with a different code keep the first image. A
    // code containing "http" is used as the whole URL, and any other code is appended to
    // AppConfig.wechatUrl. The image is a 154dp square.
    if (!TextUtils.isEmpty(model.wxCode) && qrBitmap == null) {
      qrBitmap = MediaUtils.encodeQrCode(
          model.wxCode.contains("http") ? model.wxCode : AppConfig.wechatUrl + model.wxCode,
          DensityUtils.dp2px(154.0F), DensityUtils.dp2px(154.0F), 0);
      ImageLoader2.loadPlain(context, qrBitmap, qrImageView);
    }
  }
}
