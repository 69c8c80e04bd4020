/*
 * Bottom-anchored confirmation sheet with a title, an OK button and a cancel button. The
 * constructor sets the layout and window, then binds the views. OK reports to the listener passed
 * at construction without closing the dialog, while cancel and an outside touch both close it.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solbetia.app.R;

public class BottomConfirmDialog extends Dialog {

  TextView titleText;
  TextView okText;
  TextView cancelText;
  private Context context;

  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
  }

  public BottomConfirmDialog(Context context, OnConfirmListener listener) {
    this(context, R.style.DialogStyle,listener);
  }

  /**
   * May be null, in which case onOkClick does nothing.
   */
  OnConfirmListener listener;

  public BottomConfirmDialog(Context context, int theme,OnConfirmListener listener) {
    super(context, theme);
    this.context = context;
    this.listener = listener;
    // Must come before initViews, whose lookups read this layout.
    this.setContentView(R.layout.bottom_confirm_dialog_layout);
    setCanceledOnTouchOutside(true);
    Window dialogWindow = this.getWindow();
    assert dialogWindow != null;
    dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
    //调整dialog背景大小
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.gravity = Gravity.BOTTOM;
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

    initViews();
  }

  private void initViews() {
    titleText = (TextView) findViewById(R.id.tv_title);
    okText = (TextView) findViewById(R.id.tv_ok);
    cancelText = (TextView) findViewById(R.id.tv_cancel);

    okText.setOnClickListener(this::onOkClick);
    cancelText.setOnClickListener(this::onCancelClick);
  }

  /**
   * Leaves the dialog open; closing it after a confirm is left to the listener.
   */
  private void onOkClick(View view) {
    if (listener != null) {
      listener.onClick();
    }
  }

  private void onCancelClick(View view) {
    dismiss();
  }

  public interface OnConfirmListener {
    void onClick();
  }
}
