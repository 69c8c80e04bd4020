/*
 * Runs a fixed creation sequence for subclass screens and sends any exception from it to one
 * handler. The order is superclass onCreate, initBeforeView, handleIntent with the launching
 * intent, setContentView with getLayoutId, then initData. The first exception stops the sequence
 * and goes to handleException.
 */
package com.solbetia.xcfd.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.solbetia.xcfd.exception.LoginRequiredException;
import com.solbetia.xcfd.exception.ParamException;
import com.solbetia.xcfd.exception.ResourceReleaseException;
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.Logger;

import javax.annotation.Nonnull;

public abstract class HandleExceptionActivity extends ExtendBaseActivity {

    /**
     * Prints the stack trace when Logger.debugEnabled is set. Login and parameter errors show a
     * toast and finish the screen. Other exception types leave the activity open.
     */
    public void handleException(@Nonnull Exception e) {
        if (Logger.debugEnabled) {
            e.printStackTrace();
        }

        if (e instanceof LoginRequiredException) {
            StaticToast.showLong("请先登录");
            finish();
        } else if (e instanceof ParamException) {
            StaticToast.showLong("参数错误");
            finish();
        } else if (e instanceof ResourceReleaseException && Logger.debugEnabled) {
            Log.e(TAG, "catchMainException: " + "释放资源出现问题...");
        }
    }

    public abstract int getLayoutId();

    protected void initBeforeView() {
    }

    protected void handleIntent(@Nullable Intent intent) {
    }

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initData runs after setContentView, so findViewById can reach the views from the layout.
        try {
            super.onCreate(savedInstanceState);
            initBeforeView();
            handleIntent(getIntent());
            setContentView(getLayoutId());
            initData(savedInstanceState);
        } catch (Exception e) {
            handleException(e);
        }
    }
}
