/*
 * Opens the Meiqia customer chat screen for the current user. On API 23 and later it first
 * requests storage permission if that is not granted. The user's non-empty name, phone, email and
 * avatar URL are sent both in the chat intent and through MQManager.updateClientInfo.
 */
package com.solbetia.xcfd.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;

import java.util.HashMap;

public class MQUtil {

    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1111;

    public static void conversationWrapper(final Activity context) {
        // Without the permission, only the request is made and no chat opens. The result arrives
        // under WRITE_EXTERNAL_STORAGE_REQUEST_CODE, and the method must be called again to open
        // the chat.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            HashMap<String, String> clientInfo = new HashMap<>();
            UserModel user = SolbeTiaApplication.getInstance().getUserModel();
            // Empty or null fields are left out rather than sent as blanks. With no user model, a
            // fixed guest name is the only entry.
            if (user != null) {
                if (!TextUtils.isEmpty(user.name)) {
                    clientInfo.put("name", user.name);
                }
                if (!TextUtils.isEmpty(user.phone)) {
                    clientInfo.put("tel", user.phone);
                }
                if (!TextUtils.isEmpty(user.email)) {
                    clientInfo.put("email", user.email);
                }
                if (!TextUtils.isEmpty(user.avatar_url)) {
                    clientInfo.put("avatar", user.avatar_url);
                }

            } else {
                clientInfo.clear();
                clientInfo.put("name", "游客");
            }
            // 打开美洽服务的聊天界面
            context.startActivity(new MQIntentBuilder(context).setClientInfo(clientInfo).build());
            MQConfig.isShowClientAvatar = true;
            // The outcome of this update is only logged. The chat screen has already been started
            // with the same info.
            MQManager.getInstance(context).updateClientInfo(clientInfo, new OnClientInfoCallback() {
                @Override
                public void onSuccess() {
                    Logger.logDebug("MQService", "美恰用户数据更新成功");
                }

                @Override
                public void onFailure(int i, String s) {
                    Logger.logError("MQService", "美恰用户数据更新失败");
                }
            });

        }
    }

}
