/*
 * Keeps at most one app-wide loading dialog on screen. Each show call first dismisses the current
 * LoadingDialog or ProgressDialog, stores the new one in a static field and schedules dismiss()
 * after 5 seconds. The back key also closes the current dialog through a shared key listener.
 */
package com.solbetia.xcfd.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.solbetia.xcfd.ui.dialog.LoadingDialog;

public class DialogUtil {
    private static ProgressDialog progressDialog;
    private static LoadingDialog loadingDialog;

    public synchronized static void showDialog(Context context) {
        dismiss();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setOnKeyListener(onKeyLinster);
        loadingDialog.show();
        LazyDismiss();
    }

    public static void showDialog(Context context, String message) {
        showDialog(context, "", message);
    }

    public static void showDialog(Context context, String title,
                                  String message) {
        dismiss();
        progressDialog = ProgressDialog.show(context, title, message);
        progressDialog.setOnKeyListener(onKeyLinster);
        LazyDismiss();
    }

    /**
     * A reference is cleared only when its dialog is still showing, so a dialog closed elsewhere
     * stays referenced until the next call.
     */
    public synchronized static void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static void LazyDismiss() {
        // new Handler() binds to the calling thread's Looper, so callers must be on a Looper
        // thread such as the main thread. The delayed dismiss() closes whichever dialog is current
        // after 5 seconds, which may be one shown later.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismiss();
            }
        }, 1000 * 5);
    }

    private static DialogInterface.OnKeyListener onKeyLinster = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                DialogUtil.dismiss();
                return true;
            }
            return false;
        }
    };

}
