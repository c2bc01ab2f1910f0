/*
 * Shows a local notification when the alarm scheduled by MNPlugin.addLocalNotification fires.
 * onReceive reads the notification id, two texts and two icon asset names from the intent extras,
 * using MNPlugin's key constants, and passes them to showNotification. Boot-completed broadcasts
 * are only logged. Icons are loaded from the app's assets as "<name>.png". A missing large icon
 * falls back to the app icon, and a custom small icon is used only on API 23 and later. Tapping
 * the notification opens AppLauncherFromNotification.
 */
package com.obtano.nativeplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The context check guards only this boot test; an intent with a null action skips it and
        // goes on to show a notification.
        if (intent.getAction() != null && context != null) {
            // Returns before any extras are read, so a reboot broadcast never posts a
            // notification.
            if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                Log.d(MNPlugin.TAG, "onReceive: BOOT_COMPLETED");
                return;
            }
        }

        // A missing id defaults to 0, but MNPlugin always writes its fixed request code 9005 here.
        int notificationId = intent.getIntExtra(MNPlugin.NOTIFICATION_ID, 0);
        String mainText = intent.getStringExtra(MNPlugin.NOTIFICATION_MAIN_TEXT);
        String subText = intent.getStringExtra(MNPlugin.NOTIFICATION_SUB_TEXT);
        String largeIcon = intent.getStringExtra(MNPlugin.NOTIFICATION_LARGE_ICON);
        String smallIcon = intent.getStringExtra(MNPlugin.NOTIFICATION_SMALL_ICON);
        showNotification(notificationId, context, mainText, subText, largeIcon, smallIcon);
    }

    private void showNotification(int notificationId, Context currentContext, String mainText, String subText, String largeIconFileName, String smallIconFileName) {

        Bitmap largeIcon = null;
        Icon smallIcon = null;
        // Either asset open can throw; if the large icon fails, the small icon is never tried and
        // both fall back to the defaults below.
        try {


            // An empty name skips the asset lookup; for example, "bell" opens assets/bell.png.
            if (!largeIconFileName.isEmpty()) {

                InputStream largeIconBitmapStream = currentContext.getAssets().open(largeIconFileName + ".png");

                // decodeStream returns null for data it cannot decode, which also sends the code
                // into the app-icon fallback below.
                largeIcon = BitmapFactory.decodeStream(largeIconBitmapStream);
                largeIconBitmapStream.close();
            }

            if (!smallIconFileName.isEmpty()) {

                InputStream smallIconBitmapStream = currentContext.getAssets().open(smallIconFileName + ".png");
                // Icon.createWithBitmap exists only from API 23 (M); on older devices the stream
                // is opened and closed unread, and the default drawable stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    smallIcon = Icon.createWithBitmap(BitmapFactory.decodeStream(smallIconBitmapStream));

                }
                smallIconBitmapStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Uses the launcher icon of the app as the large icon whenever no asset icon was loaded.
        if (largeIcon == null) {
            PackageManager pm = currentContext.getPackageManager();
            Drawable appIcon = currentContext.getApplicationInfo().loadIcon(pm);
            largeIcon = ((BitmapDrawable) appIcon).getBitmap();
        }

        Notification.Builder notifBuilder = new Notification.Builder(currentContext.getApplicationContext())
                .setContentTitle(mainText)
                .setContentText(subText)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.drawable.default_notif_icon); //Small icon must be an alpha icon

        if (largeIcon != null) {
            notifBuilder.setLargeIcon(largeIcon);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (smallIcon != null) {
                notifBuilder.setSmallIcon(smallIcon);
            }
        }


        ///  Attach a PendingIntent
        Intent intent = new Intent(currentContext, AppLauncherFromNotification.class);
        // The notification id doubles as the request code; FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent with that code, so each tap target is built fresh.
        PendingIntent contentIntent = PendingIntent.getActivity(currentContext, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notifBuilder.setContentIntent(contentIntent);


        Notification notification = notifBuilder.build();
        NotificationManager notificationManager = (NotificationManager) currentContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification; with the fixed id
        // 9005, each new alarm replaces the previous one.
        notificationManager.notify(notificationId, notification);


        Log.d(MNPlugin.TAG, "Showing notification");
    }


}
