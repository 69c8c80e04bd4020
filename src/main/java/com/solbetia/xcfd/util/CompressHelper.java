/*
 * Holds default image compression settings (a 1080x1920 bound, JPEG at quality 80, ARGB_8888) and
 * passes them with a file's Uri to ImageUtils2.compressImage, which writes the result into a
 * CompressHelper folder under the app cache directory.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class CompressHelper {

    private String cacheDirectory;
    /**
     * Left null in this class, so buildCompressedPath falls back to the source file's name without
     * its extension.
     */
    private String fileName; //without extension
    private float maxWidth = 1080f;
    private float maxHeight = 1920f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    private Context context;

    public  CompressHelper(Context context) {
        this.context = context;
        cacheDirectory = context.getCacheDir().getPath() + File.separator + "CompressHelper";
    }

    public File compressFile(File file) {
        return ImageUtils2.compressImage(context, Uri.fromFile(file), maxWidth, maxHeight, compressFormat, bitmapConfig,
                quality, cacheDirectory, fileName);
    }
}
