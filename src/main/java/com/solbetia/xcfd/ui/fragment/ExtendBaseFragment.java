/*
 * Lets subclass fragments share one lazily opened default Realm and, if needRegister is overridden
 * to return true, subscribe to Constants.bus. Registration happens in onCreate, and onRelease
 * undoes it and closes the Realm.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;

import com.solbetia.xcfd.Constants;

import io.realm.Realm;

public class ExtendBaseFragment extends BaseFragment {
    protected Realm realm;

    // Returns the cached Realm, opening a new default instance if none is open.
    protected Realm getRealm() {
        // A closed instance is replaced, so calling this after onRelease opens a fresh Realm.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (needRegister()) {
            Constants.bus.unregister(this);
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needRegister()) {
            Constants.bus.register(this);
        }
    }

    /**
     * The same value must be returned in onCreate and onRelease, so that register and unregister
     * stay paired.
     */
    protected boolean needRegister() {
        return false;
    }
}
