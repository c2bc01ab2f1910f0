/*
 * Handles alarm broadcasts by asking the expansion downloader library to start
 * NinjaFishingDownloader if a download is still required.
 */
package com.obmenia.ninjafishingiap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class NinjaFishingAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, NinjaFishingDownloader.class);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package name is only logged.
			e.printStackTrace();
		}
	}
}
