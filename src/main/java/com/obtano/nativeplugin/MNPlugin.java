/*
 * Static bridge that Unity calls for native Android features: version info, dialogs, toasts and
 * scheduled local notifications. Every call takes its context from UnityPlayer.currentActivity.
 * Dialog buttons report back through UnitySendMessage to the GameObject "MNPlugin" and its
 * "DialogCallback" method. addLocalNotification stores the texts and icon names as extras under
 * the key constants here, then sets a wake-up alarm whose broadcast reaches AlarmReceiver.
 * deleteAllLocalNotification reverses this: it clears shown notifications, disables the receiver
 * and cancels the alarm. Both use request code 9005, so at most one alarm is pending at a time.
 */
package com.obtano.nativeplugin;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class MNPlugin {

    /**
     * UnitySendMessage finds its target by GameObject name, so a scene object with this exact name
     * must exist to receive dialog callbacks.
     */
    private static final String GAMEOBJECT = "MNPlugin";
    /**
     * Shared by scheduling and deleting so that both build matching PendingIntents; a new schedule
     * replaces the pending one.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 9005;
    private static Bitmap notificationLargeIcon;
    private static Bitmap notificationSmallIcon;

    public final static String TAG = "MNPlugin";
    /**
     * All extra keys derive from this prefix, for example "MNNOTIFICATION_MAIN_TEXT"; the id key
     * is "MNNOTIFICATIONID", with no underscore.
     */
    public final static String NOTIFICATION = "MNNOTIFICATION"; //This string can be change to change the pushNotification prefix,
    public final static String NOTIFICATION_ID = NOTIFICATION + "ID";
    public final static String NOTIFICATION_MAIN_TEXT = NOTIFICATION + "_MAIN_TEXT";
    public final static String NOTIFICATION_SUB_TEXT = NOTIFICATION + "_SUB_TEXT";
    public final static String NOTIFICATION_LARGE_ICON = NOTIFICATION + "_LARGE_ICON";
    public final static String NOTIFICATION_SMALL_ICON = NOTIFICATION + "_SMALL_ICON";


    /**
     * Dialogs and toasts below are built on this activity rather than on an application context.
     */
    public static Context getCurrentContext() {
        return UnityPlayer.currentActivity;
    }



    //region Utilities

    public static String getVersion() {
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            PackageInfo pInfo = getCurrentContext().getPackageManager().getPackageInfo(getCurrentContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static int getVersionCode() {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pInfo = getCurrentContext().getPackageManager().getPackageInfo(getCurrentContext().getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //endregion

    //region Dialogs


    public static void alert(final String title, final String message, final String okText) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getCurrentContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(GAMEOBJECT, "DialogCallback", okText);
                    }
                });

        dialog.create().show();
    }


    /**
     * Two-button variant; each button sends its own label through the same callback.
     */
    public static void alert(final String title, final String message, final String okText, final String cancelText) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getCurrentContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(GAMEOBJECT, "DialogCallback", okText);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(GAMEOBJECT, "DialogCallback", cancelText);
                    }
                });

        dialog.create().show();
    }


    /**
     * Three-button variant with the same label-as-result rule.
     */
    public static void alert(final String title, final String message, final String okText, final String cancelText, final String neutralText) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getCurrentContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(GAMEOBJECT, "DialogCallback", okText);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(GAMEOBJECT, "DialogCallback", cancelText);
                    }
                })
                .setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(GAMEOBJECT, "DialogCallback", neutralText);
                    }
                });

        dialog.create().show();
    }


    /**
     * OK sends the typed text, which may be empty; cancel sends nothing, so Unity gets no callback
     * when the prompt is dismissed.
     */
    public static void prompt(final String title, final String message, final String okText, final String cancelText) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
        builder.setTitle(title);
        builder.setMessage(message);

        // Set up the input
        final EditText input = new EditText(getCurrentContext());
        // Plain text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage(GAMEOBJECT, "DialogCallback", input.getText().toString());
            }
        });
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        builder.create().show();
    }

    //endregion


    //region Toast

    public static void showToast(final String text, final int duration) {

        // duration goes straight to Toast.makeText, which expects Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(getCurrentContext(), text, duration);
        toast.show();
    }

    //endregion


    //region Notification


    public static Class<?> GetMainLauncherActivity(Context context) {
        String pkg = context.getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        String className = intent.getComponent().getClassName();
        Class<?> clazz = null;

        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return clazz;
    }

    public static void addLocalNotification(String mainText, String subText, long scheduledTime, String largeIconName, String smallIconName) {

        // scheduledTime is a delay in milliseconds from now, not an absolute time; for example,
        // 60000 fires about one minute after the call.
        long schedule = System.currentTimeMillis() + scheduledTime;

        // Enable a receiver
        ComponentName receiver = new ComponentName(getCurrentContext(), AlarmReceiver.class);
        PackageManager pm = getCurrentContext().getPackageManager();

        // Re-enables the receiver that deleteAllLocalNotification disables; without this, alarms
        // set after a delete would not be delivered.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);


        Intent notificationIntent = new Intent(getCurrentContext(), AlarmReceiver.class);
        // The id is always 9005, so AlarmReceiver posts every notification under that same id.
        notificationIntent.putExtra(NOTIFICATION_ID, NOTIFICATION_REQUEST_CODE);
        notificationIntent.putExtra(NOTIFICATION_MAIN_TEXT, mainText);
        notificationIntent.putExtra(NOTIFICATION_SUB_TEXT, subText);
        notificationIntent.putExtra(NOTIFICATION_LARGE_ICON, largeIconName);
        notificationIntent.putExtra(NOTIFICATION_SMALL_ICON, smallIconName);
        // With the same request code and component, FLAG_CANCEL_CURRENT cancels the previously
        // scheduled PendingIntent, so only the newest schedule can fire.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getCurrentContext(), NOTIFICATION_REQUEST_CODE, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getCurrentContext().getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP uses wall-clock time and wakes the device; from API 19, set may deliver the
        // alarm inexactly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, schedule, pendingIntent);
    }


    /**
     * Cancels every shown notification of the app, disables AlarmReceiver, and cancels the pending
     * alarm.
     */
    public static void deleteAllLocalNotification() {

        NotificationManager mgr = (NotificationManager) getCurrentContext().getSystemService(Context.NOTIFICATION_SERVICE);

        mgr.cancelAll();

        // Disable a receiver

        ComponentName receiver = new ComponentName(getCurrentContext(), AlarmReceiver.class);
        PackageManager pm = getCurrentContext().getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);


        // Intent matching ignores extras, so this bare intent with the same component and request
        // code identifies the alarm set in addLocalNotification.
        Intent notificationIntent = new Intent(getCurrentContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getCurrentContext(), NOTIFICATION_REQUEST_CODE, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getCurrentContext().getSystemService(Context.ALARM_SERVICE);
        // Removes the alarm, and the following cancel also invalidates the PendingIntent itself.
        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }


    //endregion
}
