/*
 * Adapts Universal Image Loader's ViewAware so a loaded image lands in the view's background
 * instead of an image source. Both the drawable callback and the bitmap callback end in
 * setBackground.
 */
package com.solbetia.xcfd.ui.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Universal Image Loader target that puts the loaded image into a view's background.
 */
public class ViewBgAware extends ViewAware {

    public ViewBgAware(View view) {
        super(view);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        view.setBackground(drawable);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        // Wrapping the bitmap with the view's resources lets the drawable take the screen's
        // density.
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
