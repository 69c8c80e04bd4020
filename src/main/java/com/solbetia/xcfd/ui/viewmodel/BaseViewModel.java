/*
 * Base view model that gathers RxJava disposables and Retrofit calls from subclasses and lets them
 * go together when the model is cleared or cancelAll is called. Each container is created on its
 * first add, and both exit paths share one release step guarded by a flag.
 */
package com.solbetia.xcfd.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BaseViewModel extends AndroidViewModel {
    /**
     * Set by the first release, so a later onCleared or cancelAll does nothing.
     */
    private boolean cleared;
    private List<Call> calls;
    private CompositeDisposable disposables;

    BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void addCall(Call call) {
        if (calls == null) {
            calls = new ArrayList<>();
        }
        calls.add(call);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        release();
    }

    public void cancelAll() {
        release();
    }

    private void release() {
        if (cleared) {
            return;
        }
        cleared = true;
        if (disposables != null) {
            disposables.dispose();
        }
        cancelCalls();
    }

    /**
     * Cancels each registered call in the order it was added; does nothing when none were added.
     */
    private void cancelCalls() {
        if (calls != null) {
            for (int i = 0; i < calls.size(); i++) {
                calls.get(i).cancel();
            }
        }
    }
}
