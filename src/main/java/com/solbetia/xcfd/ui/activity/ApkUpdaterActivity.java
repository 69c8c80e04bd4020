/*
 * Shows the release notes for a new app version and lets the user download, check and install the
 * APK. start() puts a VersionCheckModel into the intent. onCreate relies on getBundleExtras having
 * already stored it in versionInfo, and it finishes at once when the model is null. The update
 * button either starts a DownloadUtil download or, when an earlier download finished
 * (freeTrafficMode), goes straight to the MD5 check. A matching or absent MD5 installs the file,
 * while a mismatch deletes it and resets the state for a fresh download. onRelease cancels a
 * download that is still running.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.callback.DownloadListener;
import com.solbetia.xcfd.model.VersionCheckModel;
import com.solbetia.xcfd.util.DownloadUtil;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * 新版本信息广告页
 */

public class ApkUpdaterActivity extends ExtendBaseActivity {

    private RecyclerView recyclerView;

    private MBaseQuickAdapter<String, BaseViewHolder> contentAdapter;
    private List<String> contentList;

    private Button updateButton;
    private ImageView closeButton;

    private TextView scheduleText;
    private LinearLayout scheduleContainer;
    /**
     * Percentage from 0 to 100 shown in the progress row; onDownloadFailed resets it to 0 so a
     * retry starts its display from zero.
     */
    private int downloadProgress = 0;
    /**
     * Stops repeated taps from starting a second download; only onDownloadFailed clears it again.
     */
    private boolean isDownloading;
    /**
     * Kept only so onRelease can cancel the request when the page goes away.
     */
    private Call downloadTask;


    VersionCheckModel versionInfo;//新版本信息

    //region 入口
    public static void start(Context context, VersionCheckModel updateInfo) {
        Intent intent = new Intent(context, ApkUpdaterActivity.class);
        intent.putExtra("INTENT_UPDATE", updateInfo);
        context.startActivity(intent);
    }
    //endregion

