/*
 * Settings for one guide animation: a JSON path, an images path, playback flags and a display
 * name, built through either of two chained constructors.
 */
package com.solbetia.xcfd.model;

public class GuideModel {
    public String id;
    public String jsonPath;
    public String imagesPath;
    public boolean autoPlay;
    public int repeatCount;
    public boolean showProcess;
    public String cnName;

    public GuideModel(String id, String jsonPath,
                      String imagesPath, boolean autoPlay,
                      int repeatCount, boolean showProcess, String cnName) {
        // Delegates to the four-argument constructor first, then overwrites the playback defaults
        // it set with the given values.
        this(id, jsonPath, imagesPath, cnName);
        this.autoPlay = autoPlay;
        this.repeatCount = repeatCount;
        this.showProcess = showProcess;
    }

    public GuideModel(String id, String jsonPath,
                      String imagesPath, String cnName) {
        this.id = id;
        this.jsonPath = jsonPath;
        this.imagesPath = imagesPath;
        this.cnName = cnName;
        // Defaults are autoplay on, repeatCount 0 and showProcess off.
        this.autoPlay = true;
        this.repeatCount = 0;
        this.showProcess = false;
    }
}
