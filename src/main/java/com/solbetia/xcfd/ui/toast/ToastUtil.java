/*
 * Shows short or long toast messages through one shared Toast built from the application instance,
 * so a new message replaces the text of the toast already showing.
 */
package com.solbetia.xcfd.ui.toast;

import android.widget.Toast;

import com.solbetia.app.SolbeTiaApplication;

public class ToastUtil {

    private static Toast toast;

    public static void showLongToast(String msg){
        showToast(msg,Toast.LENGTH_LONG);
    }

    public static void showShortToast(String msg){
        showToast(msg,Toast.LENGTH_SHORT);
    }

    private static void showToast(String msg,int length){
        // The toast is created only on the first call, so its duration stays that of the first
        // call; later calls change only the text.
        if (toast == null){
            switch (length){
                case Toast.LENGTH_LONG:
                    toast = Toast.makeText(SolbeTiaApplication.instance, msg,
                            Toast.LENGTH_LONG);
                    break;
                case Toast.LENGTH_SHORT:
                    toast = Toast.makeText(SolbeTiaApplication.instance, msg,
                            Toast.LENGTH_SHORT);
                    break;
                default:
                    return;
            }
        }else{
            toast.setText(msg);
        }
        toast.show();
    }

}
