/*
 * Reads the network type again on every broadcast and drops it when it equals the last one seen,
 * so repeated broadcasts for the same state reach listeners only once.
 */
package com.solbetia.xcfd.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solbetia.xcfd.callback.NetChangeListener;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.NetworkUtils2;

/**
 * Passes each change of network type (0 none, 1 wifi, 2 cellular) to the open activities that
 * listen for it.
 */
public class NetChangeReceiver extends BroadcastReceiver {
    /**
     * -1 matches none of the types, so the first broadcast this instance receives is passed on.
     */
    private int lastType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = NetworkUtils2.detectNetworkType();
        if (type == lastType) {
            return;
        }
        lastType = type;
        // Every activity in ActivityUtil's list that implements NetChangeListener is told, in that
        // list's order.
        for (Activity activity : ActivityUtil.getActivities()) {
            if (activity instanceof NetChangeListener) {
                ((NetChangeListener) activity).onNetChanged(type);
            }
        }
    }
}
