/*
 * Broadcast receiver that ties the Wilddog connection to the lock state. Screen off sets
 * Constants.isLock and takes the client offline; the user unlocking clears the flag and brings the
 * client back online.
 */
package com.solbetia.xcfd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solbetia.xcfd.Constants;
import com.wilddog.client.Wilddog;

/**
 * 解锁与锁屏广播监听
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Screen on by itself only logs; reconnecting waits for USER_PRESENT.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Log.e("error","open");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Constants.isLock = true;
            Wilddog.goOffline();
            Log.e("error","lock");
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            Constants.isLock = false;
            Wilddog.goOnline();
            Log.e("error","unlock");
        }
    }
}
