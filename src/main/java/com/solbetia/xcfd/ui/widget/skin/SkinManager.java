/*
 * Sets up the skin-support library for day/night switching and wraps its resource lookups for the
 * rest of the app. init registers the view inflaters, including SkinWidgetFactory for this app's
 * own widgets, and enables status bar and window background skinning. The getSkinColor and
 * getSkinDrawable overloads each funnel into one implementation that returns a caller default for
 * resource id 0. getSkinDrawableRes maps an id to the active skin's id through a reflective call.
 */
package com.solbetia.xcfd.ui.widget.skin;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.blankj.utilcode.util.ReflectUtils;
import com.solbetia.app.R;
import com.solbetia.xcfd.util.Logger;

import skin.support.app.SkinAppCompatViewInflater;
import skin.support.content.res.SkinCompatResources;

/**
 * 换肤
 */
public class SkinManager {

    public static final String SUFFIX_SKIN = "night";

    public static final String TAG = "SkinManager";

    // 初始化日夜切换
    public static void init(Application app) {
        // Called once with the Application. loadSkin() without arguments restores the library's
        // saved skin, so views inflated afterwards start in it.
        skin.support.SkinCompatManager.withoutActivity(app)
                .addInflater(new skin.support.design.app.SkinMaterialViewInflater())  // Design
                .addInflater(new skin.support.constraint.app.SkinConstraintViewInflater()) // ConstraintLayout
                .addInflater(new SkinAppCompatViewInflater())    // AppCompat
                .addInflater(new skin.support.flycotablayout.app.SkinFlycoTabLayoutInflater()) // FlycoTabLayout
                .addInflater(new SkinWidgetFactory())
                .setSkinStatusBarColorEnable(true)
                .setSkinWindowBackgroundEnable(true)
                .loadSkin();
    }

    /**
     * 获取换肤后的颜色
     */
    public static
    @ColorInt
    int getSkinColor(@Nullable View view, Context context, @ColorRes int colorRes, @ColorInt int defaultColor) {
        // In the layout editor the color is read straight from resources rather than through the
        // skin library. This check comes before the zero test, so defaultColor is never consulted
        // in edit mode.
        if ((view != null && view.isInEditMode())) {
            return ContextCompat.getColor(context, colorRes);
        }

        // Resource id 0 means no resource, so the caller's fallback is returned; for example
        // getSkinColor(ctx, 0) yields 0 through the overload below.
        if (colorRes == 0) {
            return defaultColor;
        }
        // Otherwise the color comes from the active skin, so the same colorRes can return a
        // different value after a day/night switch.
        return skin.support.content.res.SkinCompatResources.getColor(context, colorRes);
    }

    /**
     * This overload and the two after it delegate to the four-argument form, passing null for view
     * and/or 0 as defaultColor, so a zero colorRes in them returns 0.
     */
    public static
    @ColorInt
    int getSkinColor(Context context, @ColorRes int colorRes, @ColorInt int defaultColor) {
        return getSkinColor(null, context, colorRes, defaultColor);
    }

    public static
    @ColorInt
    int getSkinColor(Context context, @ColorRes int colorRes) {
        return getSkinColor(null, context, colorRes, 0);
    }

    public static
    @ColorInt
    int getSkinColor(@Nullable View view, Context context, @ColorRes int colorRes) {
        return getSkinColor(view, context, colorRes, 0);
    }

    /**
     * 获取换肤后的图片
     */
    public static
    Drawable getSkinDrawable(Context context, @DrawableRes int drawable, Drawable defaultValue) {
        // Id 0 returns defaultValue unchanged, which may itself be null.
        if (drawable == 0) {
            return defaultValue;
        }
        return skin.support.content.res.SkinCompatResources.getDrawableCompat(context, drawable);
    }


    /**
     * 获取换肤后的图片
     */
    public static
    Drawable getSkinDrawable(Context context, @DrawableRes int drawable) {
        // The fallback drawable is loaded on every call, even when drawable is nonzero and the
        // fallback goes unused.
        return SkinManager.getSkinDrawable(context, drawable, ContextCompat.getDrawable(context, R.drawable.acc_bill_ico_dra));
    }

    /**
     * 获取换肤后的图片资源id
     */
    public static
    @DrawableRes
    int getSkinDrawableRes(Context context, @DrawableRes int drawable) {
        // For the default skin the id is returned as is. Otherwise it is mapped to the skin's id,
        // and a failed mapping yields 0 rather than the input id.
        return SkinCompatResources.getInstance().isDefaultSkin() ? drawable : getSdkgetTargetResId(context, drawable);
    }

    // 通过反射调用 SkinCompatResources.getTargetResId
    public static int getSdkgetTargetResId(Context context, int resId) {
        SkinCompatResources skin = SkinCompatResources.getInstance();
        try {
            // getTargetResId is invoked by name with (context, resId); get() returns its result,
            // which the cast unboxes to int.
            ReflectUtils reflectUtils = ReflectUtils.reflect(skin).method("getTargetResId", context, resId);
            return (int) reflectUtils.get();
        } catch (ReflectUtils.ReflectException e) {
            // Any reflection failure is logged and turned into 0, so callers must treat 0 as "no
            // resource".
            Logger.logError(TAG, ": " + e.getMessage());
            return 0;
        }
    }
}
