/*
 * Shows one notice image in a popup, scaled to a fixed width of 299dp, and acts on the notice when
 * the image is tapped. bindNotices stores the notice and starts a Glide load. When the drawable
 * arrives, setImageSize resizes the ImageView's layout params to keep the image's proportions, and
 * then the drawable is set. Tapping the image runs the notice's goIntent and closes the dialog,
 * the close button only closes it, and dismiss clears the notice-showing flag in AppSettings.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solbetia.app.GlideApp;
import com.solbetia.app.R;
import com.solbetia.xcfd.model.NoticesModel;
import com.solbetia.xcfd.util.AppSettings;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;

public class ImageDialog extends Dialog {
    public static final String TAG = "p";
    public ImageView imageView;
    /**
     * Notice set by bindNotices; while it is null, tapping the image only dismisses the dialog.
     */
    NoticesModel.Notices notices;
    /**
     * Target width in pixels, computed once from 299dp in the constructor.
     */
    private int maxWidth;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public ImageDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public ImageDialog(Context context, int themeResId) {
        super(context, themeResId);

        View view = LayoutInflater.from(context).inflate(R.layout.home_image_dialog_layout, null);
        setContentView(view);

        setCanceledOnTouchOutside(false);

        imageView = findViewById(R.id.image_view);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);

        maxWidth = DensityUtils.dpToPx(299.0F);
        imageView.setOnClickListener(view1 -> onImageClicked(context, view1));
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onImageClicked(Context context, View view) {
        // The notice is null until bindNotices runs, so it is checked before use.
        if (notices != null) notices.goIntent(context);
        dismiss();
    }

    public void bindNotices(NoticesModel.Notices notices) {
        // Stored before the load starts, so a tap works while the image is still loading; with
        // null no load starts and the view keeps whatever image it had.
        this.notices = notices;
        if (notices != null) {
            GlideApp.with(getContext())
                    .load(notices.image_url)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            applyDrawable(resource, transition);
                        }

                        public void applyDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();

                            // The drawable's minimum size is used as its pixel size for scaling.
                            int width = resource.getMinimumWidth();
                            int height = resource.getMinimumHeight();

                            // The params object is edited in place before the drawable is set on
                            // the view.
                            setImageSize(width, height, params);

                            imageView.setImageDrawable(resource);

                        }
                    });
        }
    }

    // Scales the image to the fixed dialog width, keeping its aspect ratio
    private void setImageSize(int width, int height, ViewGroup.LayoutParams params) {
        // Width is forced to maxWidth, and scale is the ratio of that width to the image width.
        // The height is multiplied by the scale and truncated by the int cast, so a scale of 1.5
        // turns a 401 px height into 601.
        params.width = maxWidth;
        double scale = MathUtils.divide(params.width, width);

        params.height = (int) (height * scale);

        Logger.logDebug("ImageDialog", "setImageSize:" + "width= " + width + " height= " + height + " maxWidth= " + maxWidth + " 转换后= " + params.height + " scale= " + scale);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The flag is cleared only when it is currently set.
        if (AppSettings.getInstance().isNoticeDialogShowing()) {
            AppSettings.getInstance().setNoticeDialogShowing(false);
        }
    }
}
