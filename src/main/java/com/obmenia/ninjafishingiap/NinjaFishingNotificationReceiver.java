/*
 * Turns the alarm broadcasts scheduled by NinjaFishingGoogleActivity into a status-bar
 * notification that reopens that activity. The intent's alarm_message extra becomes the
 * notification text, and alarm_type picks the page: building alarms add a pageToOpen extra naming
 * Ninja Village. Any exception, including one from missing extras, is caught and logged, so a bad
 * broadcast shows nothing.
 */
package com.obmenia.ninjafishingiap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

public class NinjaFishingNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	try
    	{
            Intent intentToOpen = new Intent(context, NinjaFishingGoogleActivity.class);
            // getExtras() returns null when the broadcast carries no extras; the resulting
            // exception lands in the catch below.
            String type = intent.getExtras().getString("alarm_type");
            
            if(type != null && type.equals("building")){
	            intentToOpen.putExtra("pageToOpen", "Ninja Village");
	        }
	    	
	    	// Builds the back stack from the activity's declared parent, so Back works as it would
	    	// after normal navigation.
	    	TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	    	stackBuilder.addParentStack(NinjaFishingGoogleActivity.class);
	    	stackBuilder.addNextIntent(intentToOpen);
	    	PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
            // Compatibility Library API
	        Notification noti = new NotificationCompat.Builder(context)
	        .setContentTitle("Ninja Fishing")
	        .setContentText((CharSequence) intent.getExtras().get("alarm_message"))
	        .setSmallIcon(R.drawable.icon)
	        .setAutoCancel(true)
	        .setContentIntent(resultPendingIntent)
	        .setNumber(1)
	        .build();
         
	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
        	// Hide the notification after its selected
	        noti.flags |= Notification.FLAG_AUTO_CANCEL;
	        // The fixed id 0 means a newer alarm replaces any notification still showing.
	        notificationManager.notify(0, noti);
	        
	        Log.i("NinjaFishingAlarm", "notification created");
    	}
    	catch (Exception e)
    	{
    		Log.d("NinjaFishingAlarm", "EXCEPTION!!!");
    		e.printStackTrace();
    	}
    }
}
