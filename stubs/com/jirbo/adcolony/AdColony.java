package com.jirbo.adcolony;

import android.util.Log;

/**
 * Stand-in for the AdColony rewarded-video service, which is not rebuilt: it logs the video under
 * the tag "AdColony" and grants no reward unless a test's own call has set one for the next video.
 */
public class AdColony {
    static final String TAG = "AdColony";
    private static int nextReward;

    public interface RewardListener {
        void onReward(int amount);
    }

    public static void showRewardedVideo(RewardListener listener) {
        int reward = nextReward;
        nextReward = 0;
        Log.i(TAG, "video shown, reward " + reward);
        if (reward > 0) {
            listener.onReward(reward);
        }
    }

    /** A test's own call: the next video grants this reward. */
    public static void setNextReward(int amount) {
        nextReward = amount;
    }
}
