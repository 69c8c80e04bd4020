/*
 * Binds click handlers to views through RxBinding click streams limited with throttleFirst, so
 * that rapid repeat taps run the handler once per time window. throttleClicks does the work for
 * any number of views, and bindClick and bindClickWithError call it with the window fixed at 1000
 * ms. When an activity is given, each subscription is handed to it through addDisposable.
 */
package com.solbetia.xcfd.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.solbetia.xcfd.ui.activity.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Throttled click binding for views
 */

public class ButtonBinder {


    /**
     * throttle clicks on the given views
     */
    public static void throttleClicks(@Nullable final BaseActivity activity,
                                      final long duration,
                                      @NonNull final Consumer<? super Object> onNext,
                                      @Nullable final Consumer<? super Throwable> error,
                                      @NonNull final View... views) {

        if (views.length == 0) {
            return;
        }

        for (View view : views) {
            // throttleFirst passes the first click and drops the rest for duration ms. With 1000,
            // clicks at 0, 400 and 1100 ms run onNext at 0 and at 1100.
            Observable<Object> observable = RxView.clicks(view).throttleFirst(duration, TimeUnit.MILLISECONDS);

            Disposable disposable;
            // Without an error consumer, an exception thrown by onNext goes to RxJava's global
            // error handler.
            if (error == null) {
                disposable = observable.subscribe(onNext);
            } else {
                disposable = observable.subscribe(onNext, error);
            }

            // With a null activity nothing keeps the Disposable, so the binding lasts as long as
            // the view emits clicks.
            if (activity != null) {
                activity.addDisposable(disposable);
            }
        }
    }

    public static void bindClick(@Nullable final BaseActivity activity,
                                 @NonNull final Consumer<? super Object> onNext, @NonNull final View view) {
        throttleClicks(activity, 1000, onNext, null, view);
    }


    public static void bindClickWithError(@NonNull View view,
                                          @Nullable final BaseActivity activity,
                                          @NonNull final Consumer<? super Object> onNext,
                                          @Nullable final Consumer<? super Throwable> error) {
        throttleClicks(activity, 1000, onNext, error, view);
    }

}
