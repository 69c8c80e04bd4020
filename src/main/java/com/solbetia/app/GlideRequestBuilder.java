/*
 * A Glide request builder subclass whose only change is the declared return type, so option,
 * transform and load calls keep chaining on this class. Every method forwards its arguments
 * unchanged and adds no behavior. Each cast holds as long as the super method returns this
 * instance or a clone of it, and a clone keeps the runtime class because Object.clone creates an
 * object of the same class.
 */
package com.solbetia.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;

/**
 * Typed version of RequestBuilder. Each override casts the super call, so chains keep
 * GlideRequestBuilder.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * Package-private, so only code in com.solbetia.app can create one. The four arguments go to
     * RequestBuilder unchanged.
     */
    GlideRequestBuilder(@NonNull Glide arg0, @NonNull com.bumptech.glide.RequestManager arg1,
                        @NonNull Class<TranscodeType> arg2, @NonNull Context arg3) {
        super(arg0, arg1, arg2, arg3);
    }

    /**
     * The annotation limits the factor to 0.0 through 1.0. A value of 0.5 asks Glide for half the
     * target's width and height.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(
            @FloatRange(from = 0.0, to = 1.0) float arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> error(@DrawableRes int arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.error(arg0);
    }

    /**
     * Passing true makes this request bypass Glide's memory cache, so the resource is loaded again
     * even if it is already held in memory.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(arg0);
    }

    /**
     * Sets a fixed pixel size that replaces the target's size, so override(200, 100) loads at 200
     * by 100 pixels.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> override(int arg0, int arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.override(arg0, arg1);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> signature(@NonNull Key arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> arg0, @NonNull Y arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.set(arg0, arg1);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> arg0) {
        // Sets the resource class Glide decodes into, for example Bitmap.class.
        return (GlideRequestBuilder<TranscodeType>) super.decode(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(arg0);
    }

    /**
     * After autoClone, each later option call works on a copy, so callers that extend a shared
     * builder do not change it.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> autoClone() {
        return (GlideRequestBuilder<TranscodeType>) super.autoClone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> centerInside() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    /**
     * Merges another option set into this request. Options set in arg0 replace the same options
     * already here.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(arg0);
    }

    /**
     * Takes another builder of the same transcode type and loads it alongside the main request. A
     * null argument is forwarded as it is.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(arg0);
    }

    /**
     * Java chooses among the load overloads by the argument's static type, so a String held in an
     * Object variable comes here and not to the String overload.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.load(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable String arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.load(arg0);
    }

    /**
     * The Integer is a drawable or raw resource id, as its annotations state.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(
            @DrawableRes @Nullable @RawRes Integer arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.load(arg0);
    }

    /**
     * Loads from an in-memory byte array instead of from a URL or a resource.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable byte[] arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.load(arg0);
    }

    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
