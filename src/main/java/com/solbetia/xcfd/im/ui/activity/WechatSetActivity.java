/*
 * Shows whether the current user's WeChat number and QR code are set, and uploads a QR code picked
 * from the gallery or scanned with the camera. Labels come from UserHelp's AdminModel for this
 * user and are refreshed whenever an AdminModel with the same user id is posted on RxBus. A code
 * is accepted only if it contains AppConfig.wechatUrl; that prefix is removed and the rest is sent
 * through UserHelp.updateWechatCode. The screen closes at once when there is no logged-in user.
 */
package com.solbetia.xcfd.im.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.xcfd.im.model.AdminModel;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.dialog.PhotoChooseDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MediaUtils;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;
import com.solbetia.xcfd.util.zxing.QrCodeDecoder;

public class WechatSetActivity extends BaseActivity {
    private TextView tvAddWechat;
    private TextView tvQrCode;
    private PhotoChooseDialog avatarUpdateDialog;
    private UserModel user;
    private String noUpload;
    private String alreadyUploaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_set_activity);
        user = getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        // The two label strings are loaded before onAdmin() runs at the end of this method, since
        // it needs both.
        noUpload = getString(R.string.no_upload);
        alreadyUploaded = getString(R.string.already_uploaded);
        ImageButton imBtBack = (ImageButton) findViewById(R.id.ib_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvAddWechat = (TextView) findViewById(R.id.tv_add_wechat);
        tvQrCode = (TextView) findViewById(R.id.tv_qr_code);
        tvTitle.setText(R.string.set);
        imBtBack.setOnClickListener(onClickListener);
        findViewById(R.id.add_wechat).setOnClickListener(onClickListener);
        findViewById(R.id.qr_code).setOnClickListener(onClickListener);
        final WechatSetActivity activity = this;
        addDisposable(RxBus.getInstance().subscribe(AdminModel.class, adminModel -> {
            // Models for other users are ignored; a matching one triggers a fresh lookup through
            // onAdmin() rather than using the posted object.
            if (adminModel == null || !StringUtils.equals(activity.user.id, adminModel.userId)) {
                return;
            }

            activity.onAdmin();
        }));
        onAdmin();
    }

    private void onAdmin() {
        if (user == null) {
            return;
        }
        AdminModel adminModel = UserHelp.getAdminModelById(user.id);
        // Each label reads "uploaded" only when its field is non-empty. For example, a model with
        // wxNumber set but an empty wxCode shows uploaded for the number and not uploaded for the
        // QR code.
        tvAddWechat.setText(adminModel == null || TextUtils.isEmpty(adminModel.wxNumber) ? noUpload : alreadyUploaded);
        tvQrCode.setText(adminModel == null || TextUtils.isEmpty(adminModel.wxCode) ? noUpload : alreadyUploaded);
    }

    private void showChooseDialog() {
        // The dialog is built once and reused; the camera button starts a scan and then closes it.
        if (avatarUpdateDialog == null) {
            avatarUpdateDialog = new PhotoChooseDialog(this);
            final WechatSetActivity activity = this;
            avatarUpdateDialog.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.takeQrCodeCapture();
                    activity.avatarUpdateDialog.dismiss();
                }
            });
        }
        avatarUpdateDialog.show();

    }

    private void takeQrCodeCapture() {
        // The scan is not started without camera permission. Request code 200 routes the result to
        // the scan branch of onActivityResult.
        if (!MediaUtils.checkCameraPermission(mActivity)) {
            return;
        }
        try {
            startActivityForResult(new Intent(mActivity, ScanCodeActivity.class), 200);
        } catch (Exception e) {
            StaticToast.showShort("扫码出错");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //选择相册的回调
            case 100:
                if (resultCode == RESULT_OK) {
                    // The image URI is turned into a file path, and decoding runs through the
                    // callback. A missing URI or an empty path ends without any message.
                    if (data == null || data.getData() == null) {
                        return;
                    }

                    String localFilePath = MediaUtils.getPathFromUri(this, data.getData());
                    if (TextUtils.isEmpty(localFilePath)) {
                        return;
                    }
                    QrCodeDecoder.decode(localFilePath, new QrCodeDecoder.DecodeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            // Only text containing AppConfig.wechatUrl is accepted; the prefix is
                            // removed before upload. For example, the URL followed by "abc"
                            // uploads "abc".
                            if (!StringUtils.contains(result, AppConfig.wechatUrl)) {
                                StaticToast.showShort("解析失败，只能选择微信二维码");
                                return;
                            }
                            uploadWechat(result.replace(AppConfig.wechatUrl, ""));
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            Logger.logError("WechatSetActivity", "onAnalyzeFailed: ");
                            StaticToast.showShort("解析失败，请将微信二维码保存到手机后再试");
                        }
                    });
                }
                break;
            //      扫一扫结果
            case 200:
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }
                // result_type 1 carries the decoded text in result_string and gets the same prefix
                // check as the gallery path; type 2 means the scan failed. Other values do
                // nothing.
                if (extras.getInt("result_type") == 1) {
                    String result = extras.getString("result_string");
                    if (!StringUtils.contains(result, AppConfig.wechatUrl)) {
                        StaticToast.showShort("解析失败，只能选择微信二维码");
                        return;
                    }
                    uploadWechat(result.replace(AppConfig.wechatUrl, ""));
                } else if (extras.getInt("result_type") == 2) {
                    StaticToast.showShort("解析失败，请重试");
                    Logger.logDebug(TAG, "onActivityResult: 解析二维码失败");
                }

                break;
        }
    }

    private void uploadWechat(String result) {
        // The toast reflects only the boolean from updateWechatCode; the labels refresh separately
        // when an AdminModel event arrives.
        if (UserHelp.updateWechatCode(result)) {
            StaticToast.showShort("发送成功");
        } else {
            StaticToast.showShort("发送失败");
        }
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_back:
                    finish();
                    break;

                case R.id.add_wechat:
                    // Request code 0 has no branch in onActivityResult; the labels update through
                    // the AdminModel subscription.
                    startActivityForResult(new Intent(mActivity, AddWechatActivity.class), 0);
                    break;
                case R.id.qr_code:
                    showChooseDialog();
                    break;
            }
        }
    };

}