    //region 获取参数
    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);

        // True when preferences say the APK was already fully downloaded, so the button offers to
        // install without using mobile data and only re-verifies the stored file.
        freeTrafficMode = PrefUtils.isApkDownloadFinished();
        versionInfo = (VersionCheckModel) extras.get("INTENT_UPDATE");

    }
    //endregion


    //region 定义UI及变量
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.aul_rl_recycyle);
        progressBar = (ProgressBar) findViewById(R.id.aul_pb_schedule);
        updateButton = (Button) findViewById(R.id.aul_b_update);
        closeButton = (ImageView) findViewById(R.id.aul_iv_close);
        scheduleText = (TextView) findViewById(R.id.aul_tv_schedule);
        scheduleContainer = (LinearLayout) findViewById(R.id.aul_ll_scheduleContainer);

        setFinishOnTouchOutside(false);

        // Without the close button the user has no way out of this page, because back presses are
        // ignored and touches outside do not finish it.
        if (versionInfo.available) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        if (freeTrafficMode) {
            updateButton.setText("免流量安装");
        } else {
            updateButton.setText("立即体验");
        }
    }

    private void initContentList() {
        contentList = new ArrayList<>();
    }

    private void initAdapter() {
        contentAdapter =
                new MBaseQuickAdapter<String, BaseViewHolder>(
                        R.layout.item_apk_update_layout,
                        contentList, mContext) {
                    @Override
                    protected void convert(BaseViewHolder helper, String item) {
                        bindItem(helper, item);
                    }

                    protected void bindItem(BaseViewHolder helper, String item) {
                        helper.setText(R.id.iaul_tv_txt, item);
                    }
                };

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(contentAdapter);
    }
    //endregion


    //region 将监听器与定义好的UI及变量邦定
    private void bindListeners() {


        closeButton.setOnClickListener(view -> this.onCloseClick(view));
        updateButton.setOnClickListener(view -> this.onUpdateClick(view));
    }

    private void onCloseClick(View v) {
        // Records which version the user dismissed under the UPDATE_DISMISSDIALOG key before
        // leaving.
        PrefUtils.putString("UPDATE_DISMISSDIALOG", versionInfo.latest_version);
        closeActivity();
    }

    private void onUpdateClick(View v) {
        // The flag is set after the download call, so only the first tap downloads; later taps
        // just make sure the progress bar is visible.
        if (!freeTrafficMode) {
            if (!isDownloading) {
                downloadApk();
            }
            isDownloading = true;
            if (!progressBar.isShown()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            // Stored file path: a mismatch goes to onDownloadFailed, which clears freeTrafficMode
            // so the next tap downloads again.
            verifyApkMd5();
        }
    }

    /**
     * Swaps the button for the progress row; for example, 42 shows "正在下载：42%" and sets the bar to
     * 42.
     */
    private void showProgress(int progress) {
        scheduleContainer.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
        scheduleText.setText("正在下载：" + progress + "%");
        progressBar.setProgress(progress);
    }

    private void showInstallButton() {
        scheduleContainer.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setText("立即安装");
    }

    private void fillContent() {
        if (ListUtils.isNotEmpty(versionInfo.content)) {
            try {
                // Each CRLF-separated line of the notes becomes one row, so "a\r\nb" gives two
                // rows; any exception leaves the list as it was.
                String[] splitContent = versionInfo.content.split("\r\n");
                contentList.addAll(Arrays.asList(splitContent));
            } catch (Exception e) {
                //ignore
            }
        }
        //设置默认文案
        if (ListUtils.isEmpty(new String[]{versionInfo.content})) {
            // Falls back to a single default line when the check above reports the content as
            // empty.
            contentList.add("新版本更新，快来体验吧~");
        }

        contentAdapter.notifyDataSetChanged();
        // The bar is shown up front only when there is no stored APK, no download running, and the
        // close button is hidden.
        if (!freeTrafficMode && !isDownloading && !versionInfo.available) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private boolean freeTrafficMode;
    private ProgressBar progressBar;
    /**
     * Incremented once per MD5 verification in this activity instance.
     */
    private int md5CheckCount = 0;

    /**
     * 下载安装包
     */

    private void downloadApk() {
        Logger.logDebug("ApkUpdaterActivity", "downLoadApk: ");

        // Shows the current percentage (0 on a first run or after a failure) before the first
        // callback arrives.
        showProgress(downloadProgress);

        String downloadDir = DownloadUtil.getInstance().getDownloadDir();
        // The file name comes from latest_version, the same key that getApkPath and deleteApk use,
        // so download, check and delete all point at one file.
        final String apkFileName = DownloadUtil.getInstance().getApkFileName(versionInfo.latest_version);

        downloadTask = DownloadUtil.getInstance().download(versionInfo.apk_url, downloadDir,
                apkFileName, new DownloadListener() {
                    @Override
                    public void onFail() {
                        onDownloadFailed();
                    }

                    @Override
                    public void onLoading(long current, long total) {
                        // Ignores progress that arrives after the activity started finishing, so
                        // views are not touched during teardown.
                        if (isFinishing()) {
                            return;
                        }
                        // Multiplying in long before dividing keeps precision; for example,
                        // 5242880 of 10485760 bytes gives 50. A total of 0 would throw
                        // ArithmeticException.
                        downloadProgress = (int) (current * 100 / total);
                        showProgress(downloadProgress);
                        Logger.logDebug("ApkUpdaterActivity", "onCreate: " + current + " total= " + total);
                        // Completion is detected only when current equals total; the listener has
                        // no separate success callback here.
                        if (current == total) {
                            onDownloadSuccess();
                        }
                    }
                });
    }

    //下载失败
    private void onDownloadFailed() {
        // Reuses the install-button layout but relabels it as a retry, so the next tap, with every
        // flag reset below, downloads from scratch.
        showInstallButton();
        updateButton.setText("校验失败，重新下载");

        //删除本地安装包
        DownloadUtil.getInstance().deleteApk(versionInfo.latest_version);

        freeTrafficMode = false;
        isDownloading = false;
        downloadProgress = 0;
    }

    //下载成功
    private void onDownloadSuccess() {
        showInstallButton();

        // Marks the file as present, so a later tap on "立即安装" re-verifies and installs instead of
        // downloading again.
        freeTrafficMode = true;
        verifyApkMd5();
    }


    /**
     * 校验MD5
     */
    private void verifyApkMd5() {
        // With no expected checksum, verification is skipped and the file is installed directly.
        if (ObjectUtils.isEmpty(versionInfo.apk_md5)) {
            installApk();
            return;
        }
        md5CheckCount += 1;
        String downloadMD5 = FileUtils.getFileMD5ToString(
                DownloadUtil.getInstance().getApkPath(versionInfo.latest_version));
        Logger.logDebug(TAG, "downLoadApk:  " + downloadMD5 + "," + versionInfo.apk_md5);

        // Both sides are lowercased, so hex digits that differ only in case still match.
        downloadMD5 = downloadMD5.toLowerCase();
        if (versionInfo.apk_md5.toLowerCase().equals(downloadMD5)) {
            installApk();
        } else {
            onDownloadFailed();
        }
    }


    /**
     * 安装新版本APK
     */
    private void installApk() {
        // Installs from the same path that was just verified.
        DownloadUtil.getInstance().installApk(this,
                DownloadUtil.getInstance().getApkPath(versionInfo.latest_version));
    }


    private void closeActivity() {
        finish();
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // Null until a download has been started.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }
    //endregion

    //region 页面生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apk_update_layout);
        // The portrait lock is applied on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Finishes before any view setup, because initViews and fillContent dereference
        // versionInfo.
        if (versionInfo == null) {
            finish();
            return;
        }

        // Order matters: the list must exist before the adapter is built on it, and fillContent
        // needs both the views and the adapter.
        initViews();
        initContentList();
        initAdapter();
        bindListeners();
        fillContent();
    }

    /**
     * Back presses are swallowed, so only the close button or the install flow leaves this page.
     */
    @Override
    public void onBackPressed() {

    }

    //endregion
}
