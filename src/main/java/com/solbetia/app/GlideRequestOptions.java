/*
 * An option set that keeps Glide's RequestOptions chaining on this type, so a configured instance
 * stays a GlideRequestOptions and can be passed to apply. The class is final, so every cast here
 * expects exactly this class. The super methods satisfy that by returning this instance or a
 * clone. Unlike most methods here, dontTransform and lock carry no @CheckResult.
 */
package com.solbetia.app;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;

/**
 * Each override calls the super method and casts the result back, so chains keep this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float arg0) {
        return (GlideRequestOptions) super.sizeMultiplier(arg0);
    }

    /**
     * Passing true makes requests using these options skip the memory cache.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions skipMemoryCache(boolean arg0) {
        return (GlideRequestOptions) super.skipMemoryCache(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy arg0) {
        return (GlideRequestOptions) super.diskCacheStrategy(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority arg0) {
        return (GlideRequestOptions) super.priority(arg0);
    }

    /**
     * Sets the drawable resource shown while the load runs. The error resource below is shown if
     * the load fails.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions placeholder(@DrawableRes int arg0) {
        return (GlideRequestOptions) super.placeholder(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions error(@DrawableRes int arg0) {
        return (GlideRequestOptions) super.error(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions useAnimationPool(boolean arg0) {
        return (GlideRequestOptions) super.useAnimationPool(arg0);
    }

    /**
     * Takes width first, then height, both in pixels.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions override(int arg0, int arg1) {
        return (GlideRequestOptions) super.override(arg0, arg1);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions signature(@NonNull Key arg0) {
        return (GlideRequestOptions) super.signature(arg0);
    }

    /**
     * Object.clone keeps the runtime class, so the copy can be cast back to this final class.
     */
    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> arg0, @NonNull Y arg1) {
        return (GlideRequestOptions) super.set(arg0, arg1);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> arg0) {
        return (GlideRequestOptions) super.decode(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy arg0) {
        return (GlideRequestOptions) super.downsample(arg0);
    }

    /**
     * Turns on copy-on-change: later calls return a modified copy and leave this instance as it
     * was, which suits an option set that is shared and reused.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> arg0) {
        return (GlideRequestOptions) super.transform(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    /**
     * Copies the options set in arg0 over this set's options. Options that arg0 leaves unset keep
     * their current values here.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> arg0) {
        return (GlideRequestOptions) super.apply(arg0);
    }

    /**
     * Clears any transformation set before it, so centerCrop().dontTransform() ends with no
     * transformation applied.
     */
    @NonNull
    @Override
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    /**
     * Once the set is locked, a change throws IllegalStateException unless autoClone is on. With
     * autoClone on, the change lands on a copy instead.
     */
    @NonNull
    @Override
    public GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

}
