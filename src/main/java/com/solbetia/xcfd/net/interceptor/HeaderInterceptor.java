package com.solbetia.xcfd.net.interceptor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.util.ChannelUtils;
import com.solbetia.xcfd.util.DeviceInfo;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

/**
 * Adds auth, app, OS, device and channel headers to every request sent through a client that has
 * this interceptor.
 */
public class HeaderInterceptor implements u
{
    private final String netTag = "AppNet";
    private String accessToken;
    private String channel;
    private String osVersion;
    private String deviceId;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * OS version and device id are read once here; a null token means only the JWT header can
     * carry auth.
     */
    public HeaderInterceptor(String accessToken)
    {
        this.accessToken = accessToken;
        osVersion = DeviceInfo.getOsVersion();
        deviceId = DeviceInfo.getDeviceId();
    }

    @Override
    public ac intercept(@NonNull a chain) throws IOException
    {
        aa request = chain.a();
        aa.a builder = request.e();

        if (!TextUtils.isEmpty(accessToken))
        {
            try
            {
                // Errors while adding the token header are swallowed, so the request still goes
                // out, just without X-Access-Token.
                builder.b("X-Access-Token", accessToken).d();
            }catch (Exception e){}
        }

        // Read on every request, so a new login token applies without rebuilding the client.
        String jwtToken = SolbeTiaApplication.getInstance().getJwtToken();
        if (!TextUtils.isEmpty(jwtToken))
        {
            builder.b("Authorization", "Bearer " + jwtToken);
        }
        builder.b("X-SolbeTia-AppVersion", "4.0.2");
        builder.b("X-SolbeTia-OS", "Android");

        if (!TextUtils.isEmpty(osVersion))
        {
            builder.b("X-SolbeTia-OSVersion", osVersion);
        }
        if (!TextUtils.isEmpty(deviceId))
        {
            builder.b("X-SolbeTia-DeviceId", deviceId);
        }

        // Channel is looked up lazily on first use and then kept for the life of this interceptor.
        if (channel == null)
        {
            channel = ChannelUtils.getChannel(SolbeTiaApplication.getInstance());
        }
        builder.b("X-SolbeTia-channel", channel);

        ac response = chain.a(builder.d());

        return response;
    }
}
