/*
 * Holds one view and the WindowManager layout params used to add it as a separate window. show and
 * hide add and remove the view, with the showing flag making repeated calls harmless;
 * handleTouchEvent shifts params.x and params.y and pushes them through update. update reaches the
 * WindowManager only while the view is showing, so a drag or slide on a hidden window only changes
 * the stored position that the next show uses.
 */
package com.solbetia.topholdlib.ui.widget.floats;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * A view shown in its own window above the app (or above all apps): it can be shown, hidden and
 * dragged, and with move type 1 it slides to the nearer screen side when let go.
 */
public class FloatWindowImpl {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final View view;
    private final int moveType;
    private final long slideDuration;
    private boolean showing;
    private float lastX, lastY;

    FloatWindowImpl(Context context, View view, int gravity, int moveType, long slideDuration, boolean desktopShow, int animStyle) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = view;
        this.moveType = moveType;
        this.slideDuration = slideDuration;
        // Without desktop show the window is an application panel; otherwise it is an overlay,
        // using the overlay type on Android O and later and the older phone type below it.
        params.type = !desktopShow ? WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input and focus stay with the window beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A format with alpha lets the view's transparent areas show what lies underneath.
        params.format = PixelFormat.RGBA_8888;
        params.gravity = gravity;
        params.windowAnimations = animStyle;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // Adding a view that is already added would fail, so a repeated show is ignored.
        if (showing) return;
        windowManager.addView(view, params);
        showing = true;
    }

    public void hide() {
        if (!showing) return;
        windowManager.removeView(view);
        showing = false;
    }

    /** Drags the window with the finger; the view forwards its touch events here. */
    public void handleTouchEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves with the window;
                // e.g. a finger going from rawX 100 to 130 adds 30 to params.x.
                params.x += (int) (event.getRawX() - lastX);
                params.y += (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                update();
                break;
            case MotionEvent.ACTION_UP:
                if (moveType == 1) slideToSide(v);
                break;
        }
    }

    private void slideToSide(View v) {
        int screenWidth = v.getResources().getDisplayMetrics().widthPixels;
        // The view's centre picks the side; e.g. screen 1080 and view 200 wide: x 300 gives centre
        // 400, below 540, so it slides to 0, while x 500 gives 600 and slides to 880.
        int target = params.x + v.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - v.getWidth();
        ValueAnimator animator = ValueAnimator.ofInt(params.x, target).setDuration(slideDuration);
        animator.addUpdateListener(a -> {
            params.x = (int) a.getAnimatedValue();
            update();
        });
        animator.start();
    }

    private void update() {
        // updateViewLayout needs the view to be added, hence the check.
        if (showing) windowManager.updateViewLayout(view, params);
    }
}
