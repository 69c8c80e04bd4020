/*
 * Holds a list of VideoModel entries under the videos key.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class VideoListModel {


    public List<VideoModel> videos;
}
