/*
 * Wraps Glide's request manager so every request-starting call hands back a GlideRequestBuilder
 * instead of the base builder type. The load overloads and as forward to named helpers. asClass is
 * the one place a builder is constructed. The other helpers call the base class and cast its
 * result. In Glide those base methods build through as(), which here returns a
 * GlideRequestBuilder, so the casts hold. Options passed to setRequestOptions are kept as
 * GlideRequestOptions, wrapping plain RequestOptions when needed.
 */
package com.solbetia.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {

    /**
     * These overrides only forward to the typed helpers below, so each entry point has a
     * single implementation.
     */
    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return asClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer integer) {
        return loadResource(integer);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable Object o) {
        return loadAny(o);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable String s) {
        return loadString(s);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
        return loadBytes(bytes);
    }

    /**
     * All four arguments pass unchanged to RequestManager, which ties this manager's requests to
     * the given lifecycle and tree node.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                  @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> asClass(
            @NonNull Class<ResourceType> resourceClass) {
        // The glide and context fields come from RequestManager. Every typed builder in this class
        // comes from here, directly or through the base methods that call as().
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast holds because the base asBitmap builds through as(Bitmap.class), which this
        // class routes to asClass.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadString(@Nullable String string) {
        // The base load starts from asDrawable(), so the returned builder is the
        // GlideRequestBuilder<Drawable> created by asClass.
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer
                                                               resourceId) {
        // A null resource id is passed on as is; the same base path as loadString yields the
        // Drawable builder.
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadBytes(@Nullable byte[] model) {
        // Same route as the other loaders; only the model type differs.
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadAny(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<File> asFile() {
        // Like asBitmap, this relies on the base asFile building through as(File.class).
        return (GlideRequestBuilder<File>) super.asFile();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<File> download(@Nullable Object model) {
        // The result is a File builder for the given model, so callers get the file itself rather
        // than a decoded image.
        return (GlideRequestBuilder<File>) super.download(model);
    }

    @Override
    protected void setRequestOptions(
            @NonNull RequestOptions toSet) {
        // Options that are already GlideRequestOptions are stored untouched. Any other options are
        // copied into a fresh GlideRequestOptions via apply(), so the stored options always have
        // the generated type.
        if (toSet instanceof GlideRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(toSet));
        }
    }
}
