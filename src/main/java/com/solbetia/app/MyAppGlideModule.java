/*
 * Glide module that keeps the parent's options and moves Glide's disk cache into the app's
 * external cache directory.
 */
package com.solbetia.app;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

/**
 * @Description: Module for Glide
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        // Set after the parent call, so this disk cache choice wins over anything applied there.
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context));
    }
}
