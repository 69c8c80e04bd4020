/*
 * Subclasses the capture library's camera wrapper. It forwards a native camera and a maximum
 * duration to the superclass constructor and also keeps both in its own fields.
 */
package com.solbetia.xcfd.util.video;

import com.jmolsmobile.landscapevideocapture.camera.CameraWrapper;
import com.jmolsmobile.landscapevideocapture.camera.NativeCamera;

public class RecordTimer extends CameraWrapper {
    private NativeCamera captureSource = null;
    private int maxDuration;
    public RecordTimer(NativeCamera captureSource, int maxDuration) {
        super(captureSource,maxDuration);
        this.captureSource = captureSource;
        this.maxDuration = maxDuration;
    }

    @Override
    public int getRotationCorrection(){
        return super.getRotationCorrection();
    }
}
