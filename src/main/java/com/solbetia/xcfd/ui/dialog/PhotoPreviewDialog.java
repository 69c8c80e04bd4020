/*
 * Preview dialog whose only content is an ImageView built in code to fill the window. showImage
 * loads the URL into it but does not show the dialog.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.ImageLoader2;

/**
 * Full-screen preview of one picture; a tap closes it.
 */
public class PhotoPreviewDialog extends Dialog {
    private final ImageView imageView;

    public PhotoPreviewDialog(Context context) {
        super(context, R.style.DialogStyle);
        imageView = new ImageView(context);
        // FIT_CENTER keeps the whole picture visible without cropping.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dismiss());
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showImage(String url) {
        ImageLoader2.loadPlain(getContext(), url, imageView);
    }
}
