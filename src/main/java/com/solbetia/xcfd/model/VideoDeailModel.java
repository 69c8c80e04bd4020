/*
 * Wraps a single VideoModel under the video key.
 */
package com.solbetia.xcfd.model;

public class VideoDeailModel {
    public VideoModel video;
}
