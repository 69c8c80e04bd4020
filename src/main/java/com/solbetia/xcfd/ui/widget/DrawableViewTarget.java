/*
 * Glide target that puts the loaded drawable into any view. An ImageView receives it as its image
 * and any other view as its background; the same split is used to read and replace it when the
 * load is cleared. Animatable drawables are started on arrival and stopped on clearing.
 */
package com.solbetia.xcfd.ui.widget;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target for any view: an ImageView gets the drawable as its image, any other view as its
 * background. Animated drawables (GIFs) are started.
 */
public class DrawableViewTarget extends ViewTarget<View, Drawable> {

    public DrawableViewTarget(View view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // The choice of image or background here must match the one in onLoadCleared, or the
        // cleared drawable would not be the one stopped and replaced.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(resource);
        } else {
            view.setBackground(resource);
        }
        // An animatable drawable does not run until started, so without this a GIF would show a
        // still frame.
        if (resource instanceof Animatable) {
            ((Animatable) resource).start();
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        // The old drawable is stopped before the placeholder replaces it, so it does not keep
        // animating after it leaves the view.
        Drawable current = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
        if (current instanceof Animatable) {
            ((Animatable) current).stop();
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(placeholder);
        } else {
            view.setBackground(placeholder);
        }
    }
}
