package com.solbetia.xcfd.util.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** Plays back a recorded identity clip on the video KYC result step. */
public class TextureVideoView extends VideoView {

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void releasePlayer() {
        // Stops playback and releases the player. A video must be set again before replaying.
        stopPlayback();
    }
}
