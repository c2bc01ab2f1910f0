package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine that hosts the plug-in (com.obtano.*): the engine's current
 * activity, and the message channel back to the engine's scripts, which only logs what it is sent.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This stub only logs the message, unlike Unity, which calls the named method on the named
     * GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
