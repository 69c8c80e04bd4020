/*
 * Wipes the app's caches in one pass: Realm data, downloaded voice files, video cache files,
 * Glide's disk and memory caches, and the WebView and two-level caches. The two public entry
 * points run the same sequence and differ only in whether the default Realm is emptied. Realm and
 * file deletion run synchronously on the calling thread. The Glide step is handed to an RxJava
 * chain that clears the disk cache on an IO thread and memory back on the main thread, so that
 * step may still be running when the entry point returns.
 */
package com.solbetia.xcfd.util;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.bumptech.glide.Glide;
import com.solbetia.app.AppConfig;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.im.cache.P2PRealmConfig;
import com.solbetia.xcfd.im.util.ImDownLoadUtil;
import com.solbetia.xcfd.model.UserModel;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class CacheCleaner {

    private Disposable disposable;

    private static CacheCleaner instance;

    public static CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    /**
     * 清除所有的缓存
     */
    public void clearAllCaches() {
        clearRealmCache();
        clearP2PCache();
        clearVoiceCache();
        clearVideoCache();
        clearGlideDiskCache();
        clearWebViewCache();
    }

    /**
     * 清除除默认Realm之外的缓存
     */
    public void clearCachesOnStart() {
        clearP2PCache();
        clearVoiceCache();
        clearVideoCache();
        clearGlideDiskCache();
        clearWebViewCache();
    }


    private void clearWebViewCache() {
        WebViewCacheInterceptorInst.getInstance().clearCache();
        // Besides the WebView cache interceptor, this also empties the shared memory-and-disk
        // cache obtained from CacheUtils.
        clearDoubleCache();
    }

    private void clearDoubleCache() {
        CacheDoubleUtils cacheDoubleUtils = CacheUtils.getCache();
        cacheDoubleUtils.clear();
    }

    private void clearRealmCache() {
        // executeTransaction runs synchronously on the calling thread and deletes every object in
        // the default Realm.
        Realm.getDefaultInstance().executeTransaction(CacheCleaner::closeRealmTransaction);
    }

    private static void closeRealmTransaction(Realm realm) {
        realm.deleteAll();
    }

    private void clearP2PCache() {
        // The P2P Realm is per user, opened with a config built from the logged-in user's id; with
        // no user there is nothing to clear.
        UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();
        if (userModel == null) {
            return;
        }
        final Realm realm = Realm.getInstance(P2PRealmConfig.getConfig(userModel.id));
        if (realm == null) {
            return;
        }
        realm.executeTransaction(CacheCleaner::closeRealm);
        Logger.logDebug("CacheCleanUtils", "cleanP2PCache: ");
    }

    private static void closeRealm(Realm realm) {
        realm.deleteAll();
    }

    private void clearVoiceCache() {
        String parentPath = ImDownLoadUtil.getParentPath();
        deleteFilesInDirectory(parentPath);
        Logger.logDebug("CacheCleanUtils", "cleanVoiceCache: ");
    }

    private void clearVideoCache() {
        deleteFilesInDirectory(AppConfig.videoCacheDir);
        Logger.logDebug("CacheCleanUtils", "cleanVideoCache: ");
    }

    private void deleteFilesInDirectory(String path) {
        boolean isDeleted = false;
        File videoCacheDir = new File(path);

        // Only direct children are removed; a non-empty subfolder stays, since File.delete fails
        // on it. The logged flag turns true once any entry is tried, whatever delete returned.
        if (videoCacheDir.exists() && videoCacheDir.isDirectory()) {
            File[] files = videoCacheDir.listFiles();
            for (File file : files) {
                file.delete();
                isDeleted = true;
            }
        }
        Logger.logDebug("CacheCleanUtils", "deleteFilesByDirectory: 缓存清除 " + isDeleted + " path= " + path);
    }


    private void clearGlideDiskCache() {
        // Glide's disk clear has to run off the main thread and its memory clear on it, hence an
        // IO scheduler for the emitter and the main thread for the subscriber.
        disposable = Observable.create(CacheCleaner::emitGlideDiskClear).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onGlideMemoryCleared);
    }

    private static void emitGlideDiskClear(ObservableEmitter<String> e) throws Exception {
        Logger.logDebug("CacheCleanUtils", "doOnNext:Thread= " + Thread.currentThread().getName());
        Glide.get(SolbeTiaApplication.getInstance()).clearDiskCache();
        e.onNext("清除内存缓存");
    }

    private void onGlideMemoryCleared(String result) throws Exception {
        // The emitter never completes, so the subscription is disposed here, after its single item
        // arrives.
        if (disposable != null) {
            disposable.dispose();
        }
        Glide.get(SolbeTiaApplication.getInstance()).clearMemory();    //清空内存缓存
        Logger.logDebug("CacheCleanUtils", "subscribe:Thread= " + Thread.currentThread().getName());
    }

}
