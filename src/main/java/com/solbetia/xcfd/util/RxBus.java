/*
 * Process-wide event bus built on RxRelay and reached through getInstance. Plain events go through
 * one serialized PublishRelay and reach only the subscribers present when they are posted. Sticky
 * events go to a BehaviorRelay per key in subjects, which replays the latest value to each new
 * subscriber. The subscribe methods turn relays into Flowables filtered with ofType and deliver on
 * the Android main thread, and some hand the Disposable to a BaseActivity or BaseViewModel.
 */
package com.solbetia.xcfd.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.viewmodel.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * RxBus
 */
public class RxBus {

    /**
     * LATEST keeps only the newest
     * undelivered event when a subscriber falls behind and drops older ones.
     */
    private BackpressureStrategy backpressureStrategy = BackpressureStrategy.LATEST;

    /**
     * Holds one sticky relay per key, created on first use by getSubject; removeSticky and clear
     * drop entries.
     */
    private ConcurrentHashMap<Object, Relay<Object>> subjects = new ConcurrentHashMap<>();
    private Relay<Object> busSubject;

    RxBus() {
        // toSerialized lets post be called from several threads at once.
        busSubject = PublishRelay.create().toSerialized();
    }

    /**
     * The instance is created when SingletonHolder is first loaded, and JVM class initialisation
     * runs that only once.
     */
    public static RxBus getInstance() {
        return RxBus.SingletonHolder.instance;
    }

    public void post(Object evt) {
        busSubject.accept(evt);
    }

    /**
     * ofType keeps instances of eventType, subclasses included. Nothing is replayed, so only
     * events posted after subscribing arrive.
     */
    public <T> Flowable<T> toObservable(final Class<T> eventType) {
        return busSubject.ofType(eventType).toFlowable(backpressureStrategy);
    }

    public <T> Flowable<T> toFlowableOn(final Class<T> eventType, final Scheduler scheduler) {
        return busSubject.ofType(eventType).toFlowable(this.backpressureStrategy).subscribeOn(scheduler);
    }


    /**
     * Unlike subscribe(Class, Consumer), this does not merge the sticky relay, so values sent with
     * post(Class, Object) are not seen here.
     */
    public <T> Disposable subscribeWithError(final Class<T> eventType, Consumer<? super T> onNext, @Nullable Consumer<? super Throwable> error) {
        return subscribeInternal(null, eventType, null, onNext, error);
    }

    /**
     * Also replays the last value posted under this class as key (post(Class, Object)).
     */
    public <T> Disposable subscribe(final Class<T> eventType, Consumer<? super T> onNext) {
        return toObservable(eventType).mergeWith(toFlowableOfType(eventType, eventType))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }


    public <T> Disposable subscribe(
            final BaseActivity activity,
            final Class<T> eventType,
            Consumer<? super T> onNext) {
        return subscribeInternal(activity, eventType, null, onNext, null);
    }


    /**
     * With no threadModel, subscription happens on the calling thread. In either case onNext and
     * error run on the main thread.
     */
    public <T> Disposable subscribeInternal(
            @Nullable final BaseActivity activity,
            @NonNull final Class<T> eventType,
            @Nullable final Scheduler threadModel,
            @NonNull Consumer<? super T> onNext,
            @Nullable Consumer<? super Throwable> error) {
        Flowable<T> f2;

        if (threadModel == null) {
            f2 = this.toObservable(eventType).observeOn(AndroidSchedulers.mainThread());
        } else {
            f2 = this.toFlowableOn(eventType, threadModel).observeOn(AndroidSchedulers.mainThread());
        }

        Disposable disposable;
        if (error == null) {
            disposable = f2.subscribe(onNext);
        } else {
            disposable = f2.subscribe(onNext, error);
        }

        // Without an activity the caller must dispose the returned Disposable.
        if (activity != null) {
            activity.addDisposable(disposable);
        }
        return disposable;
    }


    /**
     * sticky(黏性事件)
     */
    //保存type对应的Relay
    public void post(Class key, Object value) {
        // value goes to the relay for key whatever its own class. Subscribers of that key filter
        // with ofType, so a value that is not of the key's type never reaches them.
        getSubject(key).accept(value);
    }

    /**
     * Keyed by the exact runtime class: an instance of E is seen by subscribeSticky(E.class) but
     * not by a subscriber keyed on a superclass of E.
     */
    public void postSticky(Object evt) {
        getSubject(evt.getClass()).accept(evt);
    }


    public Relay<Object> getSubject(Object type) {
        Relay<Object> subject = subjects.get(type);

        if (subject == null) {
            subject = BehaviorRelay.create().toSerialized();
            subjects.put(type, subject);
        }
        return subject;
    }

    /**
     * Subscribers already attached keep the removed relay, so later posts under the key create a
     * new relay they do not observe.
     */
    public void removeSticky(Class key) {

        if (key == null) {
            return;
        }

        if (subjects.get(key) != null) {
            subjects.remove(key);
        }
    }

    /**
     * clear cache data
     */
    public void clear() {
        if (subjects != null) {
            // Same effect as removeSticky, applied to every key at once.
            subjects.clear();
        }
    }


    /**
     * The relay is looked up or created when the Flowable is built, not when it is subscribed.
     */
    public <T> Flowable<T> toFlowableOfType(Class<T> key, final Class<T> type) {
        return getSubject(key).ofType(type).toFlowable(backpressureStrategy);
    }


    public <T> Disposable subscribeSticky(Class<T> type, Consumer<? super T> onNext) {
        return toFlowableOfType(type, type).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext);

    }


    /**
     * Sticky subscription whose Disposable is held by the view model.
     */
    public <T> void subscribe(Class<T> type, Consumer<? super T> onNext, @NonNull BaseViewModel baseViewModel) {

        Disposable disposable = toFlowableOfType(type, type).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext);
        baseViewModel.addDisposable(disposable);

    }


    private static class SingletonHolder {
        static RxBus instance = new RxBus();
    }


}
