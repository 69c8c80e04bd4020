/*
 * Prompt that sends the user to the system notification settings. Both buttons close the dialog,
 * and every dismissal, whether from a button or elsewhere, stores the notify flag through
 * PrefUtils.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.PrefUtils;

public class CheckNotifyDialog extends Dialog {

  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
  }

  public CheckNotifyDialog(Context context) {
    this(context, R.style.DialogStyle);
  }

  public CheckNotifyDialog(Context context, int theme) {
    super(context, theme);
    this.setContentView(
        LayoutInflater.from(context).inflate(R.layout.dialog_check_notify_layout, null),
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    // Outside touches are ignored, so the prompt closes through its buttons or a cancel such as
    // the back key.
    setCanceledOnTouchOutside(false);
    this.context = context;
    initViews();
    findViewById(R.id.see_detail).setOnClickListener(this::onDetailClick);
    findViewById(R.id.vudl_iv_close).setOnClickListener(this::onCloseClick);
  }

  private Context context;

  /**
   * Opens the settings first, then closes the dialog, which also records the flag.
   */
  private void onDetailClick(View view) {

    ActivityUtil.openNotificationSettings(context);
    dismiss();
  }

  private void onCloseClick(View view) {
    dismiss();
  }

  private void initViews() {}

  @Override public void show() {
    super.show();
  }

  /**
   * Runs after the base dismissal, so the flag is saved on every path that closes the dialog.
   */
  @Override public void dismiss() {
    super.dismiss();
    PrefUtils.setNotify(true);
  }
}
