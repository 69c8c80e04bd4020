/*
 * Adds identifying headers to every OkHttp request that passes through it. It sends the signed-in
 * user's token when a user model exists, the topic id given at construction, and the optional
 * image size and audio length set beforehand. It also sends fixed app and OS headers, plus the OS
 * version and device id read once in the constructor. Set the image size or audio length before
 * the request runs, because intercept reads those fields at that moment.
 */
package com.solbetia.xcfd.im.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.util.DeviceInfo;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImInterceptor implements Interceptor{

    private static final String TAG = "ImInterceptor";

    private final Charset UTF8 = Charset.forName("UTF-8");
    private long topicID;
    private int width;
    private int height;
    private long audioLength;
    private long mBeginTime;

    private String mOsVersion;
    private String mDeviceId;

    /**
     * The OS version and device id are captured once here, so every request from this instance
     * sends the same values.
     */
    public ImInterceptor(long topicID) {
        this.topicID = topicID;
        mOsVersion = DeviceInfo.getOsVersion();
        mDeviceId  = DeviceInfo.getDeviceId();
    }

    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setAudioLength(long audioLength) {
        this.audioLength = audioLength;
    }

    @Override public Response intercept(@NonNull Chain chain) throws IOException {
        Request original = chain.request();

        Request.Builder builder = original.newBuilder();
        //添加token
        if (SolbeTiaApplication.getInstance().getUserModel() != null) {
            builder.header("X-SolbeTia-Token", SolbeTiaApplication.getInstance().getUserModel().th_user_token);
        }
        builder.header("X-SolbeTia-TopicId", String.valueOf(topicID));
        // Image headers go out only when both sides are non-zero; a width of 300 with a height of
        // 0 sends neither header.
        if (width != 0 && height != 0) {
            builder.header("X-SolbeTia-Img-Width", String.valueOf(width));
            builder.header("X-SolbeTia-Img-Height", String.valueOf(height));
        }
        // An audio length of zero counts as unset and adds no header.
        if (audioLength != 0) {
            builder.header("X-SolbeTia-Audio-Length", String.valueOf(audioLength));
        }

        builder.header("X-SolbeTia-AppVersion", "4.0.2");

        builder.header("X-SolbeTia-OS", "Android");

        if(!TextUtils.isEmpty(mOsVersion)){
            builder.header("X-SolbeTia-OSVersion", mOsVersion);
        }

        if(!TextUtils.isEmpty(mDeviceId)){
            builder.header("X-SolbeTia-DeviceId", mDeviceId);
        }

        Request request = builder.build();
        return chain.proceed(request);
    }

    private void log(final Request request, final RequestBody body,
                     final Response response) throws IOException {
    }
}
