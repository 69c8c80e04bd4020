/*
 * Fetches the splash list from the server and keeps a local copy in preferences, downloading each
 * image through ImageLoader2 and recording the file path on its entry. A successful response is
 * merged with the stored list on an io thread through RxSchedulers. getCachedSplash later picks
 * one stored entry. The stored list is read and written only through PrefUtils.getSplashCache and
 * saveSplashCache, which keep it as JSON.
 */
package com.solbetia.xcfd.util;

import android.util.Log;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.ApiSplash;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闪屏的缓存工具类
 */

public class SplashCache {

    public static final String TAG = SplashCache.class.getSimpleName();

    public static void fetchSplash() {
        AppApi.getAppSplash(new ResponseCallback() {
            @Override
            public void onResp(Object resp, HeaderModel header) {
                // The response is cast to ApiSplash without a check, so getAppSplash must deliver
                // that type.
                handleResponse((ApiSplash) resp, header);
            }

            public void handleResponse(ApiSplash resp, HeaderModel header) {
                // A missing or unsuccessful header, or a null body, leaves the stored list
                // unchanged.
                if (header == null || !header.success) {
                    return;
                }
                if (resp == null) {
                    return;
                }

                //从服务器拉到数据之后，保存在磁盘
                Observable.create((ObservableOnSubscribe<Object>) target -> {
                    // Runs cacheSplashList on an io thread because it does blocking downloads. An
                    // exception thrown there reaches the error consumer.
                    saveSplash(resp, target);
                }).compose(RxSchedulers.schedulerTransformer())
                        .subscribe(s -> {
                            logSaveSuccess(s);
                        }, e -> {
                            onSaveError(e);
                        });
            }

            private void saveSplash(ApiSplash resp, ObservableEmitter target) throws Exception {
                List<ApiSplash.SplashEntity> splashList = resp.result;
                cacheSplashList(splashList);
            }

            private void logSaveSuccess(Object s) throws Exception {
                Log.d(TAG, "onResp: 保存闪屏文件操作成功");
            }

            private void onSaveError(Throwable e) throws Exception {
            }

        });
    }


    /**
     * Reconciles the server list with the stored list in three cases: nothing stored, an empty
     * server list, or both present. Example of the last case: stored {A cached, B} and server {A,
     * C, an entry with an empty URL} give {stored A, C freshly downloaded}. B is dropped and the
     * empty-URL entry is skipped.
     */
    private static void cacheSplashList(List<ApiSplash.SplashEntity> serviceList) {
        //读取本地缓存的闪屏
        List<ApiSplash.SplashEntity> cacheList = PrefUtils.getSplashCache();
        // With nothing stored, every server entry is downloaded. A failed download leaves cache
        // unset, so a later merge tries it again. An empty server list stores nothing here,
        // because saveSplashCache ignores empty lists.
        if (ListUtils.isEmpty(cacheList)) {
            for (ApiSplash.SplashEntity entity : serviceList) {
                File cacheFile = ImageLoader2.downloadFile(SolbeTiaApplication.getAppContext(), entity.image_url);
                if (cacheFile != null) {
                    entity.cache = true;
                    entity.cacheUrl = cacheFile.getPath();
                }
            }
            //写入文件
            PrefUtils.saveSplashCache(serviceList);
            return;
        }

        //本地闪屏不为空，服务器返回闪屏为空，直接清理缓存文件中的数据
        if (ListUtils.isEmpty(serviceList)) {
            PrefUtils.clearSplashCache();
            return;
        }

        //两边都不为空，本地闪屏image_url作为key,值为本地闪屏
        Map<String, ApiSplash.SplashEntity> cacheMap = new HashMap<>();
        // Keyed by image_url, so two stored entries with the same URL collapse into the last one.
        for (ApiSplash.SplashEntity entity : cacheList) {
            cacheMap.put(entity.image_url, entity);
        }

        //服务器返回的闪屏和本地所有任务的闪屏
        List<ApiSplash.SplashEntity> finalSplashList = new ArrayList<>();
        for (ApiSplash.SplashEntity serverEntity : serviceList) {
            if (ListUtils.isEmpty(serverEntity.image_url)) {
                //服务器返回的闪屏无效
                continue;
            }

            ApiSplash.SplashEntity localEntity = cacheMap.get(serverEntity.image_url);
            // A URL not stored before is downloaded, and the server entry is kept with all its
            // fields.
            if (localEntity == null || ListUtils.isEmpty(localEntity.image_url)) {
                //本地为空的话，替换缓存图片即可
                File cacheFile = ImageLoader2.downloadFile(SolbeTiaApplication.getAppContext(), serverEntity.image_url);
                if (cacheFile != null) {
                    serverEntity.cache = true;
                    serverEntity.cacheUrl = cacheFile.getPath();
                }
                //所有闪屏添加
                finalSplashList.add(serverEntity);

            } else {         //服务器返回的闪屏在本地存在
                // A known URL keeps the stored entity rather than the server one, so cache and
                // cacheUrl carry over and other server fields for that URL are not copied. Only an
                // entry that is not yet cached is downloaded again.
                if (!localEntity.cache) {
                    //本地没缓存，立即下载,再写入缓存文件
                    File cacheFile = ImageLoader2.downloadFile(SolbeTiaApplication.getAppContext(), localEntity.image_url);
                    if (cacheFile != null) {
                        localEntity.cache = true;
                        localEntity.cacheUrl = cacheFile.getPath();
                    }
                }
                finalSplashList.add(localEntity);
            }
        }
        //写入文件
        PrefUtils.saveSplashCache(finalSplashList);
    }


    /**
     * Returns null when nothing is stored. Otherwise it returns the entry at the index
     * ListUtils.randomInt gives over 0 to size - 1, which may still have cache unset if its
     * download failed.
     */
    public static ApiSplash.SplashEntity getCachedSplash() {
        List<ApiSplash.SplashEntity> splashList = PrefUtils.getSplashCache();
        if (ListUtils.isEmpty(splashList)) {
            return null;
        }
        int index = ListUtils.randomInt(0, splashList.size() - 1);
        return splashList.get(index);
    }


}
