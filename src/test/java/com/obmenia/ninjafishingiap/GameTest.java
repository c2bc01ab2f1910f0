/*
 * Drives the game activity under Robolectric and checks what reaches the native side. Each test
 * starts or launches the activity through Game, then exercises one area: the surface renderer,
 * touches, the lifecycle, the accelerometer, dialogs, or a native-facing method called by name
 * through Game.call. It then compares Game.nativeLog with the native calls expected, in order. The
 * renderer and the accelerometer listener are private, so the tests reach them by reflection.
 * Dialog buttons are pressed with press, which also drains the main looper, and ServicesTest
 * reuses that helper.
 */
package com.obmenia.ninjafishingiap;

import static com.obmenia.ninjafishingiap.Game.call;
import static com.obmenia.ninjafishingiap.Game.nativeLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.obmenia.ninjafishing.NinjaFishingAccelerometer;
import com.obmenia.ninjafishing.NinjaFishingActivity;
import com.obmenia.ninjafishing.NinjaFishingApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Finds the game's GLSurfaceView by the view id the activity gives it.
     */
    private static GLSurfaceView view(NinjaFishingActivity game) {
        return (GLSurfaceView) game.findViewById(1009);
    }

    /**
     * GLSurfaceView has no public getter for its renderer, so the private mRenderer field is read
     * by reflection. The tests then call the renderer callbacks directly on the test thread rather
     * than on a GL thread.
     */
    private static GLSurfaceView.Renderer renderer(NinjaFishingActivity game) {
        return ReflectionHelpers.getField(view(game), "mRenderer");
    }

    /**
     * Start must leave the surface shown, the window full screen and billing supported, with a
     * successful inventory query logged under the game's tag.
     */
    @Test
    public void startShowsTheGameFullScreenAndTheSurfaceRunsTheNativeGame() {
        NinjaFishingGoogleActivity game = Game.start();
        assertTrue(view(game).isShown());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(game.bPurchaseSupported);
        assertTrue(Game.log("Ninja Fishing").contains("Query inventory was successful."));

        GLSurfaceView.Renderer renderer = renderer(game);
        // The first created/changed pair yields only init, with the 480 by 800 size and the files
        // directory. The drawn frame adds update. The second pair, with the swapped 800 by 480
        // size, adds reloadTextures then reinitializeContext instead of a second init.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        assertEquals(Arrays.asList("init [480, 800, " + game.getFilesDir().getAbsolutePath() + "]", "update []",
                "reloadTextures []", "reinitializeContext [800, 480]"), nativeLog());
    }

    @Test
    public void touchesReachTheNativeGameAndMovesAreThrottled() throws Exception {
        GLSurfaceView view = view(Game.start());
        long now = SystemClock.uptimeMillis();
        // Native touch codes differ from MotionEvent's constants: down arrives as 0, move as 1 and
        // up as 2, each with the raw x and y.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 11, 21, 0));
        // This move follows the previous one at once and is expected to be dropped; the move sent
        // after the 40 ms sleep is passed on.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 12, 22, 0));
        Thread.sleep(40);
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 13, 23, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 14, 24, 0));

        // The up event can be logged after onTouchEvent returns, so the test waits for it before
        // reading the whole log.
        assertTrue(Game.waitFor("NativeGame", "processTouchEvent [14, 24, 2]"));
        assertEquals(Arrays.asList("processTouchEvent [10, 20, 0]", "processTouchEvent [11, 21, 1]",
                "processTouchEvent [13, 23, 1]", "processTouchEvent [14, 24, 2]"), nativeLog());
    }

    @Test
    public void lifecyclePausesResumesAndEndsTheStartedGame() {
        ActivityController<NinjaFishingGoogleActivity> game = Game.launch(new Intent());
        // Before the surface has a size the native game is not started, so pause and resume must
        // not reach it.
        game.pause().resume();
        assertTrue(nativeLog().isEmpty());

        // Sizing the surface starts the native game, and pause/resume then reach it. The power
        // key, the back press and the teardown add pause, goBack, pause and exitApp. The back
        // press alone finishes the activity.
        renderer(game.get()).onSurfaceChanged(null, 480, 800);
        game.pause().resume();
        view(game.get()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
        game.get().onBackPressed();
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();

        assertEquals(Arrays.asList("init [480, 800, " + game.get().getFilesDir().getAbsolutePath() + "]",
                "pause []", "resume []", "pause []", "goBack []", "pause []", "exitApp []"), nativeLog());
    }

    @Test
    public void accelerometerReadingsAreFilteredInTheNaturalFrame() throws Exception {
        NinjaFishingActivity game = Game.start();
        // Stops the listener and zeroes its filtered x, y and z, so the expected values depend
        // only on the events sent here.
        NinjaFishingAccelerometer.stopListening();
        Object listener = ReflectionHelpers.getStaticField(NinjaFishingAccelerometer.class, "sensorEventListener");
        for (String axis : new String[] { "x", "y", "z" }) {
            ReflectionHelpers.setField(listener, axis, 0f);
        }
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        // Asking to listen must register with the shadow sensor manager, which now holds an
        // accelerometer.
        call("forceListeningToAccelerometer");
        assertTrue(NinjaFishingAccelerometer.isListening());
        // Low-pass weight dt / (dt + rc) with 1/60 and 1/5 gives 1/13, about 0.0769, so each
        // reading moves the state one thirteenth of the way.
        float alpha = (1f / 60) / (1f / 60 + 1f / 5);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1).setValues(new float[] { 1.53f, 3.06f, 4.59f }).build());
        // From a zero state one step gives alpha times the input. In the portrait natural frame
        // the test expects the input to reach the filter as (-1, 2, 3), giving about (-0.0769,
        // 0.1538, 0.2308).
        assertReading(nativeLog().get(0), -alpha, 2 * alpha, 3 * alpha);

        game.mNaturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(2).setValues(new float[] { 0, 0, 0 }).build());
        // A zero reading only decays the state by keep = 12/13. In landscape the reported x is the
        // decayed y negated and the reported y is the decayed x negated, so the result is about
        // (-0.142, 0.071, 0.213).
        float keep = 1 - alpha;
        assertReading(nativeLog().get(1), -2 * alpha * keep, alpha * keep, 3 * alpha * keep);
    }

    /**
     * Parses "processAccelerometer [x, y, z]" and compares each float within 1e-5. The whole line
     * is the failure message if the prefix is wrong.
     */
    private static void assertReading(String line, float x, float y, float z) {
        assertTrue(line, line.startsWith("processAccelerometer ["));
        String[] values = line.substring(line.indexOf('[') + 1, line.length() - 1).split(", ");
        assertEquals(x, Float.parseFloat(values[0]), 1e-5);
        assertEquals(y, Float.parseFloat(values[1]), 1e-5);
        assertEquals(z, Float.parseFloat(values[2]), 1e-5);
    }

    @Test
    public void nativeCallbacksReachTheDevice() throws Exception {
        NinjaFishingGoogleActivity game = Game.start();
        call("setUrlStrings", "http://game.example/", "http://review.example/");
        // GAMEURL is expected to hold the first of the two strings set.
        assertEquals("http://game.example/", NinjaFishingActivity.GAMEURL);

        call("displayBrowserForURL", "http://example.com/page");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/page", browser.getDataString());

        assertTrue((Boolean) call("vibrationEnabled"));
        call("vibrate");
        assertTrue(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // The version name followed by the version code in parentheses.
        assertEquals("2.8.6 (61088)", call("appVersion"));
        assertFalse((Boolean) call("deviceHasHighResolutionScreen"));
        // The default qualifiers give no high-resolution screen, while an hdpi 480 by 800 dp
        // screen does.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-hdpi");
        assertTrue((Boolean) call("deviceHasHighResolutionScreen"));

        assertTrue((Boolean) call("checkReachability"));
        // With no active network the reachability check fails.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse((Boolean) call("checkReachability"));

        call("garbageCollect");
        // Empty when the launch had no pageToOpen extra. After a new launch carrying the extra,
        // the call returns that launch's page.
        assertEquals("", call("getAppStartingPoint"));
        Game.launch(new Intent().putExtra("pageToOpen", "Ninja Village"));
        assertEquals("Ninja Village", call("getAppStartingPoint"));
        assertFalse(((NinjaFishingApp) game.getApplication()).isLiteVersion());
    }

    @Test
    public void alertsShowTheirTextAndTheirButtonsReachTheNativeGame() throws Exception {
        NinjaFishingGoogleActivity game = Game.start();
        call("showGeneralAlert", "Title", "Some text");
        ShadowAlertDialog general = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Title", general.getTitle());
        assertEquals("Some text", general.getMessage());

        call("showResetAlert");
        // Declining the reset alert sends nothing; only the accepted one reaches resetProfile.
        press(DialogInterface.BUTTON_NEGATIVE);
        call("showResetAlert");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("resetProfile []"), nativeLog());

        call("setUrlStrings", "http://game.example/", "http://review.example/");
        call("showAskForReviewAlert");
        // Accepting the review prompt opens the second string given to setUrlStrings and sends
        // hasReviewed right after resetProfile.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Google Play Store"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://review.example/", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals("hasReviewed []", nativeLog().get(1));
    }

    /**
     * Clicks a button of the latest framework AlertDialog, then drains the main looper so work
     * posted by the click has run before the caller asserts.
     */
    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Game.idle();
    }

    @Test
    public void playerDataKeepsItsValuesAndTheExactBitsOfDoubles() throws Exception {
        Game.start();
        // A quiet NaN with nonzero low bits. It, like -0.0 (which equals 0.0 under ==), can only
        // be checked through raw bits, so storage must keep all 64 bits for these asserts to pass.
        double nanWithPayload = Double.longBitsToDouble(0x7ff8000000000123L);
        call("UserDataInit");
        call("UserDataSetBool", "sound", true);
        call("UserDataSetInteger", "money", 1500);
        call("UserDataSetDouble", "time", nanWithPayload);
        call("UserDataSetDouble", "zero", -0.0);
        call("UserDataSetString", "name", "Hiro");
        call("UserDataCommit");

        // Init again reads back what Commit stored. A key never set returns the given default, as
        // 2.5 for missing shows.
        call("UserDataInit");
        assertEquals(true, call("UserDataGetBool", "sound", false));
        assertEquals(1500, call("UserDataGetInteger", "money", 0));
        assertEquals(0x7ff8000000000123L, Double.doubleToRawLongBits((Double) call("UserDataGetDouble", "time", 0.0)));
        assertEquals(Double.doubleToRawLongBits(-0.0), Double.doubleToRawLongBits((Double) call("UserDataGetDouble", "zero", 1.0)));
        assertEquals(2.5, (Double) call("UserDataGetDouble", "missing", 2.5), 0);
        assertEquals("Hiro", call("UserDataGetString", "name", ""));
    }
}
