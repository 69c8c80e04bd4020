/*
 * Caches screen size and density in static fields, where zero means not yet read, and uses them to
 * convert between dp, sp and pixels. Values come either from system resources through initMetrics,
 * which fills only the fields that are still zero, or from an activity's display through
 * initMetricsFromActivity, which overwrites them. The size getters and the status bar, navigation
 * bar and real-size queries fill their own cache on first use. dp2px, px2dp and sp2px read the
 * density fields directly, so one of the init methods must have run before them.
 */
package com.solbetia.xcfd.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.solbetia.app.SolbeTiaApplication;

import java.lang.reflect.Method;

public class DensityUtils {

	public static int screenWidth = 0;
	
	public static int screenHeight = 0;

	public static float density = 0;

	public static float scaledDensity = 0;
	
	public static int statusBarHeight = 0;

	public static int navBarHeight = 0;
	
	public static int realHeight = 0;
	
	public static int realWidth = 0;
	
	private static final String TAG = DensityUtils.class.getSimpleName();	


	public static void initMetrics() {
		final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		if (screenWidth == 0) {
			screenWidth = displayMetrics.widthPixels;
		}
		if (screenHeight == 0) {
			screenHeight = displayMetrics.heightPixels;
		}
		if (density == 0) {
			density = displayMetrics.density;
		}
		if (scaledDensity == 0) {
			scaledDensity = displayMetrics.scaledDensity;
		}
	}

