/*
 * Places a phone call from an activity, first asking for CALL_PHONE on API 23 and above.
 */
package com.solbetia.xcfd.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.toast.StaticToast;
import org.apache.commons.lang3.StringUtils;

/**
 * 拨打电话的工具类
 */

public class PhoneUtils {

    public static void callPhone(Activity activity, String phone) {
        // A null activity, or a number that is null, empty or only whitespace, does nothing.
        if (activity == null || StringUtils.isBlank(phone)) {
            return;
        }
        //动态权限
        if (Build.VERSION.SDK_INT >= 23) {
            int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
            // Without the permission this only requests it, with request code 3, and does not
            // dial. The number has to be dialed by a later call after the user grants the
            // permission.
            if (result != PackageManager.PERMISSION_GRANTED) { // 提示请求权限
                Logger.logDebug("PhoneCallUtil", activity.getString(R.string.request_permission_to_call));
                activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);

            } else { //开始拨号
                Logger.logDebug("PhoneCallUtil", activity.getString(R.string.call_is_permission_or_reject));
                startCallIntent(activity, phone);
            }

        } else { // 低版本直接拨号
            startCallIntent(activity, phone);
        }
    }


    /**
     * ACTION_CALL dials directly without showing the dialer. Any exception from startActivity,
     * such as a missing permission or no matching activity, shows a toast instead.
     */
    private static void startCallIntent(Activity activity, String phone) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            activity.startActivity(intent);

        } catch (Exception e) {
            StaticToast.showShort(activity.getString(R.string.no_permission_to_call));
        }

    }

}
