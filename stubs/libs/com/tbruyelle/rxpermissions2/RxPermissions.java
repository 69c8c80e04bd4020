/* Stand-in for RxPermissions' RxPermissions (not served by any registry): Android answers through a headless fragment. */
package com.tbruyelle.rxpermissions2;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import io.reactivex.Observable;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final RxPermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment f = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new RxPermissionsFragment();
            fm.beginTransaction().add(f, TAG).commitNow();
        }
        fragment = f;
    }

    public void setLogging(boolean logging) {
        fragment.logging = logging;
    }

    /** One Permission for all: granted when every one is, rationale when any denied one wants it. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.create(e -> fragment.request(permissions, e));
    }
}
