/* Stand-in for android.arch.lifecycle LiveData (lifecycle-livedata 1.1.1, not served). */
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Holds a value and hands each new one to the observers whose owner is at least STARTED. */
public abstract class LiveData<T> {
    private final LinkedHashMap<Observer<? super T>, Bound> observers = new LinkedHashMap<>();
    private T data;
    private int version = -1;
    private int activeCount;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // Adding an observer that is already present returns silently here, even with another
        // owner; the real LiveData throws IllegalArgumentException in that case.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer))
            return;
        Bound bound = new Bound(owner, observer);
        observers.put(observer, bound);
        owner.getLifecycle().addObserver(bound);
    }

    public void removeObserver(Observer<? super T> observer) {
        Bound bound = observers.remove(observer);
        if (bound == null) return;
        bound.owner.getLifecycle().removeObserver(bound);
        bound.activeStateChanged(false);
    }

    protected void postValue(T value) {
        // Each call posts its own setValue, so every posted value is delivered. The real LiveData
        // merges posts made before the main thread runs and delivers only the latest.
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    protected void setValue(T value) {
        version++;
        data = value;
        for (Bound bound : new ArrayList<>(observers.values()))
            if (observers.get(bound.observer) == bound) bound.considerNotify();
    }

    public T getValue() {
        return data;
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private class Bound implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        Bound(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) removeObserver(observer);
            else activeStateChanged(state.isAtLeast(Lifecycle.State.STARTED));
        }

        void activeStateChanged(boolean nowActive) {
            if (nowActive == active) return;
            active = nowActive;
            activeCount += active ? 1 : -1;
            if (active && activeCount == 1) onActive();
            if (!active && activeCount == 0) onInactive();
            if (active) considerNotify();
        }

        void considerNotify() {
            if (!active || lastVersion >= version) return;
            lastVersion = version;
            observer.onChanged(data);
        }
    }
}
