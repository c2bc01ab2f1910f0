package com.obmenia.ninjafishingiap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obmenia.ninjafishing.R;
import com.obmenia.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game under Robolectric, its host, and plays the host's part once: the game server's
 * stand-in, the activity that the manifest's launch intent names, the GL thread's callbacks (one
 * surface, a few frames), one touch, pause and finish. Then it prints the app's log, where the
 * "NativeGame" lines show what reached the native game. Run: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server answers promo with the first JSON and event with the second. It starts before
        // the activity, so the activity's fetches can reach it.
        GameServer server = new GameServer(app.getString(R.string.game_server_url),
                "{\"state\": 1, \"title\": \"Sale\", \"message\": \"Half price gold\", \"bonus\": 100}",
                "{\"id\": 3, \"popUp\": true}");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up through the launch intent, so the test starts whatever activity
        // the manifest names.
        ActivityController<Activity> game = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();

        GLSurfaceView view = (GLSurfaceView) game.get().findViewById(1009);
        // The renderer is driven by hand on the test thread: the surface is created, sized to the
        // view, and then three frames are drawn.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        for (int frame = 0; frame < 3; frame++) {
            renderer.onDrawFrame(null);
        }

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same place and time make one tap.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 200, 0));
        // Gives background threads, such as the server fetches, time to finish before teardown.
        Thread.sleep(500);

        // Follows the lifecycle order. destroy() runs onDestroy, which tells the native game to
        // exit.
        game.pause().stop().destroy();
        server.stop();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
