/*
 * Asks the server for the latest app version and compares it with the fixed local version "4.0.2",
 * reducing both to integers by removing the dots. The result is recorded on the application
 * singleton, may launch CoverActivity for listed channels when the local build is newer, and opens
 * ApkUpdaterActivity when the server version is higher. A version the user dismissed earlier, kept
 * in preferences under "UPDATE_DISMISSDIALOG", suppresses the dialog on unforced checks until a
 * newer version appears. The shared singleton keeps one in-flight request, and each new check
 * cancels the previous one.
 */
package com.solbetia.xcfd.util;

import android.content.Context;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.VersionCheckModel;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.ui.activity.ApkUpdaterActivity;
import com.solbetia.xcfd.ui.activity.kt.CoverActivity;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class VersionChecker {

    /**
     * Created lazily by getInstance with double-checked locking and then shared by all callers.
     */
    private static VersionChecker instance = null;
    private Map<String, Object> requestParams = new HashMap<>();
    private Call<VersionCheckModel> versionCall;

    public static VersionChecker getInstance() {
        if (instance == null) {
            synchronized (VersionChecker.class) {
                if (instance == null)
                    instance = new VersionChecker();
            }
        }
        return instance;
    }

    public void checkVersion(Context context) {
        checkVersionWithOptions(context, false);
    }

    public void checkVersionWithOptions(final Context context, final boolean forced) {
        if (context == null) return;
        if (requestParams == null)
            requestParams = new HashMap<>();

        // Cancels any earlier request first, so only the latest check's response reaches the
        // handling code.
        if (versionCall != null) {
            versionCall.cancel();
        }
        requestParams.put("version", "4.0.2");
        requestParams.put("s", "android");
        versionCall = AppApi.checkVersion(requestParams, new ResponseCallback<VersionCheckModel>() {
            @Override
            public void onResp(VersionCheckModel versionCheckModel, HeaderModel headerModel) {

                // A failed header or a missing latest version marks the check as not done and
                // stops before any dialog or cleanup.
                if (!headerModel.success || versionCheckModel.latest_version == null) {
                    SolbeTiaApplication.getInstance().setVersionChecked(false);
                    return;
                }
                // Dots are removed before parsing, so "4.1.0" becomes 410 and the local "4.0.2"
                // becomes 402; NumberUtils.toInt returns 0 for text it cannot parse.
                int intPresent = NumberUtils.toInt(versionCheckModel.latest_version.replaceAll("\\.", ""));
                int localVersion = NumberUtils.toInt("4.0.2".replaceAll("\\.", ""));
                // contains is tested against one comma-separated string, so the channel matches
                // when its text appears anywhere in that list; the cover screen opens only when
                // the local build is also newer than the server's.
                if ("huawei,xiaomi,oppo,vivo,meizu,oneplus,lenovo,360,baidu,ali".contains(ChannelUtils.getChannel(context))
                        && localVersion > intPresent) {
                    CoverActivity.CoverLauncher.start(context);
                }

                SolbeTiaApplication.getInstance().setVersionChecked(true);
                SolbeTiaApplication.getInstance().setLatestVersionCode(intPresent);
                // For unforced checks, a stored dismissed version lower than the server's is
                // cleared, so dismissed "4.0.3" (403) against server 410 is removed and the dialog
                // can show; any value left stored makes the method return, skipping both the
                // dialog and the APK cleanup below.
                if (!forced) {
                    String pre = PrefUtils.getStringOrDefault("UPDATE_DISMISSDIALOG", "");
                    if (ListUtils.isNotEmpty(pre) && intPresent > NumberUtils.toInt(pre.replaceAll("\\.", "")))
                        PrefUtils.removeKey("UPDATE_DISMISSDIALOG");
                    if (ListUtils.isNotEmpty(PrefUtils.getStringOrDefault("UPDATE_DISMISSDIALOG", "")))
                        return;
                }
                // With the local build up to date or newer, the downloaded APK for this version is
                // deleted and its download-finished flag reset.
                if (localVersion < intPresent) {
                    // 如果本地版本较低显示更新弹窗
                    ApkUpdaterActivity.start(context, versionCheckModel);
                } else {
                    DownloadUtil.getInstance().deleteApk("4.0.2");
                    PrefUtils.setApkDownloadFinished(false);
                }
            }
        });
    }

    public void cancelCheck() {
        if (versionCall != null) versionCall.cancel();
    }

}
