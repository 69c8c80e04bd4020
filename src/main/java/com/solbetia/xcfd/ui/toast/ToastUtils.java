package com.solbetia.xcfd.ui.toast;

/**
 * Short toasts for plain notices, long ones for warnings.
 */
public class ToastUtils {

    /**
     * Short duration for routine notices.
     */
    public static void show(String text) {
        StaticToast.showShort(text);
    }

    /**
     * Long duration, so warnings stay up longer.
     */
    public static void showWarning(String text) {
        StaticToast.showLong(text);
    }
}
