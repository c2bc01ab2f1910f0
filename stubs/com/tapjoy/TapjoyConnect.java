package com.tapjoy;

import android.util.Log;

/**
 * Stand-in for the Tapjoy offer wall, which is not rebuilt: it logs the offer wall under the tag
 * "Tapjoy" and keeps the user's points, which only a test's own call awards.
 */
public class TapjoyConnect {
    static final String TAG = "Tapjoy";
    private static int points;

    public static void showOffers() {
        Log.i(TAG, "offer wall shown");
    }

    public static synchronized int getTapPoints() {
        return points;
    }

    public static synchronized void spendTapPoints(int amount) {
        points -= amount;
    }

    /** A test's own call: the user earned these points on the offer wall. */
    public static synchronized void awardTapPoints(int amount) {
        points += amount;
    }
}
