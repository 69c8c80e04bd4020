/*
 * Common base for bottom-sheet dialogs. The constructor applies a theme, inflates the subclass
 * layout, then runs initWindow, initBehavior and initView in that order, so subclasses put their
 * setup in those hooks rather than in their own constructor.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;

public abstract class BaseDialog extends Dialog {

  /**
   * Holds the simple name of the runtime subclass, not of BaseDialog.
   */
  protected String tag = getClass().getSimpleName();

  public BaseDialog(Context context) {
    this(context, R.style.DialogStyle);
  }

  protected Context context;

  public BaseDialog(Context context, int theme) {
    // A theme of 0 or below selects the default dialog style.
    super(context, theme > 0 ? theme : R.style.DialogStyle);
    this.context = context;
    // These hooks run inside the super constructor, before any subclass field initializer or
    // constructor body, so overrides must not rely on subclass state set there.
    this.setContentView(getLayoutId());

    initWindow();
    initBehavior();

    initView();
  }

  protected void initBehavior() {
    setCanceledOnTouchOutside(false);
  }

  protected void initWindow() {
    Window dialogWindow = this.getWindow();
    // With no window there is nothing to position, so the animation and layout steps are skipped.
    if (dialogWindow == null) {
      return;
    }
    dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
    //调整dialog背景大小
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.gravity = Gravity.BOTTOM;
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  /**
   * Resolves the colour through SkinManager against the stored context.
   */
  @ColorInt protected int getColor(@ColorRes int color) {
    return SkinManager.getSkinColor(context, color);
  }

  protected abstract void initView();

  protected abstract int getLayoutId();
}
