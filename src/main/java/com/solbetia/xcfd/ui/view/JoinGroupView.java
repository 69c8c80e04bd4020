/*
 * Wires the join-group screen's save button to write the QR code view into the gallery as an
 * image. The constructor finds both views, so the activity's layout must already be set. When the
 * storage permission is missing, save only requests it; the activity must forward its permission
 * result to onRequestPermissionsResult, which retries save once the grant comes back.
 */
package com.solbetia.xcfd.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.ImageUtil;

/**
 * Drives the join-group screen: its save button stores the group's QR code in the gallery, asking
 * for the storage permission first when it is missing.
 */
public class JoinGroupView {
    /**
     * Request code that ties the permission answer back to this save.
     */
    private static final int REQUEST_STORAGE = 11;
    private final Activity activity;
    private final View qrView;

    public JoinGroupView(Activity activity) {
        this.activity = activity;
        qrView = activity.findViewById(R.id.iv_qr_code);
        activity.findViewById(R.id.tv_save_wechat).setOnClickListener(v -> save());
    }

    private void save() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        // The view is drawn at its current laid-out pixel size into a fresh ARGB bitmap, so the
        // saved image matches what is on screen.
        Bitmap bitmap = Bitmap.createBitmap(qrView.getWidth(), qrView.getHeight(), Bitmap.Config.ARGB_8888);
        qrView.draw(new Canvas(bitmap));
        ImageUtil.saveImageToGallery(activity, bitmap);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for this request code retries; a denial or another request code does
        // nothing.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();
        }
    }
}
