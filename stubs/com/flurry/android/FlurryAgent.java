package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics service, which is not rebuilt: it logs the session, the events
 * and the errors that it is sent under the tag "FlurryAgent".
 */
public class FlurryAgent {
    static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started: " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended");
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "error: " + errorId + ", " + message + ", " + errorClass);
    }
}
