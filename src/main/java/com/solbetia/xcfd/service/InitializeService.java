package com.solbetia.xcfd.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.solbetia.xcfd.util.ImageLoaderUtil;

/**
 * Sets up the image loader off the main thread when the app starts.
 */
public class InitializeService extends IntentService {

    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, InitializeService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService's worker thread, which stops itself afterwards. The
        // application context keeps the loader from holding this service.
        ImageLoaderUtil.initImageLoader(getApplicationContext());
    }
}
