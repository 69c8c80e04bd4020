package com.solbetia.xcfd.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.Constants;

import io.realm.Realm;

/**
 * App 定制的基础Activity类
 */
public abstract class ExtendBaseActivity extends BaseActivity {

    /**
     * A request code of -1 or lower means start without expecting a result. See _goActivity.
     */
    public static final int NON_CODE = -1;

    protected Realm mRealm;

    /**
     * Reopens the default Realm instance whenever the cached one is null or has been closed.
     * Callers should not keep the returned instance past onRelease.
     */
    protected Realm getRealm() {
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses opt in through the two flags. Registration here is matched by unregistration
        // in onRelease, so each flag must return the same value for the activity's whole life.
        if (isBindBusHere()) {
            Constants.bus.register(this.mActivity);
        }
        if (isBindEventBusHere()) {
            AppConfig.eventBus.register(this.mActivity);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (isBindBusHere()) {
            Constants.bus.unregister(this.mActivity);
        }
        if (isBindEventBusHere()) {
            AppConfig.eventBus.unregister(this.mActivity);
        }
        // Closes the Realm only if it is still open, so closing it twice is avoided.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * 跳转到目标页面，不关闭当前页面
     *
     * @param destActivity Class of destination activity.
     */
    public void go(Class<? extends Activity> destActivity) {
        _goActivity(destActivity, null, NON_CODE, false);
    }

    /**
     * 携带数据，跳转到目标页面，不关闭当前页面
     *
     * @param destActivity Class of destination activity.
     * @param bundle       Bundle to transfer with.
     */
    public void go(Class<? extends Activity> destActivity, Bundle bundle) {
        _goActivity(destActivity, bundle, NON_CODE, false);
    }

    /**
     * 跳转到目标页面，关闭当前页面
     *
     * @param destActivity Class of destination activity.
     */
    public void goAndFinish(Class<? extends Activity> destActivity) {
        _goActivity(destActivity, null, NON_CODE, true);
    }

    /**
     * 携带数据，跳转到目标页面，关闭当前页面
     *
     * @param destActivity Class of destination activity.
     * @param bundle       Bundle to transfer with.
     */
    public void goAndFinish(Class<? extends Activity> destActivity, Bundle bundle) {
        _goActivity(destActivity, bundle, NON_CODE, true);
    }

    /**
     * 跳转到目标页面，并期待返回结果，不关闭当前页面
     *
     * @param destActivity Class of destination activity.
     * @param requestCode  The code blongs to startActivityForResult
     */
    protected void goForResult(Class<? extends Activity> destActivity, int requestCode) {
        _goActivity(destActivity, null, requestCode, false);
    }

    /**
     * 携带数据，跳转到目标页面，并期待返回结果，不关闭当前页面
     *
     * @param destActivity Class of destination activity.
     * @param bundle       Bundle to transfer with.
     * @param requestCode  The code blongs to startActivityForResult
     */
    protected void goForResult(Class<? extends Activity> destActivity, Bundle bundle, int requestCode) {
        _goActivity(destActivity, bundle, requestCode, false);
    }

    /**
     * 跳转到目标页面，并期待返回结果，关闭当前页面
     *
     * @param destActivity Class of destination activity.
     * @param requestCode  The code blongs to startActivityForResult
     */
    protected void goForResultAndFinish(Class<? extends Activity> destActivity, int requestCode) {
        _goActivity(destActivity, null, requestCode, true);
    }

    /**
     * 携带数据，跳转到目标页面，并期待返回结果，关闭当前页面
     *
     * @param destActivity Class of destination activity.
     * @param bundle       Bundle to transfer with.
     * @param requestCode  The code blongs to startActivityForResult
     */
    protected void goForResultAndFinish(Class<? extends Activity> destActivity, Bundle bundle, int requestCode) {
        _goActivity(destActivity, bundle, requestCode, true);
    }

    /**
     * @param destActivity Class of destination activity.
     * @param bundle       Bundle to transfer with.
     * @param resultCode   The request code for startActivityForResult, or NON_CODE to start without a result
     * @param finished     Whether to finish the current page afterwards
     */
    private void _goActivity(Class<? extends Activity> destActivity, Bundle bundle, int resultCode, boolean finished) {
        // A null destination throws before any finish call, so the current page stays open.
        if (destActivity != null) {
            Intent intent = new Intent(this, destActivity);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // Any code of 0 or above uses startActivityForResult, and a code of -1 or lower uses
            // startActivity.
            if (resultCode > NON_CODE) {
                this.startActivityForResult(intent, resultCode);
            } else {
                this.startActivity(intent);
            }
        } else {
            throw new IllegalArgumentException("you must pass a target activity where to go.");
        }
        // Finishes only after the new activity has been started.
        if (finished) {
            this.finish();
        }
    }


    /**
     * @return 是否绑定Constants.bus
     */
    protected boolean isBindBusHere() {
        return false;
    }

    /**
     * @return 是否绑定AppConfig.eventBus
     */
    protected boolean isBindEventBusHere() {
        return false;
    }
}
