package com.solbetia.xcfd.util.video;

import com.jmolsmobile.landscapevideocapture.a.b_2;
import com.jmolsmobile.landscapevideocapture.a.c_2;

/**
 * Keeps its own copies of the capture source and max duration passed to the parent constructor.
 */
public class RecordTimer extends b_2 {
    private c_2 captureSource = null;
    private int maxDuration;
    public RecordTimer(c_2 captureSource, int maxDuration) {
        super(captureSource,maxDuration);
        this.captureSource = captureSource;
        this.maxDuration = maxDuration;
    }

    @Override
    public int g(){
        return super.g();
    }
}
