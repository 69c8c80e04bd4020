/*
 * Concatenates several MP4 files into one. Each input is parsed, and its sound and video tracks
 * are gathered separately in input order. Each group is joined end to end into a single track of a
 * new movie, which is then built and written to the output path. Tracks of any other kind are
 * dropped.
 */
package com.solbetia.xcfd.util.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoMerger {
    private String outputPath;
    private String[] inputPaths;

    public VideoMerger(String[] inputPaths,String outputPath) {
        this.inputPaths = inputPaths;
        this.outputPath = outputPath;
    }

    /**
     * Runs synchronously, doing all parsing and writing on the calling thread.
     */
    public void merge(){
        try {
            List<Movie> inputMovies = new ArrayList<>();
            for (String path : inputPaths) {
                Movie movie = MovieCreator.build(path);
                inputMovies.add(movie);
            }
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();
            for (Movie m : inputMovies) {
                for (Track t : m.getTracks()) {
                    // "soun" and "vide" are the ISO media handler types for audio and video.
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();
            // An empty group adds no track, so inputs without audio give a video-only file; the
            // audio track, when present, is added first.
            if(!audioTracks.isEmpty()) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            if(!videoTracks.isEmpty()) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            // Any failure while reading, building or writing is printed and rethrown unchecked, so
            // the caller learns that the output is missing or partial.
            Container outContainer = new DefaultMp4Builder().build(result);
            FileChannel fc = new RandomAccessFile(outputPath, "rw").getChannel();
            outContainer.writeContainer(fc);
            fc.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
