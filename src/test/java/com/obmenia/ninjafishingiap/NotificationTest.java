/*
 * Checks the game's local notifications: the alarm set when the player leaves, the throttled
 * building-complete alarm, the receiver that turns an alarm intent into a posted notification, and
 * the alarm receiver that starts the expansion-file downloader only while that file is absent.
 * Alarms are read from the activity's static alarmMgr through the shadow alarm manager. Pending
 * intents are opened through their shadows to see which intent they would start.
 */
package com.obmenia.ninjafishingiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * One hour in milliseconds, used for the stored notification time and the alarm trigger times.
     */
    private static final long HOUR = 3600 * 1000;

    /**
     * Reads the alarm manager the activity keeps in a static field, so it holds alarms set by any
     * activity instance in the test.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager alarmMgr = ReflectionHelpers.getStaticField(NinjaFishingGoogleActivity.class, "alarmMgr");
        return shadowOf(alarmMgr).getScheduledAlarms();
    }

    /**
     * Launching with the launcher intent, then pausing and stopping, must set an alarm about a
     * week ahead, within a minute. The alarm is aimed at NinjaFishingNotificationReceiver with
     * alarm type reminder.
     */
    @Test
    public void leavingTheGameSchedulesTheWeeklyReminder() {
        Context app = RuntimeEnvironment.getApplication();
        Game.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).pause().stop();

        ShadowAlarmManager.ScheduledAlarm reminder = alarms().get(0);
        assertEquals(7 * 24 * HOUR, reminder.triggerAtTime - System.currentTimeMillis(), 60000);
        Intent intent = shadowOf(reminder.operation).getSavedIntent();
        assertEquals(NinjaFishingNotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("reminder", intent.getStringExtra("alarm_type"));
    }

    @Test
    public void buildingNotificationsStayTwelveHoursApart() {
        NinjaFishingGoogleActivity game = Game.start();
        SharedPreferences pref = game.getSharedPreferences("NFPrefFile", Context.MODE_PRIVATE);

        // The argument is a delay in seconds: 3600 is stored as lastBuildingFireDate and sets the
        // single alarm.
        game.createBuildingCompleteNotification(3600);
        assertEquals(3600, pref.getInt("lastBuildingFireDate", 0));
        assertEquals(1, alarms().size());

        // A later fire date right after the last notification is dropped, leaving 3600.
        game.createBuildingCompleteNotification(7200);
        assertEquals(3600, pref.getInt("lastBuildingFireDate", 0));

        // Three hours since the last notification is still inside the window; 3600 equals the
        // stored date, so it stays.
        pref.edit().putLong("lastBuildingNotificationTime", System.currentTimeMillis() - 3 * HOUR).commit();
        game.createBuildingCompleteNotification(3600);
        assertEquals(3600, pref.getInt("lastBuildingFireDate", 0));

        // Fourteen hours back is outside the window, so 60 replaces the stored date.
        pref.edit().putLong("lastBuildingNotificationTime", System.currentTimeMillis() - 14 * HOUR).commit();
        game.createBuildingCompleteNotification(60);
        assertEquals(60, pref.getInt("lastBuildingFireDate", 0));

        // Though inside the window, 30 is earlier than the pending 60 and replaces it. The alarm
        // is replaced rather than added, and falls due in about 30000 ms, within 5 s.
        game.createBuildingCompleteNotification(30);
        assertEquals(30, pref.getInt("lastBuildingFireDate", 0));
        assertEquals(1, alarms().size());
        assertEquals(30000, alarms().get(0).triggerAtTime - System.currentTimeMillis(), 5000);
    }

    @Test
    public void receiverPostsTheNotificationThatOpensTheGame() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NinjaFishingNotificationReceiver receiver = new NinjaFishingNotificationReceiver();

        // Without alarm_type nothing is posted.
        receiver.onReceive(app, new Intent());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        receiver.onReceive(app, new Intent().putExtra("alarm_type", "reminder").putExtra("alarm_message", "Come back"));
        // Notifications are read under id 0. A PendingIntent with several intents starts the last
        // one on top, so the last saved intent is what the player opens, and a reminder opens no
        // particular page.
        Intent[] opens = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntents();
        assertNull(opens[opens.length - 1].getStringExtra("pageToOpen"));

        // The building notification, read again at id 0, shows the message and opens
        // NinjaFishingGoogleActivity at Ninja Village.
        receiver.onReceive(app, new Intent().putExtra("alarm_type", "building").putExtra("alarm_message", "Ready"));
        Notification building = shadowOf(manager).getNotification(0);
        assertEquals("Ready", building.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        opens = shadowOf(building.contentIntent).getSavedIntents();
        assertEquals(NinjaFishingGoogleActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        assertEquals("Ninja Village", opens[opens.length - 1].getStringExtra("pageToOpen"));
    }

    @Test
    public void missingExpansionFileStartsTheDownloaderWhoseLicenceIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no expansion file present, the alarm receiver starts the downloader service.
        new NinjaFishingAlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NinjaFishingDownloader.class.getName(), started.getComponent().getClassName());

        // Creating and starting the service runs its licence check, which is refused here. The
        // service then logs, stops itself and leaves no expansion file behind.
        Service downloader = Robolectric.buildService(NinjaFishingDownloader.class, started).create().startCommand(0, 1).get();
        assertTrue(Game.log("DownloaderService").contains("Licence refused: no expansion file is downloaded"));
        assertTrue(shadowOf(downloader).isStoppedBySelf());
        // The expansion file path: the package's obb directory, with a name made of main, the
        // version code, the package name and obb.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + app.getPackageName() + "/main.61088." + app.getPackageName() + ".obb");
        assertFalse(obb.exists());

        obb.getParentFile().mkdirs();
        obb.createNewFile();
        // Once the file exists, the receiver starts no service.
        new NinjaFishingAlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
