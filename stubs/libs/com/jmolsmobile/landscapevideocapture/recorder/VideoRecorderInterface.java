/* Stand-in for LandscapeVideoCamera's VideoRecorderInterface (not served by any registry). */
package com.jmolsmobile.landscapevideocapture.recorder;

public interface VideoRecorderInterface {
    void onRecordingStopped(String message);

    void onRecordingFailed(String message);

    void onRecordingStarted();

    void onRecordingSuccess();
}
