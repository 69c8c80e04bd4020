/*
 * Downloads the APK from AppConfig.APK_URL into a per-version file, resumes from the bytes the
 * file already holds, shows progress in a notification and opens the system installer when the
 * download completes. update() drives the work: initFile() picks the file, handleConnFile()
 * retries initConnection() to get a ranged GET, and updateFile() streams the body to disk while
 * updateProgress() refreshes the notification. The fields hasDownload and contentLength are shared
 * by these steps, and hasDownload is both the Range start and the write offset, so it must match
 * the bytes on disk. The constructor posts the notification at once, so each exit path of update()
 * cancels it or completes it.
 */
package com.solbetia.xcfd.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdater {

    /**
     * Result codes returned by update(); only SUCCESS leads to install().
     */
    public static final int ERR_INIT_FILE = 1;
    public static final int ERR_NET = 2;
    public static final int ERR_WRITE_FILE = 3;
    public static final int SUCCESS = 0;

    private Context context;

    /**
     * Expected total size in bytes: the bytes already on disk plus the length the server reports
     * for the remaining range. initConnection() sets it and updateProgress() reads it.
     */
    private long contentLength;
    /**
     * Bytes of the file written so far. update() seeds it from file.length(), updateFile()
     * advances it per chunk, and a 416 reply resets it to 0.
     */
    private long hasDownload;
    private int lastPercent = 0;
    private static final int ID_NOTIFICATION = 7497;
    private String versionCode;
    private NotificationManager nm;
    private NotificationCompat.Builder notificationBuilder;

    public ApkUpdater(Context context, String versionCode) {
        this.context = context;
        this.versionCode = versionCode;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
        nm.notify(ID_NOTIFICATION, notificationBuilder
                .setSmallIcon(R.drawable.ic_launch)
                .setContentTitle("正在下载")
                .setProgress(100, 0, false)
                .build());
    }

    /**
     * Blocks the calling thread with network I/O and 3-second sleeps, and Android does not allow
     * network calls on the main thread. handleConnFile() runs at most four times: reTry becomes 1,
     * 2 and 3 after failures, and the fourth failure makes it 4, which exceeds 3 and stops the
     * loop. The state of the last attempt is returned, so a failed run reports ERR_NET or
     * ERR_WRITE_FILE.
     */
    public int update() {
        int state;
        int reTry = 0;
        File file = initFile();
        if (file == null) {
            nm.cancel(ID_NOTIFICATION);
            return ERR_INIT_FILE;
        }
        // Resume point: with 1,048,576 bytes already on disk, the first request asks for
        // bytes=1048576-.
        hasDownload = file.length();
        while (true) {
            state = handleConnFile(file);
            if (state == SUCCESS) {
                install(file);
                break;
            }
            reTry++;
            try {
                if (reTry > 3) {
                    nm.cancel(ID_NOTIFICATION);
                    break;
                }
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.logError("UpdaterErr", e.toString() + "--0");
                nm.cancel(ID_NOTIFICATION);
                return state;
            }
        }
        return state;
    }


    /**
     * Makes up to three connection attempts, 3 seconds apart. Once a connection is obtained,
     * updateFile() alone decides the result and this level does not retry. If all attempts fail,
     * ERR_NET is returned.
     */
    private int handleConnFile(File file) {
        int state = ERR_NET;
        int reTry = 0;
        while (true) {
            HttpURLConnection conn = initConnection(file);
            if (conn != null) {
                state = (updateFile(file, conn)) ? SUCCESS : ERR_WRITE_FILE;
                break;
            }
            reTry++;
            if (reTry >= 3) {
                break;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.logError("UpdaterErr", e.toString() + "--1");
                break;
            }
        }
        return state;
    }

    /**
     * Returns null when FileUtil gives no path, when the file cannot be created, or on
     * IOException. An existing file is returned as it is, so its contents are resumed.
     */
    private File initFile() {
        File file = null;
        try {
            String path = FileUtil.getUpdateApkFilePath(versionCode);
            if(path == null) {
                Logger.logError("UpdaterErr", "Init File Directories Error--2-1");
                return file;
            }
            file = new File(path);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Logger.logError("UpdaterErr", "Init File Error--3");
                    file = null;
                }
            }
        } catch (IOException e) {
            Logger.logError("UpdaterErr", e.toString() + "--4");
            file = null;
        }
        return file;
    }

    private HttpURLConnection initConnection(File file) {
        HttpURLConnection conn = null;
        try {
            URL httpUrl = new URL(AppConfig.APK_URL);
            conn = (HttpURLConnection) httpUrl.openConnection();
            // 设置HttpURLConnection
            conn.setRequestMethod("GET");
            conn.setRequestProperty("RANGE", "bytes=" + hasDownload + "-");
            conn.setRequestProperty("Accept", "*/*");
            conn.setConnectTimeout(5000);
            // A 200, 412 or 404 reply counts as a failure and the connection is dropped, so only
            // other codes, such as 206 Partial Content, go on to be read.
            if (conn.getResponseCode() == 200
                    || conn.getResponseCode() == 412
                    || conn.getResponseCode() == 404) {
                Logger.logError("UpdaterErr", "ResponseCode Error:" + conn.getResponseCode() + "--5-1");
                conn.disconnect();
                conn = null;
            } else if(conn.getResponseCode() == 416) {
                if(file.delete() && file.createNewFile()) {
                    hasDownload = file.length();
                    Logger.logError("UpdaterErr", "ResponseCode Error:" + conn.getResponseCode() + "--5-2  recreated file");
                    conn.disconnect();
                    conn = null;
                } else {
                    Logger.logError("UpdaterErr", "ResponseCode Error:" + conn.getResponseCode() + "--5-3");
                    conn.disconnect();
                    conn = null;
                }
            } else {
                // Example: 3,000 bytes on disk and a reported content length of 7,000 give a
                // contentLength of 10,000.
                contentLength = conn.getContentLength() + hasDownload;
            }
        } catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Logger.logError("UpdaterErr", e.toString() + "--6");
            conn = null;
        }
        return conn;
    }

    /**
     * Writes the response body at offset hasDownload in 4 KB chunks. It returns true only when the
     * stream reaches its end without an IOException. The finally block closes both streams and
     * disconnects on every path.
     */
    private boolean updateFile(File file, HttpURLConnection conn) {
        boolean state;
        RandomAccessFile randomAccessFile = null;
        InputStream ins = null;
        try {
            // 将文件偏移量设置到已下载的位置
            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(hasDownload);

            byte[] buffer = new byte[4096];
            int length = 0;
            ins = conn.getInputStream();
            while ((length = ins.read(buffer)) != -1) {
                randomAccessFile.write(buffer, 0, length);
                hasDownload += length;
                updateProgress(contentLength, hasDownload);
            }
            state = true;
        } catch (IOException e) {
            Logger.logError("UpdaterErr", e.toString() + "--7-2");
            state = false;
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if(randomAccessFile != null) {
                    randomAccessFile.close();
                }
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    private void updateProgress(long length, long hasDownload) {
        // Example: 2,500 of 10,000 bytes gives 25.0, which is cast to 25; the notification is
        // rebuilt only if 25 exceeds lastPercent.
        float dProgress = 100f * hasDownload / length;
        int progress = (int) dProgress;
        if (progress > lastPercent || progress == 100) {
            notificationBuilder.setProgress(100, progress, false);
            // At 100 the title changes, the final state is posted and the notification is then
            // removed. The finished flag is also stored through SharedpreferenceUtil.
            if (progress == 100) {
                notificationBuilder.setContentTitle("下载完成");
                nm.notify(ID_NOTIFICATION, notificationBuilder.build());
                nm.cancel(ID_NOTIFICATION);
            } else {
                nm.notify(ID_NOTIFICATION, notificationBuilder.build());
            }
            if (progress == 100) {
                SharedpreferenceUtil.setApkDownloadFinished(true);
            }

        }
        lastPercent = progress;
    }

    private void install(File file) {
        Logger.logError("apkInstall", "installPath:" + file.getPath() + " f name:" + file.getName() + " f length:" + file.length());
        Intent intent = new Intent();
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
