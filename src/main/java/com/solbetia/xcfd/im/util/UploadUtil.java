/*
 * Sends an image or AAC voice file to the IM server as one multipart "file" part, with an
 * ImInterceptor built for the topic. For an image the interceptor carries the pixel size; for a
 * voice clip it carries the clip's duration. uploadImage and uploadAudio each prepare that
 * interceptor and then share upload, which builds the part and shows a send-failed toast when the
 * reply header is not successful.
 */
package com.solbetia.xcfd.im.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.solbetia.app.R;
import com.solbetia.xcfd.im.net.ImInterceptor;
import com.solbetia.xcfd.im.net.ImRequests;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.ui.toast.StaticToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads chat images and voice clips to the IM server, which then sends the IMG or VOICE message
 * into the topic named by the request's headers.
 */
public class UploadUtil {

    /**
     * URL-encodes a file name for a multipart header.
     */
    public static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so in practice the name is always
            // encoded and this raw-name fallback does not run.
            return name;
        }
    }

    public static void uploadImage(Context context, File image, long topicId) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth and outHeight are filled without allocating the
        // bitmap; if the file cannot be decoded they are set to -1.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);
        ImInterceptor interceptor = new ImInterceptor(topicId);
        interceptor.setImageSize(bounds.outWidth, bounds.outHeight);
        upload(context, image, "image/*", interceptor);
    }

    public static void uploadAudio(Context context, File audio, long duration, long topicId) {
        ImInterceptor interceptor = new ImInterceptor(topicId);
        interceptor.setAudioLength(duration);
        upload(context, audio, "audio/aac", interceptor);
    }

    private static void upload(Context context, File file, String type, ImInterceptor interceptor) {
        // The name is URL-encoded so that file names outside ASCII fit in the part's
        // Content-Disposition header.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", encode(file.getName()),
                RequestBody.create(MediaType.parse(type), file));
        ImRequests.upload(context, part, interceptor, new ResponseCallback<Object>() {
            @Override
            public void onResp(Object body, HeaderModel headModel) {
                // Only a failed header gives feedback; a successful upload shows nothing here.
                if (!headModel.success) {
                    StaticToast.showShort(context.getString(R.string.send_failed));
                }
            }
        });
    }
}
