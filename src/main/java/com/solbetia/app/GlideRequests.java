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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request manager whose overrides hand back GlideRequestBuilder instances, so callers get the
 * typed builder without casting.
 */
public class GlideRequests extends RequestManager {

    /**
     * The untyped overrides only forward to the typed helpers below, so each entry point has a
     * single implementation.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder as(@NonNull Class resourceClass) {
        return asClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer integer) {
        return loadResource(integer);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder a(@Nullable Object o) {
        return loadAny(o);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String s) {
        return loadString(s);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable byte[] bytes) {
        return loadBytes(bytes);
    }

    /**
     * Forwards to download(), which yields a File builder.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder b(@Nullable Object o) {
        return download(o);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder c() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder d() {
        return asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder e() {
        return asFile();
    }

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                  @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Builds the GlideRequestBuilder directly; the casts in the typed helpers below rely on the
     * inherited builders being built through this method.
     */
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> asClass(
            @NonNull Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * The cast holds only while super.c() builds its builder through asClass above.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.c();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.d();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadString(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer
                                                               resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadBytes(@Nullable byte[] model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadAny(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.e();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<File> download(@Nullable Object model) {
        return (GlideRequestBuilder<File>) super.b(model);
    }

    /**
     * Every options object stored by this manager is a GlideRequestOptions: one of that type is
     * passed through as is, and any other RequestOptions is copied onto a new GlideRequestOptions
     * first.
     */
    @Override
    protected void a(
            @NonNull RequestOptions toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.a(toSet);
        } else {
            super.a(new GlideRequestOptions().apply(toSet));
        }
    }
}
