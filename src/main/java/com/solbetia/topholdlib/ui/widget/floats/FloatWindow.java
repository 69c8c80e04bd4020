package com.solbetia.topholdlib.ui.widget.floats;

import android.content.Context;
import android.view.View;

/**
 * Entry point of the floating window: with(context) builds the one window, get() returns it.
 */
public class FloatWindow {
    /**
     * Only one window is held; each build() replaces it.
     */
    private static FloatWindowImpl window;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static FloatWindowImpl get() {
        return window;
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int gravity, moveType, animStyle;
        private float slideDuration;
        private boolean desktopShow;

        Builder(Context context) {
            this.context = context;
        }

        /** Gravity of the window's first position. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** moveType 1 slides the window to the nearer side after a drag, taking slideSeconds. */
        public Builder setMoveType(int moveType, float slideSeconds) {
            this.moveType = moveType;
            this.slideDuration = slideSeconds;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** Whether the window also shows over other apps. */
        public Builder setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        /** Window animation style of the window. */
        public Builder setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }

        public void build() {
            // The old window is taken off screen first, so it cannot stay shown once no longer
            // referenced.
            if (window != null) window.hide();
            // Seconds become milliseconds: 0.3 gives 300.
            window = new FloatWindowImpl(context, view, gravity, moveType, (long) (slideDuration * 1000), desktopShow, animStyle);
        }
    }
}
