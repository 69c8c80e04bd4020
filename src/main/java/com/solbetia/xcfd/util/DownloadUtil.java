/*
 * Downloads a URL to a file, resuming from any partial file, and reports progress to a
 * DownloadListener on the main thread; it also locates, deletes and installs a downloaded APK.
 * download sends a Range request that starts at the existing file length. OkHttp's asynchronous
 * callback then does one of three things: it appends the body through an RxJava stream on the io
 * scheduler, it reports an already complete file, or it reports failure. The shared OkHttpClient,
 * the main-thread Handler and the url-to-Call map belong to the single instance created through
 * InstanceHolder. A partial file is continued rather than replaced unless the server sends the
 * whole resource.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.callback.DownloadListener;
import org.apache.commons.lang3.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtil {
    private OkHttpClient httpClient;
    /**
     * Moves listener callbacks from OkHttp's background threads onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Caches the app-specific external files path; it stays null, and is looked up again on the
     * next call, while that directory is unavailable.
     */
    private static String cachedDownloadDir;
    private Disposable downloadDisposable;
    /**
     * In-flight calls keyed by URL; an entry is removed when a request fails, gets a non-2xx code
     * other than 416, or finishes writing.
     */
    private SimpleArrayMap<String, Call> downloadCalls = new SimpleArrayMap<>();

    /**
     * Package-private so callers go through getInstance; the ten-second timeouts apply to each
     * connect, read and write, so a stalled transfer fails instead of waiting forever.
     */
    DownloadUtil() {
        // Setup HTTP client.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        httpClient = httpClientBuilder.build();
    }

    /**
     * Class initialization runs once, so every getInstance caller shares one instance without
     * explicit locking.
     */
    private static class InstanceHolder {
        static DownloadUtil instance = new DownloadUtil();
    }

    public static DownloadUtil getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the Call so the caller can cancel it; progress values passed to the listener count
     * the whole file, including bytes already on disk.
     */
    public Call download(String url, String saveDir, String saveName, DownloadListener listener) {
        String filePath = saveDir + File.separator + saveName;
        File file = new File(filePath);
        long startIndex = 0;
        // Example: an existing 1000-byte file produces the header bytes=1000-, asking the server
        // only for the rest.
        if (file.exists()) {
            startIndex = file.length();
            Logger.logDebug("DownloadUtil", "download: 文件存在startIndex= " + startIndex);
        }
        Request request = new Request.Builder()
                .url(url)
                .header("RANGE", "bytes=" + startIndex + "-")
                .build();

        Call call = httpClient.newCall(request);
        final long finalStartIndex = startIndex;
        call.enqueue(new Callback() {
            // total file size
            long totalLength;

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                downloadCalls.remove(url);
                mainHandler.post(() -> notifyFail(listener));
                Logger.logError("DownloadUtil", "onFailure: " + call.isExecuted() + " " + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // use Rx to handle response body
                if (response.isSuccessful()) {
                    // A 2xx response streams the body on the io scheduler; each emitted value is
                    // the running file length, which onNext turns into onLoading(length,
                    // totalLength) on the main thread.
                    downloadDisposable = Observable.<Long>create(o -> writeResponse(finalStartIndex, response, saveDir, file, url, o))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(downloadProgress -> onNext(listener, downloadProgress),
                                    throwable -> onError(throwable), () -> onComplete());
                } else if (response.code() == 416) {
                    // A 416 is taken to mean the local file already holds every byte, so the
                    // listener gets equal downloaded and total values; with an empty local file
                    // nothing is reported.
                    response.close();
                    if (finalStartIndex > 0) {
                        mainHandler.post(() -> notifyLoading(listener, finalStartIndex));
                    }
                } else {
                    response.close();
                    downloadCalls.remove(url);
                    mainHandler.post(() -> notifyFail(listener));
                }
            }

            // startIndex is reused as the running file length, starting from the resume point, or
            // from 0 when the file is rewritten.
            private void writeResponse(long startIndex, Response response, String saveDir, File file, String url, ObservableEmitter<Long> o) throws Exception {
                InputStream is = null;
                byte[] buffer = new byte[4096];

                FileOutputStream fos = null;
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) return;
                    // create destination folder if not exists
                    File dir = new File(saveDir);
                    if (!dir.exists()) dir.mkdirs();

                    is = responseBody.byteStream();
                    // A 206 means the Range was honoured, so the body holds only the remainder and
                    // the full size needs a separate blocking request through getContentLength. A
                    // 200, or a fresh start, delivers the whole file, so the old partial file is
                    // deleted to avoid appending a second copy, and the body length is the total.
                    if (startIndex == 0 || response.code() != 206) {
                        startIndex = 0;
                        if (file.delete()) {
                            Logger.logError("DownloadUtil", "onResponse: 需要删除文件 ");
                        }
                        totalLength = responseBody.contentLength();
                    } else {
                        totalLength = getContentLength(url);
                    }

                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    Logger.logDebug("DownloadUtil", "saveFile: startIndex= " + startIndex);
                    // Append mode keeps the existing bytes so resumed data lands after them.
                    fos = new FileOutputStream(file, true);

                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        startIndex += len;
                        // Example: resuming at 1000 with full 4096-byte reads emits 5096, 9192 and
                        // so on up to the file size.
                        o.onNext(startIndex);
                    }

                    Logger.logDebug("DownloadUtil", "saveFile: download= " + startIndex + " total= " + totalLength);
                    // 判断是否下载完成
                    if (StringUtils.endsWith(url, "apk") && startIndex == totalLength) {
                        // Set only when the bytes on disk equal the expected total; if
                        // getContentLength returned 0 for a resumed download, the flag stays
                        // unset.
                        PrefUtils.setApkDownloadFinished(true);
                    }
                } catch (Exception e) {
                    // A read or write error is signalled as -1, which onNext turns into onFail
                    // instead of a progress update.
                    o.onNext(-1L); // 下载失败
                } finally {
                    // Runs on every exit path, including the early return for a missing body.
                    downloadCalls.remove(url);
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                }
            }

            private void notifyFail(DownloadListener listener) {
                if (listener != null)
                    listener.onFail();
            }

            private void onNext(DownloadListener listener, Long downloadLength) throws Exception {
                if (listener != null) {
                    if (downloadLength != -1L) {
                        listener.onLoading(downloadLength, totalLength);
                    } else {
                        listener.onFail();
                    }
                }
            }

            private void notifyLoading(DownloadListener listener, long downloadLength) {
                if (listener != null) {
                    listener.onLoading(downloadLength, downloadLength);
                }
            }

            private void onError(Throwable th) throws Exception {
                // do nothing.
            }

            private void onComplete() throws Exception {
                downloadDisposable.dispose();
            }
        });

        downloadCalls.put(url, call);

        return call;
    }

    /**
     * Sends a blocking GET for the full resource and returns its Content-Length. It returns 0 on
     * an I/O error or a non-2xx status, and -1 when OkHttp does not know the length. Network calls
     * throw on Android's main thread, so download calls this only from the io scheduler.
     */
    public long getContentLength(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response != null && response.body() != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                assert body != null;
                long contentLength = body.contentLength();
                body.close();
                return contentLength;
            }
        } catch (IOException e) {
            // do nothing
        }
        return 0;
    }

    /**
     * Opens the system package installer for filePath; on API 24 and above the read-permission
     * flag lets the installer open the URI from UriUtils.resolveUri.
     */
    public void installApk(Context ctx, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(UriUtils.resolveUri(ctx, filePath),
                "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    public String getDownloadDir() {
        if (cachedDownloadDir == null) {
            // App-specific external storage; getExternalFilesDir returns null when shared storage
            // is unavailable.
            File appFilesDir = SolbeTiaApplication.getContext().getExternalFilesDir(null);
            if (appFilesDir != null) {
                cachedDownloadDir = appFilesDir.getPath();
            }
        }
        return cachedDownloadDir;
    }

    /**
     * Example: version 1.2.0 gives solbetia1.2.0.apk, which getApkPath joins to the download
     * directory.
     */
    public String getApkFileName(String version) {
        return "solbetia" + version + ".apk";
    }

    public String getApkPath(String version) {
        return getDownloadDir() + File.separator + getApkFileName(version);
    }

    /**
     * 删除下载的apk
     */
    public void deleteApk(String version) {
        // Removes the APK for the given version if it is present; a failed delete is only logged.
        String filePath = getApkPath(version);
        File apkFile = new File(filePath);
        if (apkFile.exists()) {
            if (apkFile.delete()) {
                Logger.logDebug("DownloadUtil", "deleteApk: success");
            } else {
                Logger.logDebug("DownloadUtil", "deleteApk: fail");
            }
        }
    }
}
