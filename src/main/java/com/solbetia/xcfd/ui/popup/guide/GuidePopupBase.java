/*
 * Provides the base for the onboarding popups. It covers the whole window with a dimmed background
 * that ignores outside touches, shows at the bottom of the anchor's window, and keeps every blink
 * animator it starts so dismiss can cancel them. Subclasses inflate a layout and pass it to
 * setContentView, which applies size and style and creates the animator list; that must happen
 * before any startBlink. On API 19 and 20 the first child of the content is moved down by the
 * status bar height.
 */
package com.solbetia.xcfd.ui.popup.guide;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePopupBase extends PopupWindow {
   public  String TAG;

    protected Context context;

    public GuidePopupBase(Context context) {
        super(context);
        this.context = context;
        // TAG holds the runtime subclass's simple name, for example "DealGuidePopup".
        TAG = this.getClass().getSimpleName();
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        if (shouldApplyPadding()) {
            applyStatusBarPadding(contentView);
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.anim_fade);
        setBackgroundDrawable(new ColorDrawable(0xA3_000000));
        // The list is created here, not in the constructor, so startBlink before setContentView
        // would throw NullPointerException. Each call to setContentView also replaces the list and
        // drops earlier animators from tracking.
        animators = new ArrayList<>();
    }

    private boolean shouldApplyPadding() {
        // This always returns true, so the padding depends only on the API level.
        return true;
    }

    // Shifts the first child below the status bar on API 19 and 20.
    private void applyStatusBarPadding(View contentView) {
        // Below API 19 the layout is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (contentView instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) contentView;
                // This expects the root to have at least one child whose layout params match the
                // root type. Otherwise getChildAt(0) is null or the cast fails. The margin is
                // changed in place before the popup is laid out.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linear.getChildAt(0).getLayoutParams();
                lp.topMargin += DensityUtils.getStatusBarHeight();
            } else if (contentView instanceof RelativeLayout) {
                RelativeLayout rl = (RelativeLayout) contentView;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getChildAt(0).getLayoutParams();
                lp.topMargin += DensityUtils.getStatusBarHeight();
            } else if (contentView instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) contentView;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getChildAt(0).getLayoutParams();
                lp.topMargin += DensityUtils.getStatusBarHeight();
            }
        }
    }

    private List<ObjectAnimator> animators;

    protected ObjectAnimator startBlink(View target) {
        // Alpha goes from 0.9 to 0.1 in 800ms, then reverses and repeats until cancelled, so one
        // bright-dim-bright cycle takes 1600ms.
        ObjectAnimator animator=  ObjectAnimator.ofFloat(target, "alpha", new float[]{0.9f, 0.1f}).setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        // Each animator is kept so dismiss can cancel it; infinite animators would otherwise keep
        // running.
        animators.add(animator);
        return animator;
    }

    protected void stopAnimators() {
        if (animators != null) {
            for (ObjectAnimator animator : animators) {
                // Only running animators are cancelled. The list is never cleared, so it grows
                // with every startBlink.
                if (animator.isRunning()) {
                    animator.cancel();
                }
            }
        }
    }

    public void show(View anchor) {
        if (isShowing()) {
            return;
        }

        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        setFocusable(true);
        // The listener returns true for the back key, which consumes it, and false for any other
        // key. It replaces any key listener the anchor already had.
        anchor.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            return isBackKey(v, keyCode, event);
        });

    }

    private static boolean isBackKey(View view, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The window is dismissed first, then every tracked animator that is still running is
        // cancelled.
        stopAnimators();
    }

}
