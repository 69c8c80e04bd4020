package com.solbetia.app;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.Transformation;

/**
 * Each short name from the base class is forwarded to a readable name that calls the super method,
 * casting the result back so chains keep this type. Keep each pair matched: if both sides of a
 * pair call this, the calls loop until the stack overflows.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(@FloatRange(from = 0.0, to = 1.0) float arg0) {
        return this.alpha(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(@DrawableRes int arg0) {
        return this.placeholder(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull com.bumptech.glide.Priority arg0) {
        return this.priority(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull DiskCacheStrategy arg0) {
        return this.diskCacheStrategy(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull DownsampleStrategy arg0) {
        return this.downsample(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull g arg0) {
        // The parameter types pick the overload, so a(g) and a(boolean) stay different methods
        // even though both share the name.
        return this.setOption(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull com.bumptech.glide.load.Option arg0, @NonNull Object arg1) {
        return this.setOption(arg0, arg1);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull Transformation arg0) {
        return this.transform(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull Class arg0) {
        return this.resourceClass(arg0);
    }

    /**
     * Here a(boolean) means skipMemoryCache and b(boolean) means dontAnimate. GlideRequestBuilder
     * maps the same letters in a different way.
     */
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions a(boolean arg0) {
        return this.skipMemoryCache(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions b(@DrawableRes int arg0) {
        return this.error(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions b(int arg0, int arg1) {
        return this.override(arg0, arg1);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions b(@NonNull com.bumptech.glide.request.BaseRequestOptions arg0) {
        return this.apply(arg0);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions b(boolean arg0) {
        return this.dontAnimate(arg0);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.request.BaseRequestOptions c() {
        return this.copy();
    }

    /**
     * Returns copy rather than Object.clone, so the result is a GlideRequestOptions and never
     * throws CloneNotSupportedException.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions f() {
        return this.autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions g() {
        return this.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions h() {
        return this.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions i() {
        return this.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions j() {
        return this.circleCrop();
    }

    /**
     * The lock and dontTransform wrappers have no CheckResult, as the result may be thrown away
     * after changing this object.
     */
    @Override
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions k() {
        return this.dontTransform();
    }

    @Override
    @NonNull
    public com.bumptech.glide.request.BaseRequestOptions l() {
        return this.lock();
    }

    /**
     * The cast is valid only while the super method returns this object or a copy of this runtime
     * type.
     */
    @CheckResult
    @NonNull
    public GlideRequestOptions alpha(@FloatRange(from = 0.0, to = 1.0) float arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions skipMemoryCache(boolean arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@DrawableRes int arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions error(@DrawableRes int arg0) {
        return (GlideRequestOptions) super.b(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions dontAnimate(boolean arg0) {
        return (GlideRequestOptions) super.b(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions override(int arg0, int arg1) {
        return (GlideRequestOptions) super.b(arg0, arg1);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions setOption(@NonNull g arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    @CheckResult
    public GlideRequestOptions copy() {
        return (GlideRequestOptions) super.c();
    }

    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions setOption(@NonNull com.bumptech.glide.load.Option<Y> arg0, @NonNull Y arg1) {
        return (GlideRequestOptions) super.a(arg0, arg1);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions resourceClass(@NonNull Class<?> arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.h();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.i();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.j();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> arg0) {
        return (GlideRequestOptions) super.b(arg0);
    }

    @NonNull
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.k();
    }

    @NonNull
    public GlideRequestOptions lock() {
        return (GlideRequestOptions) super.l();
    }

}
