package com.google.android.gms.games;

import android.util.Log;

/**
 * Stand-in for Google Play game services, which are not rebuilt: the services are there, sign-in
 * succeeds, and the achievements, leaderboards and scores are logged under the tag "GamesClient".
 */
public class GamesClient {
    static final String TAG = "GamesClient";

    public static boolean isAvailable() {
        return true;
    }

    public static void signIn() {
        Log.i(TAG, "signed in");
    }

    public static void showAchievements() {
        Log.i(TAG, "achievements shown");
    }

    public static void showLeaderboards() {
        Log.i(TAG, "leaderboards shown");
    }

    public static void submitScore(String leaderboardId, long score) {
        Log.i(TAG, "score " + score + " on " + leaderboardId);
    }

    public static void unlockAchievement(String achievementId) {
        Log.i(TAG, "unlocked " + achievementId);
    }

    public static void incrementAchievement(String achievementId, int steps) {
        Log.i(TAG, "incremented " + achievementId + " by " + steps);
    }
}
