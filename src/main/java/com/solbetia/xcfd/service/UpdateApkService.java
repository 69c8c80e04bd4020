/*
 * Started service that runs ApkUpdater on a ThreadManager worker, using the "data" extra, and
 * shows the outcome as a long toast. The worker maps the updater's result code to a message and
 * signals a main-thread Handler. The Handler reads the message from the Future, toasts it and
 * stops the service through the static instance.
 */
package com.solbetia.xcfd.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.ApkUpdater;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.ThreadManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class UpdateApkService extends BaseService {

    private CallableHandler handler;
    private static UpdateApkService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final ApkUpdater apkUpdater = new ApkUpdater(this, intent.getStringExtra("data"));
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result;
                // Code 0 gives the download-complete message, and codes 1, 2 and 3 give distinct
                // failure messages; any other code gets the generic failure text.
                switch (apkUpdater.update()) {
                    case 0:
                        result = "下载完成,进入安装";
                        break;
                    case 1:
                        result = "更新失败：文件初始化错误。请尝试从应用宝手动下载安装";
                        break;
                    case 2:
                        result = "更新失败：服务器链接错误。请尝试从应用宝手动下载安装";
                        break;
                    case 3:
                        result = "更新失败：文件更新错误。请尝试从应用宝手动下载安装";
                        break;
                    default:
                        result = "更新失败，请尝试从应用宝手动下载安装";
                        break;
                }
                handler.sendEmptyMessage(0);
                return result;
            }
        };
        // The Handler is built here on the main thread, so handleMessage runs there and can show
        // toasts.
        handler = new CallableHandler(ThreadManager.submit(callable));
        return super.onStartCommand(intent, flags, startId);
    }

    private static class CallableHandler extends Handler {

        Future future;

        CallableHandler(Future future) {
            this.future = future;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // get() waits until call() has returned its string, which happens right after the
                // message is sent. An exception thrown by get() falls through to the generic
                // failure toast, and the service is stopped in every case.
                ToastUtil.showLongToast(future.get() + "");
            } catch (Exception e) {
                ToastUtil.showLongToast("更新失败，请尝试从应用宝手动下载安装");
                Logger.logError("Exception", e);
            } finally {
                instance.stopSelf();
            }
        }
    }
}
