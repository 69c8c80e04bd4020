/*
 * Wraps an OrientationEventListener whose readings in degrees are sorted into landscape and
 * portrait bands; the landscape flag remembers the last reported state, so each change is reported
 * once. Call setOnOrientationListener and enable to start, disable to pause, and destroy to drop
 * the listener for good.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells its callback when the device is turned to landscape or back to portrait.
 */
public class OrientationHelper {

    public interface OrientationCallback {
        void onLandscape(boolean useSensor);

        void onPortrait(boolean useSensor);
    }

    private OrientationEventListener listener;
    private OrientationCallback callback;
    /**
     * Starts false, so the first report can only be a turn to landscape.
     */
    private boolean landscape;

    public OrientationHelper(Context context) {
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN || callback == null) {
                    return;
                }
                // Readings between the bands, e.g. 45 or 135, match neither test and leave the
                // state as it is, so small tilts near a boundary do not flip it back and forth.
                boolean nowLandscape = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
                boolean nowPortrait = degrees < 30 || degrees > 330 || (degrees > 150 && degrees < 210);
                if (nowLandscape && !landscape) {
                    landscape = true;
                    callback.onLandscape(true);
                } else if (nowPortrait && landscape) {
                    landscape = false;
                    callback.onPortrait(true);
                }
            }
        };
    }

    public void setOnOrientationListener(OrientationCallback callback) {
        this.callback = callback;
    }

    public void enable() {
        if (listener != null && listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void disable() {
        if (listener != null) {
            listener.disable();
        }
    }

    public void destroy() {
        disable();
        // Once this is null, enable and disable do nothing.
        listener = null;
        callback = null;
    }
}
