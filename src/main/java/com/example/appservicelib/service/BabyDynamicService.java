package com.example.appservicelib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The baby-dynamic service that BabyDynamicUtil starts. Nothing in the app gives it work beyond
 * being started, so it logs the flag it was started with.
 */
public class BabyDynamicService extends Service {

    public static final String EXTRA_FLAG = "flag";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BabyDynamicService", "started, flag " + (intent != null && intent.getBooleanExtra(EXTRA_FLAG, false)));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
