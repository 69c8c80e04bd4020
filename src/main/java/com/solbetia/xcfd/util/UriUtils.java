/*
 * Turns a web address or local file path into a Uri, choosing a FileProvider content Uri on API 24
 * and above and a plain file Uri below it.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.solbetia.app.SolbeTiaApplication;

import java.io.File;

public class UriUtils {

    public static String authority = "com.solbetia.xcfd.fileprovider";

    public static Uri resolveUri(Context context, String url) {
        // Any string starting with "http", including https, is parsed unchanged; everything else
        // is treated as a local file path.
        if (url.startsWith("http"))
            return Uri.parse(url);

        if (Build.VERSION.SDK_INT >= 24) // SDK Above Android N
            return FileProvider.getUriForFile(context, authority, new File(url));
        return Uri.fromFile(new File(url));
    }

    /**
     * Uses the application-wide context given by SolbeTiaApplication.getContext().
     */
    public static Uri getUriForFile(File file) {
        return getUriForFile(SolbeTiaApplication.getContext(), file);
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) // SDK Above Android N
            return FileProvider.getUriForFile(context, authority, file);
        return Uri.fromFile(file);
    }

}
