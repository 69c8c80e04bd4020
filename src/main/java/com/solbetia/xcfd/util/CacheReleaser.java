/*
 * Shows one loading popup at a time, either a LoadingDialog or a ProgressDialog, from a lazily
 * created singleton, and closes any earlier one before showing the next. A first back-key press,
 * or a task posted to the main-thread Handler five seconds after each show, closes whichever popup
 * is open at that moment through dismissDialog.
 */
package com.solbetia.xcfd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.solbetia.xcfd.ui.dialog.LoadingDialog;

public class CacheReleaser {

    private ProgressDialog progressDialog;
    private LoadingDialog dialog;

    private static class Holder {
        /**
         * Holder's statics are created on the first getInstance call, and JVM class initialization
         * is thread-safe, so exactly one instance, one main-looper Handler and one shared
         * DismissTask exist.
         */
        static CacheReleaser instance = new CacheReleaser();
        static Handler handler = new Handler(Looper.getMainLooper());
        static DismissTask dismissTask = new DismissTask();
    }

    private static class DismissTask implements Runnable {
        @Override
        public void run() {
            CacheReleaser.getInstance().dismissDialog();
        }
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back-key event closes the dialog; returning true consumes it, so the
            // dialog's own back handling does not also run.
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                dismissDialog();
                return true;
            }
            return false;
        }
    };

    public synchronized void showDialog(Context context) {
        // Precondition: a non-null context must be an Activity, since it is cast to check
        // isFinishing; a finishing Activity gets no dialog.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        dismissDialog();  //显示一个新的显示，将之前的取消掉
        dialog = new LoadingDialog(context);
        dialog.setOnKeyListener(keyListener);
        dialog.show();

        scheduleAutoDismiss();
    }

    public void showProgressDialog(Context context, String title, String message) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        dismissDialog();
        progressDialog = ProgressDialog.show(context, title, message);
        progressDialog.setOnKeyListener(keyListener);

        scheduleAutoDismiss();
    }

    public synchronized void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public static CacheReleaser getInstance() {
        return Holder.instance;
    }


    /**
     * 发送一个延时消息 取消Loading的对话框
     */
    private void scheduleAutoDismiss() {
        // When the 5000 ms run out, the same shared DismissTask closes whichever dialog is open at
        // that moment, on the main thread.
        Holder.handler.postDelayed(Holder.dismissTask, 5000);
    }
}
