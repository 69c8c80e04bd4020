/*
 * Shows a custom toast near the top of the screen through a lazily created singleton. Each call
 * cancels the previous toast, restyles the shared content view and wraps it in a new Toast. It
 * then posts a delayed message to a handler, and the handler cancels the toast after the requested
 * number of milliseconds. Calls are ignored when there is no current activity or no started
 * activities.
 */
package com.solbetia.xcfd.ui.toast;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.util.DensityUtils;
import org.apache.commons.lang3.StringUtils;

public class ToastHelper {
  @SuppressLint("StaticFieldLeak")
  private static ToastHelper instance;
  private        Handler     handler;
  private        Toast       toast;
  private View view;
  private TextView contentText;

  public static ToastHelper getInstance() {
    if (instance == null) {
      instance = new ToastHelper();
    }
    return instance;
  }

  public void show(CharSequence text, boolean disabledToast) {
    showWithDuration(text, 2000, disabledToast);
  }

  public void show(CharSequence text) {
    showWithDuration(text, 2000, false);
  }

  /**
   * The duration is in milliseconds and is enforced only by the handler's delayed cancel; the
   * Toast itself keeps LENGTH_SHORT.
   */
  public void showWithDuration(CharSequence text, long duration, boolean disabledToast) {

    //仅在应用处于前台时显示
    if (SolbeTiaApplication.getInstance().getCurrentActivity() == null || !SolbeTiaApplication.getInstance().hasStartedActivities()) {
      return;
    }
    try {
      if (handler == null) {
        // A Handler built without arguments binds to the calling thread's Looper, so the first
        // call must come from a thread that has one.
        handler = new ToastHandler();
      }

      if (toast != null) {
        toast.cancel();
      }

      // On this one API level the view is inflated again on every call; on other levels it is
      // inflated once and reused.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
        view = View.inflate(SolbeTiaApplication.instance, R.layout.wild_dog_toast_show_bg, null);
        contentText = (TextView) view.findViewById(R.id.tv_content);
      } else {
        if (view == null) {
          view = View.inflate(SolbeTiaApplication.instance, R.layout.wild_dog_toast_show_bg, null);
          contentText = (TextView) view.findViewById(R.id.tv_content);
        }

      }

      //含“拒绝”或指定禁用时使用禁用样式
      if (StringUtils.contains(text,SolbeTiaApplication.getInstance().getString(R.string.reject)) || disabledToast) {
        contentText.setEnabled(false);
      } else {
        contentText.setEnabled(true);
      }

      // Blank text keeps whatever the view last showed.
      if (StringUtils.isNoneBlank(text)) {
        contentText.setText(text);
      }

      toast = new Toast(SolbeTiaApplication.instance);
      toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,
              0, DensityUtils.dpToPx(48.0F) + DensityUtils.dpToPx(10.0F));
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setView(view);
      toast.show();

      // Pending messages are cleared first, so only the latest call's timer cancels the toast.
      handler.removeCallbacksAndMessages(null);
      handler.sendEmptyMessageDelayed(0, duration);
    } catch (Exception e) {
    }

  }

  public void cancel() {
    if (toast != null) {
      toast.cancel();
    }
  }

  /**
   * A static nested class that reaches the singleton through the static field. The value 0 is the
   * only message this code sends.
   */
  private static class ToastHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 0) {
        if (instance != null) {
          instance.cancel();
        }
      }
    }
  }

}