	/**
	 * 从Activity中获取屏幕的宽、高、density.
	 *
	 * @param activity Activity
	 */
	public static void initMetricsFromActivity(Activity activity) {
		// Unlike initMetrics, this overwrites all four values whenever the window service exists,
		// and changes nothing when it does not.
		DisplayMetrics activityDisplayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getMetrics(activityDisplayMetrics);

			screenWidth = activityDisplayMetrics.widthPixels;
			screenHeight = activityDisplayMetrics.heightPixels;
			density = activityDisplayMetrics.density;
			scaledDensity = activityDisplayMetrics.scaledDensity;
		}
	}


	/**
	 * 获取屏幕的宽度
	 * 
	 * @return 屏幕的宽度
	 */
	public static int getScreenWidth() {
		if (screenWidth == 0) {
			initMetrics();
		}
		return screenWidth;
	}

    /**
     * 获取应用层横竖屏的宽度
     * @return
     */
	public static int getOrientedScreenWidth() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        // In landscape, returns the longer side of the cached values, whichever orientation they
        // were read in.
        if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Math.max(getScreenWidth(), getScreenHeight());
        } else {
            return getScreenWidth();
        }
    }

	/**
	 * 获取屏幕的高度
	 * 
	 * @return 屏幕的高度
	 */
	public static int getScreenHeight() {
		if (screenHeight == 0) {
			initMetrics();
		}
		return screenHeight;
	}
	
	
	/**
	 * 按照屏幕分辨率，px转dp
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(float pxValue) {
		// Adding 0.5 before the int cast rounds to nearest: 44 px at density 2.75 gives 16 + 0.5,
		// which becomes 16. density must already be set by an init method.
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * 按照屏幕分辨率，dp转px
	 * 
	 * @param dpValue dip
	 * @return 像素
	 */
	public static int dp2px(float dpValue) {
		// Uses the same rounding: 16 dp at density 2.75 gives 44 + 0.5, which becomes 44. While
		// density is still zero the result is 0.
		return (int) (dpValue * density + 0.5f);
	}

	public static int dpToPx(float dpValue) {
		return dp2px(dpValue);
	}

	/**
	 * 按照屏幕分辨率，sp转px
	 * 
	 * @param spValue sp
	 * @return 像素
	 */
	public static float sp2px(float spValue) {
		// Unlike dp2px there is no rounding, and the float product is returned as is.
		return spValue * scaledDensity;
	}

	/**
	 * 获取状态栏高度
	 *
	 * @return 状态栏高度
	 */
	public static int getStatusBarHeight() {
		// Only a height from a found resource is cached. If the resource is missing, 0 is returned
		// and the lookup repeats on the next call.
		if (statusBarHeight != 0) {
			return statusBarHeight;
		}
		int result = 0;
		int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = Resources.getSystem().getDimensionPixelSize(resourceId);
			statusBarHeight = result;
		}
		return result;
	}

	
    /**
     * 获取NavBar的高度
     *
     * @return NavBar高度
     */
    public static int getNavBarHeight() {
        if (navBarHeight != 0) {
            return navBarHeight;
        }
        // Computed as full display height minus usable height, for example 2340 - 2210 = 130 px. A
        // zero result is not cached and is computed again on the next call.
        return navBarHeight = getRealHeight() - getScreenHeight();
    }

    /**
     * 获取是否存在NavigationBar.
     *
     * @return true for 有, false otherwise
     */
    /** A status bar taller than the standard 24dp means a notch (cut-out) screen. */
    public static boolean isNotchScreen() {
        // At density 3 the limit is dp2px(24) = 72 px, so a 96 px status bar counts as a notch
        // screen.
        return getStatusBarHeight() > dp2px(24);
    }

    public static boolean hasNavBar() {
        return getNavBarHeight() > 0;
    }

	
	
	/**
	 * 获取屏幕的真实高度。
	 *
	 * @return 屏幕的真实高度(px)
	 *
	 */
	public static int getRealHeight() {
		if (realHeight != 0) {
			return realHeight;
		}
		WindowManager windowManager = (WindowManager) SolbeTiaApplication.getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		assert windowManager != null;
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Below API 17, getRealMetrics is called by reflection. If that fails, the metrics stay
		// zero, so 0 is returned and not cached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Android 4.2之后，使用真正的底层系统类库来获取真实高度
			display.getRealMetrics(displayMetrics);
		} else {
			// Android 4.2之前没有提供方法获取，只能使用不严谨的方法调用
			try {
				Class systemDisplay = Class.forName("android.view.Display");
				Method method = systemDisplay.getMethod("getRealMetrics", DisplayMetrics.class);
				method.invoke(display, displayMetrics);
			} catch (Exception e) {
			}
		}
		realHeight = displayMetrics.heightPixels;
		return realHeight;
	}
	
	
	/**
	 * 获取屏幕的真实宽度。
	 *
	 * @return 屏幕的真实宽度(px)
	 *
	 */
	public static int getRealWidth() {
		// Does the same lookup as getRealHeight but caches widthPixels.
		if (realWidth != 0) {
			return realWidth;
		}
		WindowManager windowManager = (WindowManager) SolbeTiaApplication.getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		assert windowManager != null;
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Android 4.2之后，使用真正的底层系统类库来获取真实宽度
			display.getRealMetrics(displayMetrics);
		} else {
			// Android 4.2之前没有提供方法获取，只能使用不严谨的方法调用
			try {
				Class systemDisplay = Class.forName("android.view.Display");
				Method method = systemDisplay.getMethod("getRealMetrics", DisplayMetrics.class);
				method.invoke(display, displayMetrics);
			} catch (Exception e) {
			}
		}
		realWidth = displayMetrics.widthPixels;
		return realWidth;
	}

	/**
	 * 判断触摸事件是否是右边区域
	 *
	 * @param x label点击坐标
	 * @return true for is right area
	 */
	public static boolean isRightHalf(int x) {
		// The width is halved with integer division and both tests are strict, so on a 1080 px
		// screen x = 540 counts as neither the right half nor the left half.
		return x > getScreenWidth() / 2;
	}


	/**
	 * 判断触摸事件是否是左边区域
	 *
	 * @param x label点击坐标
	 * @return true for is left area
	 */
	public static boolean isLeftHalf(int x) {
		return x < getScreenWidth() / 2;
	}
	

}
