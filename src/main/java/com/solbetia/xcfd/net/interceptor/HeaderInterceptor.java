/*
 * Adds authentication and device headers to each outgoing OkHttp request before passing it down
 * the chain. The access token and device values are fixed when the interceptor is built. The JWT
 * is read from the application on every request, and the channel is looked up once and then kept.
 */
package com.solbetia.xcfd.net.interceptor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.util.ChannelUtils;
import com.solbetia.xcfd.util.DeviceInfo;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor
{
    private final String netTag = "AppNet";
    private String accessToken;
    private String channel;
    private String osVersion;
    private String deviceId;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public HeaderInterceptor(String accessToken)
    {
        this.accessToken = accessToken;
        osVersion = DeviceInfo.getOsVersion();
        deviceId = DeviceInfo.getDeviceId();
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException
    {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        if (!TextUtils.isEmpty(accessToken))
        {
            try
            {
                builder.addHeader("X-Access-Token", accessToken).build();
            }catch (Exception e){}
        }

        // Read per request, so a token set or cleared after the client was created applies to the
        // next call without rebuilding the client.
        String jwtToken = SolbeTiaApplication.getInstance().getToken();
        if (!TextUtils.isEmpty(jwtToken))
        {
            builder.addHeader("Authorization", "Bearer " + jwtToken);
        }
        builder.addHeader("X-SolbeTia-AppVersion", "4.0.2");
        builder.addHeader("X-SolbeTia-OS", "Android");

        if (!TextUtils.isEmpty(osVersion))
        {
            builder.addHeader("X-SolbeTia-OSVersion", osVersion);
        }
        if (!TextUtils.isEmpty(deviceId))
        {
            builder.addHeader("X-SolbeTia-DeviceId", deviceId);
        }

        if (channel == null)
        {
            channel = ChannelUtils.getChannel(SolbeTiaApplication.getInstance());
        }
        // addHeader appends rather than replaces, so a header of this name already on the request
        // is kept alongside the new one.
        builder.addHeader("X-SolbeTia-channel", channel);

        Response response = chain.proceed(builder.build());

        return response;
    }
}
