/*
 * Shows a QR code for an invite URL taken from the "URL" extra, falling back to
 * AppConfig.baseAddress when the extra is missing or empty. The bitmap is built once in initView,
 * shown in an ImageView and recycled in onDestroy. The top-left button closes the screen with a
 * slide-out animation.
 */
package com.solbetia.xcfd.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.util.ImageUtil;
import com.solbetia.xcfd.util.MediaUtils;
import com.solbetia.xcfd.util.DensityUtils;

public class ActivityQrCodeInvite extends BaseActivity {
    private TextView tvTitle;
    private ImageButton ibLeft;
    private ImageView ivQrCode;
    private String url;
    private Bitmap qrCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_invite);
        url = getIntent().getStringExtra("URL");
        // TextUtils.isEmpty covers both a missing extra and an empty string, so the QR code always
        // encodes some address.
        if (TextUtils.isEmpty(url)) {
            url = AppConfig.baseAddress;
        }
        initFind();
        initView();
    }

    private void initFind() {
        tvTitle = (TextView) findViewById(R.id.tv_top_name);
        ibLeft = (ImageButton) findViewById(R.id.ib_top_left);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
    }

    private void initView() {
        tvTitle.setText("邀请二维码");
        ibLeft.setVisibility(View.VISIBLE);
        // Both sides are converted from 121 dp to pixels, so the code keeps the same physical size
        // on any screen density.
        qrCode = MediaUtils.createQrCode(url, DensityUtils.dp2px(121.0F), DensityUtils.dp2px(121.0F));
        ivQrCode.setImageBitmap(qrCode);
        ibLeft.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is freed with the screen; qrCode is assigned during onCreate, before this can
        // run.
        qrCode.recycle();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ib_top_left:
                    finish();
                    // The exit animation mirrors the right-to-left entry used when screens are
                    // opened elsewhere in the app.
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The JPush resume and pause calls are paired with the activity lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
