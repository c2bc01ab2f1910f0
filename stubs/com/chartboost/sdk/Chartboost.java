package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad service, which is not rebuilt: it logs the session and the ads
 * that it would show under the tag "Chartboost".
 */
public class Chartboost {
    static final String TAG = "Chartboost";

    public static void startSession(Context context, String appId, String appSignature) {
        Log.i(TAG, "session started: " + appId + ", " + appSignature);
    }

    public static void showInterstitial() {
        Log.i(TAG, "interstitial shown");
    }

    public static void showMoreApps() {
        Log.i(TAG, "more apps shown");
    }
}
