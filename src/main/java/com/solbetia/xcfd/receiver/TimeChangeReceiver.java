package com.solbetia.xcfd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.event.FlagEvent;

/**
 * On each minute tick, tells the Otto bus listeners to redraw the clock.
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // TIME_TICK comes once a minute and reaches only receivers registered at runtime.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            Constants.bus.post(new FlagEvent(true));
        }
    }
}
