/* Stand-in for LandscapeVideoCamera's VideoRecorder (not served by any registry): a camera device, so it keeps
 * the recording state and reports it to the listener; no camera is read. Stopping leaves a placeholder clip at
 * the VideoFile's path: an MP4 (written with isoparser) with one video track ("mp4v" entry, no decoder config) of
 * solid grey 16x16 frames that are not encoded pictures, ten a second for as long as the recording ran. */
package com.jmolsmobile.landscapevideocapture.recorder;

import android.view.SurfaceHolder;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.jmolsmobile.landscapevideocapture.VideoFile;
import com.jmolsmobile.landscapevideocapture.camera.CameraWrapper;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoRecorder {
    private static final int SIZE = 16, FPS = 10;
    private final VideoRecorderInterface listener;
    private final VideoFile videoFile;
    private boolean recording, released;
    private long startedAt;

    public VideoRecorder(VideoRecorderInterface listener, CaptureConfiguration configuration, VideoFile videoFile,
                         CameraWrapper cameraWrapper, SurfaceHolder previewHolder, boolean useFrontFacingCamera) {
        // The configuration, camera wrapper, preview holder and front-camera flag are ignored in
        // this stub, whereas the library's recorder records from the camera with them.
        this.listener = listener;
        this.videoFile = videoFile;
    }

    public void toggleRecording() {
        if (released) return;
        recording = !recording;
        if (recording) {
            startedAt = System.currentTimeMillis();
            listener.onRecordingStarted();
            return;
        }
        listener.onRecordingStopped("Recording stopped");
        try {
            write(new File(videoFile.getFullPath()), (int) Math.max(1, (System.currentTimeMillis() - startedAt) * FPS / 1000));
            listener.onRecordingSuccess();
        } catch (Exception e) {
            listener.onRecordingFailed(e.getMessage());
        }
    }

    public void releaseAllResources() {
        recording = false;
        released = true;
    }

    private static void write(File out, int frames) throws Exception {
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            fo.write(placeholderClip(frames));
        }
    }

    /** The placeholder clip's bytes (also the backend stand-in's stored video clips). */
    public static byte[] placeholderClip(int frames) throws java.io.IOException {
        VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE1);
        entry.setWidth(SIZE);
        entry.setHeight(SIZE);
        entry.setDepth(24);
        SampleDescriptionBox stsd = new SampleDescriptionBox();
        stsd.addBox(entry);
        TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(FPS);
        meta.setWidth(SIZE);
        meta.setHeight(SIZE);
        byte[] grey = new byte[SIZE * SIZE * 3];
        Arrays.fill(grey, (byte) 0x80);
        List<Sample> samples = new ArrayList<>();
        for (int i = 0; i < frames; i++) samples.add(new SampleImpl(ByteBuffer.wrap(grey)));
        long[] durations = new long[frames];
        Arrays.fill(durations, 1);
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack("placeholder") {
            @Override public SampleDescriptionBox getSampleDescriptionBox() { return stsd; }
            @Override public long[] getSampleDurations() { return durations; }
            @Override public TrackMetaData getTrackMetaData() { return meta; }
            @Override public String getHandler() { return "vide"; }
            @Override public List<Sample> getSamples() { return samples; }
            @Override public void close() { }
        });
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new DefaultMp4Builder().build(movie).writeContainer(java.nio.channels.Channels.newChannel(bytes));
        return bytes.toByteArray();
    }
}
