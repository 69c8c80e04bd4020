/* Stand-in for LandscapeVideoCamera's VideoFile (not served by any registry). */
package com.jmolsmobile.landscapevideocapture;

import android.os.Environment;

import java.io.File;

public class VideoFile {
    private final String fileName;

    public VideoFile(String fileName) {
        this.fileName = fileName;
    }

    public String getFullPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName).getAbsolutePath();
    }
}
