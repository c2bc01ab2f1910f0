package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the Google Analytics tracker, which is not rebuilt: it logs the events and views
 * that it is sent under the tag "EasyTracker".
 */
public class EasyTracker {
    static final String TAG = "EasyTracker";

    public static void sendEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + ", " + action + ", " + label);
    }

    public static void sendView(String path) {
        Log.i(TAG, "view: " + path);
    }
}
