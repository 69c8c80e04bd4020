/*
 * Supplies one ObservableTransformer under three names that subscribes and disposes on the io
 * scheduler and delivers on the Android main thread.
 */
package com.solbetia.xcfd.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx scheduler helpers
 */
public class RxSchedulers {


    private static ObservableSource applySchedulers(Observable observable) {
        // With delayError set to true, an error waits until the items already queued for the main
        // thread are delivered.
        return observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true);
    }


    /**
     * Rx transformer
     */
    public static <T> ObservableTransformer<T, T> schedulerTransformer() {
        return v -> RxSchedulers.applySchedulers(v);
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return schedulerTransformer();
    }

    public static <T> ObservableTransformer<T, T> ioToMain() {
        return schedulerTransformer();
    }


}
