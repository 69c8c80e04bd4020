package com.solbetia.xcfd.util;

import java.io.File;

public class FileUtil {

    /** Path of the update APK for a version, or null when its folder can't be made. */
    public static String getUpdateApkFilePath(String versionCode) {
        String dir = DownloadUtil.getInstance().getDownloadDir();
        // mkdirs returns false for a folder that already exists, so isDirectory is checked first.
        if (dir == null || !(new File(dir).isDirectory() || new File(dir).mkdirs())) return null;
        return DownloadUtil.getInstance().getApkPath(versionCode);
    }
}
