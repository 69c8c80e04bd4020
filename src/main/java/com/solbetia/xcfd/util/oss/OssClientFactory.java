package com.solbetia.xcfd.util.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.solbetia.xcfd.model.ApiSts;

/**
 * Builds Aliyun OSS clients from the temporary (STS) credentials the server hands out.
 */
public class OssClientFactory {
    private static final OssClientFactory instance = new OssClientFactory();
    /**
     * OSS endpoint the clients talk to when the STS answer names no uploadPath.
     */
    public static String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";

    public static OssClientFactory getInstance() {
        return instance;
    }

    public OSS createOss(Context context, ApiSts.AliyunTokenBean token) {
        // Either value must be an absolute URL with a scheme, because its authority is used below.
        // A malformed one makes URI.create throw IllegalArgumentException.
        String url = token.uploadPath != null ? token.uploadPath : endpoint;
        ClientConfiguration conf = new ClientConfiguration();
        // an endpoint given by IP address takes its Host header from here
        conf.setIpWithHeader(java.net.URI.create(url).getAuthority());
        // The application context keeps the client from holding on to an activity.
        return new OSSClient(context.getApplicationContext(), url,
                new OSSStsTokenCredentialProvider(token.access_key_id, token.access_key_secret, token.security_token), conf);
    }
}
