/*
 * Static helpers that put images into views through the app's generated Glide API (GlideApp).
 * Every loader first checks its host with isContextInvalid, isFragmentInvalid or
 * isActivityInvalid, and returns without loading when that host is finishing or destroyed, because
 * Glide throws when a load is started for a destroyed Activity. Loaders that take a Context build
 * the same request chain in an Activity branch and a plain Context branch. They differ only in
 * placeholder, error image, transform and caching, and targets that are plain Views go through
 * DrawableViewTarget. downloadFile is the one blocking call and the one that returns a value.
 */
package com.solbetia.xcfd.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.solbetia.app.GlideApp;
import com.solbetia.app.GlideRequestBuilder;
import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.DrawableViewTarget;

import java.io.File;

/**
 * 图片加载 <br>
 * loadUrl 圆形图 <br>
 */
public class ImageLoader2 {

    /**
     * 加载头像（来着Fragment）.
     *
     * @param fragment  来着Fragment
     * @param url       图片URL
     * @param imageView 目标ImageView
     */
    public static void loadAvatar(final Fragment fragment, final Object url, final ImageView imageView) {

        // A null fragment, one with no activity, or one whose activity is finishing or destroyed
        // ends the call here, so the ImageView is left untouched.
        if (isFragmentInvalid(fragment)) {
            return;
        }

        // The default avatar shows both while the load runs and when it fails, including when url
        // is null.
        GlideRequestBuilder<Drawable> loader = GlideApp.with(fragment)
                .load(url)
                .placeholder(R.drawable.ico_default_user_avatar)
                .error(R.drawable.ico_default_user_avatar);

        // A CircleImageView gets the drawable with no scale option added here; any other ImageView
        // gets centerInside, which fits the whole image inside the view and keeps its aspect
        // ratio.
        if (imageView instanceof CircleImageView) {
            loader.into(imageView);
        } else {
            loader.centerInside()
                  .into(imageView);
        }
    }

    /**
     * 加载头像（来着Context）.
     *
     * @param context   来着Context
     * @param url       图片URL
     * @param imageView 目标ImageView
     */
    public static void loadAvatar(final Context context, final Object url, final ImageView imageView) {

        // Same flow as the Fragment overload; a non-Activity Context such as the Application
        // context always passes this check.
        if (isContextInvalid(context)) {
            return;
        }

        GlideRequestBuilder<Drawable> loader;
        if (context instanceof Activity) {
            loader = GlideApp.with(((Activity) context))
                    .load(url)
                    .placeholder(R.drawable.ico_default_user_avatar)
                    .error(R.drawable.ico_default_user_avatar);
        } else {
            loader = GlideApp.with(context)
                    .load(url)
                    .placeholder(R.drawable.ico_default_user_avatar)
                    .error(R.drawable.ico_default_user_avatar);
        }

        if (imageView instanceof CircleImageView) {
            loader.into(imageView);
        } else {
            loader.centerInside()
                  .into(imageView);
        }
    }

    /**
     * 直接加载.
     *
     * @param context   来着Context
     * @param url       图片URL
     * @param imageView 目标ImageView
     */
    public static void loadPlain(final Context context, final Object url, final ImageView imageView) {

        // No placeholder or error image is set, so the view shows no drawable while loading or
        // after a failure.
        if (isContextInvalid(context)) {
            return;
        }

        if (context instanceof Activity) {
            GlideApp.with(((Activity) context))
                    .load(url)
                    .into(imageView);
        } else {
            GlideApp.with(context)
                    .load(url)
                    .into(imageView);
        }
    }

    /**
     * 加载图片（带缩略图）.
     *
     * @param activity          来着Activity
     * @param url               图片URL
     * @param thumbnailImageUrl 缩略图URL
     * @param imageView         目标ImageView
     */
    public static void loadWithThumbnail(final Activity activity, final Object url, final Object thumbnailImageUrl, final ImageView imageView) {

        if (isActivityInvalid(activity)) {
            return;
        }

        // The thumbnail counts as absent when it is null or its toString() is empty. Otherwise a
        // second request, made through Glide rather than GlideApp, loads it and shows it until the
        // full image replaces it.
        if (thumbnailImageUrl == null || TextUtils.isEmpty(thumbnailImageUrl.toString())) {
            GlideApp.with(activity)
                    .load(url)
                    .into(imageView);
        } else {
            GlideApp.with(activity)
                    .load(url)
                    .thumbnail(Glide.with(activity).load(thumbnailImageUrl))
                    .into(imageView);
        }
    }

