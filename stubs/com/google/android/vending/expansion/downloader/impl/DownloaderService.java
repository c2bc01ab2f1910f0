package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * Stand-in for the downloader library's service: before any download it checks the app's licence
 * with the public key and the salt that the app gives. The licence server's stand-in always
 * refuses, so the service downloads nothing and stops.
 */
public abstract class DownloaderService extends Service {
    static final String TAG = "DownloaderService";

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LicenseChecker.checkAccess(getPackageName(), getPublicKey(), getSALT())) {
            Log.w(TAG, "Licence refused: no expansion file is downloaded");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
