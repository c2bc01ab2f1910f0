/*
 * Shows the plug-in at work under Robolectric. It builds one activity and installs it as the
 * engine's current activity, then calls MNPlugin in turn: the version, the alert and prompt
 * dialogs, a toast, a local notification from alarm to tap to deletion, and finally NFPlayerData's
 * JSON. After each call it reads the outcome through a Robolectric shadow or a MNPluginTest helper
 * and prints one line. The alarm and notification checks go through the same activity's system
 * services, and the preferences are saved on it too.
 */
package com.obtano.nativeplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtano.nfplayerdata.NFPlayerData;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The plug-in's example: it does the engine's part (an activity as the engine's current activity)
 * and calls the plug-in as the engine's scripts would, printing what comes back.
 * Run: mvn -q test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    /**
     * A single test so the steps share one activity and run in order; the notification checks
     * depend on the alarm set just before them.
     */
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        print("getVersion", MNPlugin.getVersion() + ", getVersionCode " + MNPlugin.getVersionCode());

        MNPlugin.alert("Alert", "One button", "OK");
        // Each alert is answered with a different button before the next one opens, so press
        // always acts on the dialog just shown.
        print("alert, OK pressed", MNPluginTest.press(android.content.DialogInterface.BUTTON_POSITIVE));
        MNPlugin.alert("Alert", "Two buttons", "OK", "Cancel");
        print("alert, Cancel pressed", MNPluginTest.press(android.content.DialogInterface.BUTTON_NEGATIVE));
        MNPlugin.alert("Alert", "Three buttons", "OK", "Cancel", "Later");
        print("alert, Later pressed", MNPluginTest.press(android.content.DialogInterface.BUTTON_NEUTRAL));

        // The next line gets the text field from inside the latest dialog. It reads AlertDialog's
        // private mAlert controller, then that controller's mView, which here is cast to an
        // EditText, and types "Hiro" into it before OK is pressed.
        MNPlugin.prompt("Name", "Your name?", "OK", "Cancel");
        ((EditText) org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mAlert"), "mView")).setText("Hiro");
        print("prompt, Hiro typed, OK pressed", MNPluginTest.press(android.content.DialogInterface.BUTTON_POSITIVE));
        MNPlugin.prompt("Name", "Your name?", "OK", "Cancel");
        // For Cancel the example prints only whether press gave null, not its value.
        print("prompt, Cancel pressed", MNPluginTest.press(android.content.DialogInterface.BUTTON_NEGATIVE) == null ? "nothing sent" : "sent");

        MNPlugin.showToast("Hello from the plug-in", Toast.LENGTH_SHORT);
        print("showToast", ShadowToast.getTextOfLatestToast());

        MNPlugin.addLocalNotification("Your catch is ready", "Come back to the pier", 60000, "", "");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // triggerAtTime is in milliseconds, so the difference is divided by 1000 and the fraction
        // dropped; if the 60000 above counts milliseconds from now, this prints about 60.
        print("addLocalNotification", alarms.getScheduledAlarms().size() + " alarm set, in about "
                + (alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 1000 + " s");
        // Robolectric's alarm manager never fires alarms by itself, so the example fires the
        // scheduled one by hand.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        MNPluginTest.idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expects at least one notification; get(0) throws if the alarm posted none.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        print("the alarm fired, notification posted", posted.extras.getString(Notification.EXTRA_TITLE)
                + " / " + posted.extras.getString(Notification.EXTRA_TEXT) + ", large icon (the app icon) "
                + (posted.getLargeIcon() != null));
        // Mimics a tap by starting the launcher activity with the intent saved in the
        // notification's content PendingIntent.
        Activity trampoline = Robolectric.buildActivity(AppLauncherFromNotification.class,
                shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        print("notification tapped, opens", shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());

        MNPlugin.addLocalNotification("Later", "", 60000, "", "");
        MNPlugin.deleteAllLocalNotification();
        // Counts the alarms still set and the notifications still shown, which include the one
        // posted earlier.
        print("deleteAllLocalNotification", alarms.getScheduledAlarms().size() + " alarm set, "
                + shadowOf(notifications).getAllNotifications().size() + " notification shown");

        print("NFDataAsJSON, nothing saved", new NFPlayerData().NFDataAsJSON());
        // The "UserData" preferences are filled here as the game would save them.
        SharedPreferences.Editor saved = activity.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        // SharedPreferences has no double type, so the fuel is stored as the raw long bits of
        // 0.75, as NFPlayerData expects to read it.
        saved.putString("version", "2.8.6").putInt("money", 1500).putLong("drillingFuel", Double.doubleToRawLongBits(0.75));
        // commit writes synchronously, so the new NFPlayerData below sees the values.
        saved.commit();
        String json = new NFPlayerData().NFDataAsJSON();
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        print("NFDataAsJSON, saved", "version " + data.get("version") + ", money " + data.get("money")
                + ", drillingFuel " + data.get("drillingFuel") + " (" + json.length() + " characters of JSON)");
    }

    private static void print(String call, String result) {
        System.out.println("MNPlugin " + call + " -> " + result);
    }
}
