/*
 * Places a direct phone call through an ACTION_CALL intent from an Activity or a Fragment. On
 * Android 6.0 and later it first checks the CALL_PHONE runtime permission. The public
 * permissionCall methods decide whether to dial now or to request the permission. The private
 * CallPhone methods build and start the intent and show a toast if starting fails. When a request
 * is made no call happens, so the host must handle onRequestPermissionsResult for
 * PERMISSION_PHONE_CALL and call permissionCall again.
 */
package com.solbetia.xcfd.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.solbetia.xcfd.ui.toast.ToastUtil;

/**
 *  电话号码拨打工具，其中包括6.0权限的控制
 */

public class PhoneCallUtil {
    /**
     * 直接拨打电话
     */
    private static void CallPhone(Activity activity,String phoneNum ) {
        // Any exception from starting the intent, such as a SecurityException when CALL_PHONE is
        // missing, is caught here and reported with a short toast instead of crashing.
        try {
            /*Activity中用这个
            * 调用系统的拨号服务实现电话拨打功能*/
            Intent intent=new Intent();
            //设置拨打电话的动作
            intent.setAction(Intent.ACTION_CALL);
            //设置拨打电话的号码,跳转到拨打电话页面
            intent.setData(Uri.parse("tel:"+phoneNum));
            //开启页面
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShortToast("当前没有直拨电话权限");
        }
    }

    /**
     * 直接拨打电话
     */
    private static void CallPhone(Fragment fragment, String phoneNum ) {
        try {
            /*Fragment中用这个
            * 调用系统的拨号服务实现电话拨打功能*/
            Intent intent=new Intent();
            //设置拨打电话的动作
            intent.setAction(Intent.ACTION_CALL);
            //设置拨打电话的号码,跳转到拨打电话页面
            intent.setData(Uri.parse("tel:"+phoneNum));
            //开启页面
            fragment.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShortToast("当前没有直拨电话权限");
        }
    }


    /**
     * This request code goes with the permission request, and the result callback compares its
     * requestCode against this value.
     */
    public static final int PERMISSION_PHONE_CALL = 10000;

    public static void permissionCall(Activity activity,String phoneNum){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断安卓的版本是否是6.0或6.0以上
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
            // When the permission is not granted, the request dialog is shown and the method
            // returns without dialing. The number is not kept, so it must be passed again after
            // the grant.
            if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                Logger.logDebug("PhoneCallUtil", "请求电话权限");
                /*第一个参数是Activity对象.第二个参数是请求的权限列表,用String[] 把要请求的权限包装起来,第三个参数是自己定义的常量请求码,判断用户授予或拒绝回调的时候用到
                *在回调方法onRequestPermissionsResult 中通过requestCode判断用户的授权情况*/
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_PHONE_CALL);
            }else{
                Logger.logDebug("PhoneCallUtil", "已经授予/拒绝电话权限");
                CallPhone(activity,phoneNum);
            }
        }else{
            /* 调用系统的拨号服务实现电话拨打功能*/
            CallPhone(activity,phoneNum);
        }
    }

    public static void permissionCall(Fragment fragment, String phoneNum) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断安卓的版本是否是6.0或6.0以上
            // fragment.getActivity() supplies the Context, so the fragment must be attached when
            // this runs.
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(fragment.getActivity(),Manifest.permission.CALL_PHONE);

            // Unlike the Activity version, the request goes through the Fragment itself, so the
            // result arrives in the fragment's own onRequestPermissionsResult.
            if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                Logger.logDebug("PhoneCallUtil", "请求电话权限");
                /*第一个参数是字符串数组，可以填入多个权限。
                如onRequestPermissionsResult回调中第二个参数是
                ["权限1"，"权限2"]；授权结果回调中的第三个参数为[0,-1]，0表示第一个授权成功，-1表示第二个拒绝授权。
                第二个参数是一个请求码，尽量为一个无规律的数字，避免重复。它主要用于分辨回调请求参数，在上述的onRequestPermissionsResult方法中第一个参数requestCode就是此参数。*/
                fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},PERMISSION_PHONE_CALL);
            }else{
                Logger.logDebug("PhoneCallUtil", "已经授予/拒绝电话权限");
                CallPhone(fragment, phoneNum);
            }
        }else{
            // Below Android 6.0 the permission is granted at install time, so no check is made.
            CallPhone(fragment, phoneNum);
        }
    }
}
