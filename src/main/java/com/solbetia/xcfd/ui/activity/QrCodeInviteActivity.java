/*
 * Shows a QR code for a URL taken from the launching intent, or for the app's base URL when that
 * extra is missing or empty, and lets the user save the code to the gallery. onCreate resolves the
 * URL and then initViews draws the code and wires a close button and a long press that opens a
 * save prompt. The bitmap lives in one field used for drawing, for saving and by onRelease.
 * onRelease recycles the bitmap and clears the field, so the save action checks for null first.
 */
package com.solbetia.xcfd.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageUtil;
import com.solbetia.xcfd.util.MediaUtils;

public class QrCodeInviteActivity extends BaseActivity {

    private String url;
    private Bitmap qrBitmap;
    /**
     * Created on the first long press and reused on every later one, so title, message and cancel
     * text are set only once.
     */
    private SmallAlertDialog saveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_invite);

        url = getIntent().getStringExtra("URL");
        // TextUtils.isEmpty treats null and the empty string alike, so either one falls back to
        // the base URL.
        if (TextUtils.isEmpty(url)) {
            url = ApiUrls.baseUrl;
        }
        initViews();
    }

    private void initViews() {
        TextView title = findViewById(R.id.tv_title);
        ImageButton icClose = findViewById(R.id.ib_back_action);
        ImageView ivQrcode = findViewById(R.id.iv_qr_code);

        title.setText(R.string.invite_qr_code);
        icClose.setVisibility(View.VISIBLE);

        if (url != null) {
            // Width and height are both 121 dp converted to pixels, so the code keeps the same
            // physical size on screens of different density.
            qrBitmap = MediaUtils.createQrCode(url, DensityUtils.dp2px(121.0F), DensityUtils.dp2px(121.0F));
        }
        // If no bitmap was built, the view is given null and shows no image.
        ivQrcode.setImageBitmap(qrBitmap);

        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish to replace the default exit transition with the left/right
                // slide pair.
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
            }
        });

        ivQrcode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returning false leaves the long press unconsumed, so the view's own long-click
                // handling can still run.
                return false;
            }
        });
    }

    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new SmallAlertDialog(this);
            saveDialog.setTitle(getString(R.string.prompt));
            saveDialog.setMessage(getString(R.string.is_save_qr_code));
            saveDialog.setCancelText(getString(R.string.cancel));
        }
        // If the bitmap has already been released, a tap on save does nothing and the dialog stays
        // open.
        saveDialog.setSure(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrBitmap != null) {
                    saveQrCode();
                    saveDialog.dismiss();
                }
            }
        });
        saveDialog.showDialog();
    }

    private void saveQrCode() {
       // ImageUtil returns a disposable for the save work, and it is handed to addDisposable from
       // BaseActivity.
       addDisposable(ImageUtil.saveImageToGallery(this,qrBitmap));
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Recycling frees the pixel memory, and clearing the field makes the save prompt's null
        // check skip any later save.
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap=null;
        }
    }
}