    /**
     * 圆角处理.
     *
     * @param context   来着Context
     * @param url       图片URL
     * @param imageView 目标ImageView
     */
    public static void loadRounded(final Context context, final Object url, final ImageView imageView, int radius) {

        if (isContextInvalid(context)) {
            return;
        }

        // radius goes straight to the RoundedCorners transform; the target is a DrawableViewTarget rather than
        // the ImageView itself.
        if (context instanceof Activity) {
            // RoundedCorners rejects a radius of zero or less with an IllegalArgumentException, so
            // radius must be a positive pixel value. Because the target is not an ImageView, Glide
            // adds no transform from the view's scaleType, which leaves RoundedCorners as the only
            // one.
            GlideApp.with(((Activity) context))
                    .load(url)
                    .transform(new RoundedCorners(radius))
                    .into(new DrawableViewTarget(imageView));
        } else {
            GlideApp.with(context)
                    .load(url)
                    .transform(new RoundedCorners(radius))
                    .into(new DrawableViewTarget(imageView));
        }
    }

    /**
     * 加载图片 (Activity).
     *
     * @param activity  来着Activity
     * @param url       图片URL
     * @param view       目标View
     */
    public static void loadIntoView(final Activity activity, final Object url, final View view, final boolean simple) {

        // Returns early for a null, finishing or destroyed Activity; view may be any View because
        // the result goes to a DrawableViewTarget.
        if (isActivityInvalid(activity)) {
            return;
        }

        // simple mode uses the default caches; otherwise memory caching is off and the
        // disk cache is skipped too before the result goes into the view.
        if (simple) {
            GlideApp.with(activity)
                    .load(url)
                    .into(new DrawableViewTarget(view));
        } else {
            GlideApp.with(activity)
                    .load(url)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new DrawableViewTarget(view));
        }
    }

    /**
     * 带设置选项的加载.
     *
     * @param context        来着Context
     * @param url            图片URL
     * @param imageView      目标ImageView
     * @param transformation 转换器
     */
    public static void loadWithOptions(final Context context, final Object url, final ImageView imageView,
                                       @Nullable final Transformation transformation) {

        if (isContextInvalid(context)) {
            return;
        }

        // The placeholder shows while loading and, since no error image is set, also after a
        // failure. A null transformation leaves the request as built; otherwise the transformation
        // is applied to the decoded image before display.
        if (context instanceof Activity) {
            GlideRequestBuilder<Drawable> request = GlideApp.with(((Activity) context))
                    .load(url)
                    .placeholder(R.drawable.image_placeholder);

            if (transformation != null) {
                request.transform(transformation).into(imageView);
            } else {
                request.into(imageView);
            }

        } else {
            GlideRequestBuilder<Drawable> request = GlideApp.with(context)
                    .load(url)
                    .placeholder(R.drawable.image_placeholder);

            if (transformation != null) {
                request.transform(transformation).into(imageView);
            } else {
                request.into(imageView);
            }
        }
    }

    /**
     * 带缺省图的加载.
     *
     * @param context   来着Context
     * @param url       图片URL
     * @param imageView 目标ImageView
     */
    public static void loadWithPlaceholder(final Context context, final Object url, final ImageView imageView) {

        if (isContextInvalid(context)) {
            return;
        }

        // Same as loadPlain apart from image_placeholder, which also stays on failure because no
        // error image is set.
        if (context instanceof Activity) {
            GlideApp.with(((Activity) context))
                    .load(url)
                    .placeholder(R.drawable.image_placeholder)
                    .into(imageView);
        } else {
            GlideApp.with(context)
                    .load(url)
                    .placeholder(R.drawable.image_placeholder)
                    .into(imageView);
        }
    }

    /**
     * 加载图片（带缩略图的）.
     *
     * @param url               图片URL
     * @param thumbnailImageUrl 缩略图URL
     * @param imageView         目标ImageView
     */
    public static void loadThumbnailPlaceholder(final Context context, final Object url, final Object thumbnailImageUrl,
                                                final ImageView imageView) {

        if (isContextInvalid(context)) {
            return;
        }

        // Unlike loadWithThumbnail, the thumbnail request is built on every call, even when
        // thumbnailImageUrl is null or empty, and both branches pass the Context as given to
        // Glide.with.
        if (context instanceof Activity) {
            GlideApp.with(((Activity) context))
                    .load(url)
                    .thumbnail(Glide.with(context).load(thumbnailImageUrl))
                    .placeholder(R.drawable.image_placeholder)
                    .into(imageView);
        } else {
            GlideApp.with(context)
                    .load(url)
                    .thumbnail(Glide.with(context).load(thumbnailImageUrl))
                    .placeholder(R.drawable.image_placeholder)
                    .into(imageView);
        }
    }

    /**
     * 加载圆形图片.
     *
     * @param url       图片URL
     * @param imageView 目标ImageView
     */
    public static void loadUrl(final Context context, final String url, final ImageView imageView) {

        if (isContextInvalid(context)) {
            return;
        }

        // circleCrop cuts the image into a circle, so the view needs no round shape of its own;
        // image_placeholder shows only on failure because no loading placeholder is set.
        if (context instanceof Activity) {
            GlideApp.with(((Activity) context))
                    .loadString(url)
                    .error(R.drawable.image_placeholder)
                    .circleCrop()
                    .into(imageView);
        } else {
            GlideApp.with(context)
                    .loadString(url)
                    .error(R.drawable.image_placeholder)
                    .circleCrop()
                    .into(imageView);
        }
    }

    /**
     * 加载资源图片.
     *
     * @param resId 图片资源ID
     * @param view  目标View
     */
    public static void loadResource(final Context context, @DrawableRes @RawRes final int resId, final View view) {

        if (isContextInvalid(context)) {
            return;
        }

        // Memory and disk caches are both skipped, so each call decodes resId again.
        if (context instanceof Activity) {
            GlideApp.with((Activity) context)
                    .loadResource(resId)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new DrawableViewTarget(view));
        } else {
            GlideApp.with(context)
                    .loadResource(resId)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new DrawableViewTarget(view));
        }
    }

    /**
     * 加载图片(assets目录下的).
     *
     * @param context   来着Context
     * @param assetPath assets文件路径
     * @param view      目标View
     */
    public static void loadAssetFile(final Context context, final String assetPath, final View view) {

        if (isContextInvalid(context)) {
            return;
        }

        String assert_prefix = "file:///android_asset/";
        String fileUrl = assetPath;
        if (!fileUrl.contains(assert_prefix)) {
            fileUrl = assert_prefix + fileUrl;
        }

        if (context instanceof Activity) {
            GlideApp.with((Activity) context)
                    .loadString(fileUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new DrawableViewTarget(view));
        } else {
            GlideApp.with(context)
                    .loadString(fileUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new DrawableViewTarget(view));
        }
    }

    /**
     * 加载银行图标(assets目录下的).
     *
     * @param context     来着Context
     * @param countryCode 国家代码
     * @param view        目标View
     */
    public static void loadBankLogo(final Context context, final String countryCode, final View view) {

        if (isContextInvalid(context)) {
            return;
        }

        String assert_prefix = "file:///android_asset/";
        String fileUrl = "bank/det_pop_bank_logo_" + countryCode + ".png";

        fileUrl = assert_prefix + fileUrl;

        if (context instanceof Activity) {
            GlideApp.with((Activity) context)
                    .loadString(fileUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.pay_ico_bank)
                    .error(R.drawable.pay_ico_bank)
                    .into(new DrawableViewTarget(view));
        } else {
            GlideApp.with(context)
                    .loadString(fileUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.pay_ico_bank)
                    .error(R.drawable.pay_ico_bank)
                    .into(new DrawableViewTarget(view));
        }
    }

    /**
     * 下载文件（阻塞式调用）.
     *
     * @param url URL
     */
    @Nullable
    public static File downloadFile(final Context context, final Object url) {

        if (isContextInvalid(context)) {
            return null;
        }

        // submit().get() blocks the calling thread until Glide has the file in its disk cache and
        // then returns it. Any failure, including a failed load that get() reports as an exception
        // or an interrupted wait, becomes null, as does an invalid context above.
        try {
            // You must call this method on a background thread
            return GlideApp.with(context)
                    .download(url)
                    .submit()
                    .get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Context是否无效.
     *
     * @param context 来着Activity
     *
     * @return boolean
     */
    public static boolean isContextInvalid(final Context context) {

        if (context == null) {
            return true;
        }

        boolean invalid;
        // A non-Activity Context has no lifecycle to test and always counts as valid. An Activity
        // is invalid once it is finishing; otherwise isDestroyed decides. That method exists only
        // from API 17 (JELLY_BEAN_MR1), so older devices treat any non-finishing Activity as
        // valid.
        if (!(context instanceof Activity)) {
            invalid = false;
        } else if (!((Activity) context).isFinishing()) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                invalid = ((Activity) context).isDestroyed();
            } else {
                invalid = false;
            }

        } else {
            invalid = true;
        }
        return invalid;
    }

    /**
     * Fragment是否无效.
     *
     * @param fragment 来着Activity
     *
     * @return boolean
     */
    public static boolean isFragmentInvalid(final Fragment fragment) {

        // A fragment with no activity, whether not yet attached or already detached, counts as
        // invalid; the rest mirrors the Activity case of isContextInvalid.
        if (fragment == null || fragment.getActivity() == null) {
            return true;
        }

        boolean invalid;
        FragmentActivity activity = fragment.getActivity();
        if (activity.isFinishing()) {
            invalid = true;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                invalid = activity.isDestroyed();
            } else {
                invalid = false;
            }
        }
        return invalid;
    }

    /**
     * Activity是否无效.
     *
     * @param activity 来着Activity
     *
     * @return boolean
     */
    public static boolean isActivityInvalid(final Activity activity) {
        boolean invalid;
        // Same rule as for an Activity Context, with null also treated as invalid: finishing is
        // always invalid, and destroyed is invalid only where isDestroyed exists.
        if (activity == null || activity.isFinishing()) {
            invalid = true;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                invalid = activity.isDestroyed();
            } else {
                invalid = false;
            }
        }
        return invalid;
    }

}
