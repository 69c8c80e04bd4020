package com.solbetia.xcfd.util;

/**
 * Process-wide holder of five view-state flags.
 */
public class AppSettings {

    static AppSettings instance;

    public boolean visible = false;
    public boolean enabled = false;
    public boolean loading = false;
    public boolean error = false;
    public boolean empty = false;


    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (io.reactivex.disposables.CompositeDisposable.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * isIdle ignores enabled, while isReadyToShow ignores error instead.
     */
    public boolean isIdle() {
        return !visible && !loading && !error && !empty;
    }

    public boolean isReadyToShow() {
        return !visible && !enabled && !loading && !empty;

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean getLoading() {
        return loading;
    }

    public boolean getEmpty() {
        return empty;
    }
}
