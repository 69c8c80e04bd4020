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
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.Transformation;

/**
 * Typed version of RequestBuilder. Each readable method casts the super call, and each short-name
 * override forwards to a readable method, so chains keep GlideRequestBuilder. Keep each pair
 * matched to avoid mutual recursion.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * Package-private, so only code in this package builds these, which keeps the casts in
     * GlideApp and here valid.
     */
    GlideRequestBuilder(@NonNull Glide arg0, @NonNull com.bumptech.glide.RequestManager arg1,
                        @NonNull Class<TranscodeType> arg2, @NonNull Context arg3) {
        super(arg0, arg1, arg2, arg3);
    }

    /**
     * Here a(float) means thumbnail, a(boolean) crossFade, a(Priority) thumbnailBuilder and
     * b(boolean) skipMemoryCache. They are not the options class's meanings, so check the mapping
     * before reusing a letter.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(
            @FloatRange(from = 0.0, to = 1.0) float arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> crossFade(boolean arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnailBuilder(@NonNull Priority arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> error(@DrawableRes int arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.b(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.b(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> override(int arg0, int arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.b(arg0, arg1);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setOption(@NonNull g arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> setOption(@NonNull com.bumptech.glide.load.Option<Y> arg0, @NonNull Y arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0, arg1);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> resourceClass(@NonNull Class<?> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> autoClone() {
        return (GlideRequestBuilder<TranscodeType>) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> centerInside() {
        return (GlideRequestBuilder<TranscodeType>) super.i();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.j();
    }

    /**
     * apply calls super.a while the override b(BaseRequestOptions) calls apply, so both
     * single-options entry points reach the same super method.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setListener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadAsBuilder(
            @Nullable RequestBuilder<TranscodeType> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    /**
     * Overloads are told apart by type: a(String), a(Integer) and a(byte[]) each call their own
     * loader. A null given as plain null is ambiguous to the compiler, so cast it.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadString(@Nullable String arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadResource(
            @DrawableRes @Nullable @RawRes Integer arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadBytes(@Nullable byte[] arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }


    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(@FloatRange(from = 0.0, to = 1.0) float arg0) {
        return this.thumbnail(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder a(@Nullable RequestBuilder arg0) {
        return this.loadAsBuilder(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder a(@NonNull com.bumptech.glide.request.BaseRequestOptions arg0) {
        return this.apply(arg0);
    }

    /**
     * a() with no arguments is the builder's copy. c() and clone() also give a copy, so every copy
     * path returns this runtime type.
     */
    @CheckResult
    @Override
    public RequestBuilder a() {
        return this.copy();
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.BaseRequestOptions c() {
        return this.copy();
    }

    @CheckResult
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(boolean arg0) {
        return this.crossFade(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy arg0) {
        return this.diskCacheStrategy(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull Priority arg0) {
        return this.thumbnailBuilder(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(@DrawableRes int arg0) {
        return this.placeholder(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions b(@DrawableRes int arg0) {
        return this.error(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions b(boolean arg0) {
        return this.skipMemoryCache(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions b(int arg0, int arg1) {
        return this.override(arg0, arg1);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull g arg0) {
        return this.setOption(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> com.bumptech.glide.request.BaseRequestOptions a(@NonNull com.bumptech.glide.load.Option<Y> arg0, @NonNull Y arg1) {
        return this.setOption(arg0, arg1);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull Class<?> arg0) {
        return this.resourceClass(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull DownsampleStrategy arg0) {
        return this.downsample(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions f() {
        return this.autoClone();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions g() {
        return this.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions h() {
        return this.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions i() {
        return this.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull Transformation transform) {
        return this.transform(transform);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions j() {
        return this.circleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.BaseRequestOptions b(@NonNull com.bumptech.glide.request.BaseRequestOptions arg0) {
        return this.apply(arg0);
    }

    /**
     * A null listener is passed through to the super method; this code sets no default.
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder a(@Nullable com.bumptech.glide.request.RequestListener arg0) {
        return this.setListener(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder a(@Nullable Object arg0) {
        return this.load(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder a(@Nullable String arg0) {
        return this.loadString(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder a(@DrawableRes @Nullable @RawRes Integer arg0) {
        return this.loadResource(arg0);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder a(@Nullable byte[] arg0) {
        return this.loadBytes(arg0);
    }
}
