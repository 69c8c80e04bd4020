/*
 * Holds the session token in a static field. On request, it queries the server for cm data keyed
 * by a lowercase SHA-256 hex digest of that token and broadcasts successful data on RxBus.
 */
package com.solbetia.xcfd.network;

import android.util.Log;

import com.blankj.utilcode.util.EncryptUtils;
import com.solbetia.xcfd.model.ApiCm;
import com.solbetia.xcfd.model.websocket.ApiData;
import com.solbetia.xcfd.trade.HoldCheckApi;
import com.solbetia.xcfd.util.RxBus;

public class CmRequester {

    public static final String TAG = "a";
    private static String token;

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        CmRequester.token = token;
    }

    //用令牌的 SHA-256 摘要查询 cm 数据，成功后发布到 RxBus
    public static void syncCmData() {
        // Without a token there is nothing to hash, so no request is sent.
        if (getToken() == null) {
            return;
        }

        HoldCheckApi.checkHold(EncryptUtils.encryptSHA256ToString(getToken()).toLowerCase(), new ApiCallback<ApiData<ApiCm>>() {
            @Override
            public void onSuccess(ApiData<ApiCm> response) {
                if (response == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + response.toString());
                if (response.isSuccess()) {
                    RxBus.getInstance().post(ApiCm.class, response.data);
                } else {
                    Log.e(TAG, "onResponse: " + response.toString());
                }
            }

            // The empty override skips ApiCallback's dialog dismissal and error toasts, so
            // failures of this request stay silent.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

}
