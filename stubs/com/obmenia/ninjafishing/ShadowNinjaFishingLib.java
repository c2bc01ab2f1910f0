/*
 * Robolectric pairs each @Implementation method with the NinjaFishingLib native of the same name
 * and parameter types. A signature changed on one side only leaves that native without this
 * replacement.
 */
package com.obmenia.ninjafishing;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.util.Arrays;

/**
 * Stand-in for the native game, the C++ library behind NinjaFishingLib's natives, which is not in
 * this repository: a Robolectric shadow, named in robolectric.properties. Each native logs its name
 * and arguments under the tag "NativeGame" and returns 0 or false.
 */
@Implements(NinjaFishingLib.class)
public class ShadowNinjaFishingLib {
    public static final String TAG = "NativeGame";

    private static int log(String name, Object... args) {
        Log.i(TAG, name + " " + Arrays.toString(args));
        return 0;
    }

    @Implementation protected static int init(int width, int height, String path) { return log("init", width, height, path); }
    @Implementation protected static void exitApp() { log("exitApp"); }
    @Implementation protected static int update() { return log("update"); }
    @Implementation protected static void addDescriptor(String descriptorName, String path) { log("addDescriptor", descriptorName, path); }
    @Implementation protected static void initDescriptor(String descriptorName, FileDescriptor fd, long offset, long length) { log("initDescriptor", descriptorName, fd, offset, length); }
    @Implementation protected static void reinitializeContext(int width, int height) { log("reinitializeContext", width, height); }
    @Implementation protected static void resume() { log("resume"); }
    @Implementation protected static void pause() { log("pause"); }
    @Implementation protected static void processTouchEvent(int x, int y, int eventType) { log("processTouchEvent", x, y, eventType); }
    @Implementation protected static void processAccelerometer(float x, float y, float z) { log("processAccelerometer", x, y, z); }
    @Implementation protected static boolean goBack() { return log("goBack") != 0; }
    @Implementation protected static void reloadTextures() { log("reloadTextures"); }
    @Implementation protected static void completeTransaction(String sku) { log("completeTransaction", sku); }
    @Implementation protected static void revokeTransaction(String sku) { log("revokeTransaction", sku); }
    @Implementation protected static void rewardGold(int gold) { log("rewardGold", gold); }
    @Implementation protected static void reenableGUI() { log("reenableGUI"); }
    @Implementation protected static void storeOwnedSKU(String sku) { log("storeOwnedSKU", sku); }
    @Implementation protected static void wallPostCompleted() { log("wallPostCompleted"); }
    @Implementation protected static void setPromoState(int state) { log("setPromoState", state); }
    @Implementation protected static void setSpecialEvent(int eventID) { log("setSpecialEvent", eventID); }
    @Implementation protected static void setSpecialEventPopUpState(boolean state) { log("setSpecialEventPopUpState", state); }
    @Implementation protected static void hasReviewed() { log("hasReviewed"); }
    @Implementation protected static void onAuthSucced() { log("onAuthSucced"); }
    @Implementation protected static void resetProfile() { log("resetProfile"); }
}
