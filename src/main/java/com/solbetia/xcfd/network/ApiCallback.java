/*
 * Base RxJava observer for API calls. It stores each subscription with its owning activity or
 * fragment and dismisses the CacheReleaser loading dialog on both results and errors. Each emitted
 * value is then passed to onSuccess. onError picks a toast from the connectivity state and the
 * exception message. A subclass that overrides onError without calling super replaces both the
 * dismissal and the toasts.
 */
package com.solbetia.xcfd.network;

import android.content.Context;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.fragment.BaseFragment;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.CacheReleaser;
import com.solbetia.xcfd.util.NetworkUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;

public abstract class ApiCallback<T> implements Observer<T> {
    /**
     * Not set by the constructors shown; when it is a BaseActivity, subscriptions are registered
     * there in preference to the fragment.
     */
    public Context context;
    public BaseFragment fragment;

    protected ApiCallback() {
    }

    protected ApiCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * If neither a BaseActivity context nor a fragment is set, the Disposable is not stored
     * anywhere.
     */
    @Override
    public void onSubscribe(Disposable d) {
        //保存订阅
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addDisposable(d);
        } else if (fragment != null) {
            fragment.addDisposable(d);
        }
    }

    public abstract void onSuccess(T response);

    @Override
    public void onComplete() {
    }

    /**
     * Resource strings loaded on first use and then reused by this callback instance.
     */
    private String requestFailedMessage;
    private String unstableMessage;

    @Override
    public void onNext(T t) {
        CacheReleaser.getInstance().dismissDialog();
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        CacheReleaser.getInstance().dismissDialog();

        // Lack of connectivity takes precedence over the exception type, so even a timeout while
        // offline shows the network-failure text.
        if (!NetworkUtils2.isNetworkConnected()) {
            if (requestFailedMessage == null) {
                requestFailedMessage = SolbeTiaApplication.getContext().getString(R.string.request_failed_please_check_the_network);
            }

            StaticToast.showLong(requestFailedMessage);
        } else if (e != null && e.getMessage() != null &&
                !e.getMessage().contains("500") &&
                !e.getMessage().contains("400") &&
                !e.getMessage().contains("401")) {
            // Reached only when the message contains none of 500, 400 or 401. For example, "HTTP
            // 403 Forbidden" shows the short toast asking the user to wait before retrying. Other
            // messages show nothing unless the exception is a SocketTimeoutException.
            if (e.getMessage().contains("403")) {
                StaticToast.showShort("操作频繁，请稍候再试");
            } else if (e instanceof SocketTimeoutException) {
                if (unstableMessage == null) {
                    unstableMessage = SolbeTiaApplication.getContext().getString(R.string.network_status_is_not_stable);
                }
                StaticToast.showLong(unstableMessage);
            }
        }
    }
}
