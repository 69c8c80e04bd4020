/*
 * Runs one update check per start. onStartCommand puts the service in the foreground on Android
 * 8.0 and later, reads whether dismissed updates should be ignored, and sends the fixed version
 * 3.2.5 to AppApi.checkVersion. The response handler records the check result and the latest
 * version code on the application object, and honours a dismissed version stored in PrefUtils. It
 * then either opens ApkUpdaterActivity or deletes the downloaded apk for the current version.
 * Every path through the handler ends with stopSelf, after which onDestroy removes the foreground
 * notification.
 */
package com.solbetia.xcfd.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.AppState;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.VersionCheckModel;
import com.solbetia.xcfd.ui.activity.ApkUpdaterActivity;
import com.solbetia.xcfd.util.PrefUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.solbetia.xcfd.util.DownloadUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class VersionCheckService extends BaseService {

    String channelId = "solbetia";
    String channelName = "VersionCheckService";
    /**
     * Set only after startForeground runs, so below Android 8.0 it stays false and onStartCommand
     * retries a call that does nothing there.
     */
    boolean foreground;
    Map<String, Object> params = new HashMap<>();
    Call<VersionCheckModel> call;
    /**
     * When true, a dismissed version saved in preferences is ignored, so the update screen can
     * still appear.
     */
    private boolean missCheck;

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    /**
     * 创建前台通知
     */
    private void startForegroundNotification() {
        //判断android版本是否为android 8.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId,channelName);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_launch)
                    .setCategory("service")
                    .build();
            startForeground(AppState.FOREGROUND_NOTIFICATION_ID, notification);
            foreground = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            missCheck = intent.getBooleanExtra("KEY_MISSCHECK", false);
        }
        if (!foreground) startForegroundNotification();
        checkVersion();
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkVersion() {
        // Cancelling the pending call means only the most recent start's response is handled.
        if (call != null) call.cancel();
        if (params == null) params = new HashMap<>();
        params.put("version", "3.2.5");
        params.put("s", "android");
        call = AppApi.checkVersion(params, new ResponseCallback<VersionCheckModel>() {
            @Override
            public void onResp(VersionCheckModel respData, HeaderModel header) {
                handleVersionResponse(respData, header);
            }

            public void handleVersionResponse(VersionCheckModel respData, HeaderModel header) {
                // A failed header or missing latest_version marks the check as not done and ends
                // the service without prompting.
                if (!header.success || respData.latest_version == null) {
                    SolbeTiaApplication.getInstance().setVersionChecked(false);
                    stopSelf();
                    return;
                }
                SolbeTiaApplication.getInstance().setVersionChecked(true);
                // Versions become integers by stripping dots, so 3.3.0 gives 330; text NumberUtils
                // cannot parse gives 0.
                int latestVersion = NumberUtils.toInt(respData.latest_version.replaceAll("\\.", ""));
                SolbeTiaApplication.getInstance().setLatestVersionCode(latestVersion);
                if (!missCheck) {
                    String dismissVersion = PrefUtils.getStringOrDefault("UPDATE_DISMISSDIALOG", "");
                    // Example: dismissed 3.2.6 (326) against latest 3.3.0 (330) clears the key; an
                    // equal or higher dismissed version keeps it, and the check below then stops.
                    if (StringUtils.isNotEmpty(dismissVersion) && latestVersion > NumberUtils.toInt(dismissVersion.replaceAll("\\.", "")))//上一个忽略更新的版本小于当前最新版本，则清除本次更新的忽略状态
                        PrefUtils.removeKey("UPDATE_DISMISSDIALOG");
                    if (StringUtils.isNotEmpty(PrefUtils.getStringOrDefault("UPDATE_DISMISSDIALOG", ""))) {//当前版本处于忽略更新的取消操作
                        stopSelf();
                        return;
                    }
                }
                // The current code is derived the same way, 3.2.5 giving 325, so only a strictly
                // higher latest version opens the updater.
                int currentVersion = NumberUtils.toInt("3.2.5".replaceAll("\\.", ""));
                if (currentVersion < latestVersion) {
                    //有可用更新
                    Intent updateIntent = new Intent(VersionCheckService.this, ApkUpdaterActivity.class);
                    updateIntent.putExtra("name", respData.latest_version);
                    updateIntent.putExtra("data", respData.content);
                    updateIntent.putExtra("apk_available", respData.available);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // service context rather than an activity.
                    updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(updateIntent);
                } else {
                    // With no newer version, the downloaded apk for this version is deleted and
                    // the download-finished flag is reset.
                    DownloadUtil.getInstance().deleteApk("3.2.5");
                    PrefUtils.setApkDownloadFinished(false);
                }
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


}
