/* Stand-in for LandscapeVideoCamera's VideoRecorder (not served by any registry): a camera device, so it keeps
 * the recording state and reports it to the listener; no frames are captured and no file is written. */
package com.jmolsmobile.landscapevideocapture.recorder;

import android.view.SurfaceHolder;

import com.jmolsmobile.landscapevideocapture.VideoFile;
import com.jmolsmobile.landscapevideocapture.camera.CameraWrapper;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;

public class VideoRecorder {
    private final VideoRecorderInterface listener;
    private boolean recording, released;

    public VideoRecorder(VideoRecorderInterface listener, CaptureConfiguration configuration, VideoFile videoFile,
                         CameraWrapper cameraWrapper, SurfaceHolder previewHolder, boolean useFrontFacingCamera) {
        this.listener = listener;
    }

    public void toggleRecording() {
        if (released) return;
        recording = !recording;
        if (recording) {
            listener.onRecordingStarted();
        } else {
            listener.onRecordingStopped("Recording stopped");
            listener.onRecordingSuccess();
        }
    }

    public void releaseAllResources() {
        recording = false;
        released = true;
    }
}
