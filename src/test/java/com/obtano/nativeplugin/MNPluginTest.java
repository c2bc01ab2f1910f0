/*
 * Tests MNPlugin's static methods for alerts, prompts, toasts, the version and local
 * notifications. Each test runs against a plain Activity set as UnityPlayer.currentActivity.
 * Results the plugin sends back appear as UnitySendMessage lines under the UnityPlayer log tag,
 * which press reads. Notification tests fire alarms through the shadow alarm manager, then check
 * the posted notification, the launcher activity it opens, and the receiver being disabled on
 * deletion.
 */
package com.obtano.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.obmenia.ninjafishingiap.NinjaFishingGoogleActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MNPluginTest {
    /**
     * The activity MNPlugin works against; each test gets a fresh one.
     */
    private Activity activity;

    /**
     * Built through setup so it is resumed before any plugin call.
     */
    @Before
    public void engineActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void versionComesFromTheManifest() {
        assertEquals("2.8.6", MNPlugin.getVersion());
        assertEquals(61088, MNPlugin.getVersionCode());
    }

    @Test
    public void alertsSendThePressedLabel() {
        // Each alert form, with one, two or three buttons, sends the label of the pressed button;
        // the third label belongs to the neutral button.
        MNPlugin.alert("t", "m", "OK");
        assertEquals("OK", press(DialogInterface.BUTTON_POSITIVE));
        MNPlugin.alert("t", "m", "OK", "Cancel");
        assertEquals("Cancel", press(DialogInterface.BUTTON_NEGATIVE));
        MNPlugin.alert("t", "m", "OK", "Cancel", "Later");
        assertEquals("Later", press(DialogInterface.BUTTON_NEUTRAL));
    }

    @Test
    public void promptSendsTheTypedTextAndCancelSendsNothing() {
        MNPlugin.prompt("Name", "Your name?", "OK", "Cancel");
        // The prompt's text field is the view set on the support AlertDialog, reached through its
        // private controller field mAlert.
        EditText input = ReflectionHelpers.getField(ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mAlert"), "mView");
        input.setText("Hiro");
        assertEquals("Hiro", press(DialogInterface.BUTTON_POSITIVE));

        MNPlugin.prompt("Name", "Your name?", "OK", "Cancel");
        // Cancelling sends nothing, so press returns null.
        assertNull(press(DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void showToastShowsTheText() {
        MNPlugin.showToast("Hello", Toast.LENGTH_LONG);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localNotificationFiresWithTheAppIconAndOpensTheLauncher() {
        long before = System.currentTimeMillis();
        // A 60000 ms delay with empty icon names.
        MNPlugin.addLocalNotification("Main", "Sub", 60000, "", "");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time must lie 60000 ms after some moment between the call's start and now.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

        // Firing the alarm delivers its broadcast; draining the looper lets the receiver post the
        // notification.
        alarms.fireAlarm(alarm);
        idle();
        Notification posted = notifications().getNotification(9005);
        assertEquals("Main", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sub", posted.extras.getString(Notification.EXTRA_TEXT));
        // A large icon is set even though empty icon names were passed.
        assertNotNull(posted.getLargeIcon());

        // The activity the notification opens must start the game and finish at once.
        Activity trampoline = Robolectric.buildActivity(AppLauncherFromNotification.class,
                shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        Intent opened = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(NinjaFishingGoogleActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void deleteAllLocalNotificationDisablesTheReceiverAndCancelsTheAlarm() {
        MNPlugin.addLocalNotification("Main", "Sub", 60000, "", "");
        // Posts one notification directly through the receiver, so deletion has both an alarm and
        // a shown notification to remove.
        new AlarmReceiver().onReceive(activity, new Intent(activity, AlarmReceiver.class)
                .putExtra(MNPlugin.NOTIFICATION_ID, 1).putExtra(MNPlugin.NOTIFICATION_MAIN_TEXT, "Shown")
                .putExtra(MNPlugin.NOTIFICATION_LARGE_ICON, "").putExtra(MNPlugin.NOTIFICATION_SMALL_ICON, ""));
        MNPlugin.deleteAllLocalNotification();

        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, AlarmReceiver.class)));
    }

    @Test
    public void alarmReceiverIgnoresBootCompleted() {
        new AlarmReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Runs everything queued on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest dialog; returns what the engine was sent, if anything. */
    static String press(int which) {
        // Counts engine messages before the click so that a click sending none can be told apart.
        int sent = ShadowLog.getLogsForTag("UnityPlayer").size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        if (logs.size() == sent) {
            return null;
        }
        String message = logs.get(logs.size() - 1).msg;
        assertTrue(message, message.startsWith("UnitySendMessage(MNPlugin, DialogCallback, "));
        // Strips the prefix and the closing parenthesis, leaving only the argument sent.
        return message.substring("UnitySendMessage(MNPlugin, DialogCallback, ".length(), message.length() - 1);
    }
}
