/* Stand-in for LandscapeVideoCamera's CameraWrapper (not served by any registry). */
package com.jmolsmobile.landscapevideocapture.camera;

public class CameraWrapper {
    private final int displayRotation;

    public CameraWrapper(NativeCamera nativeCamera, int displayRotation) {
        this.displayRotation = displayRotation;
    }

    /** Degrees that turn the picture back upright against the display's rotation. */
    public int getRotationCorrection() {
        return (360 - displayRotation) % 360;
    }
}
