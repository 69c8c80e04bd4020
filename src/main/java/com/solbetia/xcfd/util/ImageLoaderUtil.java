/*
 * Wraps Universal Image Loader. initImageLoader() sets the global configuration, and the display
 * methods choose DisplayImageOptions for circular avatars, remote images and local drawables or
 * assets. Local sources share one memory-only option set built once in the static block, while the
 * other option sets are built anew on each call. initImageLoader() needs to run before any display
 * method uses ImageLoader.getInstance().
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.ui.widget.ViewBgAware;

/**
 * 图片管理类，加载图片的统一入口
 */
public class ImageLoaderUtil {
    private static DisplayImageOptions localDisplayOptions;
    static {
        localDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .build();
    }

    public static DisplayImageOptions getCircleOption(ImageView imageView) {
        // The corner radius is half the layout width, so a square 80 px view gets radius 40 and a
        // full circle. The view must have layout params.
        RoundedBitmapDisplayer roundedBitmapDisplayer = new RoundedBitmapDisplayer(imageView.getLayoutParams().width/2);
        DisplayImageOptions circleOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.p_user_round)
                .showImageForEmptyUri(R.drawable.p_user_round)
                .showImageOnFail(R.drawable.p_user_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(roundedBitmapDisplayer)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .build();
        return circleOption;
    }

    public static void displayCircleImage(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, getCircleOption(iv));
    }

    /**
     * Default corner radius of 5 dp.
     */
    public static DisplayImageOptions getCircleOption() {
        return getCircleOption(5);
    }

    public static DisplayImageOptions getCircleOption(int circleRadiusInDp) {
        // DensityUtils.dp2px converts the dp radius to pixels. The loading, empty and failed
        // states all show the p_user_round drawable.
        RoundedBitmapDisplayer roundedBitmapDisplayer = new RoundedBitmapDisplayer(DensityUtils.dp2px(circleRadiusInDp));
        DisplayImageOptions circleOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.p_user_round)
                .showImageForEmptyUri(R.drawable.p_user_round)
                .showImageOnFail(R.drawable.p_user_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(roundedBitmapDisplayer)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .build();
        return circleOption;
    }

    /**
     * Caches both in memory and on disk, with a new options object built on each call.
     */
    public static void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView,
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.ALPHA_8)
                        .build());
    }

    /**
     * 用于加载drawable 路径图片
     */
    public static void displayDrawable(int resId, ImageView imageView) {
        ImageLoader.getInstance().displayImage("drawable://" + resId, imageView, localDisplayOptions);
    }

    /**
     * 用于加载drawable 路径图片
     */
    public static void displayDrawable(int resId, View view) {

        // ViewBgAware adapts a plain View as the display target, because this displayImage
        // overload takes an ImageAware rather than an ImageView.
        ImageLoader.getInstance()
                .displayImage("drawable://" + resId, new ViewBgAware(view), localDisplayOptions);
    }

    public static void displayAsset(String assetName, View view) {
        ImageLoader.getInstance()
                .displayImage("assets://" + assetName, new ViewBgAware(view), localDisplayOptions);
    }

    public static void initImageLoader(Context context) {
        // Sets five loader threads at reduced priority and LIFO order, so the newest requests load
        // first, with a 5 MB memory cache and a 20 MB, 200-file disk cache. The second
        // diskCacheFileNameGenerator call replaces the first, so disk files are named by hash
        // code. The default options cache only on disk and fade images in over 250 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().memoryCacheSize(5
                        * 1024 * 1024) // 5 Mb
                .diskCacheSize(20 * 1024 * 1024) // 20 Mb
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(200)
                .defaultDisplayImageOptions(

                        new DisplayImageOptions.Builder()
                                .cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ALPHA_8)
                                .displayer(new FadeInBitmapDisplayer(250))
                                .build())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 15 * 1000)) // connectTimeout(5s),
                // readTimeout(15s)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
