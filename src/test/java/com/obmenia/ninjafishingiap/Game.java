package com.obmenia.ninjafishingiap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obmenia.ninjafishing.NinjaFishingLib;
import com.obmenia.ninjafishing.NinjaFishingView;
import com.obmenia.ninjafishing.ShadowNinjaFishingLib;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Test helper: starts the game and plays the native game's part through NinjaFishingLib. */
class Game {

    /** The launcher activity, created, started and resumed, as in a fresh process. */
    static ActivityController<NinjaFishingGoogleActivity> launch(Intent intent) {
        // Static fields survive between tests in the same JVM, so they are reset here to make each
        // launch start as a fresh process would.
        ReflectionHelpers.setStaticField(NinjaFishingView.class, "gameStarted", false);
        ReflectionHelpers.setStaticField(NinjaFishingGoogleActivity.class, "alarmMgr", null);
        ActivityController<NinjaFishingGoogleActivity> game =
                Robolectric.buildActivity(NinjaFishingGoogleActivity.class, intent).setup();
        // Runs the tasks posted to the main looper, such as IabHelper's reports, before the test
        // continues.
        idle();
        return game;
    }

    static NinjaFishingGoogleActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls NinjaFishingLib's private static method as the native game does, by name. */
    static Object call(String name, Object... args) throws Exception {
        // Takes the first private method whose name and argument count match, so overloads with
        // the same count are not told apart.
        for (Method method : NinjaFishingLib.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && Modifier.isPrivate(method.getModifiers())) {
                method.setAccessible(true);
                Object result = method.invoke(null, args);
                // Idles after the call, so callbacks it posted have run before the result is
                // returned.
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** What the tag's log holds, a line each; "NativeGame" is what reached the native game. */
    static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    static List<String> nativeLog() {
        return log(ShadowNinjaFishingLib.TAG);
    }

    /** Waits up to 5 s for a line that another thread logs. */
    static boolean waitFor(String tag, String line) throws InterruptedException {
        // 100 tries of 50 ms each give the 5 s limit.
        for (int i = 0; i < 100 && !log(tag).contains(line); i++) {
            Thread.sleep(50);
        }
        return log(tag).contains(line);
    }
}
