package com.solbetia.xcfd.util.oss;

import android.content.Context;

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
     * OSS endpoint the clients talk to; a test setup may point it at a local server.
     */
    public static String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";

    public static OssClientFactory getInstance() {
        return instance;
    }

    public OSS createOss(Context context, ApiSts.AliyunTokenBean token) {
        return new OSSClient(context.getApplicationContext(), endpoint,
                new OSSStsTokenCredentialProvider(token.access_key_id, token.access_key_secret, token.security_token));
    }
}
