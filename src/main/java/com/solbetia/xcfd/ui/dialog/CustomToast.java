/*
 * Shows one text toast at a time, placed below the top of the screen and stretched across its
 * width, and hides it after a delay the caller gives. A lazily created single instance holds the
 * current Toast and a Handler. Each show cancels the previous toast, inflates a new view and posts
 * a delayed message, which the Handler turns into a call to cancel().
 */
package com.solbetia.xcfd.ui.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.util.DensityUtils;

public class CustomToast {
    private Toast toast;
    private TextView tvContent;
    private static CustomToast customToast;
    private Handler handler ;

    public static CustomToast getInstance() {
        if (customToast == null) {
            customToast = new CustomToast();
        }
        return customToast;
    }

    public void show(String str, long timeout) {
        try {
            if (handler == null){
                // Created on the first show, so the Handler is bound to the Looper of the thread
                // that first calls show and receives the timeout messages there.
                handler = new WorkerHandler ();
            }
            if (toast != null) {
                toast.cancel();
            }
            LayoutInflater inflater = LayoutInflater.from (SolbeTiaApplication.instance);
            View v = inflater.inflate(R.layout.wild_dog_toast_show_bg, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);
            v.setAlpha(0.5F);
            tvContent = v.findViewById(R.id.tv_content);
            tvContent.setText(str);
            toast = new Toast(SolbeTiaApplication.instance);
            // Sits 48 dp below the top of the screen and fills the width.
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, DensityUtils.dp2px(48.0F));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(v);
            toast.show();
            // Message 0 calls cancel() after timeout ms; since the toast is LENGTH_SHORT, the
            // timeout can only shorten how long it stays on screen.
            handler.sendEmptyMessageDelayed(0, timeout);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller gets neither a toast nor an
            // error.
            e.printStackTrace();
        }
    }

    public void cancel (){
        if (toast != null){
            toast.cancel ();
        }
    }

    private class WorkerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    cancel ();
                    break;
            }
        }
    }

}
