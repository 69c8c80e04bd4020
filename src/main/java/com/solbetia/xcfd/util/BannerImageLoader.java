/*
 * Adapts the banner widget's image loader so each slide is a RoundImageView filled through
 * ImageLoader2.loadWithPlaceholder; displayImage casts the supplied view to ImageView and
 * delegates to loadImage.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, View imageView) {
        loadImage(context, path, (ImageView)imageView);
    }

    public void loadImage(Context context, Object path, ImageView imageView) {
        ImageLoader2.loadWithPlaceholder(context, path, imageView);
    }

    @Override
    public ImageView createImageView(Context context) {
        return new RoundImageView(context);
    }
}
