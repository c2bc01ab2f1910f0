/*
 * Configures the expansion-file DownloaderService with its licensing public key, salt and the
 * alarm receiver class that the service uses.
 */
package com.obmenia.ninjafishingiap;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class NinjaFishingDownloader extends DownloaderService {
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		// Returns the fully qualified name, so renaming the receiver class keeps this value in
		// sync.
		return NinjaFishingAlarmReceiver.class.getName();
	}
}
