/*
 * Bottom sheet for choosing a photo source. The gallery button asks MediaUtils to pick an image
 * and closes the sheet, and the cancel button only closes it. The camera button is exposed as a
 * public field and gets no listener here.
 */
package com.solbetia.xcfd.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.MediaUtils;

public class PhotoChooseDialog extends Dialog {

  Context context;
  public View cameraButton;

  public PhotoChooseDialog(@NonNull Context context) {
    // Uses the non-fullscreen dialog style by default.
    this(context, R.style.DialogStyle_NoFullScreen);
  }

  @SuppressLint("InflateParams")
  public PhotoChooseDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
    this.context = context;
    this.setContentView(LayoutInflater.from(context).inflate(R.layout.photo_chose_dialog, null));
    // clickListener is an instance field initializer, which runs before this constructor body, so
    // it is already set when initViews attaches it.
    initViews();
    Window dialogWindow = this.getWindow();
    assert dialogWindow != null;
    dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
    //调整dialog背景大小
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.gravity = Gravity.BOTTOM;
  }

  private void initViews() {
    View galleryButton = findViewById(R.id.gallery_photo);
    cameraButton = findViewById(R.id.camera_photo);
    View cancelButton = findViewById(R.id.btn_cancel);

    galleryButton.setOnClickListener(clickListener);
    cancelButton.setOnClickListener(clickListener);
  }

  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // Ids other than gallery and cancel are ignored.
      switch (v.getId()) {
        case R.id.gallery_photo:
          // Casts the stored context, so the dialog must be built with an Activity context or the
          // gallery tap throws ClassCastException.
          MediaUtils.pickImage((Activity) context);
          dismiss();
          break;
        case R.id.btn_cancel:
          dismiss();
          break;
      }
    }
  };
}
